/*
 * Contract for an activity that hosts a SlidingMenu: it exposes the menu, switches between the
 * content and the menus, and sets the view shown behind the content.
 */
package com.fs.fsfat.slidingMenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

	public void toggle();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	public void setBehindContentView(View view);

	public void setBehindContentView(int layoutResID);

	public SlidingMenu getSlidingMenu();

	public void setSlidingActionBarEnabled(boolean sactivity);

}
