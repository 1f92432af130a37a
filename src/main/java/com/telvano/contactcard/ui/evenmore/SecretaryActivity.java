/*
 * Shows a two-entry menu screen that reuses the about layout with the secretary icon and name.
 * Entry 0 opens TemplateCustomizationActivity, and entry 1 opens a dialog built from the
 * dialog_neterror layout that shows the download address and offers to copy it. The shown dialog
 * is kept in alertDialog so that either button can dismiss it and clear the field; the copy button
 * first puts httpsUrl on the clipboard. SecretaryAdapter draws the title array into item_main rows
 * with the icon hidden and the separator line hidden under the last row.
 */
package com.telvano.contactcard.ui.evenmore;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.ui.evenmore.base.EvenMoreBaseActivity;
import com.telvano.contactcard.utils.ToastUtils;

/**
 * @description：小秘书
 */
public class SecretaryActivity extends EvenMoreBaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private ImageView iv_icon;
    private TextView tv_name_version;
    /**
     * One field feeds both the dialog text and the clipboard, so the shown and the copied address
     * always match.
     */
    private String httpsUrl = "www.downloads.example";
    /**
     * Holds the dialog returned by show(); both buttons dismiss it and set it back to null.
     */
    private  AlertDialog alertDialog;

    /**
     * 返回值设置顶部标题
     */
    @Override
    public String setTitle() {
        return "小秘书";
    }

    /**
     * 返回值设置布局文件
     */
    @Override
    public View onCreateFrameLayoutView() {
        View view = View.inflate(this, R.layout.activity_evenmore_about, null);
        mListView = (ListView) view.findViewById(R.id.lv_about);
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        iv_icon.setImageResource(R.drawable.ico_secretary);
        tv_name_version = (TextView) view.findViewById(R.id.tv_name_version);
        tv_name_version.setText("小秘书");

        // The list's own divider is removed because each row draws its own separator through
        // rl_line.
        mListView.setDivider(null);
        mListView.setVerticalScrollBarEnabled(false);

        return view;
    }

    /**
     * 在此书写初始化布局的代码
     */
    @Override
    public void onInited() {
        // The order of these titles matters, since onItemClick dispatches on position: 0 opens
        // template customization and 1 opens the download dialog.
        String[] itemsTitle = {"模板定制", "代做名片"};
        SecretaryAdapter adapter = new SecretaryAdapter(this, itemsTitle);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * 标题栏返回按钮处理
     */
    @Override
    public void onBack() {
        finish();
    }

    /**
     * listview条目的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With only two entries, positions 0 and 1 cover every row.
        if (position == 0) {
            Intent intent = new Intent(this, TemplateCustomizationActivity.class);
            startActivity(intent);
        } else if (position == 1) {
            batchOperationDialog();
        }
    }

    public void batchOperationDialog() {
        // 创建alert对话框：
        android.app.AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.create();
        // The dialog_neterror layout is reused here: its view and its second button are made
        // visible, and that button is relabeled to copy the link.
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_neterror, null);
        View view = v.findViewById(R.id.view);
        view.setVisibility(View.VISIBLE);
        TextView id_name = (TextView) v.findViewById(R.id.id_name);
        TextView tv_nevetive = (TextView) v.findViewById(R.id.tv_nevetive);

        tv_nevetive.setText("复制链接");
        // The message text ends with httpsUrl, the same value setClipboard copies.
        id_name.setText("在PC端下载一指传小秘书软件，为您的领导和同事们批量制作名片(可离线)。\n软件下载地址："+httpsUrl);

        RelativeLayout bt_positive = (RelativeLayout) v.findViewById(R.id.bt_positive);
        RelativeLayout bt_nevetive = (RelativeLayout) v.findViewById(R.id.bt_nevetive);
        bt_nevetive.setVisibility(View.VISIBLE);

        // The positive button only closes the dialog; the null check keeps a repeated tap from
        // dismissing twice.
        bt_positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }
        });

        // Copies first and then closes, so the toast confirming the copy appears as the dialog
        // goes away.
        bt_nevetive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setClipboard();
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }
        });

        dialogBuilder.setView(v);
        // show() creates and displays the dialog in one step, and the result is stored so the
        // button handlers can dismiss it.
        alertDialog = dialogBuilder.show();

    }
    // 将链接添加到粘贴板中
    private void setClipboard(){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Puts the address on the clipboard as plain text and then confirms with a toast.
        clipboard.setText(httpsUrl);
        ToastUtils.show("链接已复制");
    }


    /**
     * 适配器
     */
    class SecretaryAdapter extends BaseAdapter {
        /**
         * Backs the count, the row text and the last-row check; item ids are simply the positions.
         */
        String array[];
        Context mContext;

        public SecretaryAdapter(Context ctx, String text[]) {
            mContext = ctx;
            array = text;
        }

        @Override
        public int getCount() {
            return array.length;
        }

        @Override
        public Object getItem(int position) {
            return array[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row is inflated and tagged with its views once, and recycled
            // rows take those views back from the tag.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_main, null);
                viewHolder = new ViewHolder();

                viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_main);
                viewHolder.tv_main = (TextView) convertView.findViewById(R.id.tv_main);
                viewHolder.rl_line = (RelativeLayout) convertView.findViewById(R.id.rl_line_main);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The icon is hidden for every row, because these entries carry text only.
            viewHolder.iv.setVisibility(View.GONE);
            viewHolder.tv_main.setText(array[position]);

            // With two titles, row 1 hides its line and row 0 shows it; both branches set
            // visibility because a recycled row may still carry the other state.
            if (position == array.length - 1) {
                viewHolder.rl_line.setVisibility(View.GONE);
            } else {
                viewHolder.rl_line.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class ViewHolder {
            public ImageView iv;
            public TextView tv_main;
            public RelativeLayout rl_line;
        }
    }
}
