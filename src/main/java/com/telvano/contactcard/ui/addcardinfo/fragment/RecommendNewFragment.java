/*
 * Lets the user pick a card background from three sources: up to three recently used records
 * loaded from SelectRecordDao on a background pool, an auto-advancing pager of hot backgrounds
 * handed to newInstance, and a grid filled by a keyword search sent through RecommendAuthHttpUtil.
 * A tap on a recent thumbnail or on a grid item writes the same four fields (image, imageName,
 * tempid, cardstyleid), and the host reads them through the public getters. Switching between the
 * recent view and the search view clears those fields, so a pick made in one view is never
 * reported from the other. onViewCreated sets the order: the query helper, the keyboard mode, view
 * lookup, initial visibility, data loading, then listeners. The static hotBgs and context fields
 * are shared by every instance of the class.
 */
package com.telvano.contactcard.ui.addcardinfo.fragment;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.SelectRecode;
import com.telvano.contactcard.bean.background.Backgroundinfo;
import com.telvano.contactcard.bean.background.HotBackground;
import com.telvano.contactcard.bean.bean_v2.req.QueryCardBackgroundV2;
import com.telvano.contactcard.dao.SelectRecordDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.addcardinfo.adapter.ShowBGImageAdapter;
import com.telvano.contactcard.ui.addcardinfo.bean.BGImageStatus;
import com.telvano.contactcard.ui.addcardinfo.fragment.adapter.RecommendNewPagerAdapter;
import com.telvano.contactcard.ui.addcardinfo.fragment.util.RecommendAuthHttpUtil;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ShareCropUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.dialog.CommonDialogFragment;
import com.telvano.contactcard.utils.http.coder.SecurityCoder;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;
import com.telvano.contactcard.view.scroller.ViewPagerScroller;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as its own listener for clicks, hardware keys, search-box text changes, the
 * background-query callback and grid item taps, so all of that state lives in the fields below.
 */
public class RecommendNewFragment extends Fragment implements View.OnClickListener, View.OnKeyListener, TextWatcher, RecommendAuthHttpUtil.OnQueryRecommendAuthHttp, AdapterView.OnItemClickListener {

    private RelativeLayout rl_pic2, rl_pic3;
    private LinearLayout ll_items1, ll_items2, ll_show;
    private ImageView iv_pic1, iv_pic2, iv_pic3, iv_pic4;
    private ImageView iv_tip1, iv_tip2, iv_tip3, iv_tip4;
    private TextView tv_name1, tv_name2, tv_name3, tv_show_tip, tv_web, tv_share;
    private Button btn_make_in;
    private ViewPager vp_hot;

    private RecommendNewPagerAdapter adapter;
    /**
     * Static, so it is shared by every instance; the last newInstance call decides what the pager
     * shows. initAndSetData leaves the pager empty when it is null or empty.
     */
    private static ArrayList<HotBackground> hotBgs;
    private ShowBGImageAdapter showImgAdapter;


    private GridView gv_card_template;
    private EditText et_search;
    private ImageView iv_delete;
    private RelativeLayout rl_recommend;
    private ImageView iv_search;

    private RecommendAuthHttpUtil queryHttp; //查询背景图片的工具类使用

    /**
     * Static; set by newInstance and onAttach, and switched to the application context in
     * onDetach. Several click paths cast or use it, so they depend on which context it holds at
     * that moment.
     */
    private static Context context;

    /**
     * Per-slot data for recent slots 1 to 3, filled by lastBackground and copied into the
     * selection fields when the matching iv_pic is tapped.
     */
    private String imgUrl1, imgUrl2, imgUrl3;
    private String imgName1, imgName2, imgName3;
    /**
     * image and imageName start as empty strings, meaning nothing is picked yet; the search and
     * recommend view switches reset them to empty again.
     */
    private String image = "";
    private String imageName = "";
    /**
     * Unlike the string fields above, these default to null, and the view switches reset
     * cardstyleid to null rather than to an empty string.
     */
    private String cardstyleid1, cardstyleid2, cardstyleid3, cardstyleid;

