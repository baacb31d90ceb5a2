/*
 * Draws the image as a circle. The drawable is scaled so its short side fills the circle's
 * diameter, centred, and drawn through a BitmapShader. Any Drawable that is not a BitmapDrawable
 * is first drawn once into a cached bitmap. onDraw replaces ImageView's drawing, so scaleType is
 * ignored.
 */
package com.fs.fsfat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片居中裁成圆形显示
 */
public class CircularImage extends ImageView {

	/**
	 * Reused on every draw; only its shader changes.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The last non-bitmap drawable that was drawn into cachedBitmap; a different drawable causes a
	 * new bitmap.
	 */
	private Drawable cachedDrawable;
	private Bitmap cachedBitmap;

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** bm 为 null 时清除图片 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm == null) {
			// A null bitmap clears the drawable, so onDraw finds none and draws nothing.
			setImageDrawable(null);
		} else {
			super.setImageBitmap(bm);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so only the circle is drawn.
		Bitmap bitmap = getBitmap(getDrawable());
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no image or no room inside the padding, nothing is drawn.
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		float diameter = Math.min(width, height);
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// 按短边缩放后居中，超出圆的部分不画
		float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// A view of 100x80 gives a diameter of 80; a 200x100 bitmap gets scale 0.8, becomes
		// 160x80, and is shifted left by 80 from the centre so that its middle lands under the
		// circle.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// CLAMP only matters at the edges, since the scaled bitmap always covers the circle.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, diameter / 2f, paint);
	}

	/** 取图片的位图，非位图的 Drawable 按其大小画到位图上 */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable's own bitmap is used directly and not cached.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// The drawable is redrawn only when a different one is set; the same drawable with changed
		// content keeps the old cached picture.
		if (drawable != cachedDrawable) {
			// Drawables with no intrinsic size, such as colours, take the view's size instead.
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
			if (w <= 0 || h <= 0) {
				return null;
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			cachedDrawable = drawable;
			cachedBitmap = bitmap;
		}
		return cachedBitmap;
	}
}
