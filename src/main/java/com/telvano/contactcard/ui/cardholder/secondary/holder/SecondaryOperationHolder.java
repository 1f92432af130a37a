/*
 * Loads grouped entries for a list of card ids and shows them in a ListView whose rows are built
 * by SecondaryOperationParentAdapter. The constructor stores the ids and type, then starts
 * loading. onLoad queries CardHolderItemDao, and onLoaded fills allCardHolder on a short-pool
 * thread before posting adapter creation to the UI thread. The static SecondaryOperation.isZero
 * flag, set when the id list is empty, decides whether onLoaded uses onLoad's result or queries
 * again. getSelectedItems later reads the check state that row clicks wrote into the child beans.
 */
package com.telvano.contactcard.ui.cardholder.secondary.holder;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.secondary.FirstlyInofs;
import com.telvano.contactcard.bean.secondary.SecondlyInfos;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.holder.BaseLoadHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.cardholder.secondary.SecondaryOperation;
import com.telvano.contactcard.ui.cardholder.secondary.adapter.SecondaryOperationParentAdapter;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SecondaryOperationHolder extends BaseLoadHolder<List<FirstlyInofs>> {
    /**
     * Refilled on the pool thread and read by the adapter and getSelectedItems. It stays null
     * until the first onLoaded run.
     */
    public List<FirstlyInofs> allCardHolder;
    private ListView lv_parent;

    private List<Integer> cardIds;
    private int type;

    public SecondaryOperationHolder(Context context, List<Integer> cardIds, int type) {
        super(context);
        this.cardIds = cardIds;
        this.type = type;
        LogUtil.i("test:构造器");
        // Runs last so that onLoad already sees cardIds and type.
        loadData();

    }

    @Override
    public void onLoaded(List<FirstlyInofs> data) {
        LogUtil.i("test:已经加载");
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                // The list is reused across loads, so a second load replaces the earlier rows
                // instead of adding to them.
                if (allCardHolder == null) {
                    allCardHolder = new ArrayList<>();
                } else {
                    allCardHolder.clear();
                }

                // With null ids nothing is added and no adapter is set, so the list view keeps
                // whatever it showed before.
                if (cardIds != null) {
                    // When the flag is set, the data argument is ignored and the query runs again
                    // here. Types 2 and 3 pass the same second argument, and any other type leaves
                    // the list empty.
                    if (SecondaryOperation.isZero) {


                        CardHolderItemDao carditemDao = DaoFactory
                                .createDao(CardHolderItemDao.class);
                        List<FirstlyInofs> firstInfos = new ArrayList<FirstlyInofs>();

                        if (type == 1) {
                            firstInfos = carditemDao
                                    .getAllPhoneByCardIds(cardIds, 6);

                        } else if (type == 2) {
                            firstInfos = carditemDao
                                    .getAllPhoneByCardIds(cardIds, 3);

                        } else if (type == 3) {
                            firstInfos = carditemDao
                                    .getAllPhoneByCardIds(cardIds, 3);

                        }

                        allCardHolder.addAll(firstInfos);

                    } else {
                        LogUtil.i("secondaryholder." + "onLoaded()" + "不加载数据");
                        allCardHolder.addAll(data);

                    }
                    // Adapters and views are touched on the UI thread. lv_parent comes from
                    // createSucceessView, which must have run by the time this runnable executes.
                    CommonUtil.runOnUiThead(new Runnable() {

                        @Override
                        public void run() {
                            SecondaryOperationParentAdapter adapter = new SecondaryOperationParentAdapter(
                                    mContext, allCardHolder);
                            lv_parent.setAdapter(adapter);
                        }
                    });

                }
            }
        });
    }

    @Override
    public List<FirstlyInofs> onLoad() {
        if (cardIds != null) {

            LogUtil.i("test:正在加载...cardIds != null");
        } else {
            LogUtil.i("test:正在加载...cardIds == null");

        }
        List<FirstlyInofs> firstInfos = new ArrayList<FirstlyInofs>();
        if (cardIds != null) {

            // An empty id list sets the shared flag. Nothing in this class resets it, so later
            // holders also see it set.
            if (cardIds.size() == 0) {
                SecondaryOperation.isZero = true;
            }
            if (!SecondaryOperation.isZero) {
                CardHolderItemDao carditemDao = DaoFactory
                        .createDao(CardHolderItemDao.class);

                if (type == 1) {
                    firstInfos = carditemDao
                            .getAllPhoneByCardIds(cardIds, 6);

                } else if (type == 2) {
                    firstInfos = carditemDao
                            .getAllPhoneByCardIds(cardIds, 3);

                } else if (type == 3) {
                    firstInfos = carditemDao
                            .getAllPhoneByCardIds(cardIds, 3);
                }
            } else {
                LogUtil.i("secondaryholder." + "onLoad()" + "不加载数据");

            }

        }
        // Empty when ids are null, when the flag is set, or when the type is not 1, 2 or 3.
        return firstInfos;

    }

    @Override
    public View createSucceessView() {
        View view = View.inflate(mContext, R.layout.activity_first, null);
        lv_parent = (ListView) view.findViewById(R.id.lv_parent);
        return view;
    }

    /**
     * Walks every group and returns the info text of each child whose status is true, in list
     * order. Returns an empty list before the first load.
     */
    public List<String> getSelectedItems() {
        List<String> selected = new ArrayList<String>();
        if (allCardHolder == null) {
            return selected;
        }
        for (FirstlyInofs fi : allCardHolder) {

            List<SecondlyInfos> sis = fi.getInfos();

            for (SecondlyInfos si : sis) {
                if (si.getStatus()) {

                    selected.add(si.getInfo());
                }
            }
        }
        return selected;
    }
}
