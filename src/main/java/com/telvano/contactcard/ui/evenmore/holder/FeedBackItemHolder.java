/*
 * Renders one row of a feedback conversation. Type 0 shows the user's own avatar and bubble, and
 * type 1 shows the support side's. A timestamp line appears only when the item's showTime flag is
 * set. initView inflates item_feedback and keeps references to its views. showData fills them for
 * each bound item, and setVisibility switches which side of the row is visible.
 */
package com.telvano.contactcard.ui.evenmore.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.FeedBackBean;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.utils.TimeUtils;
import com.telvano.contactcard.view.CircleImageView;
import com.telvano.contactcard.view.bubble.BubbleTextVew;

public class FeedBackItemHolder extends BaseViewHolder<FeedBackBean> {


    private CircleImageView iv_my_header;
    private CircleImageView iv_customer_header;
    private BubbleTextVew bubble_my_textview;
    private BubbleTextVew bubble_customer_textview;
    private TextView tv_time;
    
    public FeedBackItemHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.item_feedback, null);
        iv_customer_header = (CircleImageView) view.findViewById(R.id.iv_customer_header);
        iv_my_header = (CircleImageView) view.findViewById(R.id.iv_my_header);
        bubble_my_textview = (BubbleTextVew) view.findViewById(R.id.bubble_my_textview);
        bubble_customer_textview = (BubbleTextVew) view.findViewById(R.id.bubble_customer_textview);
        tv_time = ((TextView) view.findViewById(R.id.tv_time));
        return view;
    }

    @Override
    public void showData(int count, int position, FeedBackBean data) {
        // A null item leaves every view as it was from the previous binding.
        if(data != null) {
            int type = data.getType();
            long lastupdate = data.getLastupdate();
            // The date text is built from lastupdate even when the time line ends up hidden.
            String date = TimeUtils.secT2DateAndTimeStr(lastupdate);
            boolean isShowTime = data.isShowTime();
                
            // Type values other than 0 and 1 change nothing, so the row keeps whatever the last
            // bound item left in it.
            if (type == 0) {
                setVisibility(type);
                String message = data.getMessage();
                bubble_my_textview.setText(message);
                // Both branches set the time line's visibility, so the row never keeps the shown
                // or hidden state of an earlier item bound to the same views.
                if (isShowTime) {
                    tv_time.setVisibility(View.VISIBLE);
                    tv_time.setText(date);
                }else{
                    tv_time.setVisibility(View.GONE);
                }
            } else if (type == 1) {
                setVisibility(type);
                String message = data.getMessage();
                bubble_customer_textview.setText(message);
                if (isShowTime) {
                    tv_time.setVisibility(View.VISIBLE);
                    tv_time.setText(date);
                }else{
                    tv_time.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Hides the opposite side so that only one avatar and one bubble are visible, for example type
     * 1 hides the user's header and bubble. Any other type leaves all four views untouched.
     */
    private void setVisibility(int type) {
        if (type == 0) {
            //显示自己
            iv_my_header.setVisibility(View.VISIBLE);
            bubble_my_textview.setVisibility(View.VISIBLE);
            iv_customer_header.setVisibility(View.GONE);
            bubble_customer_textview.setVisibility(View.GONE);
        } else if (type == 1) {
            //显示客服
            iv_my_header.setVisibility(View.GONE);
            bubble_my_textview.setVisibility(View.GONE);
            iv_customer_header.setVisibility(View.VISIBLE);
            bubble_customer_textview.setVisibility(View.VISIBLE);
        }
    }
}
