/*
 * Pages through the user's cards in a ViewPager, building a new holder and view for every page. In
 * VIEWPAGER_SHOW_BTN mode an extra last page for adding a card is added while there are fewer than
 * MAX_COUNT cards. In VIEWPAGER_HIDE_BTN mode there is one page per card. instantiateItem picks a
 * style id for the page, builds the matching view, adds it to the container and binds the card
 * through the holder kept in the view's tag. The view itself serves as the page key, which
 * isViewFromObject and destroyItem rely on.
 */
package com.telvano.contactcard.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.holder.AddCardHolder;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.holder.MyCardHolder;
import com.telvano.contactcard.holder.MyCardHolder2;
import com.telvano.contactcard.ui.addcardinfo.CardImageHelper;

import java.util.List;

public class MyCardViewPagerAdapter extends PagerAdapter {
    public Context mContext = null;
    private List<MyCard> listShow = null;
    private int viewType;
    public static final int VIEWPAGER_SHOW_BTN = 0;
    public static final int VIEWPAGER_HIDE_BTN = 1;
    /**
     * Card limit: with 3 cards SHOW mode gives 4 pages, the last being the add page. With 5 cards
     * it gives 5 pages and no add page.
     */
    public static final int MAX_COUNT = 5;
    /**
     * Handed to each add page. Set it with initImageHelper before pages are built, or add pages
     * receive null.
     */
    private CardImageHelper cardImageHelper;

    public MyCardViewPagerAdapter(List<MyCard> listShow, Context context, int viewType) {
        this.mContext = context;
        this.viewType = viewType;
        this.listShow = listShow;
    }

    public List<MyCard> getList() {
        return listShow;
    }

    @Override
    public int getCount() {
        if (viewType == VIEWPAGER_SHOW_BTN) {
            return listShow.size() < MAX_COUNT ? listShow.size() + 1 : listShow.size();
        } else if (viewType == VIEWPAGER_HIDE_BTN) {
            return listShow.size();
        }
        // Any other viewType gives no pages.
        return 0;
    }

    /**
     * 解决viewpager和适配器数据不同步的问题
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so pages
        // follow the current list.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {// position:ViewPager的下标
        View showBtnView = null;
        String styleid;

        if (listShow.size() < MAX_COUNT) {
            // Style "0" marks the add page, used for the extra last page or for an empty list; it
            // matches none of the card styles.
            if (listShow.size() <= 0 || position == listShow.size()) {
                styleid = "0";
            } else {
                styleid = listShow.get(position).getCardstyleid();
            }
        } else {
            styleid = listShow.get(position).getCardstyleid();
        }

        if (viewType == VIEWPAGER_SHOW_BTN) {
            showBtnView = getShowBtnView(position, styleid);
            container.addView(showBtnView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Object tag = showBtnView.getTag();
            // The view's tag is expected to hold its holder. The add page's holder is neither card
            // type, so no card is read for it, and the extra last position never indexes past the
            // list.
            BaseViewHolder holder = (BaseViewHolder<?>) tag;
            if (holder instanceof MyCardHolder) {
                MyCardHolder myCardHolder = (MyCardHolder) holder;
                myCardHolder.showData(listShow.size(), position, listShow.get(position));
            } else if (holder instanceof MyCardHolder2) {
                MyCardHolder2 myCardHolder2 = (MyCardHolder2) holder;
                myCardHolder2.showData(listShow.size(), position, listShow.get(position));
            }
        } else if (viewType == VIEWPAGER_HIDE_BTN) {
            showBtnView = getHideBtnView(styleid);
            container.addView(showBtnView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Object tag = showBtnView.getTag();
            BaseViewHolder holder = (BaseViewHolder<?>) tag;
            if (holder instanceof MyCardHolder) {
                MyCardHolder myCardHolder = (MyCardHolder) holder;
                myCardHolder.showData(listShow.size(), position, listShow.get(position));
            } else if (holder instanceof MyCardHolder2) {
                MyCardHolder2 myCardHolder2 = (MyCardHolder2) holder;
                myCardHolder2.showData(listShow.size(), position, listShow.get(position));
            }
        }
        return showBtnView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View contentView = (View) object;
        container.removeView(contentView);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * 添加添加按钮
     */
    public View getShowBtnView(int position, String styleid) {
        // Style ids "1" and "2" build a MyCardHolder page and "3" and "4" a MyCardHolder2 page,
        // both with editing shown; any other id gives the add page.
        if (listShow.size() <= 0) {
            return getAddView();

        } else if (listShow.size() >= MAX_COUNT) {// 列表长度达到最大容量时
            if (TextUtils.equals("1", styleid) || TextUtils.equals("2", styleid)) {
                return getMyCardView(true);
            } else if (TextUtils.equals("3", styleid) || TextUtils.equals("4", styleid)) {
                return getMyCardView2(true);
            } else {
                return getAddView();
            }
        } else if (position != listShow.size()) {
            if (TextUtils.equals("1", styleid) || TextUtils.equals("2", styleid)) {
                return getMyCardView(true);
            } else if (TextUtils.equals("3", styleid) || TextUtils.equals("4", styleid)) {
                return getMyCardView2(true);
            } else {
                return getAddView();
            }
        } else {// 最后一页为添加按钮
            return getAddView();
        }
    }

    /**
     * 不添加添加按钮
     **/
    public View getHideBtnView(String styleid) {
        // Uses the same style mapping as getShowBtnView but without editing; an empty list gives
        // the add page.
        if (listShow.size() > 0) {
            if (TextUtils.equals("1", styleid) || TextUtils.equals("2", styleid)) {
                return getMyCardView(false);
            } else if (TextUtils.equals("3", styleid) || TextUtils.equals("4", styleid)) {
                return getMyCardView2(false);
            } else {
                return getAddView();
            }
        } else {// 列表为空
            return getAddView();
        }
    }

    /**
     * Each call makes a new AddCardHolder, because pages are never reused.
     */
    private View getAddView() {
        AddCardHolder addCardHolder = new AddCardHolder(mContext);
        addCardHolder.initImageHelper(cardImageHelper);
        View convertView = addCardHolder.getConvertView();
        return convertView;
    }

    private View getMyCardView(boolean isShowEdit) {
        MyCardHolder myCardHolder = new MyCardHolder(mContext, isShowEdit);
        View convertView2 = myCardHolder.getConvertView();
        return convertView2;
    }

    private View getMyCardView2(boolean isShowEdit) {
        MyCardHolder2 myCardHolder2 = new MyCardHolder2(mContext, isShowEdit);
        View convertView2 = myCardHolder2.getConvertView();
        return convertView2;
    }

    public void initImageHelper(CardImageHelper cardImageHelper) {
        this.cardImageHelper = cardImageHelper;
    }
}
