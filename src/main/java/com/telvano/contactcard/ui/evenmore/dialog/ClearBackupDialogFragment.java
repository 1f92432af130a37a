package com.telvano.contactcard.ui.evenmore.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.utils.dialog.CommonDialogFragment;

/**
 * Confirmation dialog for clearing every backup on the network (the callback sends the delete request).
 * The app's common confirm dialog with its own title and text; OK runs the callback, then closes.
 */
public class ClearBackupDialogFragment extends CommonDialogFragment {
    private TextView tv_title, tv_text;

    public static ClearBackupDialogFragment newInstance(Activity activity) {
        return new ClearBackupDialogFragment();
    }

    @Override
    public void setView(View view) {
        super.setView(view);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_text = (TextView) view.findViewById(R.id.tv_text);
    }

    @Override
    public void setContentView() {
        tv_title.setText("清除备份");
        tv_text.setText("确定要清除网络上的全部备份吗？清除后将无法恢复。");
    }
}
