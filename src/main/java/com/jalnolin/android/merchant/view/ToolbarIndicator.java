/*
 * A toolbar chip made of a bell icon, a text label and a back arrow, with a background, icon tint
 * and text colour chosen from a BackgroundColor value. The bell drawables, gradient colours and
 * pixel sizes are static, so the first instance loads them and every later instance reuses them.
 * setBellState and setText change visibility and then recompute padding. setSplitPercent rebuilds
 * the SPLIT background, whose fill comes from shaderFactory as a two-colour gradient split at
 * splitPercent. A click on the whole view is passed to every registered ClickListener.
 */
package com.jalnolin.android.merchant.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.VectorDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.util.DrawableBuilder;

import java.util.ArrayList;
import java.util.List;

public class ToolbarIndicator extends ConstraintLayout {

    private static final String TAG = ToolbarIndicator.class.getSimpleName();
    /**
     * Four gradient colours: the first two are the start gray and the last two the end gray. They
     * pair with the four stops built in shaderFactory.
     */
    private static int[] gradientColors = new int[4];
    private static VectorDrawable noCountIcon;
    private static VectorDrawable countIcon;
    /**
     * -1 means the pixel size has not been read yet. initViews reads both sizes from resources on
     * the first construction.
     */
    private static int iconSpacing = -1;
    private static int horizontalPadding = -1;
    private ImageView bellIcon;
    private TextView indicatorText;
    private ImageView backArrow;
    /**
     * Each listener is called in insertion order when the whole view is clicked. Adding the same
     * listener twice calls it twice.
     */
    List<ClickListener> listeners = new ArrayList<>();
    private boolean locked = false;
    private BackgroundColor backgroundColor;
    private float splitPercent;

