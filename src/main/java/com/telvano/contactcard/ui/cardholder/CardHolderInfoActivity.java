/*
 * Shows one saved contact card, picked by the "id" intent extra. It loads the card and its items
 * through the DAOs, fills the header views with dealBaseInfo and the list rows with dealListInfo,
 * and sends each row tap either to a choice dialog or to the remark, grouping or web screen. When
 * the network is up and the card's owner is not "#", onQueryInfo asks the server for the card. A
 * successful reply updates the background, business-show link and head image in memory, in the
 * database and on screen. An edit result (request 108, result 208) rebuilds both the header and
 * the list. Any change sets editStatus, and onBackResult then posts a MessageEvent chosen by the
 * "jumpType" extra.
 */
package com.telvano.contactcard.ui.cardholder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.card.CardInfo;
import com.telvano.contactcard.bean.card.CardInfoRequest;
import com.telvano.contactcard.bean.card.CardInfoResult;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.CardItemDefineDao;
import com.telvano.contactcard.dao.GroupCardHolderDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.cardholder.adapter.CardHolderEditAdapter;
import com.telvano.contactcard.ui.cardholder.base.CardHolderInfoBaseActivity;
import com.telvano.contactcard.ui.cardholder.dialog.MakeChoiceFragmentDialog;
import com.telvano.contactcard.ui.cardholder.groupinfo.GroupingActivity;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.http.AuthHttpUtil;
import com.telvano.contactcard.utils.xmpp.XMPPHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 名片查看页面
 */
public class CardHolderInfoActivity extends CardHolderInfoBaseActivity {
	/**
	 * The card being shown. onActivityResult replaces it with the edited copy, and the
	 * server-query callback changes its fields in place.
	 */
	private CardHolder cardHolder;
	// 名片夹数据库持有对象
	private CardHolderDao cardHolderDao;
	// 自定义字段数据库持有对象
	private CardItemDefineDao cardItemDefineDao;
	// 获得名片的详细信息数据库持有对象
	private com.telvano.contactcard.dao.CardHolderItemDao cardHolderItemDao;
	// 名片id
	private int id;
	private ListView lv_content;
	private ImageView iv_head, iv_bg;
	private TextView tv_name, tv_post, tv_company;
	private CardHolderEditAdapter adapter;
	private View view;
	/**
	 * Static handle to the live screen. onInited sets it, and onDestroy clears it only if it still
	 * points to this activity, so a newer instance keeps its reference when an older one is
	 * destroyed.
	 */
	public static CardHolderInfoActivity instance = null;
	/**
	 * Becomes true once the card changes here, through an edit result or a server update.
	 * onBackResult reads it to decide whether to post a refresh event.
	 */
	private boolean editStatus = false;

	@Override
	public String setTitle() {
		return "";
	}

	@Override
	public View onCreateFrameLayoutView() {
		// The starting intent must carry extras. A missing "id" makes getInt return 0.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		id = bundle.getInt("id");
		view = View.inflate(this, R.layout.activity_card_info, null);
		lv_content = (ListView) view.findViewById(R.id.lv_content);
		cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
		cardHolder = cardHolderDao.getCardById(id);
		cardItemDefineDao = DaoFactory.createDao(CardItemDefineDao.class);
		cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);

		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
		tv_post = (TextView) view.findViewById(R.id.tv_post);
		tv_company = (TextView) view.findViewById(R.id.tv_company);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		
		// This must run after the header views are found and cardItemDefineDao is created, because
		// dealBaseInfo writes to those views and looks up item types through that DAO.
		dealBaseInfo(cardHolder , cardHolderItemDao);
		
