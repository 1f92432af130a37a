/*
 * Restyles a button from the length of an EditText's text after each edit. While the text is empty
 * or shorter than max_count, the button gets grey text on the next-step shape; once the text
 * reaches max_count, it gets white text on the login shape. A null button is allowed and is then
 * left alone.
 */
package com.telvano.contactcard.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.telvano.contactcard.R;

/**
 * 文本变化监听
 * 计算当前字符串长度，更改按钮背景
 */
public class M2TextWatcher implements TextWatcher {
	private int max_count;
	private EditText mSuggest;
	private Button mBtn;

	public M2TextWatcher(EditText mSuggest, int max_count, Button mBtn) {
		this.mSuggest = mSuggest;
		this.max_count = max_count;
		this.mBtn = mBtn;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 先去掉监听器，否则会出现栈溢出
		mSuggest.removeTextChangedListener(this);

		if (calculateLength(s.toString()) == 0) {
			if (mBtn != null) {
				mBtn.setBackgroundResource(R.drawable.shape_next_step_button);
				mBtn.setTextColor(0xffc0c0c0);
			}
		}else if (calculateLength(s.toString()) < max_count) {
			if (mBtn != null) {
				mBtn.setBackgroundResource(R.drawable.shape_next_step_button);
				mBtn.setTextColor(0xffc0c0c0);
			}
		} else if (calculateLength(s.toString()) >= max_count) {
			if (mBtn!=null) {
				mBtn.setBackgroundResource(R.drawable.shape_login_button);
				mBtn.setTextColor(0xffffffff);
			}
		}
		mSuggest.addTextChangedListener(this);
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
		// Counts one per char, so the result equals the string length.
		int len = 0;
		for (int i = 0; i < c.length(); i++) {
			len++;
		}
		return len;
	}

}
