/*
 * Animation helpers for views. animateValue drives an int ValueAnimator and reports progress
 * through an optional update listener and completion through OnAnimationEndListener. collapseView
 * shrinks a view's layout height and then hides it. The private helpers attach a listener only
 * when it is non-null.
 */
package com.jalnolin.android.merchant.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.concurrent.TimeUnit;

public class ViewAnimations {

    /**
     * One second, 1000 ms, for callers that pass durations.
     */
    public static final long oneSecondMillis = TimeUnit.SECONDS.toMillis(1L);

    private static void addEndListener(ValueAnimator animator, final OnAnimationEndListener onEndListener) {
        if (onEndListener != null) {
            // AnimatorListenerAdapter's onAnimationEnd also runs after a cancel, so the callback
            // fires for cancelled animations too.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEndListener.onEnd();
                }
            });
        }
    }

    private static void attachUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener onUpdateListener) {
        if (onUpdateListener != null) {
            animator.addUpdateListener(onUpdateListener);
        }
    }

    public static void animateValue(int startValue, int endValue, long durationMillis,
                                    ValueAnimator.AnimatorUpdateListener onUpdateListener,
                                    OnAnimationEndListener onAnimationEnd) {
        // Equal values skip the animator and call the end listener at once on the calling thread,
        // with no update callbacks.
        if (startValue == endValue) {
            if (onAnimationEnd != null) {
                onAnimationEnd.onEnd();
            }
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(startValue, endValue);
            valueAnimator.setDuration(durationMillis);
            attachUpdateListener(valueAnimator, onUpdateListener);
            addEndListener(valueAnimator, onAnimationEnd);
            valueAnimator.start();
        }
    }


    public static void collapseView(View view) {
        // The measured height is read once, before the animation starts, so the view must already
        // be measured; a height of 0 leaves nothing to shrink.
        final int height = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float progress, Transformation transform) {
                // On the last frame the view becomes GONE, and its layout params keep the last
                // shrunk height, so showing it again needs that height reset.
                if (progress == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // The height shrinks in line with progress: a 300 px view at progress 0.5 is
                    // set to 150 px.
                    layoutParams.height = height - (int) (height * progress);
                    view.requestLayout();
                }
            }
        };

        animation.setDuration(200);
        view.startAnimation(animation);
    }

    public interface OnAnimationEndListener {
        void onEnd();
    }
}
