/*
 * Dialog for clearing the password lock. The user types the current password, and OK compares it
 * with the value stored under "passwork_lock" through ConfigPreUtil. On a match the stored value
 * is set to an empty string, the callback runs and a success toast appears. An empty entry or a
 * wrong password only shows a toast. onViewCreated binds the views and sets the listeners.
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
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;

public class PassWorkLockCancleDialogFragment extends DialogFragment implements View.OnClickListener {

    private Runnable callback;
    private Button btn_cancle, btn_ok;
    private EditText et_pw;
    private String pw_lock;

    public static PassWorkLockCancleDialogFragment newInstance() {

        PassWorkLockCancleDialogFragment f = new PassWorkLockCancleDialogFragment();

        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("@@@onCreate()");
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }


    public void setCallBack(Runnable callback) {
        this.callback = callback;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.i("@@@onCreateView()");
        View view = inflater.inflate(R.layout.dialog_passwork_lock_cancle, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.i("@@@onViewCreated()");
        setView(view);
        setListener();

    }

    private void setView(View view) {
        et_pw = (EditText) view.findViewById(R.id.et_pw);
        btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
    }

    private void setListener() {
        btn_cancle.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancle) {
            dismiss();
        } else if (view.getId() == R.id.btn_ok) {
            String etStr = et_pw.getText().toString();
            confirm(etStr);
            // dismiss follows confirm in every case, so a wrong or empty password also closes the
            // dialog after its toast.
            dismiss();
        }
    }

    private void confirm(String etStr) {
        // The stored password is read on each confirm rather than cached, so it matches the
        // current saved value; it defaults to an empty string when none is stored.
        pw_lock = ConfigPreUtil.getString(getActivity(), "passwork_lock", "");
        // Empty input is checked first, so an empty entry never reaches the comparison, even when
        // the stored value is also empty.
        if (TextUtils.isEmpty(etStr)) {
            ToastUtils.show("密码不能为空");
        } else if (TextUtils.equals(etStr, pw_lock)) {
            // For example, with "1234" stored and "1234" typed, the stored value is overwritten
            // with "", then the callback runs before the success toast.
            ConfigPreUtil.setString(getActivity(), "passwork_lock", "");
            if (null != callback) {
                callback.run();
            }
            ToastUtils.show("清除密码成功");
        } else {
            ToastUtils.show("密码不正确");
        }

    }
}
