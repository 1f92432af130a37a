/*
 * Hosts the business-card list. onCreateView registers with EventBus, inflates the layout and puts
 * a CardHoldersHolder's view inside a frame. onViewCreated then wires the title, sort, add and
 * search controls and shows a stored card count. Later input (search text, activity results,
 * events, public refresh calls, lifecycle callbacks) is forwarded to that holder, each time behind
 * isNullByChh, because the holder sits in a static field that onDestroy clears. Adding a card goes
 * through a bottom dialog offering manual entry, photo recognition or scanning. onCreateView must
 * have run for the holder and title view to exist.
 */
package com.telvano.contactcard.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.holder.CardHoldersHolder;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.addcardinfo.CardImageHelper;
import com.telvano.contactcard.ui.cardholder.AddCardHolderInfoNewActivity;
import com.telvano.contactcard.ui.qrcode.CaptureSettingActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ShadowUtils;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.camera.CameraUtil;
import com.telvano.contactcard.utils.dialog.SortPopMenuAlertDialog;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NameCardHolderFragment extends Fragment implements OnClickListener, OnKeyListener, TextWatcher {
    private TextView all_contact_tv;
    private TextView tv_order;
    private EditText et_search;
    private ImageView iv_delete;
    /**
     * Static, so every instance of this fragment shares one holder; each onCreateView replaces it
     * and onDestroy sets it to null, which is why calls into it first go through isNullByChh.
     */
    private static CardHoldersHolder cardHoldersHolder;
    /**
     * Set from outside through initImageHelper and passed on to CameraUtil when a card photo is
     * taken; it stays null until that call.
     */
    private CardImageHelper cardImageHelper;
    private View view;
    private ImageView tv_add_card;

    /**
     * Takes no arguments bundle; all setup happens in the view callbacks.
     */
    public static NameCardHolderFragment newInstance() {
        NameCardHolderFragment newFragment = new NameCardHolderFragment();
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The isRegistered check keeps a recreated view from registering the same subscriber
        // twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        view = inflater.inflate(R.layout.fragment_name_card_holder, container, false);
        FrameLayout fl_cardHolders = view.findViewById(R.id.fl_cardholders);

        // A new holder is built on each view creation and its convert view is attached to the
        // frame, so the list content comes from the holder rather than this layout.
        cardHoldersHolder = new CardHoldersHolder(getActivity());//名片夹
        fl_cardHolders.addView(cardHoldersHolder.getConvertView());

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        all_contact_tv = view.findViewById(R.id.all_contact_tv);
        tv_order = view.findViewById(R.id.tv_order);
        tv_add_card = view.findViewById(R.id.tv_add_card);
        et_search = view.findViewById(R.id.et_search);
        iv_delete = view.findViewById(R.id.iv_delete);

        all_contact_tv.setOnClickListener(this);
        tv_order.setOnClickListener(this);
        tv_add_card.setOnClickListener(this);
        et_search.addTextChangedListener(this);
        et_search.setOnKeyListener(this);
        // Only the IME search action is consumed, and it just hides the keyboard; filtering
        // already happens in afterTextChanged on every edit. Returning false leaves other actions
        // to default handling.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 判断是否是“搜索”键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = ((InputMethodManager)et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        iv_delete.setOnClickListener(this);

        View view_shadow = view.findViewById(R.id.view_shadow);
        ShadowUtils.setShadowBottom(getActivity(), view_shadow);

        // The title shows the stored card count, e.g. 12 cards gives 名片夹(12); reflushTitles
        // repeats this query for later updates.
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        int count = cardHolderDao.getCountByCardHolder();
        all_contact_tv.setText("名片夹(" + count +")");

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only delegates; nothing extra is saved, so the search text and holder state are not
        // stored here.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_delete:
                // Setting empty text triggers afterTextChanged, which hides this clear button and
                // passes the empty string to the holder's filter.
                et_search.setText("");
                break;
            case R.id.tv_add_card:
                PictureAlertDialog alertDialog = new PictureAlertDialog(getActivity());//选择弹框
                alertDialog.showCustomAlertDialog();
                break;
            case R.id.tv_order:
                dealSortDialog();
                break;
            default:break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key event to the EditText's own handling.
        return false;
    }

    /**
     * 自定义的弹出框类
     */
    class PictureAlertDialog
    {
        /**
         * Used both to build the dialog and to look up the window service for the screen width.
         */
        private Context context;
        private FrameLayout fl_line;
        private Button camera_cancel, camera_camera, camera_phone, scan;
        private WindowManager wm;

        public PictureAlertDialog(Context context)
        {
            this.context = context;
        }

        public void showCustomAlertDialog()
        {
            // The dialog is shown before its window is changed, so gravity, animation, alpha and
            // full width are applied to a window that is already up, and the content view is set
            // last.
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.show();
            Window win = alertDialog.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            //1、底部显示
            win.setGravity(Gravity.BOTTOM);
            //3、添加动画
            win.setWindowAnimations(R.style.dialog_anim);
            lp.alpha = 1.0f;
            //4、宽度全屏
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Pixel width of the default display, assigned to the dialog so it spans the screen,
            // e.g. 1080 on a 1080-pixel-wide display.
            int width = wm.getDefaultDisplay().getWidth();
            lp.width = width;
            win.setAttributes(lp);

            //设置布局文件
            win.setContentView(R.layout.dialog_picture);

            camera_camera = (Button) win.findViewById(R.id.camera_camera);
            camera_phone = (Button) win.findViewById(R.id.camera_phone);
            camera_cancel = (Button) win.findViewById(R.id.camera_cancel);
            fl_line = (FrameLayout) win.findViewById(R.id.fl_line);
            scan = (Button) win.findViewById(R.id.scan);

            // The dialog_picture layout is reused: the divider and scan button are made visible
            // and the labels replaced, so camera_camera now means manual add and camera_phone
            // means photo recognition.
            fl_line.setVisibility(View.VISIBLE);
            scan.setVisibility(View.VISIBLE);

            camera_camera.setText("手动添加");
            camera_phone.setText("拍名片识别添加");
            scan.setText("扫一扫");

            camera_phone.setOnClickListener(new OnClickListener()//拍照
            {
                @Override
                public void onClick(View v)
                {
                    //照相
                    alertDialog.cancel();

                    // On M and above, WRITE_CONTACTS and CAMERA are requested at runtime and the
                    // camera only starts in reqSuccess; below M the capture starts at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        RxPermissionUtil.getInstance().setActivity(getActivity()).requestPermission(new RxPermissionUtil.PermissionEnd() {
                            @Override
                            public void reqSuccess() {
                                // The target path is the crop directory plus a timestamped name;
                                // card type 0 and the helper from initImageHelper go to
                                // CameraUtil.
                                String img_path = DirectoryContances.SD_CARD_CROP_PATH + createPhotoFileName();
                                int cardtype = 0;
                                CameraUtil.takePreviewActivity(getActivity(), img_path, cardtype, cardImageHelper);
                            }

                            @Override
                            public void reqFail() {
                                ToastUtils.show("相机权限已被禁止！");
                            }
                        }, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA);
                    } else {
                        String img_path = DirectoryContances.SD_CARD_CROP_PATH + createPhotoFileName();
                        int cardtype = 0;
                        CameraUtil.takePreviewActivity(getActivity(), img_path, cardtype, cardImageHelper);
                    }
                }
            });
            camera_camera.setOnClickListener(new OnClickListener()//手动添加
            {
                @Override
                public void onClick(View v)
                {
                    //手动添加
                    Intent intent = new Intent(getActivity(), AddCardHolderInfoNewActivity.class);
                    // The activity is started before the dialog is cancelled; the same order is
                    // used for scanning.
                    startActivity(intent);
                    alertDialog.cancel();
                }
            });

            //扫一扫
            scan.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //扫一扫
                    Intent intent = new Intent(getActivity(), CaptureSettingActivity.class);
                    startActivity(intent);
                    alertDialog.cancel();
                }
            });

            //取消
            camera_cancel.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    alertDialog.cancel();
                }
            });

        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the pair request 110 with result 210 refreshes the list and title; any other result
        // is ignored.
        if (requestCode == 110 && resultCode == 210) {
            if (!isNullByChh()) {
                cardHoldersHolder.refresh(all_contact_tv);
            }
            return;
        }
    }

    /**
     * 显示并处理排序筛选弹框
     */
    public void dealSortDialog(){
        // Screen metrics supply the pixel width used to size the sort popup.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The sort dialog is given the shared holder.
        SortPopMenuAlertDialog sortPopMenuAlertDialog =
                new SortPopMenuAlertDialog(getActivity(), cardHoldersHolder);
        Window dialogWindow = sortPopMenuAlertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);

        int screenWidth = dm.widthPixels;
        // With top-left gravity the popup is one third of the screen wide and offset 25dp from the
        // left and 50dp from the top; a 1080-pixel screen gives 360 pixels.
        lp.width = screenWidth / 3;
        lp.y = CommonUtil.dip2px(getActivity(), 50);
        lp.x = CommonUtil.dip2px(getActivity(), 25);

        dialogWindow.setAttributes(lp);
        sortPopMenuAlertDialog.show();
    }

    /**
     * EventBus delivers MessageEvent to this onEvent method; only code 1 refreshes the list and
     * title, other codes do nothing.
     */
    public void onEvent(MessageEvent event) {
        if (event.code == 1) {
            if (!isNullByChh()) {
                cardHoldersHolder.refresh(all_contact_tv);
            }
        }
    }

    /**
     * 提供给外部调用的刷新方法
     */
    public void refreshOtherCard(){
        if (!isNullByChh()) {
            cardHoldersHolder.refresh(all_contact_tv);
        }
    }

    @Override
    public void onStop() {
        if (!isNullByChh()){
            // The holder is stopped before the fragment's own onStop runs.
            cardHoldersHolder.onStop();
        }
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        //isVisibleToUser为true代表页面可见
        if (!isNullByChh()){
            cardHoldersHolder.setUserVisibleHint(isVisibleToUser);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no event reaches onEvent while the holder is torn down;
        // afterwards the static field is null and forwarding calls become no-ops.
        EventBus.getDefault().unregister(this);
        if (!isNullByChh()){
            cardHoldersHolder.cancleTask();
            cardHoldersHolder = null;
        }
        super.onDestroy();
    }

    /**
     * Passes a single card to the holder for update; skipped when no holder exists.
     */
    public void updateCardHolder(CardHolder lastCardHolder) {
        if (!isNullByChh()){
            cardHoldersHolder.updateCardHolder(lastCardHolder);
        }
    }

    public void setPoint() {
        if (!isNullByChh()){
            cardHoldersHolder.setPoint();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field rather than s; both hold the same text here.
        String str = et_search.getText().toString();
        // Empty text hides the clear button and any text shows it; the string is passed on even
        // when empty, so the holder also sees a cleared filter.
        if (TextUtils.isEmpty(str)) {
            iv_delete.setVisibility(View.GONE);
        } else {
            iv_delete.setVisibility(View.VISIBLE);
        }
        if (!isNullByChh()) {
            cardHoldersHolder.showSpecialName(str);
        }
    }
    public void reflushTitles(){
        // The count query always runs, but the title is updated only once onViewCreated has found
        // all_contact_tv.
        CardHolderDao cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        int count = cardHolderDao.getCountByCardHolder();
        if (all_contact_tv != null){
            all_contact_tv.setText("名片夹(" + count +")");
        }
    }

    public void initImageHelper(CardImageHelper cardImageHelper) {
        this.cardImageHelper = cardImageHelper;
    }
    /**
     * The quoted IMG stays literal text, giving IMG_, eight date digits, an underscore, six time
     * digits and .jpg; names only differ per second, so two photos within one second share a name.
     */
    @SuppressLint("SimpleDateFormat")
    public static String createPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
    public void initLoadData(final Context context) {
        // The Handler uses the calling thread's Looper; the null check runs inside run because
        // onDestroy may clear the holder during the 200 ms delay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isNullByChh()) {
                    cardHoldersHolder.initLoad(context);
                }
            }
        }, 200);
    }

    /**
     * Logs each check at info level; true tells callers to skip forwarding to the holder.
     */
    public boolean isNullByChh() {
        if(cardHoldersHolder == null){
            LogUtil.i("@@@cardHoldersHolder == null");
            return true;
        }else{
            LogUtil.i("@@@cardHoldersHolder != null");
            return false;
        }
    }
}
