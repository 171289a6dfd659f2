/*
 * Animator listener that starts its stored animator again each time a watched animation ends;
 * start, repeat and cancel do nothing.
 */
package com.oblatia.wallpapers.base;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;

final class RestartAnimatorListener implements AnimatorListener {

	RestartAnimatorListener(HintOverlay o, Animator a) {
		owner = o;
		animator = a;
	}

	final HintOverlay owner;
	final Animator animator;

	@Override
	public final void onAnimationStart(Animator animation) {

	}

	@Override
	public final void onAnimationRepeat(Animator animation) {

	}

	@Override
	public final void onAnimationEnd(Animator animation) {

		animator.start();

	}

	@Override
	public final void onAnimationCancel(Animator animation) {

	}

}
