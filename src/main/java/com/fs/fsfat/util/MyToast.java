/*
 * Shows short toasts and, for the health curves, a popup above a tapped point. ShowTopView builds
 * the point's date, value and rating from DataStandardIndex. It keeps one popup per indicator in
 * the static fields, so that a new tap on the same curve replaces the old popup. The popup's three
 * text lines are built in code, with no layout resource.
 */
package com.fs.fsfat.util;

import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.holtek.libHTBodyfat.HTPeopleGeneral;

import solrorix.com.ble.blelibrary.Tools;
import solrorix.com.ble.blelibrary.config.Constant;
import solrorix.com.ble.blelibrary.config.PointBean;

/**
 * 提示：Toast，以及健康分析曲线上点击某点时弹出的数值框
 */
public class MyToast {

	/** 各项指标曲线的数值弹框（类型 1..8） */
	public static PopupWindow popu_Weight;
	public static PopupWindow popu_BMI;
	public static PopupWindow popu_Fat;
	public static PopupWindow popu_Water;
	public static PopupWindow popu_Muscle;
	public static PopupWindow popu_Bone;
	public static PopupWindow popu_Visceral;
	public static PopupWindow popu_Basal;

	/**
	 * Toast text from a string resource, shown in the default place.
	 */
	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same as show, but centred on the screen.
	 */
	public static void showcenter(Context context, int resId) {
		Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 在曲线 view 上被点中的点上方弹出该点的日期时间、数值和评价。
	 *
	 * @param bodyfat  已按该点体重计算过参数的体脂对象（评价标准）
	 * @param view     曲线控件
	 * @param point    被点中的点；x 为它在 view 中的横坐标
	 * @param mType    1 体重 2 BMI 3 脂肪 4 水分 5 肌肉 6 骨量 7 内脏脂肪 8 基础代谢
	 * @param distance 点到 view 底边的距离加底部留白(px)，弹框的底边放在这里
	 * @param bmi      该点的 BMI（体重按 BMI 评价）
	 */
	public static void ShowTopView(HTPeopleGeneral bodyfat, Context context, View view, PointBean point,
			int motionCount, float YPoint, int i, float CurveHeight, int sex, List<Float> listline,
			int mType, int age, float distance, String bmi) {
		String value;
		int rating;
		String[] ratingTexts;
		// The unit follows the user's lb/kg choice saved by Tools.setSwitch.
		String weightUnit = Tools.getSwith(context) ? "lb" : "kg";
		// Any mType outside 1..8 reaches default and returns before a popup is built, so nothing
		// is shown.
		switch (mType) {
		case Constant.HEALTH_WEIGHT:
			value = point.getWeight() + weightUnit;
			// Weight is rated by the point's BMI passed in as text; Float.parseFloat throws
			// NumberFormatException if bmi is not a number.
			rating = DataStandardIndex.getBmi(bodyfat, Float.parseFloat(bmi));
			ratingTexts = new String[] { "Underweight", "Normal", "Overweight", "Obese" };
			break;
		case Constant.HEALTH_BMI:
			value = point.getY();
			rating = DataStandardIndex.getBmi(bodyfat, Float.parseFloat(point.getY()));
			ratingTexts = new String[] { "Underweight", "Normal", "Overweight", "Obese" };
			break;
		case Constant.HEALTH_FAT:
			value = point.getY() + "%";
			rating = DataStandardIndex.getFat(bodyfat, Float.parseFloat(point.getY()));
			ratingTexts = new String[] { "Low", "Normal", "High", "Obese" };
			break;
		case Constant.HEALTH_WATER:
			value = point.getY() + "%";
			rating = DataStandardIndex.getWater(bodyfat, Float.parseFloat(point.getY()));
			ratingTexts = new String[] { "Low", "Normal" };
			break;
		case Constant.HEALTH_MUSCLE:
			value = point.getY() + "%";
			// Muscle is rated together with the water percentage already worked out in bodyfat.
			rating = DataStandardIndex.getMuscle(bodyfat, Float.parseFloat(point.getY()),
					Float.parseFloat("" + bodyfat.waterPercentage));
			ratingTexts = new String[] { "Low", "Normal" };
			break;
		case Constant.HEALTH_BONE:
			// In lb mode the kilograms are multiplied by 2.2046 and rounded to one decimal, e.g.
			// 2.5 gives "5.5lb"; the rating still uses the kilogram value.
			value = (Tools.getSwith(context) ? String.format(Locale.US, "%.1f", Float.parseFloat(point.getY()) * 2.2046)
					: point.getY()) + weightUnit;
			rating = DataStandardIndex.getBone(bodyfat, Float.parseFloat(point.getY()));
			ratingTexts = new String[] { "Low", "Normal" };
			break;
		case Constant.HEALTH_VISCERAFAT:
			value = point.getY();
			rating = DataStandardIndex.getVisceralFat(bodyfat, Float.parseFloat(point.getY()));
			ratingTexts = new String[] { "-", "Normal", "Alert", "Danger" };
			break;
		case Constant.HEALTH_BASAL:
			// 基础代谢的点以 kcal/1000 保存
			float kcal = Float.parseFloat(point.getY()) * 1000;
			value = Math.round(kcal) + "kcal";
			rating = DataStandardIndex.getBmr(bodyfat, kcal);
			ratingTexts = new String[] { "Low", "Normal" };
			break;
		default:
			return;
		}

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = dp(context, 6);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(Color.parseColor("#cc333333"));
		layout.addView(line(context, point.getYear() + "/" + point.getMonth() + " " + point.getTime()));
		layout.addView(line(context, value));
		// A rating index outside the array, e.g. -1, or 2 for water, gives an empty third line
		// instead of an exception.
		layout.addView(line(context, rating >= 0 && rating < ratingTexts.length ? ratingTexts[rating] : ""));

		PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is set so that setOutsideTouchable lets a touch outside close the popup.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		// Done before showing, so the previous popup of this type is closed and only the newest
		// stays in the static field.
		setPopup(mType, popup);

		// The layout is measured first because its size is needed to place it before it is shown.
		layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Centres the popup on the point: a point at x=300 with a popup 120px wide gives xoff 240.
		int xoff = (int) (point.getX() - layout.getMeasuredWidth() / 2f);
		// showAsDropDown starts below the view's bottom edge, so going up by distance plus the
		// popup's height puts its bottom edge at distance: 200 and a height of 90 give -290.
		int yoff = (int) -distance - layout.getMeasuredHeight();
		popup.showAsDropDown(view, xoff, yoff);
	}

	/** 换上该类型的新弹框，先关掉旧的 */
	private static void setPopup(int mType, PopupWindow popup) {
		// An mType with no case leaves old null and stores nothing.
		PopupWindow old = null;
		switch (mType) {
		case Constant.HEALTH_WEIGHT: old = popu_Weight; popu_Weight = popup; break;
		case Constant.HEALTH_BMI: old = popu_BMI; popu_BMI = popup; break;
		case Constant.HEALTH_FAT: old = popu_Fat; popu_Fat = popup; break;
		case Constant.HEALTH_WATER: old = popu_Water; popu_Water = popup; break;
		case Constant.HEALTH_MUSCLE: old = popu_Muscle; popu_Muscle = popup; break;
		case Constant.HEALTH_BONE: old = popu_Bone; popu_Bone = popup; break;
		case Constant.HEALTH_VISCERAFAT: old = popu_Visceral; popu_Visceral = popup; break;
		case Constant.HEALTH_BASAL: old = popu_Basal; popu_Basal = popup; break;
		}
		// The old popup is closed only if it is still on screen; one already closed by an outside
		// touch is left alone.
		if (old != null && old.isShowing()) {
			old.dismiss();
		}
	}

	private static TextView line(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	/**
	 * Converts dp to pixels at the screen's density, truncating: 6dp at density 2 gives 12px.
	 */
	private static int dp(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
