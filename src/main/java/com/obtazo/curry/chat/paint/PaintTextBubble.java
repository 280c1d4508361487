/*
 * Draws a text bubble on the paint canvas as a transformable item: a styled frame around text
 * wrapped to a fixed width. The bubble style turns the text rectangle into the bubble bounds,
 * which set the item's width and height. A StaticLayout built once in the constructor draws the
 * text. As with stickers, each transform creates a new bubble that hides the one it replaces, and
 * undo shows the replaced one again.
 */
package com.obtazo.curry.chat.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

class PaintTextBubble extends TransformablePaintItem implements PaintItem {
    private static final int PAINT_TEXT_FONT_SIZE = 28;

    /**
     * Font size scales with screen width relative to 360 pixels. For example, a 720-pixel-wide
     * screen gives 28 × 2 = 56 pixels.
     */
    public static float getTextSizePixel(Context context) {
        final float scale =  context.getResources().getDisplayMetrics().widthPixels / 360f;

        return PAINT_TEXT_FONT_SIZE * scale;
    }

    public static PaintTextBubble create(Context context, PaintTextProperty property, PaintTextBubble previous){
        PaintTextBubble bubble = new PaintTextBubble(context, property, previous);

        return bubble;
    }

    private final PaintTextProperty property;
    private final PaintTextBubble previous;
    protected final Context context;
    private final Rect bubbleRect;
    private final StaticLayout textLayout;

    public PaintTextBubble(Context context, PaintTextProperty property, PaintTextBubble previous) {
        super(context, property.getX(), property.getY(), property.getScale(), property.getRotation());

        this.context = context;
        this.property = property;
        this.previous = previous;

        // The inherited visibility flag is set so a new bubble is drawn at once.
        this.visible = true;

        // Bubble bounds may extend past the text rectangle, for example into negative coordinates,
        // and getWidth and getHeight use these bounds.
        bubbleRect = property.getPaintBubbleStyle().wrapRect(context, property.getTextRect());

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(getTextSizePixel(context));
        textPaint.setColor(property.getColor());
        textPaint.setAntiAlias(true);

        // Create text layout and wrap text if text-width too long
        textLayout = new StaticLayout(property.getText(), textPaint, property.getTextRect().width(),
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);


        if (previous != null) {
            previous.setVisible(false);
        } else {
            // A first bubble treats x and y as its centre and is shifted by half the bubble size,
            // computed from bubbleRect above.
            moveTo(getX() - getWidth() / 2, getY() - getHeight() / 2);
        }
    }


    @Override
    public TransformablePaintItem createForTransform(int paintItemIndex) {
        return create(getContext(), toProperty(paintItemIndex), this);
    }
    public final PaintTextBubble findPrevious(){
        return this.previous;
    }

    @Override
    protected int getHeight() {
        return bubbleRect.height();
    }

    @Override
    protected int getWidth() {
        return bubbleRect.width();
    }

    @Override
    protected void onHide() {
        // no op
    }

    @Override
    protected final void onPaint(Canvas canvas, boolean transforming) {
        boolean useAntiAlias = transforming ? false : true;

        canvas.save();
        // Shifting by the negative of the bubble's top-left corner puts that corner at the item's
        // origin. For example, a left edge of -10 moves the drawing 10 pixels right.
        canvas.translate(-bubbleRect.left, -bubbleRect.top);

        property.getPaintBubbleStyle().drawWrapRect(context, canvas, property.getTextRect());

        // Draw text
        textLayout.getPaint().setAntiAlias(useAntiAlias);
        // The text is drawn from the text rectangle's origin inside the translated canvas, on top
        // of the bubble frame.
        textLayout.draw(canvas);

        // Restoring undoes the translation so later drawing on the canvas is unaffected.
        canvas.restore();
    }
    /**
     * The text rectangle is passed on as is; the PaintTextProperty constructor makes its own copy.
     */
    public PaintTextProperty toProperty(int paintItemIndex){
        return new PaintTextProperty(getX(), getY(), property.getText(), property.getColor(),
                property.getPaintBubbleStyle(), getScale(), getRotation(), property.getTextRect(), paintItemIndex);
    }

    @Override
    public final void undo() {
        if (previous != null) { previous.setVisible(true); }
    }
}
