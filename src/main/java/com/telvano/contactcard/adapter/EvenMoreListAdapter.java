/*
 * Binds a fixed menu of text-and-icon rows whose look depends only on position: the divider, the
 * top margin and, for row 0, the user's nickname and avatar. The layout rules are written against
 * indices 0 to 7, so reordering or adding items means changing these checks too. setUserInfo can
 * replace the UserInfo; while it is null, row 0 shows its plain text and icon.
 */
package com.telvano.contactcard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.TextAndImageBean;
import com.telvano.contactcard.bean.bean_v2.UserInfo;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ImageUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class EvenMoreListAdapter extends BaseAdapter {
    Context mContext;
    List<TextAndImageBean> mList;
    UserInfo muserinfo;

    public EvenMoreListAdapter(Context ctx, List<TextAndImageBean> itemList, UserInfo userinfo) {
        this.mContext = ctx;
        this.mList = itemList;
        this.muserinfo = userinfo;
    }

    @Override
    public int getCount() {
        // 3.1.返回集合的长度
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // 3.2.返回指定索引的对象
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // 3.3.返回item的id
        return position;
    }

    /**
     * Only stores the user; the row shows it on its next bind, for example after
     * notifyDataSetChanged.
     */
    public void setUserInfo(UserInfo userinfo) {
        this.muserinfo = userinfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {// 创建holder对象
            convertView = View.inflate(mContext, R.layout.item_main, null);
            viewHolder = new ViewHolder();
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_main);
            viewHolder.rl_line = (RelativeLayout) convertView
                    .findViewById(R.id.rl_line_main);
            viewHolder.rl_content = (RelativeLayout) convertView
                    .findViewById(R.id.rl_content_main);
            viewHolder.iv_person = (ImageView) convertView
                    .findViewById(R.id.iv_person);
            viewHolder.iv_icon = (ImageView) convertView
                    .findViewById(R.id.iv_icon);
            viewHolder.v_reddot = convertView.findViewById(R.id.v_reddot);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Hidden first because a recycled row may have been row 0 with the avatar showing.
        viewHolder.iv_person.setVisibility(View.GONE);

        String text = mList.get(position).getText();
        int image = mList.get(position).getIamge();

        // Only non-empty text is written; with empty text the view keeps the text it already had.
        if (!TextUtils.isEmpty(text))
            viewHolder.tv.setText(text);
        // An image id of 0 means the row has no icon.
        if (image != 0) {
            viewHolder.iv_icon.setVisibility(View.VISIBLE);
            viewHolder.iv_icon.setImageResource(image);
        } else {
            viewHolder.iv_icon.setVisibility(View.GONE);
        }

        // 单个item和组的最后一个显示黑色的线条
        if (position == 1 || position == 4 || position == 7) {
            viewHolder.rl_line.setVisibility(View.GONE);
        } else {
            viewHolder.rl_line.setVisibility(View.VISIBLE);
        }
        // 如果是单个item，需要设置距离顶部的距离
        if (position == 0) {
            setTopMargin(viewHolder.rl_content, 10);
            if (muserinfo != null) {
                String nickname = null;
                try {
                    // Decodes the stored nickname as URL-encoded UTF-8, so "a%20b" becomes "a b".
                    // If decoding throws, nickname stays null and the row text is cleared.
                    nickname = URLDecoder.decode(muserinfo.getNickname(),
                            "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                viewHolder.tv.setText(nickname);
                viewHolder.iv_icon.setVisibility(View.GONE);
                viewHolder.iv_person.setVisibility(View.VISIBLE);
                String headimgurl = muserinfo.getHeadimgurl();
                // The avatar is loaded into iv_person, which takes the icon's place on this row.
                ImageUtils.displayImage(headimgurl, viewHolder.iv_person,
                        ImageUtils.displayImageOptions());
            }
        } else if (position == 2 || position == 5) {// 是每组的最后一个item，需要显示上边距
            setTopMargin(viewHolder.rl_content, 20);
        } else {
            // Other rows get 0dp so that a recycled view does not keep the margin of row 0, 2 or
            // 5.
            setTopMargin(viewHolder.rl_content, 0);
        }

        // The red dot view is hidden on every row.
        viewHolder.v_reddot.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * 设置顶边距，以实现组与组之间的距离
     *
     * @param rl_content
     * @param topMarginDp
     */
    private void setTopMargin(RelativeLayout rl_content, int topMarginDp) {
        // The cast requires rl_content to have LinearLayout params; the dp value is converted to
        // pixels before it is set.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_content
                .getLayoutParams();
        params.topMargin = CommonUtil.dip2px(mContext, topMarginDp);
        rl_content.setLayoutParams(params);
    }

    /**
     * Views found once per inflated row and kept as its tag for reuse.
     */
    public class ViewHolder {
        public RelativeLayout rl_line;
        public RelativeLayout rl_content;
        public TextView tv;
        public ImageView iv_icon;
        public ImageView iv_person;
        public View v_reddot;
    }

}
