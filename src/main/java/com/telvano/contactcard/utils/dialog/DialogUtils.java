/*
 * Builds and shows the app's modal dialogs. These are a two-button prompt with a callback, simple
 * panels closed by a back label, a pair of tip dialogs that hand off to each other, and a
 * three-step chain for exporting cards by email. In the export chain, showExportDialog picks a
 * type, showInputEmail collects the address, and showComform confirms it and calls
 * AppUtilsV2.exportAllCard, whose callbacks show toasts and save the address. Static fields hold
 * the currently open dialog or last input and are shared by all calls. Handlers reset a dialog
 * field to null after dismissing it, so the next call builds a new one.
 */
package com.telvano.contactcard.utils.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.bean_v2.resp.ResponseInfoV2;
import com.telvano.contactcard.ui.evenmore.WebViewLoginActivity;
import com.telvano.contactcard.utils.AppUtilsV2;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.CustomClickMovementMethod;
import com.telvano.contactcard.utils.ToastUtils;

/**
 * Holds only static members. Every method must run on the UI thread, because each one inflates
 * views and shows a dialog with the given context.
 */
public class DialogUtils {
    /**
     * Holds the dialog last shown by showDialog. Its button handlers dismiss it and reset it to
     * null before running the caller's callback.
     */
    private static AlertDialog alertDialog;

    /**
     * Callback for showDialog. Exactly one of the two methods runs, once per button tap.
     */
    public interface DialogInterface {
        public void onPositive();

        public void onNevetive();
    }

