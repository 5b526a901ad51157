/*
 * Draws a rounded border around an EditText, in one colour while focused and another otherwise,
 * beneath the normal text.
 */
package com.valrodor.crowd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEdittext extends EditText {
    public MyEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint=new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        if(isFocused()){
            paint.setColor(Color.parseColor("#3dce7a"));
        }else {
            paint.setColor(Color.parseColor("#e4e4e4"));
        }
        // 绘制倒角矩形
        canvas.drawRoundRect(new RectF(getScrollX() + 3, getScrollY() + 3, getWidth() - 3 + getScrollX(), getHeight() + getScrollY() - 1), 3, 3, paint);
        // Called after the border so the text draws over it.
        super.onDraw(canvas);
    }
}
