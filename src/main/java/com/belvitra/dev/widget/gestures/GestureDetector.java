/*
 * Contract for detectors that consume MotionEvents, report gestures to an OnGestureListener and
 * expose scaling state.
 */
package com.belvitra.dev.widget.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public abstract boolean onTouchEvent(MotionEvent ev);

	public abstract void setOnGestureListener(OnGestureListener listener);
	
	public abstract boolean isScaling();

}
