/*
 * Backs PlatformPage's GridView with the list the page builds, so positions match the page's
 * getItem lookup. Each cell is a single TextView holding the platform name or the logo label, with
 * a logo's bitmap drawn above the text.
 */
package com.fs.fsfat.share.onekeyshare.themes.classic;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fs.fsfat.share.onekeyshare.CustomerLogo;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * Cells of the share page grid: a Platform shows its name, a CustomerLogo its picture over its
 * label. The orientation adapters choose the number of columns.
 */
public class PlatformPageAdapter extends BaseAdapter {

	private final PlatformPage page;
	private final ArrayList<Object> data;
	private final int numColumns;

	protected PlatformPageAdapter(PlatformPage page, ArrayList<Object> data, int numColumns) {
		this.page = page;
		this.data = data;
		this.numColumns = numColumns;
	}

	public int getNumColumns() {
		return numColumns;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView is reused when the grid offers one. Every property is reset below,
		// so a cell that showed a logo does not keep its picture when it is reused for a platform.
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(page.getContext());
		// Turns 12 density-independent pixels into pixels, e.g. 24 px at density 2.0.
		int padding = (int) (12 * page.getContext().getResources().getDisplayMetrics().density);
		cell.setPadding(padding, padding, padding, padding);
		cell.setGravity(Gravity.CENTER);
		Object item = data.get(position);
		if (item instanceof CustomerLogo) {
			CustomerLogo logo = (CustomerLogo) item;
			cell.setText(logo.label);
			cell.setCompoundDrawablesWithIntrinsicBounds(null,
					logo.logo == null ? null : new BitmapDrawable(page.getContext().getResources(), logo.logo), null, null);
		} else {
			cell.setText(((Platform) item).getName());
			cell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		return cell;
	}
}
