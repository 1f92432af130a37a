/*
 * Lets the user pick a card template on one of two ViewPager pages and returns the pick as
 * activity result 203. Page 0 is built from hot backgrounds fetched from the server, and page 1
 * holds the second recommended set. onInited either requests the hot backgrounds or goes straight
 * to an empty list, and every branch ends in initViewAndData. That method restores or creates both
 * fragments, builds the pager and only then wires the tab and page listeners. onComplete reads the
 * selection from whichever page is showing. onCrop separately builds a WeChat mini-program share
 * request from a cropped bitmap.
 */
package com.telvano.contactcard.ui.addcardinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.MyFragmentPagerAdapter;
import com.telvano.contactcard.bean.background.Backgroundinfo;
import com.telvano.contactcard.bean.background.HotBackground;
import com.telvano.contactcard.bean.bean_v2.req.QueryHotCardBackgroundV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.addcardinfo.base.AddCardInfoBaseActivity;
import com.telvano.contactcard.ui.addcardinfo.fragment.RecommendFragment;
import com.telvano.contactcard.ui.addcardinfo.fragment.RecommendNewFragment;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ShareCropUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.http.HttpUtilsV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCardTemplate extends AddCardInfoBaseActivity implements RadioGroup.OnCheckedChangeListener,
    ViewPager.OnPageChangeListener, ShareCropUtil.ShareCrop {

  private View                      view;

  /**
   * These tags are the keys under which each fragment reference is written to the saved-state
   * bundle and read back in initViewAndData. Using them lets a recreated activity reuse the
   * fragments the FragmentManager restored instead of creating fresh ones.
   */
  private String                    TAG_RECOMMENDFRAGMENT     = "recommendFragment";
  private String                    TAG_RECOMMENDNEWFRAGMENT  = "recommendNewFragment";

  private RecommendNewFragment      recommendNewFragment;
  private RecommendFragment         recommendFragment;
  private ViewPager                 vp;
  /**
   * The page order is fixed: index 0 is recommendNewFragment and index 1 is recommendFragment.
   * onComplete, onCheckedChanged and onPageSelected all depend on these positions.
   */
  private List<Fragment>            fragments                 = new ArrayList<Fragment>();
  /**
   * Kept from onCreate because initViewAndData may run later, from a network callback, and still
   * needs it to look up restored fragments. It is null on a fresh start, so the lookup is skipped.
   */
  private Bundle                    savedInstanceState;
  private Map<String, String>       map;

  FragmentManager                   fm                        = getSupportFragmentManager();

  /**
   * 选择模版界面的标题
   */
  @Override
  public String setTitle() {
    return "名片模版";
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.savedInstanceState = savedInstanceState;
    if (recommendFragment != null && recommendFragment.isAdded()) {
      fm.putFragment(savedInstanceState, TAG_RECOMMENDFRAGMENT, recommendFragment);
    }
    if (recommendNewFragment != null && recommendNewFragment.isAdded()) {
      fm.putFragment(savedInstanceState, TAG_RECOMMENDNEWFRAGMENT, recommendNewFragment);
    }
  }

  /**
   * Each fragment that is currently added has its reference stored under its tag. This is what
   * allows fm.getFragment in initViewAndData to return the same instance after the activity is
   * recreated.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (recommendFragment != null && recommendFragment.isAdded()) {
      fm.putFragment(outState, TAG_RECOMMENDFRAGMENT, recommendFragment);
    }
    if (recommendNewFragment != null && recommendNewFragment.isAdded()) {
      fm.putFragment(outState, TAG_RECOMMENDNEWFRAGMENT, recommendNewFragment);
    }
  }

  @Override
  public View onCreateFrameLayoutView() {
    view = View.inflate(this, R.layout.activity_add_card_template, null);
    return view;
  }

  @Override
  public void onInited() {
    initMap();

    // When offline, or when the registration check comes back empty, the pager is built at once
    // with no hot backgrounds. Any non-empty check value sends the query for uid, and the pager is
    // then built from the reply.
    boolean isNet = CommonUtil.isNetConnected(this);
    if (isNet) {
      String uid = CommonUtil.getUserUid(this);
      String check = CommonUtil.checkUserIsRegist(this);
      if (!TextUtils.isEmpty(check)) {// 进行数据的请求
        if (TextUtils.equals(check, "0")) {
          queryHotCard(uid);
        } else {
          queryHotCard(uid);
        }

      } else {
        ArrayList<HotBackground> hotBgs = new ArrayList<HotBackground>();
        initViewAndData(hotBgs);
      }

    } else {
      LogUtil.i("---没有网络的情况");
      ArrayList<HotBackground> hotBgs = new ArrayList<HotBackground>();
      initViewAndData(hotBgs);
    }

  }

  /**
   * The map is keyed by the value recommendFragment.getImage() returns and supplies the
   * cardstyleid for a pick on page 1. For example, "m6" gives "1" and "m7" gives "2"; any value
   * not listed yields null.
   */
  private void initMap() {
    map = new HashMap<String, String>();
    map.put("m1", "1");
    map.put("m2", "2");
    map.put("m3", "2");
    map.put("m4", "2");
    map.put("m5", "2");
    map.put("m6", "1");
    map.put("m7", "2");
    map.put("m8", "1");
    map.put("m9", "2");
    map.put("m10", "2");
    map.put("m11", "2");
    map.put("m12", "1");
  }

  /**
   * Runs only at the end of initViewAndData, after setView has assigned vp. Calling it earlier
   * would dereference a null vp.
   */
  private void setListener() {
    rg.setOnCheckedChangeListener(this);
    vp.setOnPageChangeListener(this);
  }

  /**
   * vp remains null until this runs, and onComplete relies on that to detect that setup has not
   * finished yet.
   */
  private void setView() {
    vp = (ViewPager) view.findViewById(R.id.fl_fragment);
  }

  @Override
  public void onGoBack() {
    finish();
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  /**
   * A null vp means initViewAndData has not run yet, for example while the hot-background request
   * is still pending, so only a progress message is shown. In both page branches an empty image
   * shows a prompt and keeps the screen open.
   */
  @Override
  public void onComplete() {
    super.onComplete();
    if (vp != null) {
      if (vp.getCurrentItem() == 0) {
        String urlImg = recommendNewFragment.getImage();
        String urlImgName = recommendNewFragment.getImageName();
        String tempId = recommendNewFragment.getTempid();
        String cardstyleid = recommendNewFragment.getCardstyleid();
        if (TextUtils.isEmpty(urlImg)) {
          ToastUtils.showToast(this, "请选择", Toast.LENGTH_SHORT);
        } else {
          deal(urlImg, urlImgName, tempId, cardstyleid);
          finish();
        }

      } else if (vp.getCurrentItem() == 1) {
        String urlImg = recommendFragment.getImage();
        if (TextUtils.isEmpty(urlImg)) {
          ToastUtils.showToast(this, "请选择", Toast.LENGTH_SHORT);
        } else {
          // The page-1 fragment only exposes an image, so that one value is passed as image, name
          // and template id, and the cardstyleid comes from map.
          deal(urlImg, urlImg, urlImg, map.get(urlImg));
          finish();
        }

      }

    } else {
      ToastUtils.show("正在进行初始化操作...");
    }
  }

  /**
   * The four values go into the result intent under fixed keys with code 203. The caller receives
   * them once finish() follows.
   */
  public void deal(String urlImg, String ImgName, String tempId, String cardstyleid) {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putString("key_field_template", urlImg);
    bundle.putString("key_field_template_name", ImgName);
    bundle.putString("key_field_template_tempid", tempId);
    bundle.putString("key_field_template_cardstyleid", cardstyleid);
    intent.putExtras(bundle);
    setResult(203, intent);
  }

  /**
   * A checked tab moves the pager without animation. onPageSelected does the reverse, so a swipe
   * checks the matching button. The two listeners re-trigger each other only once, because the
   * target page or button is already in the requested state.
   */
  @Override
  public void onCheckedChanged(RadioGroup rg, int checkedId) {
    if (checkedId == rb1.getId()) {
      vp.setCurrentItem(0, false);
    } else if (checkedId == rb2.getId()) {
      vp.setCurrentItem(1, false);
    }
  }

  @Override
  public void onPageScrollStateChanged(int arg0) {

  }

  @Override
  public void onPageScrolled(int arg0, float arg1, int arg2) {

  }

  @Override
  public void onPageSelected(int position) {
    if (position == 0) {
      rb1.setChecked(true);
    } else if (position == 1) {
      rb2.setChecked(true);
    }

  }

  /**
   * Saved fragments are reused, and a new one is created only when none was restored. On
   * recreation, therefore, the hotbg list passed in never reaches an existing
   * recommendNewFragment. fragments is cleared before adding, so it always holds exactly the two
   * pages even if this method runs again.
   */
  public void initViewAndData(ArrayList<HotBackground> hotbg) {
    setView();
    if (savedInstanceState != null) {
      recommendFragment = (RecommendFragment) fm.getFragment(savedInstanceState, TAG_RECOMMENDFRAGMENT);
      recommendNewFragment = (RecommendNewFragment) fm.getFragment(savedInstanceState, TAG_RECOMMENDNEWFRAGMENT);
    }

    if (recommendFragment == null) {
      recommendFragment = RecommendFragment.newInstance(this);
    }
    if (recommendNewFragment == null) {
      recommendNewFragment = RecommendNewFragment.newInstance(this, hotbg);
    }

    fragments.clear();
    fragments.add(recommendNewFragment);
    fragments.add(recommendFragment);

    vp.setAdapter(new MyFragmentPagerAdapter(fm, fragments));
    vp.setCurrentItem(0);
    setListener();

  }

  /**
   * On errorcode 1 the background list is regrouped on the short thread pool, and the pager is
   * built afterwards on the UI thread. Any other errorcode, and onFailure, build the pager
   * straight away with an empty list.
   */
  private void queryHotCard(String uid) {

    QueryHotCardBackgroundV2 queryHotCardBackgroundV2 = new QueryHotCardBackgroundV2("10000", uid, "0,20",
        CommonUtil.systemTime());

    HttpUtilsV2.getInstance().yzcApiReq(this, "https://cardapi.example/mobile/card/queryHotCardBackgroundv2",
        queryHotCardBackgroundV2, new HttpUtilsV2.HttpCallBack() {

          @Override
          public void onSuccess(ResponseInfoV2 mPostBasic) {
            if (mPostBasic.getErrorcode() == 1) {
              final ArrayList<Backgroundinfo> bgInfos = mPostBasic.getBackground();
              final Runnable getAndParseHotCardRunnable = new Runnable() {

                @Override
                public void run() {
                  final ArrayList<HotBackground> hotBgs = new ArrayList<HotBackground>();
                  // The backgrounds are grouped three per HotBackground. With 7 backgrounds,
                  // indexes 0–2 fill group one (added at i=2) and 3–5 fill group two. Index 6
                  // starts group three with only slot 1 set, and the check after the loop adds it,
                  // giving 3 groups.
                  if (bgInfos.size() != 0) {
                    // 每3个背景合为一组
                    HotBackground hotBg = null;
                    for (int i = 0; i < bgInfos.size(); i++) {
                      Backgroundinfo bgInfo = bgInfos.get(i);
                      String name = bgInfo.getName();
                      String imageurl = bgInfo.getFile();
                      // (i + 1) % 3 gives 1, 2 and 0 for the first, second and third item of each
                      // group. A new HotBackground is created only on 1, so slots 2 and 3 always
                      // fill the group started just before.
                      if ((i + 1) % 3 == 1) {
                        hotBg = new HotBackground();
                        hotBg.setBgName1(name);
                        hotBg.setBgUrl1(imageurl);
                      } else if ((i + 1) % 3 == 2) {
                        hotBg.setBgName2(name);
                        hotBg.setBgUrl2(imageurl);
                      } else if ((i + 1) % 3 == 0) {
                        hotBg.setBgName3(name);
                        hotBg.setBgUrl3(imageurl);
                        hotBgs.add(hotBg);
                        // Resetting hotBg means the check after the loop adds only a partly filled
                        // last group. Without the reset, a full group would be added twice.
                        hotBg = null;
                      }
                    }
                    if (hotBg != null) {
                      hotBgs.add(hotBg);
                    }

                    // initViewAndData touches views, so it is posted to the UI thread rather than
                    // run on the pool thread.
                    CommonUtil.runOnUiThead(new Runnable() {

                      @Override
                      public void run() {
                        initViewAndData(hotBgs);
                      }
                    });
                  } else {
                    CommonUtil.runOnUiThead(new Runnable() {

                      @Override
                      public void run() {
                        ArrayList<HotBackground> hotBgs = new ArrayList<HotBackground>();
                        initViewAndData(hotBgs);
                      }
                    });
                  }
                }
              };
              ThreadManager.getInstance().createShortPool().execute(getAndParseHotCardRunnable);

            } else {
              ArrayList<HotBackground> hotBgs = new ArrayList<HotBackground>();
              initViewAndData(hotBgs);
            }
          }

          @Override
          public void onFailure(int statusCode) {
            ArrayList<HotBackground> hotBgs = new ArrayList<HotBackground>();
            initViewAndData(hotBgs);
          }
        });
  }

  /**
   * The bitmap is saved as "temp.jpg", reloaded through ShareCropUtil.getimage, saved again as
   * "temp2.jpg", and those bytes become the message thumbnail. If any of these steps throws
   * IOException, the method returns null, so callers must handle a null request.
   */
  @Override
  public SendMessageToWX.Req onCrop(Bitmap bitmap, String url) {
    SendMessageToWX.Req req = null;
    byte[] bytes = null;
    try {
      File file1 = ShareCropUtil.saveBitmap("temp.jpg", bitmap);
      String absolutePath = file1.getAbsolutePath();
      Bitmap image = ShareCropUtil.getimage(absolutePath);
      File file2 = ShareCropUtil.saveBitmap("temp2.jpg", image);
      bytes = ShareCropUtil.toByteArray(file2.getAbsolutePath());

      WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
      miniProgramObj.webpageUrl = url;// 兼容低版本的网页链接
      miniProgramObj.miniprogramType = 0; // 正式版:0，测试版:1，体验版:2
      miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始id
      miniProgramObj.path = "/pages/templatecustomization/templatecustomization?isJumpCustom=1"; // 小程序页面路径
      WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
      msg.title = "单位名称模板定制"; // 小程序消息title
      msg.description = ""; // 小程序消息desc
      msg.thumbData = bytes;
      req = new SendMessageToWX.Req();
      // The transaction string is "webpage" followed by the current time in milliseconds. Requests
      // made in different milliseconds therefore get distinct transaction strings.
      req.transaction = buildTransaction("webpage");
      req.message = msg;
      req.scene = 0;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return req;
  }

  private String buildTransaction(final String type) {
    // A null type yields only the milliseconds as a string.
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }

}
