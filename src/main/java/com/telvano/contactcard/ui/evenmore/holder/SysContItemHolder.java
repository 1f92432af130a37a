/*
 * Renders one contact row with a name, a hidden phone field, a check mark and a divider. showData
 * keeps the bound Contact and copies its status into isCheck and the check mark. setCheck works
 * the other way, updating both the mark and the Contact's status. Because of that, a selection
 * survives the row being redrawn, and SysContHolder can read it from the contact list.
 */
package com.telvano.contactcard.ui.evenmore.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.holder.BaseViewHolder;

public class SysContItemHolder extends BaseViewHolder<Contact> {

    private TextView name;
    private TextView phone;
    private View line;
    private ImageView check;
    /**
     * Contact last bound by showData; setCheck writes the selection back into it.
     */
    private Contact contact;
    private boolean isCheck;
    
    public SysContItemHolder(Context context) {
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
    public void showData(int count, int position, Contact data) {
        contact = data;
        name.setText(data.getName());
        // INVISIBLE hides the phone text while keeping its space in the layout.
        phone.setVisibility(View.INVISIBLE);
        
        // The divider is hidden only under the last row, such as position 9 when count is 10.
        if (position == count - 1) {
            line.setVisibility(View.GONE);
        }else{
            line.setVisibility(View.VISIBLE);
        }
        
        // status 0 = checked, -1 = unchecked
        if (data.getStatus() == 0) {
            check.setVisibility(View.VISIBLE);
            isCheck = true;
        }else{
            check.setVisibility(View.INVISIBLE);
            isCheck = false;
        }
    }


    public boolean isCheck() {
        return isCheck;
    }

    /**
     * Has to follow showData, since it writes the status of the contact stored there: 0 when
     * checked, -1 when not.
     */
    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
        if (isCheck) {
            check.setVisibility(View.VISIBLE);
            contact.setStatus(0);
        }else{
            check.setVisibility(View.INVISIBLE);
            contact.setStatus(-1);
        }
    }
    
}
