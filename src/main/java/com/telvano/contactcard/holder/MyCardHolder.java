/*
 * Binds a MyCard to a card-shaped view. initView inflates the layout once and caches its child
 * views, and showData then fills those views on each bind. showData sets the header spacing from
 * whether a head image URL exists, and takes the name, post and company from the card's items by
 * type code. It then places up to three more items into fixed label/value slots, loads the head
 * and background images through ImageUtils, and wires the edit button. Colours and field icons are
 * applied last, because the icon choice reads label text written earlier in the same call.
 */
package com.telvano.contactcard.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Holder for one card view. showData needs the views that initView looks up, so initView must run
 * first.
 */
public class MyCardHolder extends BaseViewHolder<MyCard> {

    private RelativeLayout rl_bg;
    private ImageView headimgurl;
    private ImageView backgroundurl;
    private TextView tv_name;
    private TextView tv_post;
    private TextView tv_company;

    private TextView field_1;
    private TextView field_2;
    private TextView field_3;
    private TextView field_value_1;
    private TextView field_value_2;
    private TextView field_value_3;
    private ImageView iv_field_1;
    private ImageView iv_field_2;
    private ImageView iv_field_3;
    private LinearLayout ll_name;
    private View v_line1;
    private LinearLayout ll_info2;
    private LinearLayout ll_info3;
    private View v_line2;
    private LinearLayout ll_content;
    /**
     * vh1 and vh2 are spacer views whose visibility showData switches to adjust the header
     * spacing.
     */
    private View vh1;
    private View vh2;

    private ImageButton edit;// 编辑按钮  

    /**
     * The card from the most recent showData call. The edit button's listener reads it at click
     * time, so a click always uses whichever card was bound last.
     */
    private MyCard card;

    /**
     * Fixed at construction; decides on every bind whether the edit button is shown and given a
     * click listener.
     */
    private boolean isShowEdit;

    private Context context;


    /**
     * isShowEdit is kept for the holder's lifetime. Binds cannot change it.
     */
    public MyCardHolder(Context context, boolean isShowEdit) {
        super(context);
        this.context = context;
        this.isShowEdit = isShowEdit;

    }

    @Override
    public View initView() {
        LogUtils.i("@@@MyCardHolder:initView");
        View convertView = View.inflate(mContext,
                R.layout.my_name_card2, null);
        rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);

        tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        // Only the name is made bold here. showData later changes sizes and colours but never the
        // typeface, so the bold style lasts for every bind.
        tv_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv_post = (TextView) convertView.findViewById(R.id.tv_post);
        tv_company = (TextView) convertView.findViewById(R.id.tv_company);


        iv_field_1 = (ImageView) convertView.findViewById(R.id.iv_field_1);
        iv_field_2 = (ImageView) convertView.findViewById(R.id.iv_field_2);
        iv_field_3 = (ImageView) convertView.findViewById(R.id.iv_field_3);
        field_1 = (TextView) convertView.findViewById(R.id.tv_field_1);
        field_2 = (TextView) convertView.findViewById(R.id.tv_field_2);
        field_3 = (TextView) convertView.findViewById(R.id.tv_field_3);
        field_value_1 = (TextView) convertView.findViewById(R.id.tv_field_value_1);
        field_value_2 = (TextView) convertView.findViewById(R.id.tv_field_value_2);
        field_value_3 = (TextView) convertView.findViewById(R.id.tv_field_value_3);

        headimgurl = (ImageView) convertView.findViewById(R.id.iv_head);
        backgroundurl = (ImageView) convertView.findViewById(R.id.iv_bg);
        v_line1 = convertView.findViewById(R.id.v_line1);
        v_line2 = convertView.findViewById(R.id.v_line2);
        ll_name = (LinearLayout) convertView.findViewById(R.id.ll_name);
        ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
        ll_info2 = (LinearLayout) convertView.findViewById(R.id.ll_info2);
        ll_info3 = (LinearLayout) convertView.findViewById(R.id.ll_info3);
        edit = (ImageButton) convertView.findViewById(R.id.iv_edit);
        vh1 = convertView.findViewById(R.id.vh1);
        vh2 = convertView.findViewById(R.id.vh2);

