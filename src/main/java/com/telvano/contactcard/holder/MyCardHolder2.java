/*
 * Binds one MyCard to a card-style view. initView inflates the layout and keeps its child views in
 * fields, and showData then fills those views from the card each time it is called. showData takes
 * the name, post and company from the card's items and places up to three more items into three
 * label/value rows. It then loads the head and background images through ImageUtils and calls
 * showFontColor and showIcon so that colours and row icons follow the card's style id. showIcon
 * has to run after the row labels are set, because it picks each icon by the label's text.
 */
package com.telvano.contactcard.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.ui.cardholder.CardHolderInfoNewActivity;
import com.telvano.contactcard.utils.ButtonUtils;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ScreenUtil;
import com.telvano.contactcard.utils.ShadowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * initView must run before showData, because showData writes to the view fields that only initView
 * assigns.
 */
public class MyCardHolder2 extends BaseViewHolder<MyCard> {

	private TextView tv_company;
	private TextView tv_post;
	private TextView tv_name;
	private ImageView iv_field_1;
	private ImageView iv_field_2;
	private ImageView iv_field_3;
	private TextView field_1;
	private TextView field_2;
	private TextView field_3;
	private TextView field_value_1;
	private TextView field_value_2;
	private TextView field_value_3;
	private ImageView headimgurl;
	private ImageView backgroundurl;
	/**
	 * Holds the card from the latest showData call; the edit button's listener reads its id when
	 * the button is clicked, not when the listener is created.
	 */
	private MyCard card;
	private ImageButton edit;
	private LinearLayout ll_info2;
	private LinearLayout ll_info3;
	private View vh1;
	private View vh2;

	private RelativeLayout rl_bg;

	/** 是否显示编辑 */
	private boolean isShowEdit;
	/**
	 * Kept next to the base class's mContext; showData uses it for dp conversion and for reading
	 * the background preference.
	 */
	private Context context;
	private LinearLayout ll_content;
	private LinearLayout ll_name;
	private View v_line1;
	private View v_line2;

	/**
	 * isShowEdit decides whether showData shows the edit button and attaches its click handler.
	 */
	public MyCardHolder2(Context context, boolean isShowEdit) {
		super(context);
		this.context = context;
		this.isShowEdit = isShowEdit;
	}

	@Override
	public View initView() {
		// Inflates layout my_name_card3 with no parent; every findViewById below depends on the
		// ids in that layout.
		View convertView = View.inflate(mContext,
				R.layout.my_name_card3, null);
		rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
		tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		tv_post = (TextView) convertView.findViewById(R.id.tv_post);
		tv_company = (TextView) convertView.findViewById(R.id.tv_company);
		iv_field_1 = (ImageView) convertView.findViewById(R.id.iv_field_1);
		iv_field_2 = (ImageView) convertView.findViewById(R.id.iv_field_2);
		iv_field_3 = (ImageView) convertView.findViewById(R.id.iv_field_3);
		field_1 = (TextView) convertView.findViewById(R.id.tv_field_1);
		field_2 = (TextView) convertView.findViewById(R.id.tv_field_2);
		field_3 = (TextView) convertView.findViewById(R.id.tv_field_3);
		field_value_1 = (TextView) convertView
				.findViewById(R.id.tv_field_value_1);
		field_value_2 = (TextView) convertView
				.findViewById(R.id.tv_field_value_2);
		field_value_3 = (TextView) convertView
				.findViewById(R.id.tv_field_value_3);
		headimgurl = (ImageView) convertView.findViewById(R.id.iv_head);
		backgroundurl = (ImageView) convertView.findViewById(R.id.iv_bg);
		v_line1 =   convertView.findViewById(R.id.v_line1);
		v_line2 =   convertView.findViewById(R.id.v_line2);
		
		ll_name =  (LinearLayout) convertView.findViewById(R.id.ll_name);
		ll_content = (LinearLayout)convertView.findViewById(R.id.ll_content);
		ll_info2 = (LinearLayout)convertView.findViewById(R.id.ll_info2);
		ll_info3 = (LinearLayout)convertView.findViewById(R.id.ll_info3);

		edit = (ImageButton) convertView.findViewById(R.id.iv_edit);

		vh1 = convertView.findViewById(R.id.vh1);
		vh2 = convertView.findViewById(R.id.vh2);

		// Sizes the background ImageView to the screen (see setImageParam) before a shadow is
		// added to its container rl_bg.
		setImageParam(backgroundurl);
		ShadowUtils.setShadow(mContext, rl_bg);
		return convertView;
	}

