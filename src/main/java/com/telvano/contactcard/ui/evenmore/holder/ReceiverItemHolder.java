/*
 * Shows one receiver of a card as a row with its decoded nickname, an update button and a divider
 * line. The click listener comes from the context when that context implements
 * UpdateClickeListener. Pressing the button hands the button and the row's receiver to that
 * listener.
 */
package com.telvano.contactcard.ui.evenmore.holder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvano.contactcard.R;
import com.telvano.contactcard.bean.MyCardReceiver;
import com.telvano.contactcard.holder.BaseViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ReceiverItemHolder extends BaseViewHolder<MyCardReceiver> {

    private TextView tv;
    private Button bt;
    private RelativeLayout rl_line;
    private UpdateClickeListener mListener;

    public interface UpdateClickeListener {
        void onUpdateClicked(View view, MyCardReceiver receiver);
    }
    
    public ReceiverItemHolder(Context context) {
        super(context);
        // Only a context that implements the interface becomes the listener; otherwise mListener
        // stays null.
        if (context instanceof UpdateClickeListener) {
            mListener = (UpdateClickeListener) context;
        }
    }

    @Override
    public View initView() {
        View convertView = View.inflate(mContext, R.layout.item_update, null);
        tv = (TextView) convertView.findViewById(R.id.tv_receiver_name);
        bt = (Button) convertView.findViewById(R.id.bt_update);
        rl_line = (RelativeLayout) convertView.findViewById(R.id.rl_line);
        return convertView;
    }

    @Override
    public void showData(int count, int position, final MyCardReceiver data) {
        // The nickname is URL-decoded as UTF-8, so "Tom%20Lee" or "Tom+Lee" both show as "Tom
        // Lee". A malformed escape such as "a%2" throws IllegalArgumentException, and the raw text
        // is shown instead.
        try {
            tv.setText(URLDecoder.decode(data.getNickname(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            tv.setText(data.getNickname());
        }
        
        bt.setText("更新");
        // A new listener is set on every bind, so the click always reports the receiver currently
        // bound to this row.
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onUpdateClicked(bt, data);
            }
        });
        // The divider is hidden only under the last row; with count 5, position 4 hides it and
        // positions 0 to 3 show it.
        if (position == count - 1) {
            rl_line.setVisibility(View.GONE);
        } else {
            rl_line.setVisibility(View.VISIBLE);
        }
    }
}
