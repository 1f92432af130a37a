/*
 * Hosts the business-show list screen, using CircleOfYzxHolder's root view as its content; going
 * back just finishes the activity.
 */
package com.telvano.contactcard.ui.evenmore.yzx;

import android.view.View;

import com.telvano.contactcard.ui.evenmore.base.EvenMoreBaseActivity;

public class CircleOfYzxActivity extends EvenMoreBaseActivity {

	@Override
	public String setTitle() {
		return "商务秀";
	}

	@Override
	public View onCreateFrameLayoutView() {
		CircleOfYzxHolder holder = new CircleOfYzxHolder(this);
		return holder.getConvertView();
	}

	@Override
	public void onInited() {

	}

	@Override
	public void onBack() {
		finish();
	}

}
