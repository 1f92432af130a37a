/*
 * Turns a string into an uppercase, toneless pinyin key with pinyin4j, returning ~ for null, empty
 * or unsuitable input.
 */
package com.telvano.contactcard.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtils {
	public static String getPinyin(String chinese) {
		String joinPy = "~";
		if (chinese == null) {
			return joinPy;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);// 大写
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 不带音调
		char[] input = chinese.toCharArray();
		if (input.length <= 0) {
			return joinPy;
		}
		// The first character alone decides the early ~ result: whitespace or any ASCII outside
		// A–Z and a–z gives ~, e.g. 3号 gives ~.
		char firstChar = input[0];
		// 首字符为空白或非字母的ASCII字符时返回"~"
		if (Character.isWhitespace(firstChar)
				|| (firstChar >= -127 && firstChar < 'A')
				|| (firstChar > 'Z' && firstChar < 'a')
				|| (firstChar > 'z' && firstChar < 128)) {
			return joinPy;
		}
		StringBuilder outputStr = new StringBuilder();

		// 遍历字符数组
		for (int i = 0; i < input.length; i++) {

			char curChar = input[i];
			// 跳过空白字符
			if (Character.isWhitespace(curChar)) {
				continue;
			}
			// ASCII字符直接保留
			if (curChar >= -127 && curChar < 128) {
				outputStr.append(curChar);
				continue;
			}
			String temp = "";// 临时变量
			try {
				String str[] = PinyinHelper.toHanyuPinyinStringArray(curChar, format);
				if (str != null) {
					// A character with several readings takes only the first one; a non-ASCII
					// character with no reading yields ~ when it comes first and is dropped
					// elsewhere.
					temp = str[0];
				} else if (i == 0) {
					return joinPy;
				}
				outputStr.append(temp);
			} catch (BadHanyuPinyinOutputFormatCombination e) {

				e.printStackTrace();
				outputStr.append(temp);
			}
		}

		joinPy = outputStr.toString().toUpperCase();
		return joinPy;
	}
}
