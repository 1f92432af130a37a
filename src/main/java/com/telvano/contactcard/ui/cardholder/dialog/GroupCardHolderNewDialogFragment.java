/*
 * Offers two choices for a group: add cards to it or delete cards from it. Either button looks up
 * the group's name through GroupDao on a pool thread. It then starts the matching activity with
 * the name and groupId as extras and posts dismiss back to the UI thread. groupId and context are
 * static and are set by newInstance; onCreate then replaces context with the host activity.
 * Because of this, the values in use are always those of the most recent call.
 */
package com.telvano.contactcard.ui.cardholder.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telvano.contactcard.R;
import com.telvano.contactcard.dao.GroupDao;
import com.telvano.contactcard.manager.DaoFactory;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.cardholder.group.AddGroupCardHolderNewAcitvity;
import com.telvano.contactcard.ui.cardholder.group.DeleteGroupCardHolderNewActivity;
import com.telvano.contactcard.utils.CommonUtil;

/**
 * 分组名片添加/删除功能选择
 */
public class GroupCardHolderNewDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Static, and used to start the activities from the worker thread. It is overwritten with the
     * host activity in onCreate.
     */
    private static Context context;
    /**
     * Not put in the arguments bundle, so it comes only from the latest newInstance call in the
     * process.
     */
    private static int groupId;

    public static GroupCardHolderNewDialogFragment newInstance(Context context, int groupId) {
        GroupCardHolderNewDialogFragment.groupId = groupId;
        GroupCardHolderNewDialogFragment.context = context;

        GroupCardHolderNewDialogFragment f = new GroupCardHolderNewDialogFragment();

        // Stays empty; everything the dialog needs is held in the static fields.
        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // From here on, the context passed to newInstance is replaced by the activity the fragment
        // is attached to.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_groupcard, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button but_add = (Button) view.findViewById(R.id.tv_tip1);
        Button but_delete = (Button) view.findViewById(R.id.tv_tip2);

        but_add.setOnClickListener(this);
        but_delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 添加项目
            case R.id.tv_tip1:
                // The database read happens off the UI thread. The intent is started straight from
                // the worker, while dismiss must be posted back to the UI thread.
                ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        GroupDao groupDao = DaoFactory.createDao(GroupDao.class);
                        String name = groupDao.getNameByID(groupId);

                        // Extras are jumpType 2, the looked-up group name and groupId.
                        Intent intent = new Intent(getActivity(), AddGroupCardHolderNewAcitvity.class);
                        intent.putExtra("jumpType", 2);
                        intent.putExtra("name", name);
                        intent.putExtra("groupId", groupId);
                        context.startActivity(intent);

                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {

                                dismiss();
                            }
                        });
                    }
                });
                break;
            // 删除项目
            case R.id.tv_tip2:
                // Same flow as the add branch, but no jumpType extra is passed.
                ThreadManager.getInstance().createShortPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        GroupDao groupDao = DaoFactory.createDao(GroupDao.class);
                        String name = groupDao.getNameByID(groupId);

                        Intent intent = new Intent(getActivity(), DeleteGroupCardHolderNewActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("groupId", groupId);
                        context.startActivity(intent);

                        CommonUtil.runOnUiThead(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        });
                    }
                });
                break;
        }
    }
}
