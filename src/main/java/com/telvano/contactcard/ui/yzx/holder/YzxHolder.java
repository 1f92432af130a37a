/*
 * Fetches the user's business shows from the server and presents them as a single-choice list,
 * tracking the currently chosen show ID and name. The constructor stores the starting ID and name
 * and calls loadData. onLoaded ignores its argument and calls refreshData, so createSucceessView
 * must already have bound the list, message and tip views. refreshData sends a request only when
 * the registration check returns "0". It then marks the entry matching the stored ID as selected
 * and appends one extra empty entry. Row clicks update the chosen ID and name, and tapping the tip
 * opens a web login page.
 */
package com.telvano.contactcard.ui.yzx.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.bean_v2.req.QueryYzxV2;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.bean.yzx.Yzxinfo;
import com.telvano.contactcard.bean.yzx.Yzxinfo2;
import com.telvano.contactcard.holder.BaseLoadHolder;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.ui.yzx.YzxActivity;
import com.telvano.contactcard.ui.yzx.YzxNewAdapter;
import com.telvano.contactcard.utils.CommonUtil;
import com.telvano.contactcard.utils.http.HttpUtilsV2;

import java.util.ArrayList;
import java.util.List;

/**
 * 名片夹在用商务秀
 */

public class YzxHolder extends BaseLoadHolder<List<Yzxinfo>> implements AdapterView.OnItemClickListener, View.OnClickListener {


    private Context context;
    private ListView lv_show_item_new;
    private YzxNewAdapter adapter;
    private TextView tv_show_text;
    private RelativeLayout rl_tip;

    /**
     * The same context cast to YzxActivity, handed to each new YzxNewAdapter.
     */
    private YzxActivity yzxContent;

    /**
     * Rows behind the list. Created on the first successful fetch, then cleared and refilled on
     * later ones.
     */
    private ArrayList<Yzxinfo2> allYzxinfo;

    private String yzxName;
    /**
     * Current selection, set by the constructor, replaced by an item click, and read back through
     * getYzxId.
     */
    private String yzxID;

    public String getYzxId() {
        return yzxID;
    }

    /**
     * Takes no argument and resets the stored ID to null.
     */
    public void setYzxId() {
        this.yzxID = null;
    }

    public String getYzxName() {
        return yzxName;
    }

    public void setYzxName() {
        this.yzxName = null;
    }

    public YzxHolder(Context context, String yzxID, String yzxName) {
        super(context);

        this.context = context;
        this.yzxID = yzxID;
        this.yzxName = yzxName;

        // Throws ClassCastException unless the holder is built with a YzxActivity.
        yzxContent = (YzxActivity) context;
        loadData();
    }

    @Override
    public List<Yzxinfo> onLoad() {
        // Always returns an empty list; the real data comes from the network request in
        // refreshData.
        ArrayList<Yzxinfo> yzxinfoList = new ArrayList<>();

        return yzxinfoList;
    }

    @Override
    public void onLoaded(List<Yzxinfo> yzxinfoList) {
        refreshData();

    }