	@Override
	public void showData(int count, final int position, final MyCard bean) {
		// The cast assumes ll_content sits inside a RelativeLayout; the height changed below takes
		// effect only when setLayoutParams is called further down.
		RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) ll_content.getLayoutParams();

		// With no head image the content area is 70dp tall and shows the second info row with its
		// divider. With a head image it shrinks to 38dp and both extra rows are hidden. The text
		// sizes are the same in both branches.
		if (TextUtils.isEmpty(bean.getHeadimgurl())) {
			params.height =  CommonUtil.dip2px(context, 70);
			tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			tv_post.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			tv_company.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			field_1.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			field_value_1.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			field_2.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			field_value_2.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			field_3.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			field_value_3.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		
			v_line1.setVisibility(View.VISIBLE);
			ll_info2.setVisibility(View.VISIBLE);
			v_line2.setVisibility(View.GONE);
			ll_info3.setVisibility(View.GONE);

		} else {
			params.height =  CommonUtil.dip2px(context, 38);
			tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
			tv_post.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);			
			tv_company.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			field_1.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			field_value_1.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			field_2.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);			
			field_value_2.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			field_3.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			field_value_3.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			
			v_line1.setVisibility(View.GONE);
			ll_info2.setVisibility(View.GONE);
			v_line2.setVisibility(View.GONE);
			ll_info3.setVisibility(View.GONE);

		}
		
		// Reassigning the params makes the view lay itself out again; changing the fields of
		// params alone does not.
		ll_content.setLayoutParams(params);
		
		// Read here and used at the end of the method to choose colours and icons.
		String cardstyleid = bean.getCardstyleid();
		this.card = bean;
		// Copy the card's items into a separate list, because the loop below removes matched
		// entries and the card's own list must stay whole. A card without items gives an empty list.
		List<MyCardItem> items = new LinkedList<MyCardItem>();
		if (this.card.getCarditem() != null) {
			items.addAll(this.card.getCarditem());
		}

		// Each of the last three flags marks whether one label/value row has been filled.
		// isGetPost ensures that only the first post item is shown.
		boolean isGetPost = false;
		boolean isSetPhone = false;
		boolean isSetAddr = false;
		boolean isSetMail = false;

		// Collects every company item, so that the last one can be shown.
		LinkedList<String> link = new LinkedList<String>();

		if (items != null) {

			// Cleared first, so that a card without a name or post item shows blank text rather
			// than whatever was shown before.
			tv_name.setText("");
			tv_post.setText("");
			// A later type-1 item overwrites an earlier one, while only the first type-13 item is
			// kept.
			for (MyCardItem cardItem : items) {
				int type = cardItem.getType();
				switch (type) {
				case 1:// 姓名
					tv_name.setText(cardItem.getValue());
					break;
				case 13:// 职务
					if (!isGetPost) {
						tv_post.setText(cardItem.getValue());
						isGetPost = true;
					}
					break;
				case 7:// 单位
					link.add(cardItem.getValue());
					break;
				default:
					break;
				}
			}

			// Example: company items A and then B show B; with no company item the text is
			// cleared.
			if (link.size() != 0) {
				tv_company.setText(link.getLast());
			} else {
				tv_company.setText("");
			}

			// Walks from the end of the list, so for types 3, 9 and 6 the last matching item wins,
			// going to rows 1, 2 and 3 respectively. Each item used is removed from the copy, so
			// the next loop does not place it a second time.
			for (int i = items.size() - 1; i >= 0; i--) {

				MyCardItem nameCardItem = items.get(i);

				if (nameCardItem.getType() == 3 && !isSetPhone) {// 电话
					field_1.setText(nameCardItem.getTypedescription());
					field_value_1.setText(nameCardItem.getValue());
					isSetPhone = true;
					items.remove(items.get(i));
				} else if (nameCardItem.getType() == 9 && !isSetAddr) {// 地址
					field_2.setText(nameCardItem.getTypedescription());
					field_value_2.setText(nameCardItem.getValue());
					isSetAddr = true;
					items.remove(items.get(i));
				} else if (nameCardItem.getType() == 6 && !isSetMail) {// 邮箱
					field_3.setText(nameCardItem.getTypedescription());
					field_value_3.setText(nameCardItem.getValue());
					isSetMail = true;
					items.remove(items.get(i));
				}

			}

			// Fills any rows that are still empty with the remaining items in list order, skipping
			// types 1, 2, 7, 13 and 17, and stops once all three rows are set. Example: with items
			// [type 9, type 5, type 3, type 3], the backward pass puts the last type 3 in row 1
			// and the type 9 in row 2. Here the type 5 then takes row 3, and the other type 3 is
			// never shown.
			for (int j = 0; j < items.size(); j++) {

				MyCardItem otherCardItem = items.get(j);
				if (otherCardItem.getType() == 1
						|| otherCardItem.getType() == 2
						|| otherCardItem.getType() == 7
						|| otherCardItem.getType() == 13
						|| otherCardItem.getType() == 17) {
					continue;
				}

				if (!isSetPhone) {
					field_1.setText(otherCardItem.getTypedescription());
					field_value_1.setText(otherCardItem.getValue());
					isSetPhone = true;
				} else if (!isSetAddr) {
					field_2.setText(otherCardItem.getTypedescription());
					field_value_2.setText(otherCardItem.getValue());
					isSetAddr = true;
				} else if (!isSetMail) {
					field_3.setText(otherCardItem.getTypedescription());
					field_value_3.setText(otherCardItem.getValue());
					isSetMail = true;
				} else {
					break;
				}
			}
			// A row that nothing filled keeps a fixed label with an empty value; showIcon later
			// matches these labels to choose an icon.
			if (!isSetPhone) {
				field_1.setText("手机");
				field_value_1.setText("");
			}
			if (!isSetAddr) {
				field_2.setText("地址");
				field_value_2.setText("");
			}
			if (!isSetMail) {
				field_3.setText("邮箱");
				field_value_3.setText("");
			}
			final ImageView iv = headimgurl;

			final String head = this.card.getHeadimgurl();

			LogUtil.e("@@@head   =    " + head);
			// INVISIBLE rather than GONE keeps the space of the head image in the layout.
			if (!TextUtils.isEmpty(head)) {
				headimgurl.setVisibility(View.VISIBLE);
				ImageUtils.displayImage(head, iv, ImageUtils.optionsInfo());
			} else {
				LogUtil.i("不显示默认图片");
				headimgurl.setVisibility(View.INVISIBLE);
			}

			final String bgimage = this.card.getBackgroundurl();
			String mUrl;
			boolean isReflushMyBg;
			if (bgimage.startsWith("m")) {
				if (bgimage.endsWith(".png")) {
					mUrl = "assets://image/" + bgimage;
					// While the preference flag is false or absent, every bind drops this URI from
					// the image loader's disk and memory caches, so the image is read again from
					// its source.
					isReflushMyBg = ConfigPreUtil.getBooleanForFile(context,
							"FILENAME_MY_BG",
							"key_my_bg_5", false);
					if (!isReflushMyBg) {
						DiscCacheUtil.removeFromCache(mUrl, ImageLoader
								.getInstance().getDiscCache());
						MemoryCacheUtil.removeFromCache(mUrl, ImageLoader
								.getInstance().getMemoryCache());
					}
					ImageUtils.displayImage(mUrl, backgroundurl,
							ImageUtils.optionsInfoMyBg());
				} else if (bgimage.endsWith(".jpg")) {
					mUrl = "assets://image/" + bgimage;
					isReflushMyBg = ConfigPreUtil.getBooleanForFile(context,
							"FILENAME_MY_BG",
							"key_my_bg_5", false);
					if (!isReflushMyBg) {
						DiscCacheUtil.removeFromCache(mUrl, ImageLoader
								.getInstance().getDiscCache());
						MemoryCacheUtil.removeFromCache(mUrl, ImageLoader
								.getInstance().getMemoryCache());
					}
					ImageUtils.displayImage(mUrl, backgroundurl,
							ImageUtils.optionsInfoMyBg());
				} else {
					mUrl = "assets://image/" + bgimage + ".jpg";
					isReflushMyBg = ConfigPreUtil.getBooleanForFile(context,
							"FILENAME_MY_BG",
							"key_my_bg_5", false);
					if (!isReflushMyBg) {
						DiscCacheUtil.removeFromCache(mUrl, ImageLoader
								.getInstance().getDiscCache());
						MemoryCacheUtil.removeFromCache(mUrl, ImageLoader
								.getInstance().getMemoryCache());
					}
					ImageUtils.displayImage(mUrl, backgroundurl,
							ImageUtils.optionsInfoMyBg());
				}
			} else {
				// The same cache rule as in the asset branches, applied to the raw URI.
				isReflushMyBg = ConfigPreUtil.getBooleanForFile(context,
						"FILENAME_MY_BG",
						"key_my_bg_5", false);
				if (!isReflushMyBg) {
					DiscCacheUtil.removeFromCache(bgimage, ImageLoader
							.getInstance().getDiscCache());
					MemoryCacheUtil.removeFromCache(bgimage, ImageLoader
							.getInstance().getMemoryCache());
				}
				ImageUtils.displayImage(bgimage, backgroundurl,
						ImageUtils.optionsInfoMyBg());

			}

			final int pos = position;

			if (isShowEdit) {
				edit.setVisibility(View.VISIBLE);
				// Setting the listener again on each bind replaces any listener from an earlier
				// bind, so a click always uses the current card and position.
				edit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LogUtil.i("---我的名片点击进入详情");
						LogUtil.i("---mycard:potision = " + pos);
						// Ignores a tap that ButtonUtils reports as coming too soon after the
						// previous one for this button id.
						if (ButtonUtils.isFastDoubleClick(R.id.iv_edit))
							return;
						// The detail screen receives the card id, jumpType 6 and the list
						// position. Request code 112 routes the result to the hosting activity's
						// onActivityResult. The cast requires mContext to be a FragmentActivity.
						Intent intent = new Intent(mContext,
								CardHolderInfoNewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("id", card.getId());
						bundle.putInt("jumpType", 6);
						bundle.putInt("key_position", pos);
						intent.putExtras(bundle);
						((FragmentActivity) mContext).startActivityForResult(
								intent, 112);
					}
				});
			} else {
				edit.setVisibility(View.GONE);
			}

			// An empty style id falls back to style "1". Colours and icons are applied only here,
			// after all three row labels have their final text.
			if (!TextUtils.isEmpty(cardstyleid)) {
				showFontColor(cardstyleid);
				showIcon(field_1, iv_field_1, cardstyleid);
				showIcon(field_2, iv_field_2, cardstyleid);
				showIcon(field_3, iv_field_3, cardstyleid);
			} else {
				// 显示默认样式
				showFontColor("1");
				showIcon(field_1, iv_field_1, "1");
				showIcon(field_2, iv_field_2, "1");
				showIcon(field_3, iv_field_3, "1");

			}

		}

	}

	/**
	 * Picks an icon for a row from its label text. Styles 2 and 4 use the "_d" assets, styles 1
	 * and 3 use the plain set, and a label that matches none of the listed values gets the
	 * undefine icon. Any other style id loads nothing, so the ImageView keeps whatever it showed
	 * before. cardstyleid must parse as an int, or Integer.valueOf throws NumberFormatException.
	 */
	private void showIcon(TextView textview, ImageView imageview,
			String cardstyleid) {

		int cardstyleidInt = Integer.valueOf(cardstyleid);
		// 设置图标
		String field = textview.getText().toString();
		if (cardstyleidInt == 2 || cardstyleidInt == 4) {
			if (TextUtils.equals(field, "手机")) {
				ImageUtils.displayImage("assets://image/web_phone_d.png",
						imageview, ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "电话")) {
				ImageUtils.displayImage("assets://image/web_tel_d.png",
						imageview, ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "传真")) {
				ImageUtils.displayImage("assets://image/web_fax_d.png",
						imageview, ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "邮箱")) {
				ImageUtils.displayImage("assets://image/web_mail_d.png",
						imageview, ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "单位")) {
				ImageUtils.displayImage("assets://image/web_company_d.png",
						imageview, ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "地址")) {
				ImageUtils.displayImage("assets://image/web_add_d.png",
						imageview, ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "邮编")) {
				ImageUtils.displayImage("assets://image/web_post_d.png",
						imageview, ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "网址")) {
				ImageUtils.displayImage("assets://image/web_website_d.png",
						imageview, ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "微信")) {
				ImageUtils.displayImage("assets://image/web_weibo_d.png",
						imageview, ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "QQ")) {
				ImageUtils.displayImage("assets://image/web_qq_d.png",
						imageview, ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "新浪微博")) {
				ImageUtils.displayImage("assets://image/web_weibo_d.png",
						imageview, ImageUtils.optionsInfoIcon());
			} else {
				ImageUtils.displayImage("assets://image/web_undefine_d.png",
						imageview, ImageUtils.optionsInfoIcon());
			}
		} else if (cardstyleidInt == 1 || cardstyleidInt == 3) {

			if (TextUtils.equals(field, "手机")) {
				ImageUtils.displayImage("assets://image/web_phone.png",
						imageview, ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "电话")) {
				ImageUtils.displayImage("assets://image/web_tel.png", imageview,
						ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "传真")) {
				ImageUtils.displayImage("assets://image/web_fax.png", imageview,
						ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "邮箱")) {
				ImageUtils.displayImage("assets://image/web_mail.png", imageview,
						ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "单位")) {
				ImageUtils.displayImage("assets://image/web_company.png",
						imageview, ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "地址")) {
				ImageUtils.displayImage("assets://image/web_add.png", imageview,
						ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "邮编")) {
				ImageUtils.displayImage("assets://image/web_post.png", imageview,
						ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "网址")) {
				ImageUtils.displayImage("assets://image/web_website.png",
						imageview, ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "微信")) {
				ImageUtils.displayImage("assets://image/web_weibo.png",
						imageview, ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "QQ")) {
				ImageUtils.displayImage("assets://image/web_qq.png", imageview,
						ImageUtils.optionsInfoIcon());
			} else if (TextUtils.equals(field, "新浪微博")) {
				ImageUtils.displayImage("assets://image/web_weibo.png",
						imageview, ImageUtils.optionsInfoIcon());
			} else {
				ImageUtils.displayImage("assets://image/web_undefine.png",
						imageview, ImageUtils.optionsInfoIcon());
			}

		}

	}

	/**
	 * 根据样式改变字体颜色及背景色
	 * 
	 * @param cardstyleid
	 */
	private void showFontColor(String cardstyleid) {

		// Styles 2 and 4 get opaque dark grey text (ARGB 0xFF333333) with white backgrounds for
		// the company label and the content area. Styles 1 and 3 get white text with black
		// backgrounds. Any other id changes nothing, and a value that is not an integer throws
		// NumberFormatException.
		int cardstyleidInt = Integer.valueOf(cardstyleid);

		// 设置颜色
		if (cardstyleidInt == 2 || cardstyleidInt == 4) {
			tv_name.setTextColor(0xFF333333);
			tv_name.setTextColor(0xFF333333);
			tv_company.setTextColor(0xFF333333);
			tv_post.setTextColor(0xFF333333);
			field_1.setTextColor(0xFF333333);
			field_2.setTextColor(0xFF333333);
			field_3.setTextColor(0xFF333333);
			field_value_1.setTextColor(0xFF333333);
			field_value_2.setTextColor(0xFF333333);
			field_value_3.setTextColor(0xFF333333);
			tv_company.setBackgroundResource(R.drawable.my_name_card_holder_shape_white);
			ll_content.setBackgroundResource(R.drawable.bg_white_ll_content);

		} else if (cardstyleidInt == 1 || cardstyleidInt == 3) {
			tv_name.setTextColor(0xFFFFFFFF);
			tv_company.setTextColor(0xFFFFFFFF);
			tv_post.setTextColor(0xFFFFFFFF);
			field_1.setTextColor(0xFFFFFFFF);
			field_2.setTextColor(0xFFFFFFFF);
			field_3.setTextColor(0xFFFFFFFF);
			field_value_1.setTextColor(0xFFFFFFFF);
			field_value_2.setTextColor(0xFFFFFFFF);
			field_value_3.setTextColor(0xFFFFFFFF);
			tv_company.setBackgroundResource(R.drawable.my_name_card_holder_shape_black);
			ll_content.setBackgroundResource(R.drawable.bg_black_ll_content);
		}
	}

	/**
	 * Returns the full height of the default display in pixels, read through WindowManager on each
	 * call.
	 */
	public int getViewHeight() {

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		int height = wm.getDefaultDisplay().getHeight();

		return height;
	}

	/**
	 * Returns the full width of the default display in pixels, read the same way as getViewHeight.
	 */
	public int getViewWidth() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		return width;
	}

	/**
	 * Sizes the view to the screen width and height reported by ScreenUtil and caps its maximum
	 * height at five screen heights. The view must already have layout params, because their
	 * fields are written directly.
	 */
	public void setImageParam(ImageView image) {
		int w = ScreenUtil.getScreenWidth(mContext);
		int h = ScreenUtil.getScreenHeight(mContext);

		ViewGroup.LayoutParams lp = image.getLayoutParams();
		lp.width = w;
		lp.height = h;
		image.setLayoutParams(lp);
		image.setMaxWidth(w);
		image.setMaxHeight(h * 5);
	}
}
