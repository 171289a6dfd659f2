/*
 * Shows a panel of hint messages over the activity and forwards taps on it to a RenderCallback.
 * The first setShown call looks up the panel views and the clickable flag from resources. Showing
 * the panel also loads the messages and builds a pair of animators, each only once, then starts at
 * the first message. showNext and hideNext share the idle flag: showNext starts a message only
 * while idle is set and the panel is visible, and hideNext sets idle again.
 */
package com.oblatia.wallpapers.base;

import android.app.Activity;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.free.R;

public final class HintOverlay implements View.OnClickListener {

    private ViewGroup container;
    private boolean clickable;
    private Activity activity;
    /**
     * Position in messages read by showNext; setShown resets it to 0 each time the panel becomes
     * visible.
     */
    int index;
    String messages[];
    private Animator animator;
    private RenderCallback listener;
    /**
     * True while the next message may be started. showNext clears it and hideNext sets it again.
     */
    boolean idle = true;
    TextView text;

    static int resetIndex(HintOverlay overlay) {
        overlay.index = 0;
        return 0;
    }

    public HintOverlay(final Activity activity) {
        this.activity = activity;
    }

    public final void setListener(final RenderCallback callback) {
        listener = callback;
    }

    @Override
    public final void onClick(final View view) {
        // Taps reach the listener only when the hint_clickable resource is true.
        if (listener != null && clickable) {
            listener.onReady();
        }
    }

    public final void setShown(final boolean visible) {
        final Resources res = activity.getResources();
        // The lookup is lazy and happens once, so the activity's content must already hold
        // hint_container and hint_text when setShown is first called.
        if (container == null || text == null) {
            container = (ViewGroup) activity.findViewById(R.id.hint_container);
            text = (TextView) activity.findViewById(R.id.hint_text);
            clickable = res.getBoolean(R.bool.hint_clickable);
        }

        if (visible) {
            // Showing an already visible panel does nothing, so the message sequence is not
            // restarted.
            if (container.getVisibility() != View.VISIBLE) {
                container.setVisibility(View.VISIBLE);
                container.setOnClickListener(this);
                if (messages == null) {
                    messages = res.getStringArray(R.array.hint_messages);
                }

                if (animator == null) {
                    int offset = res.getInteger(R.integer.hint_delay);
                    new ColorEvaluator(this);
                    // Both animators run from 0 to 1 in 20 ms, and the delay animator first waits
                    // hint_delay ms. Each one gets a listener holding the other, and the stored
                    // animator is the delayed one.
                    final Animator showAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                    showAnimator.setDuration(20L);
                    final Animator delayAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                    delayAnimator.setDuration(20L);
                    delayAnimator.setStartDelay(offset);
                    showAnimator.addListener(new TextCycleListener(this, delayAnimator));
                    delayAnimator.addListener(new RestartAnimatorListener(this, showAnimator));
                    animator = delayAnimator;
                }

                index = 0;
                showNext();
            }
        } else {
            container.setVisibility(View.GONE);
            if (clickable) {
                container.setOnClickListener(null);
            }

            text.clearAnimation();
        }
    }

    final void showNext() {
        if (container != null && idle && container.getVisibility() == View.VISIBLE) {
            idle = false;
            // messages[index] needs index below the array length, so an empty hint_messages array
            // makes this throw.
            text.setText(messages[index]);
            animator.start();
        }
    }

    final void hideNext() {
        // idle is set again only while the panel is visible.
        if (container != null && !idle && container.getVisibility() == View.VISIBLE) {
            idle = true;
        }
    }
}
