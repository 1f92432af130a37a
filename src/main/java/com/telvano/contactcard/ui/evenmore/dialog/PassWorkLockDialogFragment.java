/*
 * Collects a new app-lock password in a dialog with no title bar. The view is inflated in
 * onCreateView and bound in onViewCreated, and OK passes both fields to confirm. confirm refuses
 * an empty first entry or a mismatch with a toast, and on a mismatch it clears only the second
 * field. On success it writes the password, runs the optional callback and shows a toast, and only
 * then does the dialog close. Cancel closes the dialog without storing anything.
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
 * Dialog that sets the app-lock password. The password is typed twice and stored in the
 * "passwork_lock" preference, the one SplashActivity asks for at start and
 * PassWorkLockCancleDialogFragment clears.
 */
public class PassWorkLockDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * This is optional and is set through setCallBack before the user confirms; it runs only after
     * the password has been written.
     */
    private Runnable callback;
    private Button btn_cancle, btn_ok;
    private EditText et_pw, et_pw_again;

    public static PassWorkLockDialogFragment newInstance() {

        PassWorkLockDialogFragment f = new PassWorkLockDialogFragment();

        // The arguments bundle is empty, and nothing in this class reads it.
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
        View view = inflater.inflate(R.layout.dialog_passwork_lock, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        et_pw = (EditText) view.findViewById(R.id.et_pw);
        et_pw_again = (EditText) view.findViewById(R.id.et_pw_again);
        btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_cancle.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancle) {
            dismiss();
        } else if (view.getId() == R.id.btn_ok) {
            // The dialog stays open on a refused entry, so the user can type again.
            if (confirm(et_pw.getText().toString(), et_pw_again.getText().toString())) {
                dismiss();
            }
        }
    }

    private boolean confirm(String pw, String pwAgain) {
        // Only the first entry is checked for emptiness; an empty second entry then fails the
        // equality test and gets the mismatch toast.
        if (TextUtils.isEmpty(pw)) {
            ToastUtils.show("密码不能为空");
            return false;
        }
        if (!TextUtils.equals(pw, pwAgain)) {
            ToastUtils.show("两次输入的密码不一致");
            et_pw_again.setText("");
            return false;
        }
        // The password is written exactly as typed, with no trimming, and before the callback
        // runs, so the callback already sees the new value.
        ConfigPreUtil.setString(getActivity(), "passwork_lock", pw);
        if (null != callback) {
            callback.run();
        }
        ToastUtils.show("设置密码成功");
        return true;
    }
}
