/*
 * Shows the user's own cards in a swipeable pager with a dot indicator, and reports which card is
 * selected. onLoad reads all cards with their items from the database. createSucceessView builds
 * the pager, indicator and adapter, and onLoaded adds the loaded cards to the data list and moves
 * to the starting page. createSucceessView has to run before onLoaded and before the add, update,
 * delete and refresh methods, because they all use the adapter and pager it creates. Each method
 * here that moves the pager also calls onPageSelected, which passes the card at that index, or
 * null past the end, to the MyCardChangeListener.
 */
package com.telvano.contactcard.holder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.MyCardViewPagerAdapter;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.addcardinfo.CardImageHelper;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.view.CircleIndicator;
import com.telvano.contactcard.view.ViewPagerItemView;
import com.telvano.contactcard.view.scroller.ViewPagerScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的名片
 */
public class MyCardsHolder extends BaseLoadHolder<List<MyCard>> implements ViewPager.OnPageChangeListener {

    private static final String TAG = MyCardsHolder.class.getSimpleName();
    /**
     * Created in createSucceessView; every method that changes or reads the page goes through it,
     * so it is null before that view is built.
     */
    public ViewPagerItemView viewpager;
    public MyCardViewPagerAdapter adapter;
    private CircleIndicator circleIndicator;

    /**
     * Null until createSucceessView (or the null branch of notifyDataSetChangedAllMyCardEx)
     * creates it; the add, update, delete and reload methods all edit this list in place.
     */
    private List<MyCard> data;

    /**
     * myCard to display when loaded
     */
    private int currentItem = 0;

    /**
     * Handed to the adapter when createSucceessView runs, so initImageHelper must be called before
     * then for the adapter to receive it.
     */
    private CardImageHelper cardImageHelper;

    /**
     * Receives the selected card and its index, with a null card whenever the index is at or past
     * the end of the list.
     */
    public interface MyCardChangeListener {
        void onMyCardsChanged(MyCard myCard, int currentItem);
    }

    /**
     * onPageSelected calls this without a null check, so it must be set before any page is
     * selected.
     */
    private MyCardChangeListener mListener;

    /**
     * 是否可编辑
     */
    private boolean isEditable;

    /**
     * Starts loading at once and will show the first card, since currentItem keeps its default of
     * 0.
     */
    public MyCardsHolder(Context context, MyCardChangeListener mListener, boolean isEditable, CircleIndicator circleIndicator) {
        super(context);
        this.mListener = mListener;
        this.isEditable = isEditable;
        this.circleIndicator = circleIndicator;

        loadData();
    }

    /**
     * Same as the other constructor, but onLoaded will open the pager on the given page instead of
     * page 0.
     */
    public MyCardsHolder(Context context, MyCardChangeListener mListener, boolean isEditable, CircleIndicator circleIndicator, int currentItem) {
        super(context);
        this.mListener = mListener;
        this.isEditable = isEditable;
        this.circleIndicator = circleIndicator;
        this.currentItem = currentItem;

        loadData();
    }

    @Override
    public List<MyCard> onLoad() {
        //从数据库加载数据
        MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
        // Reads every stored card with its items through the DAO supplied by DaoFactory.
        List<MyCard> list = myCardsDao.getAllMyCardWithItems();
        return list;
    }

    @Override
    public View createSucceessView() {
        // The layout's root must be a LinearLayout, because it is cast to one when an indicator
        // has to be added below.
        View view = View.inflate(mContext, R.layout.holder_mycards, null);
        viewpager = (ViewPagerItemView) view.findViewById(R.id.vp_card);
        viewpager.addOnPageChangeListener(this);

        //设置左右可缓冲item的个数
        viewpager.setOffscreenPageLimit(5);

        //设置viewpager中当item滑动时的时长
        ViewPagerScroller scroller = new ViewPagerScroller(mContext);
        // Each page change animates over 300 ms instead of the pager's default speed.
        scroller.setScrollDuration(300);
        scroller.initViewPagerScroll(viewpager);

        // Gives the adapter a non-null, empty list for the cards that onLoaded adds later.
        if (data == null) {
            data = new ArrayList<>();
        }
        if (circleIndicator == null) {
            // When the caller supplied no indicator, one is built here and inserted as the first
            // child of the root, full width, with its height taken from a dimension resource.
            circleIndicator = new CircleIndicator(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    CommonUtil.getDimension(R.dimen.layout_circles_height));
            ((LinearLayout) view).addView(circleIndicator, 0, layoutParams);
        }
        // Both branches hand the adapter the same list and image helper; only the mode number
        // passed to it depends on isEditable.
        if (isEditable) {
            adapter = new MyCardViewPagerAdapter(data, mContext, 0);
            adapter.initImageHelper(cardImageHelper);
        } else {
            adapter = new MyCardViewPagerAdapter(data, mContext, 1);
            adapter.initImageHelper(cardImageHelper);
        }
        viewpager.setAdapter(adapter);
        // Bound after setAdapter, so the indicator is attached to a pager that already has its
        // adapter.
        circleIndicator.setViewPager(viewpager);

        return view;
    }