        // Sizes the background image to the screen through its existing layout params, which come
        // from its place in the inflated tree.
        setImageParam(backgroundurl);
        ShadowUtils.setShadow(mContext, rl_bg);
        return convertView;
    }

    @SuppressWarnings("WrongConstant")
    @Override
    public void showData(int count, int potision, MyCard data) {
        // The params object is changed in place and then passed back through setLayoutParams
        // below, so the new height triggers a layout pass.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_content.getLayoutParams();

        // With no head image the content block is 70dp tall and the second info row is shown. With
        // a head image it shrinks to 38dp and both extra rows are hidden.
        if (TextUtils.isEmpty(data.getHeadimgurl())) {
            params.height = CommonUtil.dip2px(context, 70);
            vh1.setVisibility(View.VISIBLE);
            String cardstyleid = data.getCardstyleid();// 模板ID
            // Styles 1 and 2 show vh2 and styles 3 and 4 hide it. Any other style id leaves vh2 as
            // the previous bind set it.
            if (TextUtils.equals(cardstyleid, "1") || TextUtils.equals(cardstyleid, "2")) {
                vh2.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(cardstyleid, "3") || TextUtils.equals(cardstyleid, "4")) {
                vh2.setVisibility(View.GONE);
            }
            // Text sizes are in sp, so they follow the user's font scale. The same values are set
            // in both branches.
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv_post.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            field_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            field_value_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            field_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            field_value_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            field_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            field_value_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            v_line1.setVisibility(View.VISIBLE);
            ll_info2.setVisibility(View.VISIBLE);
            v_line2.setVisibility(View.GONE);
            ll_info3.setVisibility(View.GONE);

        } else {
            params.height= CommonUtil.dip2px(context,38);
            vh1.setVisibility(View.GONE);
            vh2.setVisibility(View.GONE);
            tv_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv_post.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv_company.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            field_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            field_value_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            field_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            field_value_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            field_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            field_value_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            v_line1.setVisibility(View.GONE);
            ll_info2.setVisibility(View.GONE);
            v_line2.setVisibility(View.GONE);
            ll_info3.setVisibility(View.GONE);
        }

    ll_content.setLayoutParams(params);
    
        String cardstyleid = data.getCardstyleid();// 模板ID
        card = data;
        // Copied into a new list because the slot loop below removes entries, and those removals
        // must not touch the card's own item list.
        List<MyCardItem> items = new LinkedList<MyCardItem>();
        if (card.getCarditem() != null) {
            items.addAll(card.getCarditem());
        }
        // These four flags record which of post, phone slot, address slot and mail slot are
        // already filled. Later passes use them to avoid overwriting a slot.
        boolean isGetPost = false;
        boolean isSetPhone = false;
        boolean isSetAddr = false;
        boolean isSetMail = false;
        LinkedList<String> link = new LinkedList<String>();// 所有的单位

        if (items != null) {
            // Name and post are cleared first, so a card without those item types does not show
            // the previous card's text.
            tv_name.setText("");
            tv_post.setText("");
            for (MyCardItem item : items) {
                int type = item.getType();
                switch (type) {
                    // Type 1 is the name. Each match overwrites the last, so the last type-1 item
                    // in the list wins.
                    case 1:
                        tv_name.setText(item.getValue());
                        break;
                    // Type 7 values are collected, and only the last one is shown as the company
                    // after the loop.
                    case 7:
                        link.add(item.getValue());

                        break;
                    case 13:
                        // Type 13 is the post. The isGetPost guard keeps the first one found,
                        // unlike the name.
                        if (!isGetPost) {
                            tv_post.setText(item.getValue());
                            isGetPost = true;
                        }
                        break;

                    default:
                        break;
                }
            }
            if (link.size() != 0) {
                tv_company.setText(link.getLast());
            } else {
                tv_company.setText("");
            }


            // 三个扩展显示属性
            for (int j = items.size() - 1; j >= 0; j--) {
                MyCardItem item = items.get(j);

                if (item.getType() == 3 && !isSetPhone) {// 电话
                    field_1.setText(item.getTypedescription());
                    field_value_1.setText(item.getValue());
                    isSetPhone = true;
                    // Removing the placed item stops the fill pass below from showing it twice.
                    // remove(Object) drops the first element equal to it.
                    items.remove(items.get(j));
                } else if (item.getType() == 9 && !isSetAddr) {// 地址
                    field_2.setText(item.getTypedescription());
                    field_value_2.setText(item.getValue());
                    isSetAddr = true;
                    items.remove(items.get(j));
                } else if (item.getType() == 6 && !isSetMail) {// 邮箱
                    field_3.setText(item.getTypedescription());
                    field_value_3.setText(item.getValue());
                    isSetMail = true;
                    items.remove(items.get(j));
                }

            }
            // Fills any slots still empty with the remaining items in list order. It skips the
            // types already shown in the header (1, 7, 13) and types 2 and 17. Example: with no
            // address item but a second type-3 item left over, that item goes into slot 2 under
            // its own typedescription.
            for (int i = 0; i < items.size(); i++) {
                MyCardItem item = items.get(i);

                if (item.getType() == 1 || item.getType() == 2 || item.getType() == 7 || item.getType() == 13 || item.getType() == 17) {
                    continue;
                }
                if (!isSetPhone) {
                    field_1.setText(item.getTypedescription());
                    field_value_1.setText(item.getValue());
                    isSetPhone = true;
                } else if (!isSetAddr) {
                    field_2.setText(item.getTypedescription());
                    field_value_2.setText(item.getValue());
                    isSetAddr = true;
                } else if (!isSetMail) {
                    field_3.setText(item.getTypedescription());
                    field_value_3.setText(item.getValue());
                    isSetMail = true;
                    // Once slot 3 is filled all three slots are taken, so scanning the rest of the
                    // list is pointless.
                    break;
                }
            }

            // An empty slot still gets a fixed label with a blank value. The label matters,
            // because showIcon picks the slot's icon from this text.
            if (!isSetPhone) {// 没有电话
                field_1.setText("手机");
                field_value_1.setText("");
            }
            if (!isSetAddr) {// 没有地址
                field_2.setText("地址");
                field_value_2.setText("");
            }
            if (!isSetMail) {// 没有邮箱
                field_3.setText("邮箱");
                field_value_3.setText("");
            }

            // 显示头像
            ImageView iv = headimgurl;
            String head = card.getHeadimgurl();
            LogUtil.e("@@@head   =    " + head);
            // With no head image the view becomes INVISIBLE rather than GONE, so it keeps its
            // space in the layout.
            if (!TextUtils.isEmpty(head)) {
                headimgurl.setVisibility(View.VISIBLE);
                ImageUtils.displayImage(head, iv, ImageUtils.optionsInfo());
            } else {
                LogUtil.i("不显示默认图片");
                headimgurl.setVisibility(View.INVISIBLE);
            }

            // 显示背景图片
            String bgimage = card.getBackgroundurl();
            if (bgimage.startsWith("m")) {
                if (bgimage.endsWith(".png")) {
                    String mUrl = "assets://image/" + bgimage;
                    // While the key_my_bg_5 flag in FILENAME_MY_BG reads false (the default when
                    // it is absent), the image is first removed from both the disc and memory
                    // caches. This forces a fresh load instead of a cached copy.
                    boolean isReflushMyBg = ConfigPreUtil.getBooleanForFile(context, "FILENAME_MY_BG", "key_my_bg_5", false);
                    if (!isReflushMyBg) {
                        DiscCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getDiscCache());
                        MemoryCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());
                    }
                    ImageUtils.displayImage(mUrl, backgroundurl, ImageUtils.optionsInfoMyBg());
                } else if (bgimage.endsWith(".jpg")) {
                    String mUrl = "assets://image/" + bgimage;
                    boolean isReflushMyBg = ConfigPreUtil.getBooleanForFile(context, "FILENAME_MY_BG", "key_my_bg_5", false);
                    if (!isReflushMyBg) {
                        DiscCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getDiscCache());
                        MemoryCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());
                    }
                    ImageUtils.displayImage(mUrl, backgroundurl, ImageUtils.optionsInfoMyBg());
                } else {
                    String mUrl = "assets://image/" + bgimage + ".jpg";
                    boolean isReflushMyBg = ConfigPreUtil.getBooleanForFile(context, "FILENAME_MY_BG", "key_my_bg_5", false);
                    if (!isReflushMyBg) {
                        DiscCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getDiscCache());
                        MemoryCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());
                    }
                    ImageUtils.displayImage(mUrl, backgroundurl, ImageUtils.optionsInfoMyBg());
                }
            } else {
                boolean isReflushMyBg = ConfigPreUtil.getBooleanForFile(context, "FILENAME_MY_BG", "key_my_bg_5", false);
                if (!isReflushMyBg) {
                    DiscCacheUtil.removeFromCache(bgimage, ImageLoader.getInstance().getDiscCache());
                    MemoryCacheUtil.removeFromCache(bgimage, ImageLoader.getInstance().getMemoryCache());
                }
                ImageUtils.displayImage(bgimage, backgroundurl, ImageUtils.optionsInfoMyBg());
            }
            // The position is copied into a final local because the anonymous listener below
            // captures it.
            final int pos = potision;
            if (isShowEdit) {
                edit.setVisibility(View.VISIBLE);
                edit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogUtil.i("---我的名片点击进入详情");
                        LogUtil.i("---mycard:potision = " + pos);

                        // ButtonUtils debounces repeated taps keyed on the edit button id, so a
                        // quick double tap does not open the detail screen twice.
                        if (!ButtonUtils.isFastDoubleClick(R.id.iv_edit)) {
                            // 如果不是快速点击
                            Intent intent = new Intent(mContext,
                                    CardHolderInfoNewActivity.class);
                            Bundle bundle = new Bundle();
                            // The extras carry the bound card's id, jumpType 6 and the list
                            // position. Request code 112 identifies the result that comes back to
                            // the activity.
                            bundle.putInt("id", card.getId());// 将id携带传到下个页面

                            bundle.putInt("jumpType", 6);// 标志跳转到我的名片详情
                            bundle.putInt("key_position", pos);// 我的名片详情的pos
                            intent.putExtras(bundle);// 向下个页面传Bundle
                            ((FragmentActivity) mContext).startActivityForResult(intent, 112);

                        }


                    }
                });
            } else {
                edit.setVisibility(View.GONE);
            }
        }

        // An empty style id falls back to style "1". This runs after the labels are set, because
        // the icons are chosen from that label text.
        if (!TextUtils.isEmpty(cardstyleid)) {
            //更改颜色
            showFontColor(cardstyleid);
            showIcon(field_1, iv_field_1, cardstyleid);
            showIcon(field_2, iv_field_2, cardstyleid);
            showIcon(field_3, iv_field_3, cardstyleid);
        } else {
            showFontColor("1");
            showIcon(field_1, iv_field_1, "1");
            showIcon(field_2, iv_field_2, "1");
            showIcon(field_3, iv_field_3, "1");
        }

    }


    /**
     * Chooses the slot icon by comparing the label text with fixed strings. Styles 2 and 4 use the
     * "_d" asset variants, and styles 1 and 3 use the plain ones. An unmatched label gets the
     * undefine icon, and any other style id loads nothing. cardstyleid must be a decimal integer
     * string, or Integer.valueOf throws NumberFormatException.
     */
    private void showIcon(TextView textview, ImageView imageview, String cardstyleid) {
        int cardstyleidInt = Integer.valueOf(cardstyleid);
        String field = textview.getText().toString();
        if (cardstyleidInt == 2 || cardstyleidInt == 4) {
            if (TextUtils.equals(field, "手机")) {
                ImageUtils.displayImage("assets://image/web_phone_d.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "电话")) {
                ImageUtils.displayImage("assets://image/web_tel_d.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "传真")) {
                ImageUtils.displayImage("assets://image/web_fax_d.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "邮箱")) {
                ImageUtils.displayImage("assets://image/web_mail_d.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "单位")) {
                ImageUtils.displayImage("assets://image/web_company_d.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "地址")) {
                ImageUtils.displayImage("assets://image/web_add_d.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "邮编")) {
                ImageUtils.displayImage("assets://image/web_post_d.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "网址")) {
                ImageUtils.displayImage("assets://image/web_website_d.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "微信")) {
                ImageUtils.displayImage("assets://image/web_weibo_d.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "QQ")) {
                ImageUtils.displayImage("assets://image/web_qq_d.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "新浪微博")) {
                ImageUtils.displayImage("assets://image/web_weibo_d.png", imageview, ImageUtils.optionsInfoIcon());
            } else {
                ImageUtils.displayImage("assets://image/web_undefine_d.png", imageview, ImageUtils.optionsInfoIcon());
            }
        } else if (cardstyleidInt == 1 || cardstyleidInt == 3) {
            if (TextUtils.equals(field, "手机")) {
                ImageUtils.displayImage("assets://image/web_phone.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "电话")) {
                ImageUtils.displayImage("assets://image/web_tel.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "传真")) {
                ImageUtils.displayImage("assets://image/web_fax.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "邮箱")) {
                ImageUtils.displayImage("assets://image/web_mail.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "单位")) {
                ImageUtils.displayImage("assets://image/web_company.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "地址")) {
                ImageUtils.displayImage("assets://image/web_add.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "邮编")) {
                ImageUtils.displayImage("assets://image/web_post.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "网址")) {
                ImageUtils.displayImage("assets://image/web_website.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "微信")) {
                ImageUtils.displayImage("assets://image/web_weibo.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "QQ")) {
                ImageUtils.displayImage("assets://image/web_qq.png", imageview, ImageUtils.optionsInfoIcon());
            } else if (TextUtils.equals(field, "新浪微博")) {
                ImageUtils.displayImage("assets://image/web_weibo.png", imageview, ImageUtils.optionsInfoIcon());
            } else {
                ImageUtils.displayImage("assets://image/web_undefine.png", imageview, ImageUtils.optionsInfoIcon());
            }
        }

    }

    /**
     * Styles 2 and 4 give dark 0xff333333 text on white backgrounds, and styles 1 and 3 give white
     * text on black backgrounds. Any other id changes nothing, so colours from the previous bind
     * stay. The same integer-parsing rule as showIcon applies.
     */
    private void showFontColor(String cardstyleid) {
        int cardstyleidInt = Integer.valueOf(cardstyleid);
        if (cardstyleidInt == 2 || cardstyleidInt == 4) {
            tv_name.setTextColor(0xff333333);
            tv_name.setTextColor(0xff333333);
            tv_company.setTextColor(0xff333333);
            tv_post.setTextColor(0xff333333);
            field_1.setTextColor(0xff333333);
            field_2.setTextColor(0xff333333);
            field_3.setTextColor(0xff333333);
            field_value_1.setTextColor(0xff333333);
            field_value_2.setTextColor(0xff333333);
            field_value_3.setTextColor(0xff333333);
            tv_company.setBackgroundResource(R.drawable.my_name_card_holder_shape_white);
            ll_content.setBackgroundResource(R.drawable.bg_white_ll_content);
        } else if (cardstyleidInt == 1 || cardstyleidInt == 3) {
            tv_name.setTextColor(Color.WHITE);
            tv_company.setTextColor(Color.WHITE);
            tv_post.setTextColor(Color.WHITE);
            field_1.setTextColor(Color.WHITE);
            field_2.setTextColor(Color.WHITE);
            field_3.setTextColor(Color.WHITE);
            field_value_1.setTextColor(Color.WHITE);
            field_value_2.setTextColor(Color.WHITE);
            field_value_3.setTextColor(Color.WHITE);
            tv_company.setBackgroundResource(R.drawable.my_name_card_holder_shape_black);
            ll_content.setBackgroundResource(R.drawable.bg_black_ll_content);

        }
    }

    /**
     * Returns the default display's height in pixels from the WindowManager. This is the screen
     * size, not the measured size of this view.
     */
    public int getViewHeight() {
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();// 手机屏幕的高度
        return height;
    }

    /**
     * Returns the default display's width in pixels, from the same source as getViewHeight.
     */
    public int getViewWidth() {

        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();// 手机屏幕的宽度
        return width;
    }

    /**
     * Gives the image view the full screen width and height as its layout size and caps its
     * maximum height at five times the screen height. For example, on a 1080x1920 screen the size
     * becomes 1080x1920 and the maximum height 9600. The view must already have layout params, or
     * lp is null.
     */
    public void setImageParam(ImageView image) {
        int w = ScreenUtil.getScreenWidth(mContext);
        int h = ScreenUtil.getScreenHeight(mContext);
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        lp.width = w;
        lp.height = (int) h;
        image.setLayoutParams(lp);
        image.setMaxWidth(w);
        image.setMaxHeight(h * 5);
    }
}
