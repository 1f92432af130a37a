/*
 * Shows a two-button dialog for one contact field value: the first button acts on the value
 * according to itemType, and the second copies it to the clipboard. newInstance puts the value and
 * type into the arguments, and onCreate reads them back and builds a GeocodeSearch that reports to
 * this dialog. Types 0, 1, 2 and 5 dial, compose an email, open a web page or geocode an address,
 * while types 3 and 4 hide the first button. For type 5 the request runs on a pooled thread, the
 * dialog dismisses at once, and onGeocodeSearched later hands the result to the GaoDeInterfase
 * captured in newInstance.
 */
package com.telvano.contactcard.ui.cardholder.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.telvano.contactcard.R;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.location.AMapLocationUtil;
import com.telvano.contactcard.utils.permission.RxPermissionUtil;

import java.util.List;

/**
 * 选择对话框
 */
public class MakeChoiceFragmentDialog extends DialogFragment  implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Null until setFragmentActivity is called; on API 23 and above the call permission request is
     * made through this activity.
     */
    private FragmentActivity fragmentActivity;

    /**
     * The value acted on and copied. It is read from the arguments in onCreate, so it is available
     * again when the framework re-creates the fragment.
     */
    private String field_value;
    /**
     * Chooses both the labels set in onCreateView and the action of the first button. Values 0 to
     * 5 are handled; any other value keeps the layout's own labels and gives the first button no
     * action.
     */
    private int  itemType;
    private AMapLocationUtil aMapLocationUtil;// 高德地图工具类

    /**
     * Created in onCreate with this dialog as its listener, so every geocode result arrives in
     * onGeocodeSearched.
     */
    private GeocodeSearch geocoderSearch;//地理编码搜索

    /**
     * Static, so it keeps the last context passed to newInstance that implemented GaoDeInterfase.
     * A later newInstance whose context does not implement it leaves the earlier one in place.
     */
    private static GaoDeInterfase gaoDeInterfase;


    /**
     * Values go into the arguments rather than straight into fields so that onCreate can read them
     * back after re-creation.
     */
    public static MakeChoiceFragmentDialog newInstance(Context context,String field_value,int itemType) {
        MakeChoiceFragmentDialog fragmentDialog = new MakeChoiceFragmentDialog();
        Bundle args = new Bundle();

        if (context instanceof  GaoDeInterfase)
        {
            gaoDeInterfase = (GaoDeInterfase)context;
        }

        args.putString("field_value", field_value);
        args.putInt("itemType",itemType);
        fragmentDialog.setArguments(args);
        return fragmentDialog;
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        field_value = getArguments().getString("field_value");
        itemType = getArguments().getInt("itemType");

        // Built here, before any click, because invokingGD and the result callback both depend on
        // it.
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);

        setStyle(STYLE_NO_TITLE, 0);
    }

    // 初始化控件
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_make_choice, container, false);

        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        View line_in_dialog = view.findViewById(R.id.line_in_dialog);


        // Types 3 and 4 hide the first button together with the divider line, leaving only the
        // copy button.
        if (itemType==0)
        {
            tv1.setText("拨打");
            tv2.setText("复制");
        }
        else if (itemType==1)
        {
            tv1.setText("发邮件");
            tv2.setText("复制");
        }
        else if (itemType==2)
        {
            tv1.setText("访问");
            tv2.setText("复制");
        }
        else if (itemType==3)
        {
            tv1.setVisibility(View.GONE);
            line_in_dialog.setVisibility(View.GONE);

            tv2.setText("复制");
        }
        else if (itemType==4)
        {
            tv1.setVisibility(View.GONE);
            line_in_dialog.setVisibility(View.GONE);

            tv2.setText("复制");
        }
        else if (itemType==5)
        {
            tv1.setText("导航");
            tv2.setText("复制");
        }



        tv1.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View v) {
                switch (itemType) {
                    case 0:
                        // 6.0以上需要动态获取权限
                        if (Build.VERSION.SDK_INT >= 23) {
                            // The call starts only in reqSuccess. Either outcome, granted or
                            // refused, dismisses the dialog.
                            RxPermissionUtil.getInstance()
                                    .setActivity(fragmentActivity)
                                    .requestPermission(new RxPermissionUtil.PermissionEnd() {
                                        @Override
                                        public void reqSuccess() {
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + field_value));
                                            startActivity(intent);
                                            dismiss();
                                        }
                                        @Override
                                        public void reqFail() {
                                            ToastUtils.show("打电话权限已被禁止！");
                                            dismiss();
                                        }
                                    }, Manifest.permission.CALL_PHONE);
                        } else {
                            // Below API 23 no runtime request is made. If starting the call
                            // throws, the toast is shown and the dialog stays open, because
                            // dismiss is skipped.
                            try {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + field_value));
                                startActivity(intent);
                                dismiss();
                            } catch (Exception e) {
                                ToastUtils.show("打电话权限已被禁止！");
                            }
                        }
                        break;
                    case 1:
                        //跳转
                        Intent data=new Intent(Intent.ACTION_SENDTO);
                        // ACTION_SENDTO with a mailto URI targets email apps; the subject and body
                        // extras are fixed text.
                        data.setData(Uri.parse("mailto:"+ field_value));
                        data.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
                        data.putExtra(Intent.EXTRA_TEXT, "这是内容");
                        try {
                            startActivity(data);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.show("没有可用的邮件应用");
                        }
                        // Reached whether or not an email app was found, so the dialog always
                        // closes here.
                        dismiss();
                        break;
                    case 2:
                        try {
                            if (field_value.trim().regionMatches(true, 0, "http://", 0, 7)
                                    | field_value.trim().regionMatches(true, 0, "https://", 0, 8)) {
                                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                                intent2.setData(Uri.parse(field_value.trim()).normalizeScheme());
                                startActivity(intent2);
                                dismiss();
                            } else {
                                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                                intent2.setData(Uri.parse("http://" + field_value.trim()));
                                startActivity(intent2);
                                dismiss();
                            }
                        } catch (Exception e) {
                            // Any exception in either branch, such as no app able to view the URI,
                            // shows the invalid-address toast and dismisses.
                            ToastUtils.show("无效的网址!");
                            dismiss();
                        }
                        break;
                    case 3:
                        ToastUtils.show("你等等！");
                        dismiss();
                        break;
                    case 4:
                        break;
                    case 5://导航
                        // The trimmed address is sent off and the dialog dismisses straight away;
                        // the coordinates are handled later in onGeocodeSearched.
                        invokingGD(field_value.trim());
                        dismiss();
                        break;
                }
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the untrimmed value through the text-based ClipboardManager API.
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(field_value);
                dismiss();
                ToastUtils.show("已复制内容至剪贴板！");
            }
        });
        return view;
    }

    /**
     * 解析地址,结果通过回调交给高德导航
     */
    public void invokingGD(final String addr) {

        // The geocode request is started from a short-lived pool thread, so the click handler
        // returns without waiting.
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                GeocodeQuery query = new GeocodeQuery(addr, null);
                geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
            }
        });

    }

    /**
     * 地理解析结果(地址-->坐标)
     * @param result
     * @param resultID
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int resultID) {

        // Only resultID 1000 passes the list on; any other code is dropped without a message. The
        // untrimmed field_value is sent along with the candidates, not the trimmed query string.
        if (resultID == 1000) {
            List<GeocodeAddress> listAddr = result.getGeocodeAddressList();
            if (gaoDeInterfase!=null)
            {
                gaoDeInterfase.intentGaoDe(listAddr,field_value);
            }
        }
    }

    /**
     * Reverse geocoding is never requested through geocoderSearch, so this callback has nothing to
     * handle.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    /**
     * Implemented by the host context; it receives the geocoded candidates together with the
     * original field value.
     */
    public interface GaoDeInterfase{
        void intentGaoDe(List<GeocodeAddress> listAddr,String field_value);
    }

}
