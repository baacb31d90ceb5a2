package com.fs.fsfat.time;

/**
 * 滚轮的的数据提供器
 */
public interface WheelAdapter {

    /** 返回滚轮中显示数据的数量 */
	int getItemsCount();

	/**
	 * 返回指定index处的数据
	 */
	String getItem(int index);

	/**
	 * Returns maximum length of text in wheel items Used to measure wheel and
	 * put it into fixed container to prevent jumping layout
	 */
	int getMaximumLength();
}
