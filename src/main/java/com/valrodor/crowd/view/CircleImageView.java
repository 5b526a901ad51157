/*
 * Draws the image as a filled circle inside the padding. onDraw turns the drawable into a Bitmap,
 * either the one a BitmapDrawable holds or a fresh rendering of any other drawable, then paints a
 * circle with a BitmapShader whose matrix scales and centers the picture like centerCrop. Nothing
 * is drawn while there is no drawable or no usable size.
 */
package com.valrodor.crowd.view;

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
 * 圆形头像：把图片缩放居中后画成一个圆。
 */
public class CircleImageView extends ImageView {
	/**
	 * One anti-aliased paint is reused on every draw so the circle's edge stays smooth.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The matrix is reset by setScale on each draw, so reusing it keeps no transform from earlier
	 * draws.
	 */
	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		if (bitmap == null) {
			return;
		}
		// The content area is the view minus its padding on each side.
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The radius comes from the shorter side, so the circle always fits the content area.
		float radius = Math.min(w, h) / 2f;
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// 铺满整个圆（centerCrop）
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		// The larger of the two ratios makes the short side of the bitmap fill the diameter; for a
		// 200x100 bitmap and a radius of 50, the ratios are 0.5 and 1, so the scale is 1, the
		// height fills the circle and the width overflows and is cut.
		matrix.setScale(scale, scale);
		// The translation moves the center of the scaled bitmap onto the circle's center.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// CLAMP stretches the edge pixels over any area the bitmap doesn't cover.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		// Only the circle is painted, so the corners stay transparent.
		canvas.drawCircle(cx, cy, radius, paint);
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// 其它Drawable（颜色、shape）先画到一张Bitmap上
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		// Without an intrinsic size, the view's own size is used.
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		// Before layout the view can be 0x0, and then nothing is drawn.
		if (w <= 0 || h <= 0) {
			return null;
		}
		// For drawables that aren't bitmaps, a new bitmap is created on every draw.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
