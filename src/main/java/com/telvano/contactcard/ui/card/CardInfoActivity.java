/*
 * Shows one saved card without editing it. onInited reads the MyCard passed in the launching
 * intent and fills the header (background, avatar, name, post, company) from item values stored in
 * the database. It lists the other items through a CardHolderEditAdapter, and tapping the "商务展示"
 * row opens its URL in WebViewLoginActivity. The edit button starts CardInfoEditNewActivity with
 * request code 111. A 211 result reloads the header, refills the list in place and keeps the
 * returned intent in infoData so going back passes it on; a 212 result posts MessageEvent(8) and
 * closes this screen.
 */
package com.telvano.contactcard.ui.card;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.bean.MyCard;
import com.telvano.contactcard.bean.MyCardItem;
import com.telvano.contactcard.dao.CardItemDefineDao;
import com.telvano.contactcard.dao.MyCardItemDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.card.base.CardInfoBaseActivity;
import com.telvano.contactcard.ui.cardholder.adapter.CardHolderEditAdapter;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardInfoActivity extends CardInfoBaseActivity {

    private ImageView iv_bg;//背景
    private ListView lv_content;//内容
    private ImageView iv_head;//头像
    private TextView tv_post;//职务信息
    private TextView tv_company;//公司名称

    // 由上一个页面传递过来的名片
    private MyCard myCard;
    // 数据库 - 名片的内容
    private MyCardItemDao myCardItemDao;
    // 数据库 - 名片项目定义
    private CardItemDefineDao cardItemDefineDao;
    // 数据源. 每一项由 field + field_value + visibility 组成
    private ArrayList<Map<String, Object>> data;
    // 编辑页面返回的数据, 返回上级页面时带回去
    private Intent infoData;
    private CardHolderEditAdapter adapter;
    /**
     * Root of the inflated card layout, where initViews and dealBaseInfo look up child views; the
     * base class sets it through onCreateFrameLayoutView before it calls onInited.
     */
    private View view;

    @Override
    public String setTitle() {
        // An empty title makes the base class hide the callback button and show its fixed detail
        // title with an edit label.
        return "";
    }

    @Override
    public View onCreateFrameLayoutView() {
        view = View.inflate(this,R.layout.activity_card_info,null);
        return view;
    }

    @Override
    public void onInited() {
        // Order matters: myCard and the DAOs must exist before dealBaseInfo and dealListInfo run,
        // since both skip all work when either is null.
        getLastPageData();
        initDataBaseAndCollections();
        initViews();
        dealBaseInfo(myCard, myCardItemDao);
        List<Map<String, Object>> list = dealListInfo(myCard, myCardItemDao,data);
        // onActivityResult later clears and refills the list it gets back from getItemList instead
        // of building a new adapter.
        adapter = new CardHolderEditAdapter(this,list);
        lv_content.setAdapter(adapter);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are the maps built in dealListInfo, keyed "field" and "field_value"; only a
                // row whose field equals "商务展示" reacts to a tap, and its value is passed on as
                // loginUrl.
                Map<String,Object> map= (Map<String, Object>) adapter.getItem(position);
                String field = (String) map.get("field");
                String field_value= (String) map.get("field_value");
                if (TextUtils.equals(field,"商务展示")){

                    Intent intent = new Intent(CardInfoActivity.this, WebViewLoginActivity.class);
                    intent.putExtra("loginUrl",field_value);
                    startActivity(intent);

                }

            }
        });
    }

    private void getLastPageData() {
        Intent intent = getIntent();
        // The caller must put a serializable MyCard under "myCard" in the intent's extras.
        myCard = (MyCard) intent.getExtras().getSerializable("myCard");
    }

    private void initDataBaseAndCollections() {
        cardItemDefineDao = DaoFactory.createDao(CardItemDefineDao.class);
        myCardItemDao = DaoFactory.createDao(MyCardItemDao.class);
        data = new ArrayList<Map<String, Object>>();
    }

    private void initViews() {
        iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
        lv_content = (ListView) view.findViewById(R.id.lv_content);
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        tv_post = (TextView) view.findViewById(R.id.tv_post);
        tv_company = (TextView) view.findViewById(R.id.tv_company);
        lv_content = (ListView) view.findViewById(R.id.lv_content);
    }

    private void initBackgroup(MyCard myCard) {
        if (myCard != null) {
            String bgimage = myCard.getBackgroundurl();
            // 以 m 开头的是内置于 assets 中的背景
            if (bgimage.startsWith("m")) {
                if (bgimage.endsWith(".png")) {
                    ImageUtils.displayImage("assets://bgs/" + bgimage, iv_bg, ImageUtils.optionsInfo());

                } else if (bgimage.endsWith(".jpg")) {
                    ImageUtils.displayImage("assets://bgs/" + bgimage, iv_bg, ImageUtils.optionsInfo());
                } else {
                    String nativeUrl = "assets://bgs/" + bgimage + ".jpg";
                    ImageUtils.displayImage(nativeUrl, iv_bg, ImageUtils.optionsInfo());
                }
            } else {
                ImageUtils.displayImage(bgimage, iv_bg, ImageUtils.optionsInfo());
            }
        }
    }

    /**
     * 初始化头像图片
     */
    private void initHeadImage(MyCard myCard) {
        // The avatar is made visible first so a card reloaded after an edit shows it again if it
        // now has a URL; an empty URL sets INVISIBLE, which keeps its space in the layout.
        iv_head.setVisibility(View.VISIBLE);
        if (myCard != null) {
            String headimgurl = myCard.getHeadimgurl();
            if (!TextUtils.isEmpty(headimgurl)) {
                LogUtil.i("CardInfoActivity:initHeadImage:headimgurl = "+headimgurl);
                ImageUtils. displayImage(headimgurl,iv_head,ImageUtils.displayImageOptionsGradient());
            } else {
                LogUtil.i("CardInfoActivity:initHeadImage:headimgurl = "+headimgurl);
                LogUtil.i("不显示头像图片");
                iv_head.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 姓名,职务,公司
     */
    private void dealBaseInfo(MyCard myCard, MyCardItemDao myCardItemDao) {
        if (myCard != null && myCardItemDao != null) {
            // 初始化名片背景
            initBackgroup(myCard);
            // 初始化名片头像
            initHeadImage(myCard);
            // 名字
            List<String> names = myCardItemDao.getFieldValueByCardIdAndType(myCard.getId(), cardItemDefineDao.findItemtypeByItemname_cn("姓名"));
            // Name, post and company each take only the first stored value of their item type,
            // which is found by its Chinese item name; with no value the text is set empty so an
            // older value does not stay after a reload.
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            if (names.size() == 0) {
                tv_name.setText("");
            } else {
                String name = names.get(0);
                tv_name.setText(name);
            }

            // 职务
            List<String> post = myCardItemDao.getFieldValueByCardIdAndType(myCard.getId(), cardItemDefineDao.findItemtypeByItemname_cn("职位"));
            if (post.size() == 0) {
                tv_post.setText("");
            } else {
                String postStr = post.get(0);
                tv_post.setText(postStr);
            }

            // 公司
            List<String> companys = myCardItemDao.getFieldValueByCardIdAndType(myCard.getId(), cardItemDefineDao.findItemtypeByItemname_cn("公司"));
            if (companys.size() == 0) {
                tv_company.setText("");
            } else {
                String company = companys.get(0);
                tv_company.setText(company);
            }

        }
    }

    /**
     * Appends rows to the given list and returns that same list, so callers can pass a fresh list
     * or the adapter's current one; it never clears the list, so callers must clear it first to
     * avoid duplicate rows.
     */
    private List<Map<String,Object>> dealListInfo(MyCard myCard, MyCardItemDao myCardItemDao, List<Map<String, Object>> data) {
        if (myCard != null && myCardItemDao != null && data != null) {

            List<MyCardItem> cardItems = myCardItemDao.getAllMyCardItem(myCard.getId());
            if (cardItems.size() != 0){
                for (MyCardItem myCardItem : cardItems) {
                    // Each row holds field (the item's type description), field_value and
                    // visibility, which is fixed at 1.
                    Map<String,Object> map = new HashMap<String, Object>();
                    // type 为 1 的项目不显示在列表中
                    if (myCardItem.getType() != 1) {
                        String field = myCardItem.getTypedescription();
                        String field_value = myCardItem.getValue();
                        map.put("field", field);
                        map.put("field_value", field_value);
                        map.put("visibility", 1);
                        data.add(map);
                    }
                }

            }

            String yzxUrl= myCard.getYzxurl();
            // The business display row is added only when the card has a non-empty yzxurl, but its
            // link is built from the card's uuid rather than from that value, and it always comes
            // after the stored items.
            if (!TextUtils.isEmpty(yzxUrl)){

                String yzx = "https://cards.example/mobile/yzx.jsp?uuid="+myCard.getUuid();
                Map<String,Object> map = new HashMap<String, Object>();
                map.put("field", "商务展示");
                map.put("field_value", yzx);
                map.put("visibility", 1);
                data.add(map);
            }
        }
        return data;
    }

    @Override
    public void onBackPressed() {
        // infoData stays null until an edit returns 211, so leaving without editing still reports
        // 211 but with no data.
        setResult(211,infoData);
        finish();
    }

    @Override
    public void onGoBack() {
        // Same result as the system back key, so both ways out report to the caller alike.
        setResult(211,infoData);
        finish();
    }

    @Override
    public void onComplete() {
        // The edit screen gets the current card, and its result comes back to onActivityResult
        // under request code 111.
        Intent intent = new Intent(this,CardInfoEditNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("myCard",myCard);
        intent.putExtras(bundle);
        startActivityForResult(intent,111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111){
            switch (resultCode){
                case 211:
                    // The edited card replaces myCard so the header and any later edit use the new
                    // values.
                    myCard = (MyCard) data.getExtras().getSerializable("myCard");
                    dealBaseInfo(myCard, myCardItemDao);
                    List<Map<String, Object>> list = adapter.getItemList();
                    // The list is cleared before dealListInfo appends to it, then the adapter is
                    // told to redraw.
                    list.clear();
                    dealListInfo(myCard, myCardItemDao, list);
                    adapter.notifyDataSetChanged();
                    // The edit result is passed on at once and also kept in infoData so that back
                    // navigation repeats it.
                    setResult(211,data);
                    this.infoData = data;
                    break;
                case 212:
                    // On 212 this screen closes without setting its own result, after notifying
                    // EventBus subscribers with MessageEvent(8).
                    EventBus.getDefault().post(new MessageEvent(8));
                    finish();
                    break;
            }
        }
    }

}
