/*
 * Builds RippleDrawables from one of three drawable templates, then recolours, reshapes, strokes
 * and insets their layers using settings gathered through chained setter calls. The factory
 * methods call the private constructor, which keeps only a weak reference to the context and on
 * first use loads the shared default corner radius and divider thickness. build uses the selector
 * template after setEnabledColor, the mask template after setMask, and the plain template
 * otherwise. It then walks every layer and applies the stored settings, mostly through
 * applyToGradient. Among the corner settings, cornerRadius takes precedence over cornerRadii,
 * which takes precedence over shapeType.
 */
package com.jalnolin.android.merchant.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;

import androidx.annotation.ColorInt;

import androidx.core.content.ContextCompat;

import com.jalnolin.android.merchant.R;

import java.lang.ref.WeakReference;

/**
 * Builds various types of drawables
 *
 */

public class DrawableBuilder {

    boolean hasSelector;
    /**
     * Shared by all builders. It is reloaded from resources whenever it is still 0, so a resource
     * value of 0 causes a reload on every construction.
     */
    public static float defaultCornerRadius = 0;
    public static int dividerThickness = 0;
    @ColorInt
    private int defaultColor = 0;
    @ColorInt
    private int enabledColor;
    @ColorInt
    private int tintColor;
    private Drawable contentDrawable;
    boolean hasColor;
    boolean hasTintColor;
    private float cornerRadius = -1;
    /**
     * Eight values, an x and a y radius for each corner, in top-left, top-right, bottom-right,
     * bottom-left order.
     */
    private float[] cornerRadii = null;
    /**
     * 0 means no shape. This is also the value of GradientDrawable.RECTANGLE, so asking for a
     * rectangle leaves the field looking unset.
     */
    private int shapeType = 0;
    boolean hasMask;
    int insetSides = 0;
    private int strokeWidth;
    private int strokeColor;
    boolean hasStroke;
    /**
     * Held weakly so a builder kept past its activity does not keep that activity alive. build
     * returns null once the context is gone.
     */
    private WeakReference<Context> contextRef;

    private DrawableBuilder(Context context) {
        // With a null context, contextRef stays null, so build on this builder always returns
        // null.
        if (context == null) return;
        if (defaultCornerRadius == 0) {
            defaultCornerRadius = context.getResources().getDimensionPixelSize(R.dimen.rounded_corner_radius);
            dividerThickness = context.getResources().getDimensionPixelOffset(R.dimen.divider_thickness);
        }

        contextRef = new WeakReference<>(context);
    }

    public static DrawableBuilder createOval(Context context) {
        DrawableBuilder builder = create(context);
        builder.setShape(GradientDrawable.OVAL);
        return builder;
    }

    public static DrawableBuilder create(Context context) {
        return new DrawableBuilder(context);
    }

    public static DrawableBuilder createWithCornerRadius(Context context) {
        DrawableBuilder builder = create(context);
        builder.setCornerRadius(defaultCornerRadius);
        return builder;
    }

    /**
     * Applies only one corner setting: a single radius first, else per-corner radii, else the
     * shape type. When hasCorners is false, no geometry changes. Stroke and colour are applied
     * only when their flags are set.
     */
    private void applyToGradient(GradientDrawable shape, boolean hasStroke, @ColorInt int strokeColor,
                                 boolean hasColor, @ColorInt int color, boolean hasCorners) {
        if (hasStroke) {
            shape.setStroke(strokeWidth, strokeColor);
        }

        if (hasCorners) {
            if (cornerRadius != -1) {
                shape.setCornerRadius(cornerRadius);
            } else if (cornerRadii != null) {
                shape.setCornerRadii(cornerRadii);
            } else if (shapeType != 0) {
                shape.setShape(shapeType);
            }
        }

        if (hasColor) {
            shape.setColor(color);
        }
    }