    @Override
    public void onLoaded(List<MyCard> data) {
        // An empty result leaves the list empty, so the pager shows no cards and onPageSelected
        // reports a null card.
        if (data.size() != 0) {
            this.data.addAll(data);
        }

        //通知更新
        adapter.notifyDataSetChanged();

        //默认显示currentItem，此语句需在adapter.notifyDataSetChanged()之后
        onPageSelected(currentItem);
        // onPageSelected is called directly above because setCurrentItem only notifies listeners
        // when the page actually changes, which is not the case for page 0 on a fresh pager.
        viewpager.setCurrentItem(currentItem);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 当前选中卡片
     *
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // Example: with 3 cards, position 3 leaves myCard null, and the listener gets (null, 3).
        MyCard myCard = null;
        if (position < data.size()) {
            myCard = data.get(position);
        }

        mListener.onMyCardsChanged(myCard, position);

    }

    public MyCardViewPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Replaces the listener passed to the constructor; later selections go to the new one only.
     */
    public void setMyCardChangeListener(MyCardChangeListener myCardChangeListener) {
        this.mListener = myCardChangeListener;
    }

    public ViewPagerItemView getViewpager() {
        return viewpager;
    }

    /**
     * Returns the live list, not a copy; callers that change it need notifyData to refresh the
     * pager.
     */
    public List<MyCard> getData() {
        return data;
    }

    /**
     * 添加条目
     */
    public void addItem(MyCard mycard) {
        // allcount is one more than the card count after the add. With 3 cards, allcount is 4 and
        // index 2, the new card, is selected. With 5 cards, allcount is 6 and index 4, the new
        // card, is selected too (there is no add page then).
        data.add(mycard);
        // The adapter is notified before the move, because ViewPager limits setCurrentItem to the
        // adapter's current page count.
        adapter.notifyDataSetChanged();
        int allcount = data.size() + 1;
        if (allcount >= 2) {
            if (allcount < 6) {
                viewpager.setCurrentItem(allcount - 2, false);
                onPageSelected(allcount - 2);
            } else {
                viewpager.setCurrentItem(allcount - 2, false);
                onPageSelected(allcount - 2);
            }
        } else {
            viewpager.setCurrentItem(0, false);
            onPageSelected(0);
        }
    }

    /**
     * 更新名片
     */
    public void updateItem(MyCard updateCard) {
        // Replaces only the first card whose id matches; if none matches, the list stays as it
        // was. Either way the pager goes back to page 0.
        MyCard card = null;
        for (int i = 0; i < data.size(); i++) {
            card = data.get(i);
            if (card.getId() == updateCard.getId()) {
                data.set(i, updateCard);
                break;
            }
        }
        viewpager.setCurrentItem(0, false);
        onPageSelected(0);
    }

