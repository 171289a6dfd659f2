package com.oblatia.wallpapers.base;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;

final class TextCycleListener implements AnimatorListener {

	TextCycleListener(HintOverlay o, Animator a) {
		owner = o;
		animator = a;
	}

	final HintOverlay owner;
	final Animator animator;

	@Override
	public final void onAnimationStart(Animator animation) {
		// Advances to the next message at each start, wrapping back past the last one.
		owner.index++;
		if (owner.index > owner.messages.length - 1) {
			HintOverlay.resetIndex(owner);
		}
		owner.text.setText(owner.messages[owner.index]);
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {

	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		// Restarts the cycle only while the overlay is not idle; once idle, cycling stops after
		// this run.
		if (!owner.idle) {
			animator.start();
		}
	}

	@Override
	public final void onAnimationCancel(Animator animation) {

	}

}