    public Drawable build() {
        //Context may have been gc'ed
        if (contextRef == null || contextRef.get() == null) return null;

        // maskIndex and defaultIndex are layer positions in the chosen template, or -1 when the
        // template has no such layer. The layer loop uses them to decide which layers get the
        // stroke colour, the fill and the corners.
        int maskIndex = -1, defaultIndex = -1;
        RippleDrawable drawable;
        Context context = contextRef.get();
        if (hasSelector) {
            drawable = (RippleDrawable) ContextCompat.getDrawable(context, R.drawable.default_ripple_selector);
            drawable.mutate();
            maskIndex = 0;
            final GradientDrawable shape = (GradientDrawable) drawable.findDrawableByLayerId(android.R.id.mask);
            // The mask layer is filled with -1, which as a colour int is opaque white, and gets
            // the builder's corners so the ripple is clipped to the same shape.
            applyToGradient(shape, false, -1, true, -1, true);
        } else {
            if (!hasMask) {
                drawable = (RippleDrawable) ContextCompat.getDrawable(context, R.drawable.default_ripple_plain);
                drawable.mutate();
                defaultIndex = 0;
            } else {
                drawable = (RippleDrawable) ContextCompat.getDrawable(context, R.drawable.default_ripple_mask);
                drawable.mutate();
                maskIndex = 0;
                defaultIndex = 1;
                final GradientDrawable defaultShape = (GradientDrawable) drawable.findDrawableByLayerId(android.R.id.mask);
                applyToGradient(defaultShape, false, -1, true, -1, true);
            }
        }

        if (hasTintColor) {
            drawable.setColor(ColorStateList.valueOf(tintColor));
        }

        int[] insets = null;
        if (insetSides > 0) {
            // Each flagged side is pushed out by twice the larger of stroke width and corner
            // radius; for example, stroke 2 and radius 8 give 16 px. With neither set, the max is
            // 0 (the radius is -1), so the fallback is 1 dp rounded to pixels, such as 3 px at
            // density 2.75.
            int width = Math.max(strokeWidth, (int) cornerRadius) * 2;
            if (width <= 0) {
                width = (int) (1.0f * context.getResources().getDisplayMetrics().density + 0.5f);
            }
            insets = new int[4];
            // Bit 1 is left, 2 top, 4 right and 8 bottom, matching setLayerInset's argument order.
            // For example, mask 5 gives {width, 0, width, 0}.
            insets[0] = (insetSides & 1) > 0 ? width : 0;
            insets[1] = (insetSides & 2) > 0 ? width : 0;
            insets[2] = (insetSides & 4) > 0 ? width : 0;
            insets[3] = (insetSides & 8) > 0 ? width : 0;
        }

        // The content drawable replaces the default layer. The selector template has no default
        // layer, so there it is ignored.
        if (contentDrawable != null && defaultIndex != -1) {
            drawable.setDrawable(defaultIndex, contentDrawable);
        }

        for (int i = 0; i < drawable.getNumberOfLayers(); i++) {
            final Drawable dr = drawable.getDrawable(i);
            if (dr instanceof GradientDrawable) {
                final GradientDrawable shape = (GradientDrawable) dr;
                // Only the default layer gets the real stroke colour. Other layers get the stroke
                // width with colour 0, which is transparent. The mask layer gets neither fill nor
                // corners here because it was already shaped above.
                applyToGradient(shape, hasStroke, i == defaultIndex ? strokeColor : 0,
                        hasColor && i != maskIndex, defaultColor, i != maskIndex);
            } else if (dr instanceof PaintDrawable) {
                final PaintDrawable shape = (PaintDrawable) dr;
                if (cornerRadius != -1) {
                    shape.setCornerRadius(cornerRadius);
                } else if (cornerRadii != null) {
                    shape.setCornerRadii(cornerRadii);
                } else if (shapeType == GradientDrawable.OVAL) {
                    shape.setShape(new OvalShape());
                }
            } else if (dr instanceof StateListDrawable) {
                final StateListDrawable sld = (StateListDrawable) dr;

                final GradientDrawable stateDisabled = new GradientDrawable();
                applyToGradient(stateDisabled, hasStroke, strokeColor, true, enabledColor, true);
                sld.addState(new int[]{-android.R.attr.state_enabled}, stateDisabled);

                final GradientDrawable stateDefault = new GradientDrawable();
                applyToGradient(stateDefault, hasStroke, strokeColor, true, defaultColor, true);
                sld.addState(new int[0], stateDefault);
            }
            if (insets != null) {
                // The insets are negated, so the layers extend beyond the drawable's bounds.
                drawable.setLayerInset(i, -insets[0], -insets[1], -insets[2], -insets[3]);
            }
        }

        return drawable;
    }

    public DrawableBuilder setContentDrawable(PaintDrawable contentDrawable) {
        this.contentDrawable = contentDrawable;
        return this;
    }

    /**
     * Clears any single radius and shape type so the per-corner radii are the ones applied.
     */
    public DrawableBuilder setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        this.cornerRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        this.cornerRadius = -1;
        this.shapeType = 0;
        return this;
    }

    public DrawableBuilder setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        this.shapeType = 0;
        return this;
    }

    /**
     * @param mask bitmask of which 1 = left, 2 = top, 4 = right, 8 = bottom sides to inset
     * @return The current builder
     */
    public DrawableBuilder setInsetSides(int mask) {
        this.insetSides = mask;
        return this;
    }

    /**
     * Besides storing the colour, this switches build to the selector template.
     */
    public DrawableBuilder setEnabledColor(@ColorInt int enabledColor) {
        this.enabledColor = enabledColor;
        this.hasSelector = true;
        return this;
    }

    public DrawableBuilder setDefaultColor(@ColorInt int defaultColor) {
        this.defaultColor = defaultColor;
        this.hasColor = true;
        return this;
    }

    public DrawableBuilder setTintColor(@ColorInt int color) {
        this.tintColor = color;
        hasTintColor = true;
        return this;
    }

    public DrawableBuilder setMask() {
        this.hasMask = true;
        return this;
    }

    /**
     * Clears both corner settings so applyToGradient applies the shape type.
     */
    public DrawableBuilder setShape(int shape) {
        if (cornerRadii != null) {
            cornerRadii = null;
        }
        if (cornerRadius != -1) {
            cornerRadius = -1;
        }
        this.shapeType = shape;
        return this;
    }

    /**
     * The argument is a colour. The width always comes from the shared divider thickness.
     */
    public DrawableBuilder setStrokeWidth(int color) {
        setStroke(dividerThickness, color);
        return this;
    }

    public DrawableBuilder setStroke(int thickness, @ColorInt int color) {
        strokeWidth = thickness;
        strokeColor = color;
        hasStroke = true;
        return this;
    }
}
