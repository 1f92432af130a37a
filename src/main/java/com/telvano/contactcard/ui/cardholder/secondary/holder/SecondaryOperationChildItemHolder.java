/*
 * Binds one selectable child row: a text label and a checkmark that is shown when the bound
 * SecondlyInfos has a true status. showData draws the row from the bean and keeps a reference to
 * it. setCheck later changes both the checkmark and that same bean, so the selection lives in the
 * data list and can be read back from it.
 */
package com.telvano.contactcard.ui.cardholder.secondary.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.secondary.SecondlyInfos;
import com.telvano.contactcard.holder.BaseViewHolder;

public class SecondaryOperationChildItemHolder extends BaseViewHolder<SecondlyInfos> {
    private TextView tv_remind_addman_name;
    public ImageView iv_remind_addman_check;
    private View v_item_remind_addman;
    /**
     * Bean last passed to showData. setCheck writes into it, so setCheck must not run before
     * showData.
     */
    public SecondlyInfos infos;

    public SecondaryOperationChildItemHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.item_discovery_remind_addman, null);
        tv_remind_addman_name = (TextView) view.findViewById(R.id.tv_remind_addman_name);
        iv_remind_addman_check = (ImageView) view.findViewById(R.id.iv_remind_addman_check);
        v_item_remind_addman = view.findViewById(R.id.v_item_remind_addman);
        // Hidden when the row is created, and nothing in this holder shows it again.
        v_item_remind_addman.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void showData(int size, int position, SecondlyInfos data) {
        infos = data;
        String info = data.getInfo();
        boolean status = data.getStatus();


        tv_remind_addman_name.setText(info);

        if (status) {
            iv_remind_addman_check.setVisibility(View.VISIBLE);
        } else {
            iv_remind_addman_check.setVisibility(View.INVISIBLE);
        }


    }

    public void setCheck(boolean isCheck) {
        if (isCheck) {
            iv_remind_addman_check.setVisibility(View.VISIBLE);
            infos.setStatus(isCheck);
        } else {
            iv_remind_addman_check.setVisibility(View.INVISIBLE);
            infos.setStatus(isCheck);
        }
    }


}
