/*
 * Contract for one layer on the paint canvas: it can report visibility, draw itself and undo its
 * effect.
 */
package com.obtazo.curry.chat.paint;

import android.graphics.Canvas;

interface PaintItem {

    boolean isVisible();

    void paint(Canvas canvas);

    void undo();
}
