/*
 * An image view that draws a filled circle behind a trend icon. When the trend changes, it fades
 * the circle's colour and plays an animated vector transition between the neutral, up and down
 * arrows. setTrend drives each change: setColorAnimator sets the from and to colours, and
 * setAnimatedVectorDrawableTrend picks a transition based on the previous trend. The colour
 * animator's start listener then starts that transition, so both run together. The first trend is
 * shown as a static icon, while its colour still fades in from gray.
 */
package com.jalnolin.android.merchant.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.jobs.insights2.TrendIndicator;

public class TrendView extends AppCompatImageView {

    private Paint paint;
    /**
     * The resource of the last requested colour. It becomes the start colour of the next fade and
     * begins as gray.
     */
    private int colorRes = R.color.indicator_gray_default;
    private ObjectAnimator colorAnimator;

    private AnimatedVectorDrawableCompat neutralToPositive;
    private AnimatedVectorDrawableCompat neutralToNegative;
    private AnimatedVectorDrawableCompat positiveToNeutral;
    private AnimatedVectorDrawableCompat positiveToNegative;
    private AnimatedVectorDrawableCompat negativeToPositive;
    private AnimatedVectorDrawableCompat negativeToNeutral;

    private AnimatedVectorDrawableCompat currentAnimation;

    private TrendIndicator trend = null;

    public TrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));

        // Animates the Paint's color property. The 0, 0 values are placeholders that
        // setColorAnimator replaces before each start, and each frame calls invalidate so onDraw
        // repaints the circle.
        colorAnimator = ObjectAnimator.ofObject(paint, "color", new ArgbEvaluator(), 0, 0);
        colorAnimator.setDuration(getResources().getInteger(R.integer.insights_animation_duration_ms));
        colorAnimator.addUpdateListener(listener -> invalidate());
        colorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // currentAnimation is null when no transition applies, such as the first trend or
                // a change within the same direction.
                if (TrendView.this.currentAnimation != null) {
                    TrendView.this.currentAnimation.start();
                }
            }
        });

        loadDrawables();
    }

    private void loadDrawables() {
        neutralToPositive = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.avd_trend_neutral_to_positive);
        neutralToNegative = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.avd_trend_neutral_to_negative);
        positiveToNegative = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.avd_trend_positive_to_negative);
        positiveToNeutral = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.avd_trend_positive_to_neutral);
        negativeToPositive = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.avd_trend_negative_to_positive);
        negativeToNeutral = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.avd_trend_negative_to_neutral);
    }

    private void setAnimatedVectorDrawableTrend(TrendIndicator indicator) {
        // Clearing the transition first stops an old one from being restarted by the colour
        // animator's start listener.
        currentAnimation = null;
        if (trend == null) {
            // The first trend has no previous state to animate from, so its static icon is set
            // directly.
            setImageDrawable(ContextCompat.getDrawable(getContext(), indicator.getIconResource()));
            trend = indicator;
            return;
        }
        // A change within the same direction, such as UP_POSITIVE to UP_NEGATIVE, matches no
        // branch. It leaves currentAnimation null and keeps the current image.
        switch (indicator) {
            case NEUTRAL:
                if (trend == TrendIndicator.UP_POSITIVE
                    || trend == TrendIndicator.UP_NEGATIVE) {
                    currentAnimation = positiveToNeutral;
                } else if (trend == TrendIndicator.DOWN_POSITIVE
                    || trend == TrendIndicator.DOWN_NEGATIVE) {
                    currentAnimation = negativeToNeutral;
                }
                break;
            case UP_POSITIVE:
            case UP_NEGATIVE:
                if (trend == TrendIndicator.NEUTRAL) {
                    currentAnimation = neutralToPositive;
                } else if (trend == TrendIndicator.DOWN_POSITIVE
                    || trend == TrendIndicator.DOWN_NEGATIVE) {
                    currentAnimation = negativeToPositive;
                }
                break;
            case DOWN_POSITIVE:
            case DOWN_NEGATIVE:
                if (trend == TrendIndicator.NEUTRAL) {
                    currentAnimation = neutralToNegative;
                } else if (trend == TrendIndicator.UP_POSITIVE
                    || trend == TrendIndicator.UP_NEGATIVE) {
                    currentAnimation = positiveToNegative;
                }
                break;
        }

        // The image is replaced only when a transition was chosen. Otherwise the drawable already
        // on screen stays.
        if (currentAnimation != null && currentAnimation instanceof Animatable2Compat) {
            setImageDrawable(currentAnimation);
        }
    }

    private void setColorAnimator(int newColorRes) {
        // The fade starts from the colour of the last requested trend, not from the paint's colour
        // at this moment.
        int currentColor = ContextCompat.getColor(getContext(), colorRes);
        int newColor = ContextCompat.getColor(getContext(), newColorRes);

        colorAnimator.setObjectValues(currentColor, newColor);

        colorRes = newColorRes;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int height = this.getHeight();
        int width = this.getWidth();

        // The radius is half the larger side, and the circle is centred at (radius, radius). For a
        // 40x30 view the radius is 20, centred at (20,20). onMeasure normally makes the view
        // square.
        int radius = height > width ? height / 2 : width / 2;
        canvas.drawCircle(radius, radius, radius, paint);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        // Measured 48x32 becomes 48x48, so the circle has room on both axes.
        int size = Math.max(width, height);

        setMeasuredDimension(size, size);
    }

    public void setTrend(TrendIndicator newTrend) {
        // The colour is set before the drawable, and trend is updated last. This order matters
        // because setAnimatedVectorDrawableTrend compares the new value against the previous
        // trend.
        setColorAnimator(newTrend.getColorResource());
        setAnimatedVectorDrawableTrend(newTrend);

        if (colorAnimator != null) {
            // Starting the colour fade also starts the chosen transition through the animator's
            // onAnimationStart listener.
            colorAnimator.start();
        }

        trend = newTrend;
    }
}
