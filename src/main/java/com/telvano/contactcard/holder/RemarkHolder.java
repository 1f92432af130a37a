/*
 * Holder typed for a map of remark values; initView returns no view, and showData ignores the
 * size, position and map it receives.
 */
package com.telvano.contactcard.holder;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * 备注信息模板View
 */
public class RemarkHolder extends BaseViewHolder<Map<String, Object>> {

    public RemarkHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        return null;
    }

    @Override
    public void showData(int size, int position, Map<String, Object> data) {

    }
}
