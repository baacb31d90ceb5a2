/*
 * Checks that a whole string matches a SimpleDateFormat pattern. Non-lenient parsing rejects
 * values such as month 13, and the index check rejects trailing characters.
 */
package com.fs.fsfat.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 判断字符串是否为给定格式的日期
 */
public class JudgeDate {

	/**
	 * @return date 整个字符串按 format 严格解析成功时为 true
	 */
	public static boolean isDate(String date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		return sdf.parse(date, pos) != null && pos.getIndex() == date.length();
	}
}
