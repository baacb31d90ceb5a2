package com.fs.fsfat.time;

/**
 * 监听滚轮的滚动状态
 */
public interface OnWheelScrollListener {

	/**
	 * 滚轮开始滚动
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * 滚轮结束滚动
	 */
	void onScrollingFinished(WheelView wheel);
}
