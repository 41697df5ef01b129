package com.cyvolio.jsq.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves its view from the start offset to the end offset along an arc: a quadratic curve whose
 * control point is (toXDelta, fromYDelta), so the view first travels sideways, then turns.
 */
public class ArcTranslateAnimation extends Animation {
	private float mFromXDelta;
	private float mToXDelta;
	private float mFromYDelta;
	private float mToYDelta;

	public ArcTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		mFromXDelta = fromXDelta;
		mToXDelta = toXDelta;
		mFromYDelta = fromYDelta;
		mToYDelta = toYDelta;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float rest = 1 - interpolatedTime;
		float dx = rest * rest * mFromXDelta + (1 - rest * rest) * mToXDelta;
		float dy = (1 - interpolatedTime * interpolatedTime) * mFromYDelta + interpolatedTime * interpolatedTime * mToYDelta;
		t.getMatrix().setTranslate(dx, dy);
	}
}
