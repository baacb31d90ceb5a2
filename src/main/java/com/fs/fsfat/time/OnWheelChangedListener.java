package com.fs.fsfat.time;

/**
 * 监听滚轮的数据变化
 */
public interface OnWheelChangedListener {

	/**
	 * 滚轮滚动后的数据变化
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);

}
