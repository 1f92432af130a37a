/*
 * Shows a swipe-menu list in which each row reveals an edit item and a delete item when swiped.
 * The list is backed by an AddFieldAdapter over ContactModeNew items, wrapped in a
 * SwipeMenuAdapter. onInited must call setViews first, because setData and setSm both use the
 * lv_swipemenu reference it assigns.
 */
package com.telvano.contactcard.ui.cardholder;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.ContactModeNew;
import com.telvano.contactcard.ui.addcardinfo.adapter.AddFieldAdapter;
import com.telvano.contactcard.ui.addcardinfo.base.AddCardInfoBaseActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.view.swipemenu.SwipeMenu;
import com.telvano.contactcard.view.swipemenu.SwipeMenuAdapter;
import com.telvano.contactcard.view.swipemenu.SwipeMenuCreator;
import com.telvano.contactcard.view.swipemenu.SwipeMenuItem;
import com.telvano.contactcard.view.swipemenu.SwipeMenuListView;

import java.util.ArrayList;

public class CardHolderEvenMoveActivity extends AddCardInfoBaseActivity {
    /**
     * Null until setViews runs; assigned from the inflated layout.
     */
    private SwipeMenuListView lv_swipemenu;

    @Override
    public String setTitle() {
        return "联系方式";
    }

    @Override
    public View onCreateFrameLayoutView() {

        // The inflated layout must contain R.id.lv_swipemenu, or setViews leaves the list null.
        View view= View.inflate(this, R.layout.list_view_info_evenmove,null);

        return view;
    }

    @Override
    public void onInited() {

        // Order matters: the view lookup must precede the adapter and menu-creator setup.
        setViews();
        setData();
        setSm();
    }

    private void setSm() {
        // create a MenuCreator

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Called by the swipe menu framework to populate a menu. Items are added in order,
            // edit first and then delete. Each is 90 dp wide, converted to pixels with
            // CommonUtil.dip2px for this screen's density.
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(201,
                        201, 206)));
                // set item width
                openItem.setWidth(CommonUtil.dip2px(CardHolderEvenMoveActivity.this, 90));
                // set item title
                openItem.setTitle("编辑");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(
                        0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(CommonUtil.dip2px(CardHolderEvenMoveActivity.this, 90));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lv_swipemenu.setMenuCreator(creator);

    }

    private void setData() {

        ArrayList<ContactModeNew> data = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
        }
        // The raw adapter renders rows; SwipeMenuAdapter wraps it so each row can carry the swipe
        // menu.
        AddFieldAdapter addFieldAdapter = new AddFieldAdapter(this, data);
        SwipeMenuAdapter swipeMenuAdapter = new SwipeMenuAdapter(this, addFieldAdapter);
        lv_swipemenu.setAdapter(swipeMenuAdapter);
    }

    private void setViews() {
        // The cast assumes the layout declares this id as a SwipeMenuListView.
        lv_swipemenu = (SwipeMenuListView) findViewById(R.id.lv_swipemenu);

    }
}
