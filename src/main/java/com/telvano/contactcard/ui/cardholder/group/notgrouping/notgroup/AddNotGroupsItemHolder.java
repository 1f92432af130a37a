/*
 * Row view for one group in the add list. It shows the group name with a checkmark and keeps that
 * checkmark in step with the item's status field.
 */
package com.telvano.contactcard.ui.cardholder.group.notgrouping.notgroup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.NotGroups;
import com.telvano.contactcard.holder.BaseViewHolder;

public class AddNotGroupsItemHolder extends BaseViewHolder<NotGroups> {

  private ImageView check;
  private TextView name;
  private TextView phone;
  private View line;
  private boolean isCheck;
  private NotGroups contact;

  public AddNotGroupsItemHolder(Context context) {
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
  public void showData(int count, int position, NotGroups data) {
    // 1.拿到数据
    // 2.把数据填充到ui
    contact = data;

    name.setText(data.getGroupName());
    // INVISIBLE hides the phone view but keeps its space; the divider is hidden only under the
    // last row.
    phone.setVisibility(View.INVISIBLE);

    if (position == count - 1) {
      line.setVisibility(View.GONE);
    } else {
      line.setVisibility(View.VISIBLE);

    }

    // The checkmark is rebuilt from status on each bind, so a recycled row shows the state of its
    // new item.
    if (data.getStatus() == 0) {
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

  public void setCheck(boolean isCheck) {
    this.isCheck = isCheck;
    if (isCheck) {
      check.setVisibility(View.VISIBLE);
      // Writing the status back to the bound item lets getSelectedItems and later binds see the
      // choice. contact must be bound by showData first.
      contact.setStatus(0);
    } else {
      check.setVisibility(View.INVISIBLE);
      contact.setStatus(-1);
    }
  }

}
