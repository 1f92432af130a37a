/*
 * Caps an EditText at max_count characters and reports how many more are allowed. After each edit
 * it hides mRL when the text is empty, shows it when the text is non-empty and under the limit,
 * and leaves it as is at or over the limit. It then trims any excess, restores the cursor,
 * re-attaches itself and refreshes the remaining-count label. mTextView may be null, but mRL may
 * not.
 */
package com.telvano.contactcard.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 文本变化监听
 * 计算当前字符串长度，并反馈还可以输入多少个数字
 */
public class MTextWatcher implements TextWatcher {
	private int max_count;
	private EditText mSuggest;
	private TextView mTextView;
	private RelativeLayout mRL;
	private int editStart;
	private int editEnd;
	private Button mBtn;

	public MTextWatcher(EditText mSuggest, TextView mTextView, int max_count,
			RelativeLayout mRL, Button mBtn) {
		this.mSuggest = mSuggest;
		this.mTextView = mTextView;
		this.max_count = max_count;
		this.mRL = mRL;
		this.mBtn = mBtn;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The selection is read before trimming because the delete loop shifts it left one step
		// per removed character, and setSelection later restores the shifted value.
		editStart = mSuggest.getSelectionStart();
		editEnd = mSuggest.getSelectionEnd();
		// Detached while trimming so the deletions below do not re-enter this method.
		mSuggest.removeTextChangedListener(this);
		if (calculateLength(s.toString()) == 0) {
			mRL.setVisibility(View.GONE);
		} else if (calculateLength(s.toString()) < max_count) {
			mRL.setVisibility(View.VISIBLE);
		} else if (calculateLength(s.toString()) >= max_count) {
		}
		// Extra characters are removed one at a time before the cursor, or from the end once the
		// cursor is at the start. E.g. max_count 11, 13
		// characters, cursor at 13: this deletes 12–13, then 11–12, leaving 11 characters with the
		// cursor at 11.
		while (calculateLength(s.toString()) > max_count) {
			if (editStart <= 0) {
				s.delete(s.length() - 1, s.length());
				continue;
			}
			s.delete(editStart - 1, editEnd);
			editStart--;
			editEnd--;
		}
		mSuggest.setSelection(editStart);
		mSuggest.addTextChangedListener(this);
		setLeftCount();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * 计算输入内容的字数
	 */
	private int calculateLength(CharSequence c) {
		int len = 0;
		for (int i = 0; i < c.length(); i++) {
			len++;
		}
		return len;
	}

	/**
	 * 刷新剩余输入字数
	 */
	private void setLeftCount() {
		// E.g. max_count 11 with 8 characters entered gives the text 还可以输入3个数字.
		if (mTextView!=null) {
			mTextView.setText("还可以输入"
					+ String.valueOf((max_count - getInputCount())) + "个数字");
		}
	}

	/**
	 * 获取用户输入的内容字数
	 */
	private long getInputCount() {
		return calculateLength(mSuggest.getText().toString());
	}
}