    public void refreshData() {
        // Shows the list and hides the message first; each branch below then sets the final
        // visibility of the list, message and tip.
        tv_show_text.setVisibility(View.GONE);
        lv_show_item_new.setVisibility(View.VISIBLE);
        String isLogin = CommonUtil.checkUserIsRegist(context);
        // An empty check result takes the same path as a non-"0" one: no request, and the
        // no-connection message.
        if (!TextUtils.isEmpty(isLogin)) {
            //如果已经注册用户,直接查询云片列表,
            if (TextUtils.equals(isLogin, "0")) {
                String uid = CommonUtil.getUserUid(context);
                final String url2 = "https://service.example/mobile/card/queryYzxv2";
                // The request carries the fixed value "10000", the user's uid and the current
                // system time.
                QueryYzxV2 queryYZXv2 = new QueryYzxV2("10000", uid, CommonUtil.systemTime());
                HttpUtilsV2.getInstance().yzcApiReq(context, url2, queryYZXv2, new HttpUtilsV2.HttpCallBack() {
                    @Override
                    public void onSuccess(ResponseInfoV2 mPostBasic) {
                        // Only errorcode 1 is treated as success. Any other code hides the list
                        // and tip and shows a system-or-network error text.
                        if (mPostBasic.getErrorcode() == 1) {
                            {
                                ArrayList<Yzxinfo> yzxinfoList = mPostBasic.getYzxinfo();
                                ArrayList<Yzxinfo2> yzxinfoList2 = new ArrayList<Yzxinfo2>();
                                // Entries whose ID equals yzxID get status 0 (selected) and the
                                // rest get -1. For example, with yzxID "7" and fetched IDs "3",
                                // "7", the statuses are -1, 0. With yzxID null, no ID matches and
                                // every status is -1.
                                for (Yzxinfo yzxinfo : yzxinfoList) {
                                    if (yzxinfo.getId().equals(yzxID)) {
                                        Yzxinfo2 yzxinfo2 = new Yzxinfo2(yzxinfo.getId(), yzxinfo.getEdittime(), yzxinfo.getName(), yzxinfo.getDtype(), 0);
                                        yzxinfoList2.add(yzxinfo2);
                                        // The stored name is refreshed from the server's copy of
                                        // the matching show.
                                        yzxName = yzxinfo.getName();
                                    } else {
                                        Yzxinfo2 yzxinfo2 = new Yzxinfo2(yzxinfo.getId(), yzxinfo.getEdittime(), yzxinfo.getName(), yzxinfo.getDtype(), -1);
                                        yzxinfoList2.add(yzxinfo2);
                                    }

                                }
                                if (allYzxinfo == null) {
                                    allYzxinfo = new ArrayList<Yzxinfo2>();
                                } else {
                                    allYzxinfo.clear();
                                }

                                allYzxinfo.addAll(yzxinfoList2);
                                // If the server returns no shows, the message view is shown with
                                // whatever text it last held, since this path sets none.
                                if (allYzxinfo.size() != 0) {
                                    CommonUtil.runOnUiThead(new Runnable() {

                                        @Override
                                        public void run() {
                                            //判断是否有状态为 0 的
                                            Yzxinfo2 yzxinfo2;
                                            // Decides the status of the extra trailing entry.
                                            Boolean f = false;
                                            for (Yzxinfo2 yzxinfo : allYzxinfo) {
                                                if (yzxinfo.getStatus() == 0) {
                                                    f = true;
                                                }
                                            }
                                            // The trailing entry (null ID, empty name) is selected
                                            // only when no fetched entry is. In the yzxID-null
                                            // example above it gets status 0, so exactly one row
                                            // starts selected.
                                            if (f) {
                                                yzxinfo2 = new Yzxinfo2(null, 0, "", null, -1);
                                            } else {
                                                yzxinfo2 = new Yzxinfo2(null, 0, "", null, 0);
                                            }

                                            if (yzxinfo2 != null) {
                                                allYzxinfo.add(yzxinfo2);
                                            }
                                            lv_show_item_new.setVisibility(View.VISIBLE);
                                            // A fresh adapter is built over allYzxinfo on each
                                            // refresh.
                                            adapter = new YzxNewAdapter(yzxContent, allYzxinfo);
                                            lv_show_item_new.setAdapter(adapter);
                                            tv_show_text.setVisibility(View.GONE);
                                            rl_tip.setVisibility(View.VISIBLE);

                                        }
                                    });
                                } else {
                                    lv_show_item_new.setVisibility(View.INVISIBLE);
                                    tv_show_text.setVisibility(View.VISIBLE);
                                    rl_tip.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            lv_show_item_new.setVisibility(View.INVISIBLE);
                            tv_show_text.setText("系统或网络异常");
                            tv_show_text.setVisibility(View.VISIBLE);
                            rl_tip.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        lv_show_item_new.setVisibility(View.INVISIBLE);
                        tv_show_text.setText("当前网络没有连接，请先连接网络再进行操作");
                        tv_show_text.setVisibility(View.VISIBLE);
                        rl_tip.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                lv_show_item_new.setVisibility(View.INVISIBLE);
                tv_show_text.setText("当前网络没有连接，请先连接网络再进行操作");
                tv_show_text.setVisibility(View.VISIBLE);
                rl_tip.setVisibility(View.INVISIBLE);
            }
        } else {
            lv_show_item_new.setVisibility(View.INVISIBLE);
            tv_show_text.setText("当前网络没有连接，请先连接网络再进行操作");
            tv_show_text.setVisibility(View.VISIBLE);
            rl_tip.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public View createSucceessView() {
        // Binds the view fields that refreshData and the click handlers use, so this must run
        // before refreshData.
        View view = View.inflate(context, R.layout.activity_yzx, null);
        lv_show_item_new = (ListView) view.findViewById(R.id.lv_show_item_new);
        tv_show_text = (TextView) view.findViewById(R.id.tv_show_text);
        rl_tip = (RelativeLayout) view.findViewById(R.id.rl_tip);
        lv_show_item_new.setOnItemClickListener(this);
        rl_tip.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_tip) {
            String uid = CommonUtil.getUserUid(context);
            String token = CommonUtil.getToken(context);
            // uid and token are passed to the login page as query parameters.
            String yzxUrl = "https://service.example/show/article_edit_login?uid=" + uid + "&token=" + token;
            Intent intent = new Intent(context, WebViewLoginActivity.class);
            intent.putExtra("data", "yzxsel");
            intent.putExtra("loginUrl", yzxUrl);
            context.startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on each row's tag being the adapter's ViewHolder, which supplies the clicked
        // show's ID and name.
        YzxNewAdapter.ViewHolder holder = (YzxNewAdapter.ViewHolder) view.getTag();

        // The adapter moves the selected mark to the clicked ID, and the fields below make
        // getYzxId and getYzxName report that row.
        adapter.setTrueById(holder.getYzxId());
        yzxID = holder.getYzxId();
        yzxName = holder.getYzxName();

    }
}
