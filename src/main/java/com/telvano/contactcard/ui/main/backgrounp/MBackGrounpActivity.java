/*
 * Shows a grid of twelve bundled background images, lets the user pick one and marks the choice
 * with a tip icon. onInited builds one unselected status per file name and hands the list to
 * MBackGrounpAdapter. Each item click moves the selected flag and the tip between view holders and
 * records the file name in resImg. onComplete saves that name to the "configBg" preferences and
 * posts a MessageEvent, or shows a toast if nothing was chosen.
 */
package com.telvano.contactcard.ui.main.backgrounp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.ui.addcardinfo.base.AddCardInfoBaseActivity;
import com.telvano.contactcard.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MBackGrounpActivity extends AddCardInfoBaseActivity implements
        AdapterView.OnItemClickListener {
    private GridView gv_main_template, gv_card_template;

    private ArrayList<String> bgImgs;

    // 保存每个图片背景对象
    private MBackGrounpAdapter adapter;
    /**
     * File name of the chosen asset; it stays null until the first click, and onComplete treats
     * null as no choice.
     */
    private String resImg;


    // 当点击的时候，往往要记住这个viewholder，已选择就必须都使用一个viewholder
    private MBackGrounpAdapter.ViewHolder selectedViewHolder = null;
    /**
     * -1 means nothing has been clicked yet; together with selectedViewHolder it tracks whose tip
     * is showing.
     */
    private int selectedPosition = -1;// 当前点击的位置

    @Override
    public String setTitle() {
        return "选择背景图";
    }

    @Override
    public View onCreateFrameLayoutView() {
        View view = View.inflate(this, R.layout.fragment_recommend, null);
        gv_card_template = (GridView) view.findViewById(R.id.gv_card_template);
        // The layout carries two grids; the card grid is hidden and only the main grid is used
        // here.
        gv_card_template.setVisibility(View.GONE);
        gv_main_template = (GridView) view.findViewById(R.id.gv_main_template);
        gv_main_template.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onInited() {
        // Must run first, since the loop below reads bgImgs.
        initData();
        List<MBackGrounpStatus> mBGStatusList = new LinkedList<MBackGrounpStatus>();
        for (int i = 0; i < bgImgs.size(); i++) {
            // 保存每个状态值,先前都为flase
            MBackGrounpStatus bgIS = new MBackGrounpStatus(bgImgs.get(i), false);
            mBGStatusList.add(bgIS);
        }
        adapter = new MBackGrounpAdapter(this, mBGStatusList);
        gv_main_template.setAdapter(adapter);
        // A transparent selector hides the grid's default press highlight, so the tip icon is the
        // only selection cue.
        gv_main_template.setSelector(new ColorDrawable(0));
        gv_main_template.setOnItemClickListener(this);
    }

    public String getResImg() {
        return resImg;
    }

    public void setResImg(String resImg) {
        this.resImg = resImg;
    }

    // 初始化数据
    private void initData() {
        bgImgs = new ArrayList<String>();
        String[] resImgs = new String[]{"bjt29.png", "bjt2.png", "bjt33.png",
                "bjt34.png", "bjt35.png", "bjt36.png", "bjt37.png", "bjt38.png",
                "bjt39.png", "bjt40.png", "bjt41.png", "bjt42.png",};
        for (String resImg : resImgs) {
            bgImgs.add(resImg);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // On the first click the tip is simply shown on the clicked holder. A repeat click on the
        // same cell skips this block, since its flag is set true again below.
        if (selectedPosition != -1) {
            if (selectedViewHolder != null && selectedPosition != position) {
                adapter.setFlagStatus(selectedPosition, false);
                String resImg = adapter.getList().get(selectedPosition).getResImg();
                // Rows are recycled, so the remembered holder may now show another item; its tip
                // is hidden only if it still shows the old image, otherwise the adapter's last
                // flagged holder is hidden.
                if (selectedViewHolder.getImageUrl() == resImg) {
                    selectedViewHolder.mTip.setVisibility(View.GONE);
                } else {
                    if (adapter.getSelectedViewHolder() != null) {
                        adapter.getSelectedViewHolder().mTip.setVisibility(View.GONE);
                    }
                }
                selectedViewHolder = (MBackGrounpAdapter.ViewHolder) view.getTag();
                selectedViewHolder.mTip.setVisibility(View.VISIBLE);

            }
        } else {
            selectedViewHolder = (MBackGrounpAdapter.ViewHolder) view.getTag();
            selectedViewHolder.mTip.setVisibility(View.VISIBLE);
        }
        // Runs for every click: the flag makes getView redraw the tip when the row is rebound, and
        // the file name becomes resImg.
        selectedPosition = position;
        adapter.setFlagStatus(selectedPosition, true);
        String imageUrl = adapter.getList().get(selectedPosition).getResImg();
        setResImg(imageUrl);
    }

    @Override
    public void onComplete() {
        super.onComplete();
        String ct = getResImg();
        // Null means no cell was clicked; "0" is refused as well.
        if (ct != null && !"0".equals(ct)) {
            SharedPreferences sp = getSharedPreferences("configBg",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("backgrounpImg", ct);
            // "#" replaces any URI saved by GalleryHelper.
            editor.putString("backgrounpUri", "#");
            editor.commit();
            Intent intent = new Intent();
            intent.putExtra("backgrounpImg", ct);
            // Posted on the default EventBus with type 7 and the file name just before the screen
            // closes.
            EventBus.getDefault().post(new MessageEvent(7, ct));
            finish();
        } else {
            ToastUtils.showToast(MBackGrounpActivity.this, "请选择背景图", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onGoBack() {
        super.onGoBack();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
