/*
 * Shows the user's own cards in a MyCardsHolder and, for the card picked there, its receivers in a
 * ReceiversHolder; tapping update on a receiver sends the current card to that receiver over XMPP.
 * onMyCardsChanged records the picked card, building the receivers view the first time and
 * reloading it for the new card id afterwards. onUpdateClicked reads currentMyCard, so it relies
 * on a card having been picked first. The message body is JSON built by JsonUtils from the card
 * and its item list.
 */
package com.telvano.contactcard.ui.evenmore;

import android.view.View;
import android.widget.FrameLayout;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardReceiver;
import com.telvano.contactcard.holder.MyCardsHolder;
import com.telvano.contactcard.ui.evenmore.base.EvenMoreBaseActivity;
import com.telvano.contactcard.ui.evenmore.holder.ReceiverItemHolder;
import com.telvano.contactcard.ui.evenmore.holder.ReceiversHolder;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import org.jivesoftware.smack.packet.Message;

public class RemoteUpdateActivity extends EvenMoreBaseActivity
        implements MyCardsHolder.MyCardChangeListener, ReceiverItemHolder.UpdateClickeListener {
    private static final String TAG = RemoteUpdateActivity.class.getSimpleName() + ": ";
    private MyCardsHolder myCardsHolder;
    private ReceiversHolder receiversHolder;
    private FrameLayout flMyCards;
    private FrameLayout flReceivers;
    /**
     * Kept in step with currentMyCard; it is the id passed to the receivers holder.
     */
    private int currentMyCardId;
    private MyCard currentMyCard;

    @Override
    public String setTitle() {
        setUpdateCount(0);
        return "远程更新";
    }

    @Override
    public View onCreateFrameLayoutView() {
        View view = View.inflate(this, R.layout.activity_remote_update, null);
        flMyCards = (FrameLayout) view.findViewById(R.id.fl_mycards);
        myCardsHolder = new MyCardsHolder(this, this, false, null);
        flMyCards.addView(myCardsHolder.getConvertView());
        flReceivers = (FrameLayout) view.findViewById(R.id.fl_receivers);
        return view;
    }

    @Override
    public void onInited() {

    }

    @Override
    public void onMyCardsChanged(MyCard card, int position) {
        // A null card is ignored, so the previous selection and receiver list stay in place.
        if (card != null) {
            currentMyCard = card;
            currentMyCardId = card.getId();
            // Creating the holder only once keeps a single receivers view inside flReceivers;
            // later picks reuse it through loadData with the new id.
            if (receiversHolder == null) {
                receiversHolder = new ReceiversHolder(this, currentMyCardId);
                flReceivers.addView(receiversHolder.getConvertView());
            } else {
                receiversHolder.loadData(currentMyCardId);
            }
        }
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onUpdateClicked(View v, MyCardReceiver receiver) {
        // The item list is serialized first and then wrapped together with the card into the
        // exchange JSON.
        String reqJson = JsonUtils
                .createExchangeGson(currentMyCard, JsonUtils.createCardItemListGson(currentMyCard.getCarditem()));
        LogUtil.e(TAG + reqJson);
        Message message = new Message();
        message.setBody(reqJson);
        // The body carries the JSON, the subject is the fixed string "102", and the message goes
        // to the receiver's jid through the XMPP binder.
        message.setSubject("102");
        XMPPHelper.getInstance().getXMPPBinder().sendMessage(receiver.getJid(), message);
    }

    @Override
    public void onBack() {
        finish();
    }
}
