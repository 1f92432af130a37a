/*
 * Shows one received card, looked up by the uuid passed as keyReceiveCard. dealBaseInfo fills the
 * header with background, photo, name, post and company. dealListInfo turns the remaining items
 * into adapter rows, followed by a remark row and, only when the card has a yzxurl, a business
 * display row. The item click handler depends on that row order and finds the remark and link rows
 * by their distance from the end of the list. The static instance points at the shown activity
 * between onInited and onDestroy.
 */
package com.telvano.contactcard.ui.exchange;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.CardHolder;
import com.telvano.contactcard.bean.CardHolderItem;
import com.telvano.contactcard.dao.CardHolderDao;
import com.telvano.contactcard.dao.CardHolderItemDao;
import com.telvano.contactcard.dao.CardItemDefineDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.ui.cardholder.CardHolderRemarkActivity;
import com.telvano.contactcard.ui.cardholder.CardHolderRemarkExActivity;
import com.telvano.contactcard.ui.cardholder.adapter.CardHolderEditAdapter;
import com.telvano.contactcard.ui.cardholder.base.CardHolderInfoBaseActivity;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.utils.ImageUtils;
import com.telvano.contactcard.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowCardHolderInfoActivity extends CardHolderInfoBaseActivity {

    private View view;
    private CardHolderDao cardHolderDao;
    private CardHolderItemDao cardHolderItemDao;
    private ImageView iv_bg;
    private RelativeLayout rl_bg_root;
    private ImageView iv_head;
    private int picId;
    private TextView tv_name;
    private TextView tv_post;
    private TextView tv_company;
    private ListView lv_content;
    private CardHolderEditAdapter adapter;
    private CardItemDefineDao cardItemDefineDao;
    private CardHolder cardHolder;
    /**
     * Set in onInited and cleared in onDestroy only if it still refers to this activity, so an
     * older screen being destroyed does not wipe a newer screen's reference.
     */
    public   static ShowCardHolderInfoActivity instance=null;

    @Override
    public String setTitle() {
        return "receive_enter";
    }


    @Override
    public View onCreateFrameLayoutView() {
        Intent intent = getIntent();
        view = View.inflate(this, R.layout.activity_card_info, null);
        String uuid = intent.getStringExtra("keyReceiveCard");
        cardHolderDao = DaoFactory.createDao(CardHolderDao.class);
        cardHolderItemDao = DaoFactory.createDao(CardHolderItemDao.class);
        cardItemDefineDao = DaoFactory.createDao(CardItemDefineDao.class);
        // The card holder is read once here and kept for the click handler.
        cardHolder = cardHolderDao.getCardHolderByUuid(uuid);
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        iv_bg = (ImageView) view.findViewById(R.id.iv_bg);

        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_post = (TextView) view.findViewById(R.id.tv_post);
        tv_company = (TextView) view.findViewById(R.id.tv_company);
        lv_content = (ListView) view.findViewById(R.id.lv_content);
        dealBaseInfo(cardHolder);
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        data = dealListInfo(cardHolder, data);
        adapter = new CardHolderEditAdapter(this, data);

        lv_content.setAdapter(adapter);

        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String yzxUrl = cardHolder.getYzxurl();
                // Row positions are counted from the end of the list. With a yzxurl the last two
                // rows are remark and link, so with five rows the remark is at 3 and the link at
                // 4. Without a yzxurl the remark is the last row.
                int remarkposition = adapter.getCount() - 2;
                int lastposition = adapter.getCount() - 1;
                // With a link row, the remark opens CardHolderRemarkExActivity keyed by uuid;
                // without one, it opens CardHolderRemarkActivity keyed by the card id.
                if (!TextUtils.isEmpty(yzxUrl)) {
                    if (position == remarkposition) {
                        Intent intent = new Intent(ShowCardHolderInfoActivity.this, CardHolderRemarkExActivity.class);
                        intent.putExtra("key_uuid", cardHolder.getUuid());
                        startActivity(intent);
                    } else if (position == lastposition) {
                        // The link row opens the business page for this card's uuid in the web
                        // view screen.
                        String yzx = "https://cards.example/mobile/yzx.jsp?uuid="
                                + cardHolder.getUuid();
                        Intent intent = new Intent(ShowCardHolderInfoActivity.this, WebViewLoginActivity.class);
                        intent.putExtra("loginUrl", yzx);
                        startActivity(intent);
                    }
                } else {
                    // Item rows above the remark do nothing when clicked.
                    if (position == lastposition) {
                        Intent intent = new Intent(ShowCardHolderInfoActivity.this, CardHolderRemarkActivity.class);
                        LogUtil.i("cardHolder.getId() = " + cardHolder.getId());
                        intent.putExtra("cardid", cardHolder.getId());
                        startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    /**
     * 基础信息处理
     * @param cardHolder
     */
    private void dealBaseInfo(CardHolder cardHolder) {
        String bgimage = cardHolder.getBackgroundurl();
        if(bgimage.startsWith("m")){
            if(bgimage.endsWith(".png")){
                ImageUtils.displayImage("assets://bgs/"+bgimage,iv_bg);
            }else if(bgimage.endsWith(".jpg")){
                ImageUtils.displayImage("assets://bgs/"+bgimage,iv_bg);
            }else{
                ImageUtils.displayImage("assets://bgs/"+bgimage+".jpg",iv_bg);
            }
        }else{
            ImageUtils.displayImage(bgimage,iv_bg);
        }
        String headimgurl = cardHolder.getHeadimgurl();
        if (!TextUtils.isEmpty(headimgurl)) {
            LogUtil.i("拍照图片");
            ImageUtils.displayImage(headimgurl, iv_head,
                    ImageUtils.displayImageOptionsGradient());
        } else {
            LogUtil.i("默认图片");
            // INVISIBLE hides the photo but keeps its space in the layout.
            iv_head.setVisibility(View.INVISIBLE);
        }
        // Type 1 items hold the name shown here. Only the first value is used, and an empty result
        // gives an empty line.
        List<String> names = cardHolderItemDao.getFieldValueByCardIdAndType(
                cardHolder.getId(), 1);
        if (names.size() == 0) {
            tv_name.setText("");
        } else {
            //这个数据从集合中取第一个
            tv_name.setText(names.get(0));
        }

        // The item types for post and company are found by their Chinese item names in the item
        // definitions, not by fixed numbers.
        List<String> posts = cardHolderItemDao.getFieldValueByCardIdAndType(
                cardHolder.getId(),
                cardItemDefineDao.findItemtypeByItemname_cn("职位"));
        if (posts.size() == 0) {
            tv_post.setText("");
        } else {

            tv_post.setText(posts.get(0));
        }

        List<String> companys = cardHolderItemDao.getFieldValueByCardIdAndType(
                cardHolder.getId(),
                cardItemDefineDao.findItemtypeByItemname_cn("公司"));
        if (companys.size() == 0) {
            tv_company.setText("");
        } else {
            tv_company.setText(companys.get(0));
        }

    }


    @Override
    public void onInited() {
        instance =this;

    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }


    /**
     * Appends to the passed list and returns it. Type 1 items are skipped because the header
     * already shows them.
     */
    private List<Map<String, Object>> dealListInfo(CardHolder cardHolder,
                                                   List<Map<String, Object>> data) {
        List<CardHolderItem> cardHolderItems = cardHolderItemDao
                .getAllCardHolderItem(cardHolder.getId());
        for (CardHolderItem cardHolderItem : cardHolderItems) {

            Map<String, Object> map = new HashMap<String, Object>();
            if (cardHolderItem.getType() != 1) {
                String field = cardHolderItem.getTypedescription();
                String field_value = cardHolderItem.getValue();
                map.put("field", field);
                map.put("field_value", field_value);
                // Item rows carry visibility 0 and the two trailing rows carry 1; the adapter
                // reads this flag.
                map.put("visibility", 0);
                data.add(map);
            }

        }
        // 加入备注
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("field", "备注");
        map.put("field_value", "");
        map.put("visibility", 1);
        data.add(map);
        // 后面加入商务展示的地址
        String yzxUrl = cardHolder.getYzxurl();
        // The link row holds the business page address built from the uuid, not the stored yzxurl
        // itself.
        if (!TextUtils.isEmpty(yzxUrl)) {
            String yzx = "https://cards.example/mobile/yzx.jsp?uuid=" + cardHolder.getUuid();
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("field", "商务展示");
            map1.put("field_value", yzx);
            map1.put("visibility", 1);
            data.add(map1);
        }
        return data;
    }

    @Override
    public void onBackPressed() {
         super.onBackPressed();
    }

    @Override
    public void onGoBack() {
        finish();
    }
}
