/*
 * Shows a multi-line text editor prefilled from the "remark" extra of the launching intent. On
 * completion it hands the edited text back to the caller as the activity result, under
 * "key_field_remark" with result code 202. Going back or pressing back closes the screen without
 * setting any result.
 */
package com.telvano.contactcard.ui.addcardinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telvano.contactcard.R;
import com.telvano.contactcard.ui.addcardinfo.base.AddCardInfoBaseActivity;

/**
 * 备注
 * 
 */
public class AddCardRemark extends AddCardInfoBaseActivity {

	private EditText et_text_multi_line;
	private View view;
	private Intent intent1;
	private String et_text;

	@Override
	public String setTitle() {
		return "备注";
	}

	@Override
	public View onCreateFrameLayoutView() {
		view = View.inflate(this, R.layout.activity_add_card_remark, null);
		return view;
	}

	@Override
	public void onInited() {
		et_text_multi_line = (EditText) view.findViewById(R.id.et_text_multi_line);
		intent1 = getIntent();
		// The launching intent has to carry at least one extra, because getExtras() is
		// dereferenced directly. A missing "remark" key falls back to an empty string, so the
		// editor starts blank.
		et_text = intent1.getExtras().getString("remark", "");
		et_text_multi_line.setText(et_text);
	}

	@Override
	public void onGoBack() {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onComplete() {
		String text = et_text_multi_line.getText().toString();
		deal(text);
		finish();
	}
	
	public void deal(String text) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("key_field_remark", text);
		intent.putExtras(bundle);
		setResult(202, intent);
	}
	
}
