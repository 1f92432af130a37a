/*
 * Binds one Yzxinfo2 entry to a list row: edit time, name, a fixed label and one of two selection
 * icons. showData sets the icons and isCheck from the entry's status (0 means selected). setCheck
 * flips the icons and writes the status back into that same entry, keeping the list data in step
 * with the row.
 */
package com.telvano.contactcard.ui.yzx.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.yzx.Yzxinfo2;
import com.telvano.contactcard.holder.BaseViewHolder;

import java.util.List;

public class YzxHolderItem extends BaseViewHolder<Yzxinfo2> {
    private TextView tv_yzx_lastupdate;
    private TextView tv_yzx_name;
    private TextView tv_not_yzx;
    private ImageView iv_yzx_check;
    private List<Yzxinfo2> yzxList;
    private ImageView iv_img_selsect;
    private ImageView iv_img_not_selsect;
    /**
     * Entry last passed to showData; setCheck writes to it, so showData must run first.
     */
    private Yzxinfo2 yzx;
    private boolean isCheck;


    public YzxHolderItem(Context context, List<Yzxinfo2> yzxList) {
        super(context);
        this.yzxList = yzxList;
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.item_yzx, null);
        tv_yzx_lastupdate = (TextView) view.findViewById(R.id.tv_yzx_lastupdate);
        tv_yzx_name = (TextView) view.findViewById(R.id.tv_yzx_name);
        tv_not_yzx = (TextView) view.findViewById(R.id.tv_not_yzx);
        iv_yzx_check = (ImageView) view.findViewById(R.id.iv_yzx_check);
        iv_img_selsect = (ImageView) view.findViewById(R.id.iv_img_selsect);
        iv_img_not_selsect = (ImageView) view.findViewById(R.id.iv_img_not_selsect);

        return view;
    }

    @Override
    public void showData(int mute, int position, Yzxinfo2 value) {
        yzx = value;
        int lastupdate = value.getEdittime();
        String name = value.getName();
        // The edit time is shown as its raw integer value.
        tv_yzx_lastupdate.setText(lastupdate + "");
        tv_yzx_name.setText(name);
        tv_not_yzx.setText("不设商务秀");
        // Status 0 shows the selected icon; any other value, such as -1, shows the unselected one.
        if (value.getStatus() == 0) {
            iv_img_selsect.setVisibility(View.VISIBLE);
            iv_img_not_selsect.setVisibility(View.INVISIBLE);
            isCheck = true;
        } else {
            iv_img_selsect.setVisibility(View.INVISIBLE);
            iv_img_not_selsect.setVisibility(View.VISIBLE);
            isCheck = false;
        }


    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Updates the icons, the flag and the entry's status together: 0 when checked, -1 when not.
     */
    public void setCheck(boolean check) {

        isCheck = check;
        if (check) {
            iv_img_selsect.setVisibility(View.VISIBLE);
            iv_img_not_selsect.setVisibility(View.INVISIBLE);
            yzx.setStatus(0);

        } else {
            iv_img_selsect.setVisibility(View.INVISIBLE);
            iv_img_not_selsect.setVisibility(View.VISIBLE);
            yzx.setStatus(-1);

        }
    }


}
