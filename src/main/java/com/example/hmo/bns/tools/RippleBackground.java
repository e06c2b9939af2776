/*
 * Pulses the layout to 1.3 times its size and back over 400 ms, ignoring calls while a pulse runs.
 */
package com.example.hmo.bns.tools;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The bottom bar's tap feedback: a short pulse of the view behind the dashboard button. */
public class RippleBackground extends RelativeLayout {

    private boolean animationRunning = false;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRippleAnimation() {
        // Taps during a running pulse are ignored rather than restarting it.
        if (animationRunning) return;
        animationRunning = true;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.3f, 1f));
        set.setDuration(400);
        set.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Reset only here, so the next tap can pulse once this one ends.
                animationRunning = false;
            }
        });
        set.start();
    }
}
