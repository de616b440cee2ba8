/*
 * Callbacks that receive drag deltas, a fling's start point and velocities, and a scale factor
 * with its focus point.
 */
package com.belvitra.dev.widget.gestures;

public interface OnGestureListener {
	public void onDrag(float dx, float dy);

	public void onFling(float startX, float startY, float velocityX,
			float velocityY);

	public void onScale(float scaleFactor, float focusX, float focusY);
}
