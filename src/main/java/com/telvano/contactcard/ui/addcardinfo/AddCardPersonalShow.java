/*
 * Shows a static layout under a fixed title and does no setup in onInited; both the base class's
 * back action and the system back key simply finish the activity.
 */
package com.telvano.contactcard.ui.addcardinfo;

import android.view.View;

import com.telvano.contactcard.R;
import com.telvano.contactcard.ui.addcardinfo.base.AddCardInfoBaseActivity;

public class AddCardPersonalShow extends AddCardInfoBaseActivity{

	private View view;
	
	@Override
	public String setTitle() {
		return "编辑商务展示";
	}

	@Override
	public View onCreateFrameLayoutView() {
		view = View.inflate(this, R.layout.activity_add_card_personal_show, null);
		return view;
	}

	@Override
	public void onInited() {
		
	}

	@Override
	public void onGoBack() {
		finish();
	}

	@Override
	public void onBackPressed(){
		finish();
	}
}
