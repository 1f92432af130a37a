/*
 * Lets the user pick cards from a group and send their own card to those contacts over XMPP.
 * GroupCardHoldersHolder supplies the view and the selection, and onImportClick reads the chosen
 * items and asks for confirmation. If the XMPP connection is authenticated, justDoIt builds a JSON
 * payload on a worker thread and sends it with subject "109" to the remote-exchange JID. getToUser
 * builds the tab-separated recipient string and collects the chosen cards whose owner is "#";
 * those card ids are then passed to SecondaryOperation.
 */
package com.telvano.contactcard.ui.exchange;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.GroupCard;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.global.UrlConstants;
import com.telvano.contactcard.holder.GroupCardHoldersHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.cardholder.base.CardHolderInfoBase2Activity;
import com.telvano.contactcard.ui.cardholder.secondary.SecondaryOperation;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.JsonUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.dialog.CommonDialogFragment;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;
import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteSendGroupCardHolderNewActivity extends CardHolderInfoBase2Activity
		implements GroupCardHoldersHolder.OnMenuClickListener {

	private long groupId;
	private String groupName;
	private MyCard currentMyCard;
	private GroupCardHoldersHolder holder;
	protected String nickname;
	private List<GroupCard> selected;
	private StringBuffer buffer2;
	private ArrayList<CardHolder> cardHolders;
	/**
	 * True while the label offers "全选"; each tap flips it.
	 */
	private boolean isallselect =true;
	private TextView allselected;

	@Override
	public String setTitle() {
		return groupName;
	}

	@Override
	public View onCreateFrameLayoutView() {
		Intent intent = getIntent();
		groupName = intent.getStringExtra("groupName");
		currentMyCard = (MyCard) intent.getSerializableExtra("currentMyCard");
		// Built here because onCreateFrameLayoutView must return the holder's view.
		holder = new GroupCardHoldersHolder(this, groupName, 5);

		return holder.getConvertView();
	}

	@Override
	public void onInited() {
		allselected = super.getMultiplex();
		allselected.setText("全选");
		allselected.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if(isallselect){
					allselected.setText("取消");
					isallselect = false;
				}else{
					allselected.setText("全选");
					isallselect =true;
					
				}
				
			// Called on every tap in either branch; the flag only controls the label text.
			holder.getSelected();
			}
		});
	}

	@Override
	public void onGoBack() {
		super.onGoBack();
		finish();
	}

	@Override
	public void onImportClick() {
		selected = holder.getSelectedItems();

		// A null or empty selection shows a toast and sends nothing.
		if (selected == null || selected.size() < 1) {
			ToastUtils.show("联系人没有邮件地址，或未选择邮件地址");
			return;
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CommonDialogFragment dialog = CommonDialogFragment.newInstance(this, "远程名片", "是否要远程发送该名片？");
		dialog.setCancelable(false);
		dialog.setCallBack(new Runnable() {

			@Override
			public void run() {
				// The connection state is checked when the user confirms, not when the dialog
				// opens.
				if (XMPPHelper.getInstance().getConnectionStatus() != XMPPHelper.ConnectionStatus.AUTHENTICATED) {
					ToastUtils.show("网络连接异常");
				} else {
					justDoIt((ArrayList<GroupCard>) selected);
				}
			}
		});
		dialog.show(ft, "");

	}

	/**
	 * 多选框选中执行方法
	 */
	private void justDoIt(final ArrayList<GroupCard> selected) {
		if (selected != null) {
			ThreadManager.getInstance().createShortPool().execute(new Runnable() {

				@Override
				public void run() {
					try {
						// The nickname is the URL-decoded value of the first card item; if
						// decoding throws, nickname keeps its previous value.
						nickname = URLDecoder.decode(((MyCardItem) currentMyCard.getCarditem().get(0)).getValue(), "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					// 拼装card为json
					JSONObject card = JsonUtils.createExchangeGson2(currentMyCard,
							JsonUtils.createCardItemListGson(currentMyCard.getCarditem()));

					JSONObject job = new JSONObject();
					try {
						LogUtils.i("~~~fromuser1 = " + XMPPHelper.getInstance().getUsername());

						job.put("nickname", nickname);
						job.put("headurl", currentMyCard.getHeadimgurl());
						job.put("fromuser", XMPPHelper.getInstance().getUsername().toLowerCase());
						// getToUser runs here on the worker thread and also refills cardHolders,
						// which the UI runnable below reads after the message is sent.
						job.put("touser", getToUser().toLowerCase());
						job.put("card", card);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Message message = new Message();
					message.setBody(job.toString());
					Log.i("josn", job.toString() + "");
					// 设置接受类型 subject=“109”
					message.setSubject("109");
					XMPPHelper.getInstance().sendMessage(UrlConstants.JID_REMOTECARD_EXCHANGE, message);

					CommonUtil.runOnUiThead(new Runnable() {
						@Override
						public void run() {
							ToastUtils.show("已发送至已交换的名片");
							// Only cards whose owner is "#" are in cardHolders, so
							// SecondaryOperation opens, with titleType 3, only when at least one
							// of them was chosen.
							if (cardHolders.size() > 0) {
								ArrayList<Integer> cardids = new ArrayList<>();
								for (CardHolder cardHolder : cardHolders) {
									cardids.add(cardHolder.getId());
								}
								Intent intent = new Intent(RemoteSendGroupCardHolderNewActivity.this,
										SecondaryOperation.class);
								intent.putIntegerArrayListExtra("cardids", cardids);
								intent.putExtra("uuid", currentMyCard.getUuid());
								intent.putExtra("titleType", 3);
								intent.putExtra("nickname", nickname);
								startActivity(intent);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * For each selected GroupCard, the card and its phone are loaded. When the owner is "#", the
	 * phone (an empty string if it is null) becomes the recipient and the card is kept in
	 * cardHolders; otherwise the owner string is used. Example: A with owner "#" and phone "p1",
	 * and B with owner "bob", give "p1\tbob" and cardHolders = [A].
	 */
	protected String getToUser() {
		CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
		CardHolderItemDao cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
		StringBuffer buffer = new StringBuffer();
		// Reset on every call so that repeated sends do not build up earlier recipients.
		cardHolders = new ArrayList<>();
		for (GroupCard groupCard : selected) {
			CardHolder cardHolder = cardHolderDao.getCardById((int) groupCard.getCardId());
			String strPhone = cardHolderItemDao.getPhoneByCardIdEx(cardHolder.getId());
			if (strPhone == null)
				strPhone = "";

			if (cardHolder.getOwner().equals("#")) {
				if (buffer.length() > 0)
					buffer.append("\t" + strPhone);
				else
					buffer.append(strPhone);
				cardHolders.add(cardHolder);
			} else {
				if (buffer.length() > 0)
					buffer.append("\t" + cardHolder.getOwner());
				else
					buffer.append(cardHolder.getOwner());
			}
		}
		return buffer.toString();
	}

}
