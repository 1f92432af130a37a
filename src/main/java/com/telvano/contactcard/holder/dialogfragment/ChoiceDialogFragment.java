/*
 * Shows a dialog without a title that lists phone numbers; tapping one dials it or starts a text
 * message to it, depending on the type, and closes the dialog. newInstance stores the numbers and
 * the type in the arguments bundle, onCreate reads them back, and onCreateView binds them to a
 * list whose rows come from an inline holder.
 */
package com.telvano.contactcard.holder.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.adapter.DefaultAdapter;
import com.telvano.contactcard.holder.BaseViewHolder;
import com.telvano.contactcard.utils.CommunicationUtils;

import java.util.ArrayList;

public class ChoiceDialogFragment extends DialogFragment {


    private ArrayList<String> phones;
    /**
     * RING dials and MESSAGE texts; any other value starts nothing and the tap only closes the
     * dialog.
     */
    private int type;//0dial 1message
    private ListView mListView;

    public static final int RING = 0;
    public static final int MESSAGE = 1;

    /**
     * Build the fragment through this method, because onCreate reads both values from the
     * arguments, and the framework keeps arguments when it recreates the fragment.
     */
    public static ChoiceDialogFragment newInstance(ArrayList<String> phones, int type){
        ChoiceDialogFragment f = new ChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("phones",phones);
        args.putInt("type",type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phones = getArguments().getStringArrayList("phones");
        type = getArguments().getInt("type");
        // A theme of 0 keeps the default dialog theme and only drops the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choice, container, false);
        mListView = (ListView) view.findViewById(R.id.lv_choice);
        mListView.setAdapter(new DefaultAdapter<String>(phones) {
            @Override
            public BaseViewHolder<String> getHolder(int viewtype) {
                // The holder is given getActivity() as its context, and the click handler casts
                // that context to FragmentActivity to start the intent.
                return new BaseViewHolder<String>(getActivity()) {

                    private TextView textView;

                    @Override
                    public View initView() {
                        View view = View.inflate(mContext, R.layout.holder_simpletext, null);
                        textView = (TextView) view.findViewById(R.id.text);
                        return view;
                    }

                    @Override
                    public void showData(int size, int position, final String data) {
                        textView.setText(data);

                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The intent for the tapped number is chosen by type; the dialog
                                // is then dismissed for every type.
                                if(type == RING){
                                    ((FragmentActivity)mContext).startActivity(CommunicationUtils.ringUp(data));
                                }
                                else if(type == MESSAGE){
                                    ((FragmentActivity)mContext).startActivity(CommunicationUtils.sendMessage(data));
                                }
                                ChoiceDialogFragment.this.dismiss();
                            }
                        });
                    }
                };
            }
        });
        return view;
    }

}
