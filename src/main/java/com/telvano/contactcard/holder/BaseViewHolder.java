/*
 * Base for list-item holders. Every constructor stores the context as an Activity and then calls
 * initView, so a subclass builds its view before its own constructor runs. getConvertView and
 * setConvertView tag the view with this holder so the holder can be recovered from the view.
 */
package com.telvano.contactcard.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract class BaseViewHolder<ItemDataType> {

    protected Object adapter;
    public Activity mContext;
    protected Object currentMyCard;
    protected Object db;
    private View convertView;

    public BaseViewHolder(Context context) {
        // The cast throws ClassCastException if the context is not an Activity.
        mContext = (Activity) context;
        convertView = initView();
    }

    public BaseViewHolder(Context context, Object currentMyCard, Object db) {
        mContext = (Activity) context;
        // currentMyCard and db are assigned before initView so the subclass's view code can read
        // them.
        this.currentMyCard = currentMyCard;
        this.db = db;
        convertView = initView();
    }

    public BaseViewHolder(Context context, Object currentMyCard) {
        mContext = (Activity) context;
        this.currentMyCard = currentMyCard;
        convertView = initView();
    }

    public void setConvertView(View convertView) {
        convertView.setTag(this);
        this.convertView = convertView;
    }

    public View getConvertView() {
        convertView.setTag(this);
        return convertView;
    }

    public abstract View initView();

    public abstract void showData(int count, int position, ItemDataType data);
}
