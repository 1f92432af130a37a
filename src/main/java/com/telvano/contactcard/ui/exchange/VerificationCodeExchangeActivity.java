/*
 * Shows a QR code for the card selected in the user's own card pager. Each time the pager reports
 * a card, onMyCardsChanged formats that card as text and draws the code at a size derived from the
 * screen height in onInited. The scan action opens the capture screen instead.
 */
package com.telvano.contactcard.ui.exchange;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.dao.MyCardsDao;
import com.telvano.contactcard.holder.MyCardsHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.exchange.base.ExchangeCardBaseActivity;
import com.telvano.contactcard.ui.qrcode.CaptureActivity;
import com.telvano.contactcard.utils.FormatUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.qrcode.QrcodeUtils;
import com.telvano.contactcard.view.CircleIndicator;

import java.util.HashMap;

/**
 * 二维码交换名片
 */
public class VerificationCodeExchangeActivity extends ExchangeCardBaseActivity
        implements MyCardsHolder.MyCardChangeListener {

    private static final String TAG = VerificationCodeExchangeActivity.class
            .getSimpleName();
    private ImageView iv_qrcode;
    private View layout;
    private MyCardsHolder myCardsHolder;
    private int qrdimen = -1;
    /**
     * Keyed by card id. On a hit nothing is redrawn, so the current image stays.
     */
    private HashMap<Integer, String> jsonCache = new HashMap<>();


    @Override
    public String setTitle() {
        return "二维码交换";
    }


    @Override
    public View onCreateFrameLayoutView() {

        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Brightness is raised to 0.8 for this window only.
        lp.screenBrightness = 0.8F;
        window.setAttributes(lp);
        layout = View.inflate(this,
                R.layout.activity_exchange_verification_code, null);
        FrameLayout fl_mycards = (FrameLayout) layout
                .findViewById(R.id.fl_mycards);

        CircleIndicator circleIndicator = (CircleIndicator) layout
                .findViewById(R.id.ci);

        iv_qrcode = (ImageView) layout.findViewById(R.id.iv_qrcode);
        MyCardsDao myCardsDao = DaoFactory.createDao(MyCardsDao.class);
        // Highest valid card index. A requested currentItem beyond it falls back to the first
        // card.
        int myCardsCount = myCardsDao.getCountByMyCard() - 1;
        int currentItem = getIntent().getIntExtra("currentItem", 0);
        if (currentItem > myCardsCount) {
            currentItem = 0;
            myCardsHolder = new MyCardsHolder(this, this, false,
                    circleIndicator, currentItem);
        } else {
            myCardsHolder = new MyCardsHolder(this, this, false,
                    circleIndicator, currentItem);
        }

        View convertView = myCardsHolder.getConvertView();
        // The pager view is added only when the holder supplies one.
        if (convertView != null) {
            fl_mycards.addView(convertView);
        }
        return layout;
    }


    @Override
    public void onInited() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float mScreenHeight = displayMetrics.heightPixels;
        // The code's side is the screen height divided by 2.5 and truncated, so 1920 px gives 768.
        // Until this runs, qrdimen stays -1.
        qrdimen = (int) (mScreenHeight / 2.5);
    }


    @Override
    public void onGoBack() {
        finish();
    }


    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onMyCardsChanged(MyCard currentMyCard, int position) {

            // 从缓存里面查json
            String json = jsonCache.get(currentMyCard.getId());
            if (json == null) {
                // 如果缓存里面没有,则自己组装json串
                json = FormatUtils.formatCard(currentMyCard);
                LogUtil.i("@@@json = " + json);
                // 生成二维码
                QrcodeUtils.getInstance().encodeAnddisplay(json, iv_qrcode,
                        qrdimen);
            }
    }


    @Override
    public void onScan() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // 标记从扫码换卡跳扫码
        intent.putExtra("code", 1);
        startActivity(intent);
    }
}
