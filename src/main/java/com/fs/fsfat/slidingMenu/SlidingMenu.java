/*
 * attachToActivity must run before any menu is shown, because show moves the content view it
 * stores. setMenu and setSecondaryMenu inflate hidden menus behind the content. show makes at most
 * one menu visible and shifts the content by behindWidth through translationX, with no new layout.
 * The showing field drives both toggle and the touch handling that closes the menu.
 */
package com.fs.fsfat.slidingMenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：把 Activity 的内容放进自身，左菜单(menu)和右菜单(secondary menu)放在内容后面，
 * 打开菜单时内容向旁边移开 behindWidth。菜单在 Activity 的窗口里，findViewById 能找到菜单中的控件。
 * 菜单打开时点击内容露出的部分会关闭菜单。
 */
public class SlidingMenu extends FrameLayout {

	/** setMode：只有左菜单 */
	public static final int LEFT = 0;
	/** setMode：只有右菜单 */
	public static final int RIGHT = 1;
	/** setMode：左右两侧菜单 */
	public static final int LEFT_RIGHT = 2;

	/** attachToActivity：整个窗口（含标题栏）滑动 */
	public static final int SLIDING_WINDOW = 0;
	/** attachToActivity：只有内容滑动 */
	public static final int SLIDING_CONTENT = 1;

	private int mode = LEFT;
	/**
	 * This width is read when a menu is inflated, so setBehindWidth must come before setMenu and
	 * setSecondaryMenu. Changing it later alters the offset but not the width of menus that
	 * already exist.
	 */
	private int behindWidth;
	private float fadeDegree;
	private int touchModeAbove;
	private View content;
	private View menu;
	private View secondaryMenu;
	/** 正在显示的菜单，null 表示显示内容 */
	private View showing;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** LEFT、RIGHT 或 LEFT_RIGHT */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** 菜单宽度，也是打开菜单时内容移开的距离(px) */
	public void setBehindWidth(int width) {
		this.behindWidth = width;
	}

	/** 菜单渐隐程度；这里菜单直接打开、没有滑动过程，所以不产生渐隐 */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/** 拖动打开菜单的区域；这里不支持拖动打开，只保存这个值 */
	public void setTouchModeAbove(int touchMode) {
		this.touchModeAbove = touchMode;
	}

	/**
	 * 把 Activity 的内容（SLIDING_CONTENT）或整个窗口的内容（SLIDING_WINDOW）移进本控件，本控件放在原位置
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent;
		if (slideStyle == SLIDING_WINDOW) {
			parent = (ViewGroup) activity.getWindow().getDecorView();
		} else {
			parent = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		// Only the first child is moved. It is removed before being added here because a view can
		// have only one parent.
		content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** 左菜单（mode 为 RIGHT 时在右侧） */
	public void setMenu(int layoutResID) {
		if (menu != null) {
			removeView(menu);
		}
		// In RIGHT mode the single menu sits on the right, and showMenu shifts the content to the
		// left.
		menu = inflateBehind(layoutResID, mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
	}

	/** 右菜单（mode 为 LEFT_RIGHT 时使用） */
	public void setSecondaryMenu(int layoutResID) {
		if (secondaryMenu != null) {
			removeView(secondaryMenu);
		}
		secondaryMenu = inflateBehind(layoutResID, Gravity.RIGHT);
	}

	private View inflateBehind(int layoutResID, int gravity) {
		View view = LayoutInflater.from(getContext()).inflate(layoutResID, this, false);
		view.setVisibility(View.INVISIBLE);
		// Index 0 puts the menu beneath the content, which was added earlier and is drawn on top.
		// Gravity pins the menu to its side at width behindWidth.
		addView(view, 0, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, gravity));
		return view;
	}

	/** 有菜单打开时回到内容，否则打开左菜单 */
	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return showing != null;
	}

	public void showMenu() {
		// A positive offset moves the content right to reveal a left menu, and a negative one
		// moves it left; e.g. behindWidth 300 in RIGHT mode gives -300.
		show(menu, mode == RIGHT ? -behindWidth : behindWidth);
	}

	public void showSecondaryMenu() {
		if (mode == LEFT_RIGHT) {
			show(secondaryMenu, -behindWidth);
		}
	}

	public void showContent() {
		show(null, 0);
	}

	private void show(View which, int offset) {
		if (menu != null) {
			menu.setVisibility(menu == which ? View.VISIBLE : View.INVISIBLE);
		}
		if (secondaryMenu != null) {
			secondaryMenu.setVisibility(secondaryMenu == which ? View.VISIBLE : View.INVISIBLE);
		}
		showing = which;
		// Only the translation changes and the layout bounds stay put, so isOnContent adds the
		// translation back to find where the content is drawn.
		content.setTranslationX(which == null ? 0 : offset);
	}

	/** 菜单打开时，按在内容露出部分上的触摸由本控件处理（抬起时关闭菜单），不交给内容 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (showing != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Only a down event that lands on the visible content is intercepted, so taps on the
			// open menu still reach the menu's own views.
			return isOnContent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (showing != null && isOnContent(ev)) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isOnContent(MotionEvent ev) {
		float left = content.getLeft() + content.getTranslationX();
		float right = content.getRight() + content.getTranslationX();
		// Example: content at 0..1080 shifted by 300 covers 300..1380, so a touch at x 200 is on
		// the menu and a touch at x 500 is on the content.
		return ev.getX() >= left && ev.getX() < right;
	}
}
