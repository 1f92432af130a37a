/*
 * Shows a list of remark entries, drawing each entry as either an image or a text line, with the
 * entry's creation time below it. getView reads the entry at a position from the shared list,
 * reuses a recycled row when one is offered, hides both content views, and then shows the one that
 * matches the data. The add, update, delete and refresh methods change that same list and then
 * call notifyDataSetChanged so the ListView redraws.
 */
package com.telvano.contactcard.ui.cardholder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.RemarkEx;
import com.telvano.contactcard.utils.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Description:备注适配器
 */
public class RemarkExAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so every mutator below edits the caller's list in place, and
     * a position indexes straight into it.
     */
    private List<RemarkEx> rexs;
    private Context context;
    /**
     * Layout resource inflated for each new row. It must contain iv_remark, tv_remark and
     * tv_lastupdate, or the holder fields stay null.
     */
    private int res;
    /**
     * One formatter shared by all rows. It uses the default locale and the default time zone.
     */
    private SimpleDateFormat sdf;

    public RemarkExAdapter(Context context,List<RemarkEx> rexs,int res) {
        this.context = context;
        this.rexs = rexs;
        this.res = res;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }
    @Override
    public int getCount() {
        return rexs.size();
    }

    @Override
    public Object getItem(int position) {
        return rexs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RemarkEx rex = rexs.get(position);
        String data = rex.getData();
        String uuid = rex.getUuid();
        String carduuid = rex.getCarduuid();
        String createtime = rex.getCreatetime();

        View view;
        ViewHolder vh;
        // A row is inflated only when no recycled view is offered. The holder caches its views on
        // the row's tag, so later calls skip findViewById.
        if (convertView == null) {
            view = View.inflate(context, res, null);
            vh = new ViewHolder();
            vh.imageview = (ImageView) view.findViewById(R.id.iv_remark);
            vh.textview = (TextView) view.findViewById(R.id.tv_remark);
            vh.tv_lastupdate = (TextView) view.findViewById(R.id.tv_lastupdate);
            // These copies are taken only when the row is inflated, so a recycled row keeps the
            // values of the first item it showed. getView never reads them back.
            vh.setUuid(uuid);
            vh.setCarduuid(carduuid);
            vh.setData(data);
            vh.setCreatetime(createtime);
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }
        // Both views are hidden first because a recycled row may still show content from its
        // previous item. Exactly one of them is then made visible.
        hideViews(vh);
        // Data counts as an image only if it starts with the fixed image-host prefix and ends in
        // .png, .jpg or .jpeg. Any other value, including image URLs from other hosts, is shown as
        // text.
        if (data.startsWith("https://images.example")&&(data.endsWith(".png")||data.endsWith(".jpg")||data.endsWith(".jpeg"))){
            vh.imageview.setVisibility(View.VISIBLE);
            ImageUtils.displayImage(data,vh.imageview);
        }else {

            vh.textview.setVisibility(View.VISIBLE);
            vh.textview.setText(data);
        }
        vh.tv_lastupdate.setText(formatCreatetime(createtime));
        return view;
    }

    /**
     * 隐藏所有组件
     */
    private void hideViews(ViewHolder vh) {
        vh.imageview.setVisibility(View.GONE);
        vh.textview.setVisibility(View.GONE);
    }

    public void addRemark(RemarkEx rex){
        rexs.add(rex);
        notifyDataSetChanged();
    }
    public void updateRemark(int position, String data,String createtime){
        RemarkEx rex = rexs.get(position);
        rex.setData(data);
        rex.setCreatetime(createtime);
        notifyDataSetChanged();
    }

    public void deleteRemark(int position) {
        // This removes by object, so List.remove(Object) drops the first element equal to the one
        // at this position.
        rexs.remove(rexs.get(position));
        notifyDataSetChanged();
    }

    public void reflushRemark(List<RemarkEx> rexs) {
        // Clears and refills the same backing list rather than swapping in the new one, so the
        // reference given to the constructor stays valid.
        this.rexs.clear();
        if (rexs.size() != 0) {
            this.rexs.addAll(rexs);
        }
        notifyDataSetChanged();
    }



    public class ViewHolder {
        public TextView textview;
        public ImageView imageview;
        public TextView tv_lastupdate;
        public String data;
        public String uuid;
        public String carduuid;
        public String createtime;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getCarduuid() {
            return carduuid;
        }

        public void setCarduuid(String carduuid) {
            this.carduuid = carduuid;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }
    }

    /**
     * 将秒级时间戳格式化为日期字符串
     */
    private String formatCreatetime(String createtime) {
        if (!TextUtils.isEmpty(createtime)) {
            // createtime holds seconds since the epoch. For example, "60" becomes 60000 ms, which
            // is one minute after the epoch in the default time zone. A non-numeric value makes
            // Long.parseLong throw NumberFormatException.
            long lastupdate = Long.parseLong(createtime) * 1000;
            return sdf.format(new Date(lastupdate));
        } else {
            return "";
        }
    }
}
