/*
 * Binds one row of a group-choice list: it shows the group's name, hides the phone field, drops
 * the divider under the last row and mirrors the GroupCard's status as a check mark. setCheck
 * writes the choice into both the mark and the bound GroupCard, so the status stays in the data
 * when rows are rebound.
 */
package com.telvano.contactcard.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.GroupCard;

/**
 * 选择分组
 */
public class GroupCardHolderItemHolder extends BaseViewHolder<GroupCard> {

    private TextView name;
    private TextView phone;
    private ImageView check;
    private View line;
    private GroupCard groupcard;
    private boolean isCheck;

    public GroupCardHolderItemHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.item_discovery_remind_addman, null);
        check = (ImageView) view.findViewById(R.id.iv_remind_addman_check);
        name = (TextView) view.findViewById(R.id.tv_remind_addman_name);
        phone = (TextView) view.findViewById(R.id.tv_remind_addman_phone);
        line = view.findViewById(R.id.v_item_remind_addman);
        return view;
    }

    @Override
    public void showData(int size, int position, GroupCard data) {
        // Kept so setCheck can write the status back to the GroupCard bound last.
        groupcard = data;
        name.setText(data.getName());
        phone.setVisibility(View.INVISIBLE);

        // Only the last row loses its divider: with size 4, position 3 hides it and positions 0 to
        // 2 show it.
        if (position == size - 1) {
            line.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
        }

        if (data.getStatus()) {
            check.setVisibility(View.VISIBLE);
            isCheck = true;
        } else {
            check.setVisibility(View.INVISIBLE);
            isCheck = false;
        }
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Changes the mark and the bound card's status together so both stay in step.
     */
    public void setCheck(boolean check) {
        isCheck = check;
        if (check) {
            this.check.setVisibility(View.VISIBLE);
            groupcard.setStatus(true);
        } else {
            this.check.setVisibility(View.INVISIBLE);
            groupcard.setStatus(false);
        }

    }
}