    /**
     * These default to empty, so tapping a slot with no record behind it yields an empty tempid
     * rather than null.
     */
    private String tempid_pic1 = "";
    private String tempid_pic2 = "";
    private String tempid_pic3 = "";
    private String tempid = "";

    /**
     * Keeps the list and context in static fields instead of an arguments bundle. hotbgs must not
     * be null, because toString is called on it for logging before anything else happens.
     */
    public static RecommendNewFragment newInstance(Context context, ArrayList<HotBackground> hotbgs) {
        RecommendNewFragment newFragment = new RecommendNewFragment();
        hotBgs = hotbgs;
        LogUtil.i("hotbgs = " + hotbgs.toString());
        RecommendNewFragment.context = context;
        return newFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Refreshes the shared static context with the one this fragment is being attached to.
        RecommendNewFragment.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Swaps the context only if it still points at this fragment's activity. A context stored
        // by another instance stays as it is, and the kept value is the application context rather
        // than the activity.
        if (context != null && context == getActivity()) {
            context = context.getApplicationContext();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending auto-advance messages; without this, handle would keep calling
        // setCurrentItem on the pager of a destroyed view every 8 seconds.
        handle.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the static context and a null parent, so no layout params from container
        // are applied to the root view.
        View view = View.inflate(context, R.layout.fragment_new_recommend, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUtils must run before any search can start, because sreachRecommend calls queryHttp.
        // setView must run before initVisibility, initAndSetData and setListener, which all use
        // the looked-up views.
        initUtils();
        closeKeyBoard();
        setView(view);
        initVisibility();
        initAndSetData();
        setListener();
    }


    private void initUtils() {
        queryHttp = new RecommendAuthHttpUtil(this);
    }

    private void closeKeyBoard() {
        // Changes the soft-input mode of the host activity's whole window, not only this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void setView(View view) {
        et_search = (EditText) view.findViewById(R.id.et_search);
        iv_delete = (ImageView) view.findViewById(R.id.iv_delete);

        rl_recommend = (RelativeLayout) view.findViewById(R.id.rl_recommend);

        rl_pic2 = (RelativeLayout) view.findViewById(R.id.rl_pic2);
        rl_pic3 = (RelativeLayout) view.findViewById(R.id.rl_pic3);

        ll_items1 = (LinearLayout) view.findViewById(R.id.ll_items1);
        ll_items2 = (LinearLayout) view.findViewById(R.id.ll_items2);
        iv_pic1 = (ImageView) view.findViewById(R.id.iv_pic1);
        iv_pic2 = (ImageView) view.findViewById(R.id.iv_pic2);
        iv_pic3 = (ImageView) view.findViewById(R.id.iv_pic3);
        iv_pic4 = (ImageView) view.findViewById(R.id.iv_pic4);
        tv_name1 = (TextView) view.findViewById(R.id.tv_name1);
        tv_name2 = (TextView) view.findViewById(R.id.tv_name2);
        tv_name3 = (TextView) view.findViewById(R.id.tv_name3);
        iv_tip1 = (ImageView) view.findViewById(R.id.iv_tip1);
        iv_tip2 = (ImageView) view.findViewById(R.id.iv_tip2);
        iv_tip3 = (ImageView) view.findViewById(R.id.iv_tip3);
        iv_tip4 = (ImageView) view.findViewById(R.id.iv_tip4);

        vp_hot = (ViewPager) view.findViewById(R.id.vp_hot);
        //滑动时长设置为5s
        ViewPagerScroller scroller = new ViewPagerScroller(context);
        // The 5 s page animation is shorter than the 8 s repeat interval in handle, so one
        // auto-advance finishes before the next one starts.
        scroller.setScrollDuration(5000);
        scroller.initViewPagerScroll(vp_hot);

        gv_card_template = (GridView) view.findViewById(R.id.gv_card_template);
        ll_show = (LinearLayout) view.findViewById(R.id.ll_show);
        tv_show_tip = (TextView) view.findViewById(R.id.tv_show_tip);
        btn_make_in = (Button) view.findViewById(R.id.btn_make_in);
        // btn_make_in gets its listener here, while all other click listeners are attached in
        // setListener.
        btn_make_in.setOnClickListener(this);

        iv_search = (ImageView) view.findViewById(R.id.iv_search);

        tv_web = (TextView) view.findViewById(R.id.tv_web);
        tv_share = (TextView) view.findViewById(R.id.tv_share);
        TextPaint paint = tv_share.getPaint();
        // 设置下划线
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        // A single dispatcher for every view registered with this listener; ids without a case
        // fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.iv_search:
                dealSearch();
                break;
            case R.id.iv_delete:
                // Clearing the text also fires afterTextChanged, which hides iv_delete again.
                et_search.setText("");
                hideSreachRecommend();
                // Empties the adapter's result list in place; resetting selectedPosition to -1 and
                // selectedViewHolder to null makes onItemClick treat the next tap as a first
                // selection.
                showImgAdapter.getList().clear();
                selectedPosition = -1;
                selectedViewHolder = null;
                break;
            case R.id.iv_pic1:
                // Hides every tick mark, shows the one on the tapped slot, and copies that slot's
                // stored record into the selection fields read by the getters.
                initTipGone();
                iv_tip1.setVisibility(View.VISIBLE);
                setImage(imgUrl1);
                setImageName(imgName1);
                setTempid(tempid_pic1);
                setCardstyleid(cardstyleid1);
                break;
            case R.id.iv_pic2:
                initTipGone();
                iv_tip2.setVisibility(View.VISIBLE);
                setImage(imgUrl2);
                setImageName(imgName2);
                setTempid(tempid_pic2);
                setCardstyleid(cardstyleid2);
                break;
            case R.id.iv_pic3:
                initTipGone();
                iv_tip3.setVisibility(View.VISIBLE);
                setImage(imgUrl3);
                setImageName(imgName3);
                setTempid(tempid_pic3);
                setCardstyleid(cardstyleid3);
                break;
            case R.id.btn_make_in:
                intentMakeIn();
                break;
            case R.id.tv_web:
                // Takes the URL from the text currently shown in tv_web. The static context must
                // be a FragmentActivity here, because it is cast to one to reach the fragment
                // manager.
                final String weburl = tv_web.getText().toString();
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                final FragmentTransaction ft = fm.beginTransaction();
                final CommonDialogFragment dialog = CommonDialogFragment.newInstance(context, "复制链接", "确定要复制" + weburl + "？");
                dialog.setCancelable(false);
                // Runs only when the user confirms the dialog; it puts the link on the clipboard
                // and shows a toast.
                dialog.setCallBack(new Runnable() {
                    @Override
                    public void run() {
                        //把链接复制到剪贴板中。
                        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(weburl);
                        ToastUtils.show("链接已复制");
                    }
                });
                dialog.show(ft, "copy");
                break;
            case R.id.tv_share:
                wxminiShare();
                break;
            default:
                break;
        }
    }

    /**
     * Checks through ShareCropUtil.isWebchatAvaliable that the target app is installed, then loads
     * a fixed image as a Bitmap with Glide and passes it, along with the same URL, to shareXcx.
     * Without the app, only a toast is shown.
     */
    public void wxminiShare() {
        final String url = "https://card.example/mobile/static/image3/wxmini_share.jpg";
        if (ShareCropUtil.isWebchatAvaliable(context)) {
            //小程序分享
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 on, storage permissions are requested at runtime first; the image is
                // loaded only in reqSuccess, and reqFail shows a toast.
                RxPermissionUtil.getInstance().setActivity(getActivity()).requestPermission(new RxPermissionUtil.PermissionEnd() {
                    @Override
                    public void reqSuccess() {
                        try {
                            Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    ShareCropUtil shareCropUtil = new ShareCropUtil(context);
                                    // Runs on the main thread once Glide has decoded the bitmap,
                                    // so it starts after wxminiShare has already returned.
                                    shareCropUtil.shareXcx(resource, "分享失败", url);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void reqFail() {
                        ToastUtils.show("读写文件权限已被禁止");
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                // Below API 23 the storage permissions are granted at install, so the image is
                // loaded straight away.
                try {
                    Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            ShareCropUtil shareCropUtil = new ShareCropUtil(context);
                            shareCropUtil.shareXcx(resource, "分享失败", url);
                        }
                    });
                } catch (Exception e) {
                }
            }
        } else {
            ToastUtils.show("你的手机还没安装微信!");
        }

    }

    /**
     * Opens WebViewLoginActivity with a fixed page URL in the "loginUrl" extra and a fixed "data"
     * extra; no state from this fragment is passed along.
     */
    private void intentMakeIn() {
        //跳转到WebViewLoginActivity，并传相应的参数过去。
        Intent intent = new Intent(getActivity(), WebViewLoginActivity.class);
        intent.putExtra("loginUrl", "https://card.example/mobile/designApply");
        intent.putExtra("data", "yzxsel");
        startActivity(intent);
    }


    /**
     * Until a search runs, only the recommend section (recent slots and hot pager) is visible; the
     * grid, the empty-result panel, its tip and the make-in button stay hidden.
     */
    private void initVisibility() {
        ll_items2.setVisibility(View.GONE);
        gv_card_template.setVisibility(View.GONE);
        ll_show.setVisibility(View.GONE);
        tv_show_tip.setVisibility(View.GONE);
        btn_make_in.setVisibility(View.GONE);
    }

    private void initAndSetData() {
        // Starts the recent-background load; it finishes later on the UI thread, after the rest of
        // this method has run.
        lastBackground();

        //把热门名片展示在viewpager中
        if (hotBgs != null) {
            if (hotBgs.size() > 0) {
                // Starts near the middle of the int range so the pager can move a long way in
                // either direction. On a fresh pager getCurrentItem() is 0, so the start is
                // Integer.MAX_VALUE / 2 = 1073741823; the same value is passed to the adapter.
                int currentItem = Integer.MAX_VALUE / 2 - vp_hot.getCurrentItem() % hotBgs.size();
                adapter = new RecommendNewPagerAdapter(getActivity(), hotBgs, currentItem);
                vp_hot.setAdapter(adapter);
                vp_hot.setCurrentItem(currentItem);

                // The first auto-advance comes after 4 s; handleMessage then reschedules itself
                // every 8 s.
                handle.sendEmptyMessageDelayed(0, 4 * 1000);
            }
        }

        // The grid starts with an empty list; search results reach it later through addBglist in
        // onQueryCardSuccess.
        List<BGImageStatus> data = new ArrayList<>();
        showImgAdapter = new ShowBGImageAdapter(context, data);
        gv_card_template.setAdapter(showImgAdapter);
        //去除点击gv子条目高光
        gv_card_template.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }


    private void setListener() {
        iv_pic1.setOnClickListener(this);
        iv_pic2.setOnClickListener(this);
        iv_pic3.setOnClickListener(this);
        iv_pic4.setOnClickListener(this);

        et_search.addTextChangedListener(this);
        et_search.setOnKeyListener(this);
        iv_delete.setOnClickListener(this);
        gv_card_template.setOnItemClickListener(this);

        tv_web.setOnClickListener(this);
        iv_search.setOnClickListener(this);

        tv_share.setOnClickListener(this);

        // The IME search action runs the same path as the search icon; returning true consumes it,
        // and any other action returns false so the editor handles it normally.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 获取输入框当中的内容
                    dealSearch();
                    return true;
                }
                return false;
            }
        });

    }

    //处理用户点击指定的查询按钮的逻辑。
    private void dealSearch() {
        // hideKey needs a focused view in the activity, because it reads the window token from
        // getCurrentFocus().
        hideKey();  //让软件盘收起来
        String etStr = et_search.getText().toString();
        // An empty box goes back to the recommend view instead of sending a query.
        if (!TextUtils.isEmpty(etStr)) {
            sreachRecommend(etStr);
        } else {
            hideSreachRecommend();
        }
    }

    public void hideKey() {
        InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void lastBackground() {
        // The DAO is read on a short-task pool and the results are posted back to the UI thread,
        // because only that thread may touch the views.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {

                SelectRecordDao selectRecordDao = DaoFactory.createDao(SelectRecordDao.class);
                final List<SelectRecode> selectList = selectRecordDao.getLast3ByRecord();
                CommonUtil.runOnUiThead(new Runnable() {
                    @Override
                    public void run() {
                        // selectList must not be null. When it is empty, the row is set to
                        // INVISIBLE, so it keeps its space in the layout.
                        if (selectList.size() == 0) {
                            //隐藏最近使用的名片
                            ll_items1.setVisibility(View.INVISIBLE);
                        } else {
                            int bgSize = selectList.size();

                            // Unused slots are hidden from the right: 2 records hide slot 3, 1
                            // record hides slots 3 and 2, and 3 records hide none.
                            if (bgSize == 2) {
                                rl_pic3.setVisibility(View.INVISIBLE);
                            } else if (bgSize == 1) {
                                rl_pic3.setVisibility(View.INVISIBLE);
                                rl_pic2.setVisibility(View.INVISIBLE);
                            }

                            // The cases have no break, so they fall through on purpose. Size 3
                            // fills slots 3, 2 and 1; size 2 fills slots 2 and 1; size 1 fills
                            // slot 1. List index i-1 always goes to slot i, and a size above 3
                            // matches no case.
                            switch (bgSize) {
                                case 3:
                                    SelectRecode bginfos3 = selectList.get(2);
                                    final String lastbg3 = bginfos3.getImage();
                                    String lastname3 = bginfos3.getImagename();
                                    String tempid3 = bginfos3.getTempid();
                                    String style3 = bginfos3.getCardstyleid();
                                    //如果以m开头，说明是加载本地图片。
                                    if (lastbg3.startsWith("m")) {
                                        String mUrl = "assets://image/" + lastbg3 + ".jpg";
                                        DiscCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getDiscCache());
                                        MemoryCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());
                                        ImageUtils.displayImage(mUrl, iv_pic3, ImageUtils.optionsInfo());
                                    } else {
                                        // Remote images drop their cached copy only while online,
                                        // so when offline the cached copy can still be shown.
                                        if (CommonUtil.isNetConnected(context)) {
                                            DiscCacheUtil.removeFromCache(lastbg3, ImageLoader.getInstance().getDiscCache());
                                            MemoryCacheUtil.removeFromCache(lastbg3, ImageLoader.getInstance().getMemoryCache());
                                        }
                                        ImageUtils.displayImage(lastbg3, iv_pic3, ImageUtils.optionsInfo());
                                    }
                                    // These are stored so onClick can turn slot 3 into the current
                                    // selection.
                                    imgUrl3 = lastbg3;
                                    tv_name3.setText(lastname3);
                                    imgName3 = lastname3;
                                    tempid_pic3 = tempid3;
                                    cardstyleid3 = style3;
                                // Reached directly for two records, or by falling through from
                                // case 3.
                                case 2:
                                    SelectRecode bginfos2 = selectList.get(1);
                                    final String lastbg2 = bginfos2.getImage();
                                    String lastname2 = bginfos2.getImagename();
                                    String tempid2 = bginfos2.getTempid();
                                    String style2 = bginfos2.getCardstyleid();
                                    //如果以m开头，说明是加载本地图片。
                                    if (lastbg2.startsWith("m")) {
                                        String mUrl = "assets://image/" + lastbg2 + ".jpg";
                                        DiscCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getDiscCache());
                                        MemoryCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());
                                        ImageUtils.displayImage(mUrl, iv_pic2, ImageUtils.optionsInfo());
                                    } else {
                                        if (CommonUtil.isNetConnected(context)) {
                                            DiscCacheUtil.removeFromCache(lastbg2, ImageLoader.getInstance().getDiscCache());
                                            MemoryCacheUtil.removeFromCache(lastbg2, ImageLoader.getInstance().getMemoryCache());
                                        }
                                        ImageUtils.displayImage(lastbg2, iv_pic2, ImageUtils.optionsInfo());
                                    }
                                    imgUrl2 = lastbg2;
                                    tv_name2.setText(lastname2);
                                    imgName2 = lastname2;
                                    tempid_pic2 = tempid2;
                                    cardstyleid2 = style2;
                                // Reached for one record or by fall-through; the break here ends
                                // the chain.
                                case 1:
                                    SelectRecode bginfos1 = selectList.get(0);
                                    final String lastbg1 = bginfos1.getImage();
                                    String lastname1 = bginfos1.getImagename();
                                    String tempid1 = bginfos1.getTempid();
                                    String style1 = bginfos1.getCardstyleid();
                                    //如果以m开头，说明是加载本地图片。
                                    if (lastbg1.startsWith("m")) {
                                        String mUrl = "assets://image/" + lastbg1 + ".jpg";
                                        DiscCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getDiscCache());
                                        MemoryCacheUtil.removeFromCache(mUrl, ImageLoader.getInstance().getMemoryCache());
                                        ImageUtils.displayImage(mUrl, iv_pic1, ImageUtils.optionsInfo());
                                    } else {
                                        if (CommonUtil.isNetConnected(context)) {
                                            DiscCacheUtil.removeFromCache(lastbg1, ImageLoader.getInstance().getDiscCache());
                                            MemoryCacheUtil.removeFromCache(lastbg1, ImageLoader.getInstance().getMemoryCache());
                                        }
                                        ImageUtils.displayImage(lastbg1, iv_pic1, ImageUtils.optionsInfo());
                                    }
                                    imgUrl1 = lastbg1;
                                    tv_name1.setText(lastname1);
                                    imgName1 = lastname1;
                                    tempid_pic1 = tempid1;
                                    cardstyleid1 = style1;
                                    break;
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Message 0 moves the pager forward one page and then posts itself again 8 s later, so the
     * loop keeps running until onDestroyView removes the messages.
     */
    public Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                //当前页+1
                vp_hot.setCurrentItem(vp_hot.getCurrentItem() + 1);
                //然后在利用handler自己延时发送消息
                sendEmptyMessageDelayed(0, 8 * 1000);
            }
        }
    };

    /**
     * Hides the tick marks on all four recent slots; callers then show only the one they want.
     */
    public void initTipGone() {
        iv_tip1.setVisibility(View.GONE);
        iv_tip2.setVisibility(View.GONE);
        iv_tip3.setVisibility(View.GONE);
        iv_tip4.setVisibility(View.GONE);
    }

    /**
     * The getters return the current pick: set by an iv_pic click or a grid tap, and emptied
     * whenever the view switches between recent and search.
     */
    public String getCardstyleid() {
        return cardstyleid;
    }

    public void setCardstyleid(String cardstyleid) {
        this.cardstyleid = cardstyleid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setImageName(String image) {
        this.imageName = image;
    }

    public String getImageName() {
        return imageName;
    }

    public String getTempid() {
        return tempid;
    }

    public void setTempid(String tempid) {
        this.tempid = tempid;
    }

    /**
     * Nothing is written to outState, and super is not called either, so after a re-creation the
     * fields come only from the static hotBgs and context and a new lastBackground load.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存任何状态
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of Enter shows the trimmed text as a toast. Returning false lets
        // the key continue to its default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            ToastUtils.showToast(getActivity(), et_search.getText().toString().trim(), 1);
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String etStr = et_search.getText().toString();
        // The delete icon appears only while the box holds text.
        iv_delete.setVisibility(TextUtils.isEmpty(etStr) ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onQueryCardSuccess(ArrayList<Backgroundinfo> bgInfos) {
        // bgInfos must not be null, because it is logged and iterated before its size is checked.
        LogUtil.i("bgInfos = " + bgInfos.toString());
        List<BGImageStatus> data = new ArrayList<>();
        for (Backgroundinfo bgInfo : bgInfos) {
            LogUtil.i("@@@bgInfo.getCardstyleid() = " + bgInfo.getCardstyleid());
            // The image URL is built from the server prefix, the file path and "?id=" plus the
            // tempid; the tempid is also turned into a string with + "" for BGImageStatus.
            String imageurl = "https://card.example" + bgInfo.getFile() + "?id=" + bgInfo.getTempid();
            BGImageStatus bgIS = new BGImageStatus(bgInfo.getName(), imageurl, false, bgInfo.getTempid() + "", bgInfo.getCardstyleid());
            //把该图片的缓存都删除掉。
            DiscCacheUtil.removeFromCache(imageurl, ImageLoader.getInstance().getDiscCache());
            MemoryCacheUtil.removeFromCache(imageurl, ImageLoader.getInstance().getMemoryCache());
            data.add(bgIS);
        }
        if (bgInfos.size() != 0) {
            // The column count follows the result count: 1 result uses 1 column, 2 use 2, and 3 or
            // more use 3. For example, 5 results give two rows in 3 columns.
            if (bgInfos.size() == 1) {
                gv_card_template.setNumColumns(1);
            } else if (bgInfos.size() == 2) {
                gv_card_template.setNumColumns(2);
            } else {
                gv_card_template.setNumColumns(3);
            }
            gv_card_template.setVisibility(View.VISIBLE);
            ll_show.setVisibility(View.GONE);
            tv_show_tip.setVisibility(View.GONE);
            btn_make_in.setVisibility(View.GONE);

            showImgAdapter.addBglist(data);

            // Because the position is reset, the next grid tap is handled as a first selection.
            selectedPosition = -1; //重置选中位置
        } else {
            // With no results, the grid is hidden and the panel with the tip and the make-in
            // button is shown instead.
            gv_card_template.setNumColumns(3);
            gv_card_template.setVisibility(View.GONE);
            ll_show.setVisibility(View.VISIBLE);
            tv_show_tip.setVisibility(View.VISIBLE);
            btn_make_in.setVisibility(View.VISIBLE);

            selectedPosition = -1; //重置选中位置
        }

    }

    /**
     * Hides the recommend section and shows the grid before the query result arrives; the ticks on
     * the recent slots are cleared as well.
     */
    public void showSreachRecommend() {
        rl_recommend.setVisibility(View.GONE);
        gv_card_template.setVisibility(View.VISIBLE);

        // Image, name, tempid and cardstyleid are cleared, so the getters do not return a pick
        // made before the view switched.
        image = "";
        imageName = "";
        tempid = "";
        cardstyleid = null;

        initTipGone();
    }

    /**
     * Returns to the recent and hot view, hides the grid and the empty-result panel, and clears
     * the pick in the same way as showSreachRecommend.
     */
    public void hideSreachRecommend() {
        rl_recommend.setVisibility(View.VISIBLE);
        gv_card_template.setVisibility(View.GONE);
        ll_show.setVisibility(View.GONE);
        tv_show_tip.setVisibility(View.GONE);
        btn_make_in.setVisibility(View.GONE);

        image = "";
        imageName = "";
        tempid = "";
        cardstyleid = null;

        initTipGone();
    }

    private void sreachRecommend(String etStr) {
        String base64etStr = "";
        try {
            String utf8Str;
            try {
                // Percent-decodes the input first; for example "a%20b" and "a+b" both become "a
                // b". Malformed escapes throw IllegalArgumentException, and in that case the raw
                // text is used.
                utf8Str = URLDecoder.decode(etStr, "UTF-8");
            } catch (IllegalArgumentException e) {
                utf8Str = etStr;
            }
            // getBytes() uses the platform default charset. The base64 text is what goes into the
            // query; if encoding fails, the keyword stays empty.
            byte[] bytes = utf8Str.getBytes();
            base64etStr = SecurityCoder.base64Encoder(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A non-empty result from checkUserIsRegist lets the search go ahead: the view switches to
        // the grid, and the query is sent with the user id, the encoded keyword and the current
        // time. Otherwise only an error toast is shown and the view stays as it is.
        String check = CommonUtil.checkUserIsRegist(context);
        if (!TextUtils.isEmpty(check)) {
            showSreachRecommend();

            String uid = CommonUtil.getUserUid(context);
            if (!TextUtils.isEmpty(check)) {
                QueryCardBackgroundV2 queryCardBackgroundV2 = new QueryCardBackgroundV2("10000", uid, base64etStr, "0,20", CommonUtil.systemTime());
                queryHttp.queryCardBackgroundV2(context, "https://card.example/mobile/card/queryCardBackgroundv2", queryCardBackgroundV2);
            }
        } else {
            ToastUtils.show("服务器错误或网络不给力");
        }


    }

    //0.上一次选中的位置，-1表示没有进行选中操作。
    private int selectedPosition = -1;
    //1.上一次选中的viewHolder。
    private ShowBGImageAdapter.ViewHolder selectedViewHolder = null;

    /**
     * GridView item 点击事件监听
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // On a first tap, the holder comes from the tapped view's tag and its tick is shown.
        if (selectedPosition == -1) {
            selectedViewHolder = (ShowBGImageAdapter.ViewHolder) view.getTag();
            selectedViewHolder.iv_tip.setVisibility(View.VISIBLE);
        } else if (selectedViewHolder != null) {
            // When the tap is on a new position, the old entry's flag in the adapter is cleared
            // and its tick is hidden; tapping the same position again only sets the flag and the
            // fields once more.
            if (selectedPosition != position) {
                //如果当前位置与曾经被选中的不一样就取消原来被选中的位置
                showImgAdapter.setFlagStatus(selectedPosition, false);
                final String imageUrl = showImgAdapter.getList().get(selectedPosition).getImage();
                // Compares by reference. If the stored holder still shows the old entry's image,
                // its tick is hidden directly; otherwise the old tick is hidden on the holder that
                // the adapter reports as selected.
                if (selectedViewHolder.getImageUrl() == imageUrl) {
                    selectedViewHolder.iv_tip.setVisibility(View.GONE);
                } else {
                    if (showImgAdapter.getSelectedViewHolder() != null) {
                        showImgAdapter.getSelectedViewHolder().iv_tip.setVisibility(View.GONE);
                    }
                }

                selectedViewHolder = (ShowBGImageAdapter.ViewHolder) view.getTag();
                selectedViewHolder.iv_tip.setVisibility(View.VISIBLE);
            }
        }

        // The position and flag are recorded, then the entry's image, name, tempid and style id
        // are copied into the selection fields that the getters return.
        selectedPosition = position;

        showImgAdapter.setFlagStatus(selectedPosition, true);

        final String imageUrl = showImgAdapter.getList().get(selectedPosition).getImage();
        final String imageName = showImgAdapter.getList().get(selectedPosition).getImgname();
        final String tempId = showImgAdapter.getList().get(selectedPosition).getTempid();
        final String cardstyleid = showImgAdapter.getList().get(selectedPosition).getCardstyleid();

        setImage(imageUrl);
        setImageName(imageName);
        setTempid(tempId);
        setCardstyleid(cardstyleid);
    }
}
