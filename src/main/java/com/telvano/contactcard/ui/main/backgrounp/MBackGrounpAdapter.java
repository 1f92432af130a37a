package com.telvano.contactcard.ui.main.backgrounp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.util.List;

public class MBackGrounpAdapter extends BaseAdapter {
    private Context context;
    private List<MBackGrounpStatus> list;
    /**
     * Set in getView only when a flagged item is bound; other bindings leave it unchanged.
     */
    private ViewHolder selectedViewHolder;


    public MBackGrounpAdapter(Context context, List<MBackGrounpStatus> list) {
        this.context = context;
        // The list is kept by reference, so setFlagStatus changes the caller's items too.
        this.list = list;
        cleanCaches(list);
    }

    public void cleanCaches(List<MBackGrounpStatus> list) {
        for (MBackGrounpStatus mbg : list) {
            String resImg = mbg.getResImg();
            String mUrl = "assets://bgs/" + resImg;
            // Keys match the URL built in showData, so each grid image is fetched again on first
            // display.
            DiscCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getDiscCache());
            MemoryCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());
        }

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the item; the activity reads data through
        // getList.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        MBackGrounpStatus bgIS = list.get(position);
        // A new ViewHolder inflates its row; a recycled row gives back its holder from the view's
        // tag, which the activity also reads on click.
        if (convertView == null) {
            vh = new ViewHolder(context);
            convertView = vh.getConvertView();
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // 展现界面
        vh.showData(list.size(), position, bgIS);
        // 记住选中项的viewholder对象
        if (bgIS.getStatus() == true) {
            selectedViewHolder = vh;
        }
        return convertView;
    }

    public List<MBackGrounpStatus> getList() {
        return list;
    }

    public void setFlagStatus(int position, boolean status) {
        list.get(position).setStatus(status);
    }

    public ViewHolder getSelectedViewHolder() {
        return selectedViewHolder;
    }

    public class ViewHolder extends BaseViewHolder<MBackGrounpStatus> {
        ImageView imageview;
        public ImageView mTip;
        private String resImg;

        public ViewHolder(Context context) {
            super(context);
        }

        @Override
        public View initView() {
            View convertView = LayoutInflater.from(MBackGrounpAdapter.this.context).inflate(
                    R.layout.item_organization_bg, null);
            imageview = convertView
                    .findViewById(R.id.iv_bg);
            mTip = (ImageView) convertView
                    .findViewById(R.id.iv_tip);
            return convertView;
        }

        @Override
        public void showData(int count, int position, MBackGrounpStatus data) {
            // Kept so the activity can check which image this holder shows now.
            resImg = data.getResImg();
            String mUrl = "assets://bgs/" + resImg;
            ImageUtils.displayImage(mUrl, imageview, ImageUtils.optionsInfo());
            // Visibility is set on every bind, because a recycled row still has the tip state of
            // the item it showed before.
            if (data.getStatus() == true) {
                data.setStatus(true);
                mTip.setVisibility(View.VISIBLE);
            } else {
                data.setStatus(false);
                mTip.setVisibility(View.GONE);
            }
        }

        public String getImageUrl() {
            return resImg;
        }

    }
}
