/*
 * Draws a square light grey outline whose side always equals the width the view is given.
 */
package com.obtazo.curry.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class QrCodeSquare extends View {

    private Paint paint = new Paint();// 畫筆
    private Rect rect = new Rect(0, 0, 0, 0);

    public QrCodeSquare(Context context) {
        super(context);
    }

    public QrCodeSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QrCodeSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored and the height copies the width, so a width of 300 px yields
        // a 300 x 300 view whatever height the parent offers.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Uses the width for both sides to match onMeasure; the 2 px stroke is centred on the
        // edges, so about half of it falls outside the bounds and is clipped.
        rect.set(0, 0, getWidth(), getWidth());

        this.paint.setARGB(255, 188, 188, 188);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(2);
        this.paint.setDither(false);
        this.paint.setFilterBitmap(false);
        this.paint.setAntiAlias(true);

        canvas.drawRect(this.rect, this.paint);
    }
}