    /**
     * 删除名片
     *
     * @param deleteId
     */
    public void deleteMyCard(int deleteId) {
        // Removes only the first card with this id; an unknown id leaves the list unchanged but
        // still resets the pager to page 0.
        MyCard card = null;
        for (int i = 0; i < data.size(); i++) {
            card = data.get(i);
            if (card.getId() == deleteId) {
                data.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        viewpager.setCurrentItem(0, false);
        onPageSelected(0);
    }

    /**
     * 获取所有名片，并更新到view上
     */
    public void notifyDataSetChangedAllMyCard() {
        // The database read runs on a pool thread. The adapter's list, adapter and pager calls are
        // posted to the UI thread, because Android views may only be touched there.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                //从数据库加载数据
                MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
                final List<MyCard> allMyCard = myCardsDao.getAllMyCardWithItems();
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes sure the list holds only the cards just read, and
                        // no stale ones.
                        data.clear();//先清缓存
                        if (allMyCard.size() != 0) {
                            data.addAll(allMyCard);
                        }
                        //刷新view
                        adapter.notifyDataSetChanged();
                        viewpager.setCurrentItem(0, false);
                        onPageSelected(0);
                    }
                });
            }
        });
    }

    /**
     * Reloads all cards and tries to stay on the given page. Example: position 4 with 3 reloaded
     * cards falls back to page 0, while position 2 stays on the third card.
     */
    public void notifyDataSetChangedAllMyCardEx(final int position) {
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                // When data does not exist yet, a new list is created and filled here on the pool
                // thread; only the adapter and pager calls are posted to the UI thread.
                if (data != null) {
                    //从数据库加载数据
                    MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
                    final List<MyCard> allMyCard = myCardsDao.getAllMyCardWithItems();
                    CommonUtil.runOnUiThead(new Runnable() {
                        @Override
                        public void run() {
                            data.clear();//清理缓存
                            data.addAll(allMyCard);
                            //position超出名片数量时回到第一张
                            if (position < allMyCard.size()) {
                                //刷新view
                                adapter.notifyDataSetChanged();
                                viewpager.setCurrentItem(position, false);
                                onPageSelected(position);
                            } else {
                                //刷新view
                                adapter.notifyDataSetChanged();
                                viewpager.setCurrentItem(0, false);
                                onPageSelected(0);
                            }

                        }
                    });
                } else {
                    data = new ArrayList<>();
                    //从数据库加载数据
                    MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
                    final List<MyCard> allMyCard = myCardsDao.getAllMyCardWithItems();
                    data.addAll(allMyCard);
                    CommonUtil.runOnUiThead(new Runnable() {
                        @Override
                        public void run() {
                            //position超出名片数量时回到第一张
                            if (position < allMyCard.size()) {
                                //刷新view
                                adapter.notifyDataSetChanged();
                                viewpager.setCurrentItem(position, false);
                                onPageSelected(position);
                            } else {
                                //刷新view
                                adapter.notifyDataSetChanged();
                                viewpager.setCurrentItem(0, false);
                                onPageSelected(0);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Same index rule as addItem: with 0 cards page 0 is chosen with a null card, otherwise the
     * last card, index data.size() - 1.
     */
    public void notifyDataSetChangedAllMyCard2() {
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                //从数据库加载数据
                MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
                final List<MyCard> allMyCard = myCardsDao.getAllMyCardWithItems();
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        data.clear();
                        if (allMyCard.size() != 0) {
                            data.addAll(allMyCard);
                        }
                        //刷新view
                        adapter.notifyDataSetChanged();
                        int allcount = allMyCard.size() + 1;
                        if (allcount >= 2) {
                            if (allcount < 6) {
                                viewpager.setCurrentItem(allcount - 2, false);
                                onPageSelected(allcount - 2);
                            } else {
                                viewpager.setCurrentItem(allcount - 2, false);
                                onPageSelected(allcount - 2);
                            }
                        } else {
                            viewpager.setCurrentItem(0, false);
                            onPageSelected(0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Works on the adapter's list instead of data, and runs the DAO lookup on the calling thread.
     * Every card whose uuid matches is replaced by a fresh copy from the database;
     * TextUtils.equals also counts two null uuids as equal. Then the given page is selected.
     */
    public void notifyDataSetChangedAllMyCard3(String uuid, int position) {
        List<MyCard> myCards = adapter.getList();
        for (int i = 0; i < myCards.size(); i++) {
            MyCard myCard = myCards.get(i);
            if (TextUtils.equals(myCard.getUuid(), uuid)) {
                MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
                MyCard tempCard = myCardsDao.getCardByUuid(uuid);
                myCards.set(i, tempCard);
            }
        }
        viewpager.setCurrentItem(position, false);
        onPageSelected(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * 通知MyCardsHolder刷新ViewPage的内容
     */
    public void notifyData() {
        // Only refreshes the pages; it does not move the pager or call the listener.
        adapter.notifyDataSetChanged();
    }

    public int getCurrentItem() {
        return viewpager.getCurrentItem();
    }

    /**
     * Jumps without the scroll animation, and calls onPageSelected directly so the listener is
     * told even when the page stays the same.
     */
    public void setCurrentItem(int position) {
        viewpager.setCurrentItem(position, false);
        onPageSelected(position);
    }

    public void initImageHelper(CardImageHelper cardImageHelper) {
        this.cardImageHelper = cardImageHelper;
    }


}
