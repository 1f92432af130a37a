/*
 * A single guide page whose root view shows an image resource as its background. When built with
 * isbutton true, it also shows a button that opens MainActivity and finishes the host activity.
 * newInstance stores both values in the fragment's arguments, and onCreateView reads them back
 * from there, so pages the framework re-creates keep their image and button.
 */
package com.telvano.contactcard.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvano.contactcard.R;

public class SimplePageFragment extends Fragment implements View.OnClickListener{
    private Context context;
    private int res;
    private RelativeLayout rl_simple_page;
    private ImageView iv_simple_page_button;
    private boolean isbutton;

    /**
     * The fragment manager re-creates a restored page with this constructor; the arguments that
     * newInstance sets hold its page.
     */
    public SimplePageFragment() {
    }

    /**
     * onCreateView replaces these values with newInstance's arguments and the hosting activity, so a
     * re-created page gets the same ones; onClick casts context to FragmentActivity.
     */
    public SimplePageFragment(Context context, int res, boolean isbutton){
        this.context = context;
        this.res = res;
        this.isbutton = isbutton;
    }

    /**
     * Pages must be built through this factory: onCreateView reads getArguments(), which is null
     * for a fragment created without arguments.
     */
    public static SimplePageFragment newInstance(Context context, int res, boolean isbutton){
        SimplePageFragment newFragment = new SimplePageFragment(context, res, isbutton);
        Bundle args = new Bundle();
        args.putInt("res", res);
        args.putBoolean("isbutton", isbutton);
        newFragment.setArguments(args);

        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_page, container, false);
        context = getActivity();
        res = getArguments().getInt("res");
        isbutton = getArguments().getBoolean("isbutton");
        // The inflated layout's root must be a FrameLayout, or this cast throws.
        FrameLayout fl = (FrameLayout) view;
        fl.setBackgroundResource(res);
        // Pages without the flag never register this fragment as a listener, so onClick runs only
        // for the button.
        if(isbutton){
            iv_simple_page_button = (ImageView) view.findViewById(R.id.iv_simple_page_button);
            iv_simple_page_button.setVisibility(View.VISIBLE);
            iv_simple_page_button.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View arg0) {
        switch(arg0.getId()){
            case R.id.iv_simple_page_button:
                {
                // context is the host activity set in onCreateView. Finishing it after the slide
                // transition means Back from MainActivity does not return to the guide.
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                ((FragmentActivity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                ((FragmentActivity)context).finish();
                }
                break;

            default:
                break;
        }
    }

}
