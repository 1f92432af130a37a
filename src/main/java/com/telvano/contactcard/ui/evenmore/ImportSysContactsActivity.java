/*
 * Lets the user pick system contacts in a SysContHolder list and import them through a
 * non-cancelable ImportDialogFragment. The title-bar button toggles select-all, an import click
 * from the holder opens the dialog with the selected contacts, and the dialog's callback runs
 * onImported. If the lock screen is up when the import ends, the activity only sets isImportCard,
 * and the ScreenListener's onUserPresent later posts MessageEvent(1) and finishes. Otherwise
 * onImported posts the event and finishes at once. The ScreenListener started in onInited is
 * unregistered in onDestroy.
 */
package com.telvano.contactcard.ui.evenmore;

import android.app.KeyguardManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.telvano.contactcard.bean.Contact;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.ui.evenmore.base.EvenMoreBaseActivity;
import com.telvano.contactcard.ui.evenmore.dialog.ImportDialogFragment;
import com.telvano.contactcard.ui.evenmore.holder.SysContHolder;
import com.telvano.contactcard.utils.LogUtil;
import com.telvano.contactcard.utils.ToastUtils;
import com.telvano.contactcard.utils.screen.ScreenListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ImportSysContactsActivity extends EvenMoreBaseActivity implements SysContHolder.OnMenuClickListener {

    private TextView allselected;
    /**
     * True means the next click selects everything; each effective click flips both this flag and
     * the button label.
     */
    private boolean isallselect = true;
    private SysContHolder sysContHolder;
    private ImportDialogFragment dialogFragment;
    private FragmentTransaction ft;
    private ScreenListener screen;
    /**
     * Set only by onImported when the keyguard is showing, and read by onUserPresent to finish the
     * deferred import exit.
     */
    private boolean isImportCard = false;
    private KeyguardManager mKeyguardManager;

    @Override
    public String setTitle() {
        return "导入名片";
    }

    @Override
    public View onCreateFrameLayoutView() {
        sysContHolder = new SysContHolder(this);
        return sysContHolder.getConvertView();
    }

    @Override
    public void onInited() {

        /** * 锁屏再回到的监听 */
        screen = new ScreenListener(this);
        screen.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onUserPresent() {
                LogUtil.i("@@@onUserPresent()");
                // Only an import that finished under the lock screen posts the event and closes
                // here; any other unlock just logs.
                if (isImportCard) {
                    LogUtil.i("@@@isImportCard = true");
                    EventBus.getDefault().post(new MessageEvent(1));
                    finish();
                } else {
                    LogUtil.i("@@@isImportCard = false");
                }
            }

            @Override
            public void onScreenOn() {
                LogUtil.i("@@@onScreenOn()");
            }

            @Override
            public void onScreenOff() {
                LogUtil.i("@@@onScreenOff()");
            }
        });
        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        allselected = super.getUpdate();
        allselected.setVisibility(View.VISIBLE);
        allselected.setText("全选");
        allselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clicks have no effect unless the holder reports isAllContacts; then the label
                // and flag flip before the holder's getSelected is called.
                if (sysContHolder.isAllContacts()) {
                    if (isallselect) {
                        allselected.setText("取消");
                        isallselect = false;
                    } else {
                        allselected.setText("全选");
                        isallselect = true;
                    }
                    sysContHolder.getSelected();
                }
            }
        });

    }

    @Override
    public void onBack() {
        finish();
    }

    /**
     * 导入完毕之后进行系统消息判断
     */
    private void onImported() {
        // True means the lock screen is showing, so posting and finishing wait for onUserPresent
        // instead of happening now.
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            LogUtil.i("@@@keyguard on");
            isImportCard = true;
        } else {
            LogUtil.i("@@@keyguard off");
            EventBus.getDefault().post(new MessageEvent(1));
            finish();
        }
    }

    protected void showDialog(ArrayList<Contact> contacts) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        dialogFragment = ImportDialogFragment.newInstance(contacts);
        // Not cancelable, so back presses and outside taps do not dismiss it, and the only exit
        // handled here is the callback below.
        dialogFragment.setCancelable(false);
        dialogFragment.setCallBack(new Runnable() {
            @Override
            public void run() {
                onImported();
            }

        });
        dialogFragment.show(ft, "import");
    }

    @Override
    public void onImportClick() {
        List<Contact> contacts = sysContHolder.getSelectedItems();
        // A null or empty selection shows a toast instead of the dialog; the cast expects the
        // holder to hand back an ArrayList, which newInstance takes.
        if (contacts != null && contacts.size() >= 1) {
            showDialog((ArrayList<Contact>) contacts);
        } else {
            ToastUtils.show("请选择联系人后再导入！");
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the screen listener registered in onInited.
        screen.unregisterListener();
    }
}
