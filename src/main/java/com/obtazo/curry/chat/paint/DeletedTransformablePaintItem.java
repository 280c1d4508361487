/*
 * Marks the removal of a transformable item as its own undoable step. Building it hides the
 * wrapped item, it paints nothing, and undo makes the wrapped item visible again.
 */
package com.obtazo.curry.chat.paint;

import android.graphics.Canvas;

class DeletedTransformablePaintItem implements PaintItem {

	private final TransformablePaintItem previous;

	public DeletedTransformablePaintItem(TransformablePaintItem previous) {
		this.previous = previous;
		this.previous.setVisible(false);
	}
	
	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void paint(Canvas canvas) {
	}
	
	@Override
	public void undo() {
		previous.setVisible(true);
	}
}