    /**
     * Reuses the dialog_neterror layout but forces the divider view and the negative button
     * visible, so both choices appear. The message and both button labels come from the caller.
     */
    public static void showDialog(Context context, String message, String positive, String nevetive, final DialogInterface dInterface) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.create();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_neterror, null);
        v.findViewById(R.id.view).setVisibility(View.VISIBLE);

        TextView id_name = (TextView) v.findViewById(R.id.id_name);
        id_name.setText(message);
        RelativeLayout bt_positive = (RelativeLayout) v.findViewById(R.id.bt_positive);
        RelativeLayout bt_nevetive = (RelativeLayout) v.findViewById(R.id.bt_nevetive);
        TextView tv_positive = (TextView) v.findViewById(R.id.tv_positive);
        TextView tv_nevetive = (TextView) v.findViewById(R.id.tv_nevetive);
        tv_positive.setText(positive);
        tv_nevetive.setText(nevetive);
        bt_nevetive.setVisibility(View.VISIBLE);
        // The dialog is cleared before the callback runs. If onPositive opens another dialog
        // through showDialog, the new reference is stored after the clear and is not wiped.
        bt_positive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    alertDialog = null;
                    dInterface.onPositive();
                } else {
                    dInterface.onPositive();
                }
            }
        });
        bt_nevetive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    alertDialog = null;
                    dInterface.onNevetive();
                } else {
                    dInterface.onNevetive();
                }
            }
        });
        dialogBuilder.setView(v);
        // show() builds and displays the dialog in one step. The returned instance is kept so the
        // button handlers can dismiss it.
        alertDialog = dialogBuilder.show();
        // With cancel disabled, neither the back key nor an outside touch closes the dialog, so
        // one of the two callbacks always ends it.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows any layout resource given by res, which must contain a TextView with id tv_back or the
     * listener setup throws NullPointerException. An outside touch does not close it, but the back
     * key still does, since cancelable stays at its default.
     */
    public static void showCopyYzxDialog(Context context, int res) {
        final Dialog mDialog = new Dialog(context, R.style.registerdialog);
        View contentView = View.inflate(context, res, null);
        TextView tv_back = (TextView) contentView.findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Same behaviour as showCopyYzxDialog: the layout in res needs a tv_back view, and tapping
     * that view or pressing back closes the panel.
     */
    public static void showTrumpetDialog(Context context, int res) {
        final Dialog mDialog = new Dialog(context, R.style.registerdialog);
        View contentView = View.inflate(context, res, null);
        TextView tv_back = (TextView) contentView.findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * First of two tip dialogs. Accepting dismisses it and runs dialogInterfase if it is not null.
     * Declining opens showTipComfigAgainDialog with the same callback. The dialog cannot be
     * cancelled, so only these two buttons leave it.
     */
    public static void showTipComfigDialog(final Context context, final DialogInterfase dialogInterfase) {
        final Dialog mDialog = new Dialog(context, R.style.registerdialog);
        View contentView = View.inflate(context, R.layout.layout_dialog_tip_comfig, null);
        RelativeLayout rl_positive = (RelativeLayout) contentView.findViewById(R.id.rl_positive);
        RelativeLayout rl_cancel = (RelativeLayout) contentView.findViewById(R.id.rl_cancel);
        TextView view1 = (TextView) contentView.findViewById(R.id.tip_dialog_title);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView tv_positive = (TextView) contentView.findViewById(R.id.tv_positive);
        TextView tip_dialog_text = (TextView) contentView.findViewById(R.id.tip_dialog_text);

        // The font is read from assets on every call. Typeface.createFromAsset throws a
        // RuntimeException if the file is absent.
        Typeface typeface1 = Typeface.createFromAsset(context.getAssets(), "fonnts/msyh.ttf");
        tv_positive.setTypeface(typeface1);
        tv_cancel.setTypeface(typeface1);
        tip_dialog_text.setTypeface(typeface1);
        String str = context.getResources().getString(R.string.tip_dialog_text);
        SpannableStringBuilder spannable = new SpannableStringBuilder(str);
        // The spans sit at fixed character offsets in the tip_dialog_text string. The text must be
        // at least 76 characters long, or setSpan throws IndexOutOfBoundsException. Editing the
        // string moves what the spans cover; for example, 63 to 69 covers the six characters at
        // indices 63 through 68.
        spannable.setSpan(new TextClick(context), 63, 69, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new TextClick2(context), 70, 76, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The custom movement method routes taps to the ClickableSpans. setMovementMethod turns
        // focusable and clickable on, so the three calls after it switch them back off.
        tip_dialog_text.setMovementMethod(CustomClickMovementMethod.getInstance());
        tip_dialog_text.setFocusable(false);
        tip_dialog_text.setClickable(false);
        tip_dialog_text.setLongClickable(false);
        tip_dialog_text.setText(spannable);

        rl_positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing comes before execute, so anything the callback shows appears without
                // this dialog behind it.
                mDialog.dismiss();
                if (dialogInterfase != null) {
                    dialogInterfase.execute();
                }

            }
        });
        rl_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
                // Declining gives the user a second dialog rather than closing silently.
                showTipComfigAgainDialog(context, dialogInterfase);
            }
        });

        mDialog.setContentView(contentView);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Second tip dialog. Confirming reopens showTipComfigDialog with the same callback, and
     * declining ends the process. The two dialogs alternate until the user accepts in the first
     * one or exits here.
     */
    public static void showTipComfigAgainDialog(final Context context, final DialogInterfase dialogInterfase) {
        final Dialog mDialog = new Dialog(context, R.style.registerdialog);
        View contentView = View.inflate(context, R.layout.layout_dialog_tip_comfig_again, null);
        RelativeLayout rl_positive = (RelativeLayout) contentView.findViewById(R.id.rl_positive);
        RelativeLayout rl_cancel = (RelativeLayout) contentView.findViewById(R.id.rl_cancel);
        TextView view1 = (TextView) contentView.findViewById(R.id.tip_dialog_title);
        TextView tv_cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView tv_positive = (TextView) contentView.findViewById(R.id.tv_positive);
        TextView tip_dialog_text = (TextView) contentView.findViewById(R.id.tip_dialog_text);

        Typeface typeface1 = Typeface.createFromAsset(context.getAssets(), "fonnts/msyh.ttf");
        tv_positive.setTypeface(typeface1);
        tv_cancel.setTypeface(typeface1);
        tip_dialog_text.setTypeface(typeface1);
        rl_positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                showTipComfigDialog(context, dialogInterfase);
            }
        });
        rl_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
                // System.exit ends the app process at once, so no callback and no further dialog
                // code runs after this line.
                System.exit(0);
            }
        });

        mDialog.setContentView(contentView);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    /**
     * Span for the first linked phrase in the tip text. A tap opens WebViewLoginActivity with a
     * fixed page passed in the "loginUrl" extra, so the stored context must be able to start
     * activities.
     */
    public static class TextClick extends ClickableSpan {

        private Context context;

        public TextClick(Context context) {
            this.context = context;
        }

        public void onClick(@NonNull View view) {
            if (view instanceof TextView) {
                ((TextView) view).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            }
            Intent intent = new Intent(context, WebViewLoginActivity.class);
            intent.putExtra("loginUrl", "https://app.example/mobile/static/client-help/license.html");
            context.startActivity(intent);
        }

        public void updateDrawState(@NonNull TextPaint ds) {
            // Overrides updateDrawState without calling super, so the default link styling,
            // including the underline, is not applied; only the text colour is set.
            ds.setColor(context.getResources().getColor(R.color.fbutton_color_belize_hole));
        }
    }

    /**
     * Same as TextClick but opens the second page. It is attached to the characters at indices 70
     * to 75 of the tip text.
     */
    public static class TextClick2 extends ClickableSpan {

        private Context context;

        public TextClick2(Context context) {
            this.context = context;
        }

        public void onClick(@NonNull View view) {
            if (view instanceof TextView) {
                ((TextView) view).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            }
            Intent intent = new Intent(context, WebViewLoginActivity.class);
            intent.putExtra("loginUrl", "https://app.example/mobile/static/client-help/privacy.html");
            context.startActivity(intent);
        }

        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.fbutton_color_belize_hole));
        }
    }

    /**
     * Shows the given text in the dialog_common layout. The tv_back view or the back key closes
     * it, and an outside touch does not.
     */
    public static void showCommonDialog(Context context, String text) {
        final Dialog mDialog = new Dialog(context, R.style.registerdialog);
        View contentView = View.inflate(context, R.layout.dialog_common, null);
        TextView tv_back = (TextView) contentView.findViewById(R.id.tv_back);
        TextView tv_common_text = (TextView) contentView.findViewById(R.id.tv_common_text);
        tv_common_text.setText(text);
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }
//导出选择dialog

    public static synchronized void showExportDialog(final Context context) {
        // A new dialog is built on every call; the reference held before is simply replaced.
        if (exportDialog != null) {
            exportDialog = null;
        }
        exportDialog = new Dialog(context, R.style.registerdialog);
        // The back key is handled here so the field is cleared along with the dismiss. Returning
        // true consumes the event, and other keys return false and keep their default handling.
        exportDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (exportDialog != null) {
                        exportDialog.dismiss();
                    }
                    exportDialog = null;
                    return true;
                } else {
                    return false;
                }
            }
        });
        View contentView = View.inflate(context, R.layout.export_dialog, null);
        LinearLayout ll_export_excel = (LinearLayout) contentView.findViewById(R.id.ll_export_excel);
        LinearLayout ll_export_vcf = (LinearLayout) contentView.findViewById(R.id.ll_export_vcf);

        // Each option dismisses the chooser and clears the field before opening the email dialog
        // with its type constant, EXCEL_TYPE here and CVF_TYPE below.
        ll_export_excel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (exportDialog != null) {
                    exportDialog.dismiss();
                }
                exportDialog = null;
                showInputEmail(context, EXCEL_TYPE);
            }
        });
        ll_export_vcf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (exportDialog != null) {
                    exportDialog.dismiss();
                }
                exportDialog = null;
                showInputEmail(context, CVF_TYPE);
            }
        });

        exportDialog.setContentView(contentView);
        // Unlike the other dialogs here, this one closes on an outside touch. That path does not
        // pass through the key listener, so exportDialog keeps its reference until the next
        // showExportDialog replaces it.
        exportDialog.setCanceledOnTouchOutside(true);
        exportDialog.setCancelable(true);
        exportDialog.show();
    }

    //输入邮件Dialog
    public static Dialog emailDialog;

    /**
     * Runs only while emailDialog is null; while one is held, further calls do nothing. The field
     * is cleared by the back key or by a non-empty submit, and synchronized serialises calls on
     * the class.
     */
    public static synchronized void showInputEmail(final Context context, final String exportType) {
        if (emailDialog == null) {
            emailDialog = new Dialog(context, R.style.registerdialog);
            emailDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (emailDialog != null) {
                            emailDialog.dismiss();
                        }
                        emailDialog = null;
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            View contentView = View.inflate(context, R.layout.email_dialog, null);
            TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
            final AutoCompleteTextView actv_email = (AutoCompleteTextView) contentView.findViewById(R.id.actv_email);

            // Prefills the address saved by showComform after a successful export. The default
            // empty string leaves the field blank on first use.
            String exportStr = ConfigPreUtil.getString(context, "key_export_email", "");
            // The prefill is set before the watcher is attached, so it does not trigger a
            // suggestion rebuild.
            actv_email.setText(exportStr);

            actv_email.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    tempStr = arg0.toString();
                    String[] data = {tempStr + "@qq.com", tempStr + "@163.com", tempStr + "@sina.com", tempStr + "@google.com"};
                    ArrayAdapter<String> adp = new ArrayAdapter<String>(context,
                            android.R.layout.simple_list_item_1, data);
                    actv_email.setAdapter(adp);
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });
            Button btn_email = (Button) contentView.findViewById(R.id.btn_email);

            // The title follows the export type. Any other value keeps the title from the layout.
            if (TextUtils.equals(exportType, EXCEL_TYPE)) {
                tv_title.setText("导出excel文件到邮箱");
            } else if (TextUtils.equals(exportType, CVF_TYPE)) {
                tv_title.setText("导出vCard文件到邮箱");
            }

            btn_email.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String emailStr= actv_email.getText().toString();
                    // Only emptiness is checked here. A malformed address reaches exportAllCard,
                    // which can report it through the noEmailFormat callback.
                    if(emailStr.length()!=0){
                        // The confirm dialog opens first. The email dialog is then dismissed and
                        // its field cleared, so the next showInputEmail builds a new one.
                        showComform(context,emailStr, exportType);
                        if (emailDialog != null) {
                            emailDialog.dismiss();
                        }
                        emailDialog = null;
                    }else{
                        ToastUtils.show("请输入您的邮箱地址");
                    }


                }
            });
            emailDialog.setContentView(contentView);
            emailDialog.setCanceledOnTouchOutside(false);
            emailDialog.show();
        }
    }

    /**
     * Set by showComform when the context implements XcxDialog. The export callbacks use it to
     * show and hide that context's own dialog.
     */
    public static XcxDialog xcxDialog;

    /**
     * Asks the user to confirm the address. The positive button starts the export and the negative
     * button only closes. It cannot be cancelled, so one of the two buttons must be pressed.
     */
    public static void showComform(final Context context, String email, String exportType) {
        if (context instanceof XcxDialog) {
            xcxDialog = (XcxDialog) context;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.create();
        builder.setTitle("请确认邮箱");
        final String emailStr = email;
        builder.setMessage(emailStr);
        final String finalExportType = exportType;
        builder.setPositiveButton("确认无误", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(android.content.DialogInterface arg0, int arg1) {
                // 确认
                arg0.dismiss();
                // exportAllCard reports through the callback. The show and hide calls go to
                // xcxDialog, validation failures become toasts, and the result arrives in
                // onSuccess or onFailure.
                AppUtilsV2.getInstance(context).exportAllCard(emailStr, finalExportType, new AppUtilsV2.ExportCardCallBack() {
                    @Override
                    public void showXcxDialog() {
                        xcxDialog.showXcxDialog();
                    }

                    @Override
                    public void noEmailFormat() {
                        ToastUtils.show("请输入正确的邮箱地址");
                    }

                    @Override
                    public void noCard() {
                        ToastUtils.show("没有名片可以导出");
                    }

                    @Override
                    public void hideXcxDialog() {
                        xcxDialog.hideXcxDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfoV2 mPostBasic) {
                        if (mPostBasic != null) {
                            // The address is saved only on a non-null response, so a failed
                            // attempt does not replace the prefill for the next export.
                            ConfigPreUtil.setString(context, "key_export_email", emailStr);
                            ToastUtils.show(mPostBasic.getErrormessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        // Shows the raw status code from the failed request to the user.
                        ToastUtils.show("statusCode = " + statusCode);
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface arg0, int arg1) {
                arg0.dismiss();

            }
        });

        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Type codes passed through to exportAllCard. showInputEmail matches them with
     * TextUtils.equals to pick the title.
     */
    public static final String EXCEL_TYPE = "1";//Excel表格
    public static final String CVF_TYPE = "2";//Vcf卡片

    /**
     * The chooser from the latest showExportDialog call. It is cleared when an option is picked or
     * the back key is pressed.
     */
    public static Dialog exportDialog;

    /**
     * Callback run once when the user accepts the tip dialog.
     */
    public interface DialogInterfase {
        void execute();
    }

    /**
     * Latest text from the email field, written by the watcher on every change.
     */
    public static String tempStr;
}
