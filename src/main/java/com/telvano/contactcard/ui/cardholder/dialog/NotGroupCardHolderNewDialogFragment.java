/*
 * Shows a dialog for the cards that belong to no group. Its one visible button opens
 * AddGroupCardHolderNewAcitvity in not-grouped mode, with the current not-grouped count in the
 * title, and the second button is hidden. newInstance must run before any click, because the click
 * starts the activity through the static application context that newInstance stores.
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
import com.telvano.contactcard.ui.cardholder.group.AddGroupCardHolderNewAcitvity;
import com.telvano.contactcard.utils.CommonUtil;

/**
 * 没有分组的名片
 */
public class NotGroupCardHolderNewDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Static, so it holds the application context from the latest newInstance call. The add button
     * starts the next activity through it.
     */
    private static Context context;

    /**
     * The arguments bundle stays empty; only the static context is set.
     */
    public static NotGroupCardHolderNewDialogFragment newInstance(Context context1) {
        context = context1.getApplicationContext();
        NotGroupCardHolderNewDialogFragment f = new NotGroupCardHolderNewDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the root of the layout file are not
        // applied.
        View view = inflater.inflate(R.layout.dialog_add_groupcard, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button but_add = (Button) view.findViewById(R.id.tv_tip1);
        Button but_delete = (Button) view.findViewById(R.id.tv_tip2);
        but_add.setOnClickListener(this);
        // Only tv_tip1 gets a listener; the second button is hidden in this dialog.
        but_delete.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id==R.id.tv_tip1) {
            GroupDao groupDao = DaoFactory.createDao(GroupDao.class);
            Intent intent = new Intent(getActivity(), AddGroupCardHolderNewAcitvity.class);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // jumpType 3 makes the target screen build its not-grouped list and a title of name
            // plus count; for example, a count of 4 gives the name followed by "(4)".
            intent.putExtra("jumpType", 3);
            intent.putExtra("name", "未分组成员");
            // The count is read at click time, so it reflects the database at that moment.
            int count = groupDao.getNotGroupingCount();
            intent.putExtra("count", count);
            context.startActivity(intent);

            // Dismissal is posted to the UI thread after the activity has been started.
            CommonUtil.runOnUiThead(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }


}
