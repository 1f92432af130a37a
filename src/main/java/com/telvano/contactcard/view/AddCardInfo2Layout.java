/*
 * Compound LinearLayout that, from each of its three constructors, inflates item_add_card_info_2
 * into itself and looks up two text views, which it keeps in private fields.
 */
package com.telvano.contactcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;

public class AddCardInfo2Layout extends LinearLayout {
    private View view; // 与布局文件 R.layout.item_add_card_info_2 关联的View
    private TextView tv_field;
    private TextView tv_field_value;

    public AddCardInfo2Layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public AddCardInfo2Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AddCardInfo2Layout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Because this layout is passed as the root, the inflated views become its children and
        // the returned view is this layout itself.
        view = View.inflate(getContext(), R.layout.item_add_card_info_2, this);
        tv_field = (TextView) view.findViewById(R.id.tv_field);
        tv_field_value = (TextView) view.findViewById(R.id.tv_field_value);
    }

}