		// 组装适配器内容数据
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// dealListInfo fills and returns the same list it is given. The adapter keeps that
		// reference, so onActivityResult can clear and refill it in place.
		List<Map<String, Object>> list = dealListInfo(cardHolder, cardHolderItemDao, data);
		adapter = new CardHolderEditAdapter(CardHolderInfoActivity.this, list);
		// 初始化数据内容适配器
		lv_content.setAdapter(adapter);
		// 设置内容监听事件
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) adapter.getItem(position);
				// Every row built by dealListInfo or added by onQueryInfo carries "field" and
				// "field_value". The label picks the dialog type: 0 for "手机", "电话" or "传真", 1 for
				// the mail labels, 2 for "网址", 3 for "微信", "QQ" or "新浪微博", and 4 for any other
				// label.
				String field = (String) map.get("field");
				String field_value = (String) map.get("field_value");
				if(field.equals("手机")||field.equals("电话")||field.equals("传真")){
					showFragmentDialog(field_value, 0);
				}else if (field.equals("工作邮箱")||field.equals("私人邮箱")||field.equals("邮箱")) {
					showFragmentDialog(field_value, 1);
				} else if (field.equals("网址")) {
					showFragmentDialog(field_value, 2);
				} else if (field.equals("微信")||field.equals("QQ")||field.equals("新浪微博")) {
					showFragmentDialog(field_value, 3);
				}else if (field.equals("备注")) {
					Intent intent = new Intent(CardHolderInfoActivity.this, CardHolderRemarkActivity.class);
					LogUtil.i("cardHolder.getId() = " + cardHolder.getId());
					intent.putExtra("cardid", cardHolder.getId());
					startActivity(intent);
				} else if (field.equals("分组")) {
					Intent intent = new Intent(CardHolderInfoActivity.this, GroupingActivity.class);
					intent.putExtra("id", cardHolder.getId());
					intent.putExtra("cardHolder", cardHolder);
					startActivityForResult(intent, 108);
				} else if (field.equals("商务展示")) {
					Intent intent = new Intent(CardHolderInfoActivity.this, WebViewLoginActivity.class);
					intent.putExtra("loginUrl", field_value);
					startActivity(intent);
				} else {
					Log.i("", "somethingelse");
					showFragmentDialog(field_value, 4);
				}
			}
		});
		
		//有网络连接时,从服务器查询别人创建的名片的最新信息
		boolean isNetConnected = CommonUtil.isNetConnected(CardHolderInfoActivity.this);
		if(isNetConnected){
			LogUtil.i("---网络已连接");
			if(cardHolder != null){
				LogUtil.i("---cardHolder != null");
				// Only cards whose owner is not "#" are queried. The logs label "#" cards as
				// self-created.
				if(!TextUtils.equals(cardHolder.getOwner(), "#")){
					LogUtil.i("---别人创建的名片!");
					onQueryInfo(cardHolder);
				}else{
					LogUtil.i("---自己创建的名片!");
				}
			}else{
				LogUtil.i("---cardHolder == null");
			}
		}else{
			LogUtil.i("---没有网络");
		}
		return view;
	}

	/**
	 * 显示操作选择对话框
	 * 
	 * @param field_value
	 * @param itemType
	 */
	protected void showFragmentDialog(String field_value, int itemType) {
		// Each call opens a new transaction and shows a new dialog under the tag "dialog".
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		MakeChoiceFragmentDialog.newInstance(CardHolderInfoActivity.this, field_value, itemType).show(ft, "dialog");
	}
	
	/**
	 * 处理列表信息
	 * 
	 * @param cardHolder
	 * @param cardholderitemDao
	 * @param data
	 */
	private List<Map<String, Object>> dealListInfo(CardHolder cardHolder, CardHolderItemDao cardholderitemDao,
			List<Map<String, Object>> data) {
		// If any argument is null, data comes back unchanged and no rows are added.
		if (cardHolder != null) {
			if (cardholderitemDao != null) {
				if (data != null) {
					// 通过id唯一代表了某一张名片,初始化数据
					List<CardHolderItem> cardItems = cardholderitemDao.getAllCardHolderItem(cardHolder.getId());
					// 遍历，并将每项数据放到集合中去
					if (cardItems.size() != 0) {
						for (CardHolderItem myCardItem : cardItems) {
							Map<String, Object> map = new HashMap<String, Object>();
							// Items whose type is 1 are skipped. All other items become rows in
							// the order getAllCardHolderItem returns them.
							if (myCardItem.getType() != 1) {
								String field = myCardItem.getTypedescription();
								String field_value = myCardItem.getValue();
								map.put("field", field);
								map.put("field_value", field_value);
								// The visibility value is handed to CardHolderEditAdapter. Item
								// and group rows use 0, while the remark and business rows use 1.
								map.put("visibility", 0);
								data.add(map);
							}
						}
					}
					// 第二部分：初始化备注、分组
					GroupCardHolderDao gchDao = DaoFactory.createDao(GroupCardHolderDao.class);
					List<String> gNames = gchDao.getGroupNamesByCardid(cardHolder.getId());
					// Group names are joined with commas and the trailing comma is removed, so
					// ["A","B"] gives "A,B," and then "A,B". An empty list leaves sb empty, and
					// the row shows "未分组".
					StringBuffer sb = new StringBuffer();
					if (gNames.size() != 0) {
						for (String gName : gNames) {
							sb.append(gName + ",");
						}
						sb.deleteCharAt(sb.length() - 1);
					}
					Map<String, Object> map2 = new HashMap<String, Object>();
					map2.put("field", "分组");
					if (sb.length() != 0) {
						map2.put("field_value", sb.toString());
					} else {
						map2.put("field_value", "未分组");
					}
					map2.put("visibility", 0);
					data.add(map2);

					// The remark row is always added with an empty value. Tapping it opens
					// CardHolderRemarkActivity with the card id.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("field", "备注");
					map.put("field_value", "");
					map.put("visibility", 1);
					data.add(map);

					// The business row appears only when the stored yzxurl is non-empty. Its value
					// is built from the card uuid, not taken from the stored link.
					String yzxUrl = cardHolder.getYzxurl();
					if (!TextUtils.isEmpty(yzxUrl)) {
						String yzx = "https://cards.example/mobile/yzx.jsp?uuid=" + cardHolder.getUuid();
						Map<String, Object> map3 = new HashMap<String, Object>();
						map3.put("field", "商务展示");
						if (TextUtils.isEmpty(yzxUrl)) {
							map3.put("field_value", "");
						} else {
							map3.put("field_value", yzx);
						}
						map3.put("visibility", 1);
						data.add(map3);
					}
				}
			}
		}
		// Returns the same list object that was passed in.
		return data;
	}

	/**
	 * 处理基础信息：包括姓名、职位、公司信息的显示，以及背景和头像的显示处理
	 * 这些步骤在onCreateFrameLayoutView()方法以及onActivityResult()方法中都需要涉及
	 * @param cardHolder
	 * @param cardHolderItemDao
	 */
	private void dealBaseInfo(CardHolder cardHolder, CardHolderItemDao cardHolderItemDao) {
		// 初始化背景和头像图片
		initBackgroup(cardHolder);
		// The name, post and company lookups that follow each resolve the item type from its
		// Chinese item name and then show the first stored value. They show empty text when the
		// card has no value for that type.
		initHeadImage(cardHolder);

		// 第一部分：初始化姓名
		List<String> names = cardHolderItemDao.getFieldValueByCardIdAndType(
				cardHolder.getId(), cardItemDefineDao.findItemtypeByItemname_cn("姓名"));
		if (names.size() == 0) {
			tv_name.setText("");
		} else {
			tv_name.setText(names.get(0));
		}
		// 第一部分：初始化职位
		List<String> post = cardHolderItemDao.getFieldValueByCardIdAndType(
				cardHolder.getId(), cardItemDefineDao.findItemtypeByItemname_cn("职位"));
		if (post.size() == 0) {
			tv_post.setText("");
		} else {
			tv_post.setText(post.get(0));
		}
		// 第一部分：初始化公司
		List<String> companys = cardHolderItemDao
				.getFieldValueByCardIdAndType(cardHolder.getId(), cardItemDefineDao.findItemtypeByItemname_cn("单位"));
		if (companys.size() == 0) {
			tv_company.setText("");
		} else {
			tv_company.setText(companys.get(0));
		}
	}

	/**
	 * 初始化背景图片
	 * 
	 * @param cardholder
	 */
	private void initBackgroup(CardHolder cardholder) {
		if (cardholder != null) {
			String bgimage = cardholder.getBackgroundurl();
			if (bgimage.startsWith("m")) {
				if (bgimage.endsWith(".png")) {
					ImageUtils.displayImage("assets://bgs/" + bgimage, iv_bg, ImageUtils.optionsInfo());
				} else if (bgimage.endsWith(".jpg")) {
					ImageUtils.displayImage("assets://bgs/" + bgimage, iv_bg, ImageUtils.optionsInfo());
				} else {
					ImageUtils.displayImage("assets://bgs/" + bgimage + ".jpg", iv_bg, ImageUtils.optionsInfo());
				}
			} else {
				ImageUtils.displayImage(bgimage, iv_bg, ImageUtils.optionsInfo());
			}
		}
	}

	/**
	 * 初始化头像图片
	 * 
	 * @param cardholder
	 */
	private void initHeadImage(CardHolder cardholder) {
		// The view is made visible first so that a card whose head URL later becomes non-empty
		// shows again. An empty URL sets it to INVISIBLE, which keeps its layout space.
		iv_head.setVisibility(View.VISIBLE);
		LogUtil.i("init:cardHolder.headurl = " + cardHolder.getHeadimgurl());
		if (cardholder != null) {
			String headimgurl = cardholder.getHeadimgurl();
			if (!TextUtils.isEmpty(headimgurl)) {
				LogUtil.i("显示头像图片");
				ImageUtils.displayImage(headimgurl, iv_head, ImageUtils.displayImageOptionsGradient());
			} else {
				LogUtil.i("不显示头像图片");
				iv_head.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onInited() {
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared only when it still refers to this activity, so a newer screen's
		// reference survives.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onBackPressed() {
		// onBackResult runs before super, so the refresh event is posted while the activity is
		// still open.
		onBackResult();
		super.onBackPressed();
	}

	@Override
	public void onGoBack() {
		onBackResult();
		finish();
	}

	@Override
	public void onComplete() {
		// Opens the edit screen with the current card. It forwards jumpType only when it is 1, 2
		// or 3, and any other value is dropped. The result comes back to onActivityResult under
		// request code 108.
		Intent getIntent = getIntent();
		Bundle bundle1 = getIntent.getExtras();
		int jumpType = bundle1.getInt("jumpType");
		Intent intent = new Intent(CardHolderInfoActivity.this, CardHolderInfoEditNewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("editCardHolder", cardHolder);
		if (jumpType == 1) {
			bundle.putInt("jumpType", 1);
		} else if (jumpType == 2) {
			bundle.putInt("jumpType", 2);
		} else if (jumpType == 3) {
			bundle.putInt("jumpType", 3);
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, 108);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 108 with result 208 is handled, and the returned intent must carry
		// "editedCardHolder". The header is redrawn and the adapter's list is cleared and refilled
		// in place. setResult passes the same intent back to the caller with code 208.
		if (requestCode == 108 && resultCode == 208) {//处理分组及编辑状态下名片的展示
			editStatus = true;
			cardHolder = (CardHolder) data.getSerializableExtra("editedCardHolder");
			LogUtil.i("CHInfo:cardHolder.verson = " + cardHolder.getVersion());
			LogUtil.i("CHInfo:cardHolder.headurl = " + cardHolder.getHeadimgurl());
			dealBaseInfo(cardHolder, cardHolderItemDao);
			List<Map<String, Object>> list = adapter.getItemList();// 获取适配器中的集合，修改分组信息、备注信息
			list.clear();// 清空列表，然后将其重新添加，以防作重复处理
			dealListInfo(cardHolder, cardHolderItemDao, list);
			adapter.notifyDataSetChanged();
			setResult(208, data);// 数据再返回上一界面
		}
	}

	/**
	 * 刷新数据
	 */
	public void onBackResult() {
		// Nothing is posted unless editStatus is true. jumpType 1 posts MessageEvent(1), while 2
		// and 3 both post MessageEvent(5).
		Intent intent = getIntent();
		Bundle bundle1 = intent.getExtras();
		int jumpType = bundle1.getInt("jumpType");
		if (editStatus) {
			LogUtil.i("刷新数据");
			if (jumpType == 1) {
				EventBus.getDefault().post(new MessageEvent(1));
			} else if (jumpType == 2) {
				EventBus.getDefault().post(new MessageEvent(5));
			} else if (jumpType == 3) {
				EventBus.getDefault().post(new MessageEvent(5));
			}
		}
	}
	
	
	/**
	 * 查询名片信息,以便更新服务器的最新数据
	 */
	private void onQueryInfo(final CardHolder ch){
		// The part of the user name from "@" onward is dropped, so "user@host" becomes "user". An
		// empty user name skips the query with no log.
		String account = XMPPHelper.getInstance().getUsername();
		if(!TextUtils.isEmpty(account)){
			String accountStr;
			if(account.contains("@")){
				accountStr = account.substring(0, account.indexOf("@"));
			}else{
				accountStr = account;
			}
			LogUtil.i("---名片信息查询上报:网络已连接");
			if (!TextUtils.isEmpty(accountStr)) {
				LogUtil.i("---名片信息查询上报:帐号" + accountStr + "已登录");
				// The request carries the constant "10000", the account, the card uuid and the
				// current time in whole seconds, so 12345678 ms becomes "12345".
				CardInfoRequest queryinfo = new CardInfoRequest("10000",
						accountStr, ch.getUuid(), ""+System.currentTimeMillis() / 1000);
				LogUtil.i("---名片信息查询上报:请求参数:" + queryinfo.toString());
				LogUtil.i("---名片信息查询上报:请求地址:https://cards.example/mobile/card/queryInfo");
				AuthHttpUtil.getInstance().sendByPOSTForQueryInfo(CardHolderInfoActivity.this, "https://cards.example/mobile/card/queryInfo", queryinfo,
						new AuthHttpUtil.AuthHttpCallBackQueryInfoResult() {
							@Override
							public void onSuccess(CardInfoResult cardInfoResult) {
								LogUtil.i("---名片信息查询上报:onSuccess()");
								if (cardInfoResult != null) {
									LogUtil.i("---名片信息查询上报:cardInfoResult != null");
									int errorcode = cardInfoResult.getErrorcode();
									// Only errorcode 1 is applied. Any other code, a null result
									// or a null cardinfo is just logged and leaves the screen as
									// it is.
									if (errorcode == 1) {
										CardHolderDao chDao = DaoFactory.createDao(CardHolderDao.class);
										LogUtil.i("---名片信息查询上报:errorcode == 1");
										CardInfo cardInfo = cardInfoResult.getCardinfo();
										if (cardInfo != null) {
											LogUtil.i("---名片信息查询上报: cardInfo != null");
											LogUtil.i("---名片信息查询上报: backgroudid = " + cardInfo.getBackgroundId());
											LogUtil.i("---名片信息查询上报: headimgurl = " + cardInfo.getHeadimgurl());
											LogUtil.i("---名片信息查询上报: userid = " + cardInfo.getUserId());
											LogUtil.i("---名片信息查询上报: lastupdate = " + cardInfo.getLastupdate());
											LogUtil.i("---名片信息查询上报: uuid = " + cardInfo.getUuid());
											LogUtil.i("---名片信息查询上报: version = " + cardInfo.getVersion());
											LogUtil.i("---名片信息查询上报: backgroundurl = " + cardInfo.getBackgroundurl());
											LogUtil.i("---名片信息查询上报: yzxid = " + cardInfo.getYzxid());
											LogUtil.i("---名片信息查询上报: cardstyleid = " + cardInfo.getCardstyleid());
											//如果uuid相同,才处理
											if(TextUtils.equals(ch.getUuid(), cardInfo.getUuid())){
												//处理背景
												String backgroundurl = cardInfo.getBackgroundurl();
												// The server card is applied only when its uuid
												// matches the shown card's uuid. The background
												// changes only when the server value is non-empty
												// and differs from the current one. It is then
												// updated in memory, in the database by uuid, and on
												// screen.
												if (!TextUtils.isEmpty(backgroundurl) && !TextUtils.equals(cardHolder.getBackgroundurl(), backgroundurl)) {
													cardHolder.setBackgroundurl(backgroundurl);
													chDao.updateBackGroundUrlByUuid(cardInfo.getUuid(), backgroundurl);
													initBackgroup(cardHolder);
													editStatus = true;
												}
												
												//处理商务展示
												cardInfo.getBackgroundId();
												// These steps run only when the server returns a
												// non-empty yzxid. If the card had no link, a
												// business row is appended to the adapter and the
												// link is saved in memory and in the database. If it
												// already had one, only the database is rewritten,
												// and the list row stays as it was.
												String yzxid = cardInfo.getYzxid();
												String oldyzxUrl = ch.getYzxurl();//原来的商务展示链接
												if(!TextUtils.isEmpty(yzxid)){
													String newyzxUrl = "https://cards.example/mobile/yzx.jsp?uuid=" + cardInfo.getUuid();
													if(TextUtils.isEmpty(oldyzxUrl)){
														//原来没有商务展示链接,则在列表中添加并更新数据库
														if(!TextUtils.equals(oldyzxUrl, newyzxUrl)){
															Map<String, Object> map3 = new HashMap<String, Object>();
															map3.put("field", "商务展示");
															if (TextUtils.isEmpty(newyzxUrl)) {
																map3.put("field_value", "");
															} else {
																map3.put("field_value", newyzxUrl);
															}
															map3.put("visibility", 1);
															//将列表项加入界面
															adapter.addItemList(map3);
															cardHolder.setYzxurl(newyzxUrl);
															//更新数据库中的信息
															chDao.updateYzxUrlByUuId(cardInfo.getUuid(),newyzxUrl);
															//标记编辑状态
															editStatus = true;
														}
													}else{
														//原来已有链接,只更新数据库中的内容
														chDao.updateYzxUrlByUuId(cardInfo.getUuid(),newyzxUrl);
														//标记编辑状态
														editStatus = true;
													}
												}
												
												//处理头像
												if(!TextUtils.equals(ch.getHeadimgurl(), cardInfo.getHeadimgurl())){
													// This branch runs when the head URL differs in any
													// way, including when the server value is empty. The
													// new URL is stored in memory and in the database,
													// and initHeadImage then hides the view if the URL
													// is empty.
													cardHolder.setHeadimgurl(cardInfo.getHeadimgurl());
													//更新名片夹中的数据
													chDao.updateHeadUriByUuId(cardInfo.getHeadimgurl(), cardInfo.getUuid());
													//修改头像
													LogUtil.i("---headimgurl = " + cardInfo.getHeadimgurl());
													initHeadImage(cardHolder);
													editStatus = true;
												}else{
													LogUtil.i("---headimage不用修改");
												}
											}else{
												LogUtil.i("---uuid不相等");
											}
										}else{
											LogUtil.i("---名片信息查询上报:cardInfo == null");
										}
									}else{
										LogUtil.i("---名片信息查询上报:errorcode != 1");
									}
								}else{
									LogUtil.i("---名片信息查询上报:cardInfoResult == null");
								}
							}

							@Override
							public void onFailure(int statusCode) {
								// A failed request is only logged. The locally loaded card stays
								// on screen, and editStatus is left as it was.
								LogUtil.i("---名片信息查询上报:onFailure()");
							}
						});
			}else{
				LogUtil.i("---名片信息查询上报:还没登录帐号");
			}
		}
	}
}