    public ToolbarIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolbarIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        backgroundColor = BackgroundColor.BLACK;
        splitPercent = 1.0f;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_toolbar_indicator, this);

        bellIcon = findViewById(R.id.bell_icon);
        indicatorText = findViewById(R.id.indicator_text);
        backArrow = findViewById(R.id.back_arrow);

        // The null check keeps the shared drawables and colours loaded only once. Later instances
        // reuse the same VectorDrawable objects, so a tint set through one view also shows in all
        // the others.
        if (noCountIcon == null) {
            Resources resources = getResources();
            noCountIcon = (VectorDrawable) ResourcesCompat.getDrawable(resources, R.drawable.ic_notification_no_count, null);
            countIcon = (VectorDrawable) ResourcesCompat.getDrawable(resources, R.drawable.ic_notification_w_count, null);

            for (int i = 0; i < gradientColors.length; i++) {
                int colorRes;
                if (i < 2) {
                    colorRes = R.color.animation_gray_start;
                } else {
                    colorRes = R.color.animation_gray_end;
                }
                gradientColors[i] = ContextCompat.getColor(getContext(), colorRes);
            }
        }

        if (iconSpacing == -1 || horizontalPadding == -1) {
            iconSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.views_icon_spacer);
            horizontalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.button_medium_horizontal_padding);
        }

        setOnClickListener(v -> {
            for (ClickListener listener : listeners) {
                listener.onClick();
            }
        });
    }

    // we add horizontal padding for when just text is displayed, otherwise set icon padding [icon][spacing][padding]
    private void updatePadding() {
        boolean hasIcon = bellIcon.getVisibility() == VISIBLE
                || backArrow.getVisibility() == VISIBLE;
        boolean hasText = indicatorText.getVisibility() == VISIBLE;

        int start, end;
        // Text only gives horizontalPadding on both sides. Icon plus text gives iconSpacing at the
        // start and horizontalPadding at the end. No text gives iconSpacing on both sides, whether
        // or not an icon is visible.
        if (hasText) {
            if (hasIcon) {
                start = iconSpacing;
                end = horizontalPadding;
            } else {
                start = end = horizontalPadding;
            }
        } else {
            start = end = iconSpacing;
        }
        setPaddingRelative(start, getPaddingTop(), end, getPaddingBottom());
    }

    public String getText() {
        return indicatorText.getText().toString();
    }

    public void setBellState(BellState newState) {
        if (this.locked) {
            return;
        }

        // HIDDEN uses GONE, so updatePadding then counts the bell as absent. A null state throws
        // NullPointerException at this switch.
        switch (newState) {
            case HIDDEN:
                bellIcon.setVisibility(GONE);
                break;
            case IDLE:
                bellIcon.setVisibility(VISIBLE);
                bellIcon.setImageDrawable(noCountIcon);
                break;
            case ACTIVE:
                bellIcon.setVisibility(VISIBLE);
                bellIcon.setImageDrawable(countIcon);
                break;
        }

        updatePadding();
    }

    public void setIndicatorBackgroundColor(BackgroundColor newColor) {
        // The colour is stored before the lock check, so setSplitPercent later rebuilds with the
        // latest choice even if this call draws nothing.
        this.backgroundColor = newColor;
        if (this.locked) {
            return;
        }

        final DrawableBuilder builder = DrawableBuilder.createWithCornerRadius(getContext());

        // Defaults: 0 means no fill colour is set. The disabled red tint is what MUTED_WHITE
        // keeps, and white text is what the coloured cases keep.
        int defaultColorRes = 0;
        int noCountIconTintRes = R.color.indicator_red_disabled;
        int textColorRes = android.R.color.white;
        switch (newColor) {
            case BLUE:
            case GREEN:
            case ORANGE:
            case RED:
            case BLACK:
                defaultColorRes = newColor.getFillColor();
                noCountIconTintRes = android.R.color.white;
                break;
            case WHITE:
                defaultColorRes = newColor.getFillColor();
                noCountIconTintRes = R.color.indicator_red_default;
                textColorRes = R.color.indicator_red_default;
                break;
            case MUTED_WHITE:
                defaultColorRes = newColor.getFillColor();
                textColorRes = R.color.indicator_red_disabled;
                break;
            // SPLIT has no fill resource. Its fill is a masked rectangle painted by shaderFactory,
            // so it follows splitPercent.
            case SPLIT:
                PaintDrawable drawableLeft = new PaintDrawable();
                drawableLeft.setShape(new RectShape());
                drawableLeft.setShaderFactory(shaderFactory);
                builder.setMask();
                builder.setContentDrawable(drawableLeft);
                noCountIconTintRes = android.R.color.white;
                break;
            // Only a BackgroundColor value not listed above reaches this branch. It logs and
            // returns, leaving the background, tint and text colour unchanged.
            default:
                Log.i(TAG, "unhandled background color state " + backgroundColor);
                return;
        }

        final int tintColorRes = newColor.getRippleColor();

        // Both bell icons get the same tint, so switching between IDLE and ACTIVE keeps the colour
        // that matches the background.
        noCountIcon.setTint(ContextCompat.getColor(getContext(), noCountIconTintRes));
        countIcon.setTint(ContextCompat.getColor(getContext(), noCountIconTintRes));

        indicatorText.setTextColor(ContextCompat.getColor(getContext(), textColorRes));

        // A 0 resource id (SPLIT's fill) is skipped here, because passing it to getColor would
        // fail.
        if (defaultColorRes != 0) {
            builder.setDefaultColor(ContextCompat.getColor(getContext(), defaultColorRes));
        }

        if (tintColorRes != 0) {
            builder.setTintColor(ContextCompat.getColor(getContext(), tintColorRes));
        }

        setBackground(builder.build());
    }

    public void setSplitPercent(float splitPercent) {
        // The input is clamped to 0..1. For example, 1.3 becomes 1.0 and -0.2 becomes 0.0.
        if (splitPercent < 0.0f) {
            splitPercent = 0.0f;
        } else if (splitPercent > 1.0f) {
            splitPercent = 1.0f;
        }
        // The value is stored even when the background is not SPLIT, so a later switch to SPLIT
        // draws at this position.
        this.splitPercent = splitPercent;

        if (this.locked || backgroundColor != BackgroundColor.SPLIT) {
            return;
        }

        // The whole background is rebuilt because the shader reads splitPercent only when resize
        // creates it.
        setIndicatorBackgroundColor(backgroundColor);
    }

    public void setText(String text) {
        // Null and empty text both become "" and hide the label. The text itself is stored before
        // the lock check.
        boolean noText = TextUtils.isEmpty(text);
        indicatorText.setText(noText ? "" : text);
        if (locked) {
            return;
        }

        if (noText) {
            indicatorText.setVisibility(GONE);
        } else {
            indicatorText.setVisibility(VISIBLE);
        }

        updatePadding();
    }

    /**
     * resize is given the drawable's size and builds a horizontal gradient across the full width
     * at mid-height.
     */
    ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
        @Override
        public Shader resize(int width, int height) {

            // The stops are 0, splitPercent, startPos, 1. For splitPercent 0.6 that gives 0, 0.6,
            // 0.59, 1, so the colour changes from start gray to end gray at 60% of the width. At
            // 0, startPos would be -0.01 and is clamped to 0.
            float startPos = splitPercent - 0.01f;
            if (startPos < 0) {
                startPos = 0;
            }

            return new LinearGradient(0, height / 2, width, height / 2,
                    gradientColors, new float[]{0, splitPercent, startPos, 1}, Shader.TileMode.CLAMP);
        }
    };

    public enum BellState {
        HIDDEN,
        IDLE,
        ACTIVE,
    }

    public interface ClickListener {
        void onClick();
    }

    /**
     * Each value pairs a fill colour resource with a ripple resource for
     * setIndicatorBackgroundColor. MUTED_WHITE uses WHITE's two resources in swapped order, and
     * SPLIT has fill 0 because its fill comes from the gradient.
     */
    public enum BackgroundColor {

        BLUE(R.color.indicator_blue_default, R.color.indicator_blue_disabled),
        GREEN(R.color.indicator_green_default, R.color.indicator_green_disabled),
        ORANGE(R.color.indicator_orange_default, R.color.indicator_orange_disabled),
        RED(R.color.indicator_red_default, R.color.indicator_red_disabled),
        BLACK(R.color.button_dark_default, R.color.button_dark_disabled),
        WHITE(R.color.button_light_default, R.color.button_light_disabled),
        MUTED_WHITE(R.color.button_light_disabled, R.color.button_light_default),
        SPLIT(0, R.color.background_ripple);

        private int fillColor, // resource id
                rippleColor; // resource id

        BackgroundColor(int fillColor, int rippleColor) {
            this.fillColor = fillColor;
            this.rippleColor = rippleColor;
        }

        public int getFillColor() {
            return fillColor;
        }

        public int getRippleColor() {
            return rippleColor;
        }
    }
}
