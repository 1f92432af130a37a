/*
 * Links a row of EditTexts for entering a code one box at a time. After each edit it checks the
 * length of the text saved in beforeTextChanged. If that length exceeds charMaxNum, the box is
 * trimmed back. Focus moves to next at length one and back to last at length zero, so with
 * charMaxNum 1, typing a digit advances and deleting it steps back.
 */
package com.telvano.contactcard.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

/**
 * 文本变化监听 判断EditText是否超越指定数字 并切换输入焦点
 */
public class PasswordTextWatcher implements TextWatcher {
	private EditText last;
	private EditText oneself;
	private EditText next;
	private CharSequence temp;// 监听前的文本
	private int editStart;// 光标开始位置
	private int editEnd;// 光标结束位置
	private int charMaxNum;// 最大字符数

	public PasswordTextWatcher(EditText last, EditText oneself, EditText next,
			int charMaxNum) {
		this.last = last;
		this.oneself = oneself;
		this.next = next;
		this.charMaxNum = charMaxNum;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		temp = s;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
		editStart = oneself.getSelectionStart();
		editEnd = oneself.getSelectionEnd();

		// 限制最多输入，多的数字删除并刷新数据
		int len = temp.length();
		Log.i("TAG", "temp.length() = " + len);
		if (len > charMaxNum) {
			// Removes the character just before the cursor, which is the one just typed.
			s.delete(editStart - 1, editEnd);
			int tempSelection = editStart - 1;
			oneself.setText(s);
			oneself.setSelection(tempSelection);
		}

		// 控制跳转特效
		if (len == 1 && next != null) {
			oneself.clearFocus();
			next.requestFocus();
		}
		if (len == 0 && last != null) {
			oneself.clearFocus();
			last.requestFocus();
		}
	}
}
