/*
 * Binds a list of received remote card requests to list rows and handles the two row buttons.
 * getView reuses inflated rows through a ViewHolder kept as the view tag. It shows the sender's
 * head image or a default drawable, and then either a save button (status 0) or a view button
 * (status 1). Tapping save sets the bean to status 1, redraws the list and posts an update task
 * carrying the card JSON through the XMPP binder. Tapping view looks the card up by uuid on a
 * worker thread and opens its detail screen on the UI thread.
 */
package com.telvano.contactcard.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.RemoteReceiveCardBean;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.service.task.RemoteExchangeUpdateTask;
import com.telvano.contactcard.ui.exchange.ShowCardHolderInfoActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 远程交换名片数据适配器
 */
public class RemoteExchangeReceiveAdapter extends BaseAdapter {
    private Context context;

    /**
     * Backing list supplied by the caller and read by position. The adapter changes its elements'
     * status in place, so the caller sees those changes.
     */
    private ArrayList<RemoteReceiveCardBean> remoteReceiveCardList;
    /**
     * nickname and headurl are scratch fields that every getView call overwrites for the row being
     * bound. They hold no state from one row to the next.
     */
    private String nickname;
    private String headurl;

    public RemoteExchangeReceiveAdapter(Context context, ArrayList<RemoteReceiveCardBean> remoteReceiveCardList) {
        this.context = context;
        this.remoteReceiveCardList = remoteReceiveCardList;
    }

    @Override
    public int getCount() {
        return remoteReceiveCardList.size();
    }

    @Override
    public Object getItem(int position) {

        return remoteReceiveCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id follows the position and not the bean if
        // the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemoteReceiveCardBean remoteReceiveCardBean = remoteReceiveCardList.get(position);
        ViewHolder holder;
        View view;
        // A null convertView means no recycled row exists, so a new row is inflated and its child
        // views are cached in a ViewHolder. Otherwise the cached holder is read back from the tag,
        // which saves a findViewById call for each child on every bind.
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_remote_exchange_contact, null);
            holder = new ViewHolder();

            holder.image = (ImageView) view.findViewById(R.id.item_iv_all_exchange_contact);
            holder.nickname = (TextView) view.findViewById(R.id.item_tv_exchange_contact_name);
            holder.remindMessage = (TextView) view.findViewById(R.id.item_tv_exchange_remind_message);
            holder.save = (TextView) view.findViewById(R.id.item_tv_agree_action);
            holder.check = (TextView) view.findViewById(R.id.item_tv_receive_action);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        headurl = remoteReceiveCardBean.getHeadurl();
        nickname = remoteReceiveCardBean.getFromuser();

        // A null or empty head URL falls back to the default drawable, so a recycled row does not
        // keep the previous sender's picture.
        if (!TextUtils.isEmpty(headurl)) {
            LogUtil.i("拍照图片");
            ImageUtils.displayImage(headurl, holder.image, ImageUtils.displayImageOptionsGradient());
        } else {
            LogUtil.i("默认图片");
            holder.image.setImageResource(R.drawable.defaulthead);
        }


        try {
            // The sender name arrives URL-encoded and is decoded as UTF-8. For example, "a+b%21"
            // is shown as "a b!".
            holder.nickname.setText(URLDecoder.decode(nickname, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Each status sets the visibility of both buttons because the row may be recycled from a
        // row in the other state. A new listener carrying this position is attached, so a click
        // acts on the bean currently bound to the row.
        if (remoteReceiveCardList.get(position).getStatus() == 0) {
            holder.save.setVisibility(View.VISIBLE);
            holder.check.setVisibility(View.INVISIBLE);
            holder.save.setText("保存");
            holder.remindMessage.setText("请求向你发送名片");
            holder.save.setOnClickListener(new Mylistener(position));
        } else if (remoteReceiveCardList.get(position).getStatus() == 1) {
            holder.save.setVisibility(View.INVISIBLE);
            holder.remindMessage.setText("已保存");
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setText("查看");
            holder.check.setTextColor(Color.BLACK);
            holder.check.setOnClickListener(new Mylistener(position));
        }
        return view;
    }

    class ViewHolder {
        public ImageView image;
        public TextView nickname;
        public TextView remindMessage;
        public TextView save;
        public TextView check;
    }

    /**
     * One listener class serves both buttons and chooses its action from the clicked view's id.
     * mPosition is fixed when getView binds the row.
     */
    private class Mylistener implements View.OnClickListener {
        int mPosition;

        public Mylistener(int position) {
            mPosition = position;

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_tv_agree_action:
                    // The status changes before the update is posted, so the row switches to its
                    // view state at once. notifyDataSetChanged makes the list rebind it.
                    remoteReceiveCardList.get(mPosition).setStatus(1);
                    notifyDataSetChanged();
                    XMPPHelper.getInstance().getXMPPBinder().post(new RemoteExchangeUpdateTask(remoteReceiveCardList.get(mPosition).getCard()));
                    break;
                case R.id.item_tv_receive_action:
                    //到线程中进行操作
                    ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final String uuid = remoteReceiveCardList.get(mPosition).getCard().getString("uuid");
                                CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
                                final CardHolder cardHolder = cardHolderDao.getCardHolderByUuid(uuid);
                                // Starting the activity and showing the toast are posted back to
                                // the UI thread. When no stored card matches the uuid, a toast
                                // appears instead of the detail screen.
                                CommonUtil.runOnUiThead(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (cardHolder != null) {
                                            Intent intent = new Intent(context, ShowCardHolderInfoActivity.class);
                                            intent.putExtra("keyReceiveCard", uuid);
                                            context.startActivity(intent);
                                        } else {
                                            ToastUtils.show("名片不存在或已删除");
                                        }
                                    }
                                });

                            } catch (JSONException e) {
                                // If the card JSON has no uuid key, execution ends here: the stack
                                // trace is printed and the user sees nothing.
                                e.printStackTrace();
                            }
                        }
                    });
                    break;

            }
        }

    }
}
