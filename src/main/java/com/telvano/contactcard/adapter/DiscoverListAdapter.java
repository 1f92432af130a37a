/*
 * Binds a list of text-and-icon rows and, on each bind, reads the "is_show_yzx_dot" preference to
 * show or hide a dot on row 0 and a circle badge on MainActivity's rbDiscovery. The context must
 * be a MainActivity, because getView casts it to reach that view. Row 0's view is saved in the
 * view field so that setRedCircle can later badge that row.
 */
package com.telvano.contactcard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.TextAndImageBean;
import com.telvano.contactcard.ui.main.MainActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.view.badgeview.BGABadgeTextView;
import com.telvano.contactcard.view.badgeview.BGABadgeViewHelper;

import java.util.List;

public class DiscoverListAdapter extends BaseAdapter {
    private Context mContext;
    private List<TextAndImageBean> mList;
    /**
     * Last view returned for row 0; it stays null until row 0 has been bound.
     */
    private View view;

    public DiscoverListAdapter(Context ctx, List<TextAndImageBean> itemList) {
        this.mContext = ctx;
        this.mList = itemList;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {//创建holder对象
            convertView = View.inflate(mContext, R.layout.item_main, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_red = (BGABadgeTextView) convertView.findViewById(R.id.tv_red_circle);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_main);
            viewHolder.rl_line = (RelativeLayout) convertView.findViewById(R.id.rl_line_main);
            viewHolder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content_main);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.iv_dot = (ImageView) convertView.findViewById(R.id.iv_dot);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String text = mList.get(position).getText();
        int image = mList.get(position).getIamge();
        viewHolder.tv.setText(text);
        viewHolder.iv_icon.setVisibility(View.VISIBLE);
        viewHolder.iv_icon.setImageResource(image);
        //如果是单个item
        viewHolder.rl_line.setVisibility(View.GONE);
        setTopMargin(viewHolder.rl_content, 10);
        // The preference is read on each bind, so a changed value shows on the next redraw.
        boolean isShow = ConfigPreUtil.getBoolean(mContext,"is_show_yzx_dot",false);
        // Reset first because a recycled row may still show a dot from an earlier bind.
        viewHolder.iv_dot.setVisibility(View.GONE);
        if(isShow){
            // Only row 0's dot is shown. Every other row's dot stays hidden.
            if (position == 0) {
                //如果是单个item
                viewHolder.iv_dot.setVisibility(View.VISIBLE);
            }
            // Places the badge at the top right of the activity's rbDiscovery view with a 25dp
            // horizontal margin.
            BGABadgeViewHelper bgaHelper = ((MainActivity)mContext).rbDiscovery.getBadgeViewHelper();
            bgaHelper.setBadgeGravity(BGABadgeViewHelper.BadgeGravity.RightTop);
            bgaHelper.setBadgeHorizontalMarginDp(25);//宽大点，不要挨着文字
            ((MainActivity)mContext).rbDiscovery.showCirclePointBadge();
        }else{
            if (position == 0) {
                //如果是单个item
                viewHolder.iv_dot.setVisibility(View.GONE);
            }
            ((MainActivity)mContext).rbDiscovery.hiddenBadge();
        }
        // 3.5.返回当前item显示的具体视图
        if (position == 0)
            this.view = convertView;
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
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_content.getLayoutParams();
        params.topMargin = CommonUtil.dip2px(mContext, topMarginDp);
        rl_content.setLayoutParams(params);
    }

    /**
     * Views looked up once per inflated row and kept as that row's tag, so recycled rows skip
     * findViewById.
     */
    public class ViewHolder {

        public BGABadgeTextView tv_red;
        public ImageView iv_dot;
        RelativeLayout rl_line;
        RelativeLayout rl_content;
        TextView tv;
        ImageView iv_icon;
    }

    /**
     * Shows a circle badge on row 0's tv_red. Call this only after row 0 has been bound, since
     * view is null until then.
     */
    public void setRedCircle() {
        ViewHolder vh = (ViewHolder) view.getTag();
        vh.tv_red.showCirclePointBadge();
    }
}
