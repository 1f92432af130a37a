/*
 * Checks a typed password against the stored "passwork_lock" value in a dialog with no title bar.
 * OK passes the text to confirm. confirm shows a toast on empty input. On a match it dismisses the
 * dialog and then runs the optional callback. On a mismatch it shows a toast and clears the field,
 * leaving the dialog open for another try.
 */
package com.telvano.contactcard.ui.evenmore.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.ConfigPreUtil;
import com.telvano.contactcard.utils.ToastUtils;

/**
 * Asks for the app-lock password at start. Only the stored "passwork_lock" password runs the
 * callback and closes the dialog; a wrong one is refused and the dialog stays. Quitting closes the
 * screen that shows the dialog.
 */
public class PassWorkLockInputDialogFragment extends DialogFragment implements View.OnClickListener {

    private Runnable callback;
    private Button btn_cancle, btn_ok;
    private EditText et_pw;

    /**
     * The arguments bundle is empty, and nothing in this class reads it.
     */
    public static PassWorkLockInputDialogFragment newInstance() {

        PassWorkLockInputDialogFragment f = new PassWorkLockInputDialogFragment();

        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme, and STYLE_NO_TITLE only removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    public void setCallBack(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_passwork_lock_input, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        et_pw = (EditText) view.findViewById(R.id.et_pw);
        btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_cancle.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancle) {
            dismiss();
            // The host is checked for null because the fragment may already be detached when the
            // tap arrives.
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (view.getId() == R.id.btn_ok) {
            confirm(et_pw.getText().toString());
        }
    }

    private void confirm(String etStr) {
        // The default is an empty string when no password is stored; since empty input is refused
        // by the first branch, no entry can match an unset password.
        String pw_lock = ConfigPreUtil.getString(getActivity(), "passwork_lock", "");
        if (TextUtils.isEmpty(etStr)) {
            ToastUtils.show("密码不能为空");
        } else if (TextUtils.equals(etStr, pw_lock)) {
            // The dialog is dismissed first and the callback runs after it, so the callback does
            // not have to close the dialog.
            dismiss();
            if (null != callback) {
                callback.run();
            }
        } else {
            ToastUtils.show("密码不正确");
            et_pw.setText("");
        }
    }
}
