/*
 * Wires the three WheelViews of a given layout into a date picker. initDateTimePicker must run
 * before getTime: it finds the wheels, sizes their text, gives them number adapters and selects
 * the start date. One shared listener then keeps the day wheel's range in step with the year and
 * month.
 */
package com.fs.fsfat.time;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.fs.fsfat.R;

/**
 * 年、月、日三个滚轮组成的日期选择器（布局 timepicker）
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private View view;
	private Context context;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	/** 屏幕高度(px)，决定滚轮文字大小 */
	public int screenheight;

	public WheelMain(View view, Context context) {
		this.view = view;
		this.context = context;
	}

	/**
	 * @param year  年
	 * @param month 月，从 0 开始（Calendar.MONTH）
	 * @param day   日，从 1 开始
	 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);

		int textSize;
		// screenheight is zero unless the caller set it first, and then the size falls back to
		// 18sp in pixels. When it is set, e.g. a 1920 px screen gives 48 px text.
		if (screenheight > 0) {
			textSize = screenheight / 40;
		} else {
			textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
					context.getResources().getDisplayMetrics());
		}
		wv_year.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_day.TEXT_SIZE = textSize;

		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(false);
		// Wheel items are zero-based, so 1990 maps to item 90.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setCurrentItem(month);

		wv_day.setAdapter(new NumericWheelAdapter(1, getDaysOfMonth(year, month + 1)));
		wv_day.setCyclic(true);
		wv_day.setCurrentItem(day - 1);

		// Rebuilds the day adapter after a year or month change, e.g. moving to February 1901
		// gives 28 days. setAdapter then moves day 31 (item 30) to item 27.
		OnWheelChangedListener updateDays = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int days = getDaysOfMonth(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem() + 1);
				wv_day.setAdapter(new NumericWheelAdapter(1, days));
			}
		};
		// The listeners are added after the start date is selected, so that selection does not
		// rebuild the days.
		wv_year.addChangingListener(updateDays);
		wv_month.addChangingListener(updateDays);
	}

	/** 当月天数，month 从 1 开始 */
	private static int getDaysOfMonth(int year, int month) {
		switch (month) {
		case 2:
			// Gregorian rule: 2000 is a leap year and 1900 is not.
			boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
			return leap ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	/**
	 * @return 选中的日期，格式 yyyy-M-d（月、日不补零），例如 1990-5-7
	 */
	public String getTime() {
		return (wv_year.getCurrentItem() + START_YEAR) + "-"
				+ (wv_month.getCurrentItem() + 1) + "-"
				+ (wv_day.getCurrentItem() + 1);
	}
}
