/*
 * Provides stateless view helpers: styling snackbars, maps and the status bar, making tinted
 * drawables and map marker icons, formatting an address, showing and hiding the soft keyboard, and
 * adjusting text views. createMarkerIcon builds on createVectorBitmap and falls back to the
 * default marker; the other helpers stand alone. Several helpers return early on null input, or
 * log and swallow exceptions rather than throwing.
 */
package com.jalnolin.android.merchant.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.snackbar.Snackbar;
import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.service.model.place.Place;

/*
 * Common functions used for view composition, styling, and manipulation.
 */
public class ViewUtils {
    private static final String logTag = "o";

    public static int scaleHeight16by9(int measuredWidth) {
        // Integer division truncates; for example, width 1080 gives 9720 / 16 = 607.
        return (9 * measuredWidth) / 16;
    }

    public static void styleSnackbar(Snackbar snackbar, Context context) {
        // Does nothing unless both arguments are non-null. The text and action views are found by
        // the Material snackbar's own ids. The message gets 1 px of extra line spacing, a 1.35
        // spacing multiplier and up to five lines.
        if (snackbar != null && context != null) {

            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.snackbar_background));
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_regular));
            textView.setMaxLines(5);
            textView.setLineSpacing(1, 1.35f);
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_color_light));
            HoursTextHelper.setBoldFont(context, textView);

            TextView buttonSnack = (TextView) snackbarView.findViewById(R.id.snackbar_action);
            buttonSnack.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
            HoursTextHelper.setRegularFont(context, textView);

            snackbar.setActionTextColor(ContextCompat.getColor(context, android.R.color.white));
        }
    }

    public static Bitmap createVectorBitmap(Context context, int drawableResId, int color) {
        Drawable drawable = androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), drawableResId, null);
        if (drawable == null) {
            Log.e(logTag, "Requested vector resource was not found");
            return null;
        }

        // The bitmap takes the drawable's intrinsic size, and the tint is set before drawing. So
        // color here is an ARGB colour int, not a resource id. Returns null only when the resource
        // is missing.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        DrawableCompat.setTint(drawable, color);
        drawable.draw(canvas);

        return bitmap;
    }

    public static Drawable getTintedDrawable(Context context, int drawableRes, int colorRes) {
        Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, drawableRes);
        // A colorRes of -1 returns the drawable untinted. The drawable is mutated before wrapping
        // so the tint does not reach other drawables loaded from the same resource. SRC_IN keeps
        // the drawable's alpha shape and replaces its colours.
        if (drawable != null && colorRes != -1) {
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    @NonNull
    public static BitmapDescriptor createMarkerIcon(Context context,
            int drawableResId, int color) {
        // Never returns null: a missing resource yields the map's default marker.
        Bitmap bitmap = createVectorBitmap(context, drawableResId, color);
        if (bitmap == null) {
            Log.e(logTag, "Could not create marker bitmap, returning default");
            return BitmapDescriptorFactory.defaultMarker();
        } else {
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        }
    }

    public static com.google.android.gms.maps.model.MarkerOptions createCenteredMarkerOptions() {
        com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
        // Anchoring at 0.5, 0.5 centres the icon on the marker position instead of the default
        // bottom-centre anchor.
        options.anchor(0.5f, 0.5f);
        return options;
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm;
    }

    public static String formatAddress(Place place) {
        // Builds three lines: street, then city, then zip, with the state after a comma on the
        // city line. Empty parts and their separators are skipped. For example, "1 Main St",
        // "Springfield", "IL" and "62701" give "1 Main St", "Springfield, IL" and "62701" on
        // separate lines; with no city, the state joins the street line.
        StringBuilder addressBuilder = new StringBuilder(place.streetAddress1);
        if (!TextUtils.isEmpty(place.city)) {
            addressBuilder.append(System.lineSeparator());
            addressBuilder.append(place.city);
        }
        if (!TextUtils.isEmpty(place.state)) {
            addressBuilder.append(", ");
            addressBuilder.append(place.state);
        }
        if (!TextUtils.isEmpty(place.zipCode)) {
            addressBuilder.append(System.lineSeparator());
            addressBuilder.append(place.zipCode);
        }
        return addressBuilder.toString();
    }

    public static void hideKeyboard(final View view) {
        if (view == null) {
            return;
        }

        InputMethodManager imm = ((InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm == null) {
            return;
        }

        // Posted to the view's message queue, so it runs after the current message. Focus is
        // cleared before the keyboard is hidden against the view's window token.
        view.post(() -> {
            view.clearFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });
    }

    public static void showKeyboard(final View view) {
        final InputMethodManager imm = ((InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE));

        view.post(() -> {
            view.requestFocus();
            // 1 is InputMethodManager.SHOW_IMPLICIT. Focus is requested first so the keyboard has
            // a target view.
            imm.showSoftInput(view, 1);
        });
    }

    public static boolean isActivityAlive(Activity fragmentActivity) {
        return fragmentActivity != null && !fragmentActivity.isDestroyed()
                && !fragmentActivity.isFinishing();
    }

    public static void applyMapStyle(Context context, GoogleMap map) {
        // setMapStyle runs first, so if the style resource fails to load, the toolbar, compass,
        // zoom and map type settings are skipped too. Any error is logged, not thrown.
        try {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context,
                    R.raw.maps_style));
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } catch (Resources.NotFoundException e) {
            Log.e(logTag, "Map styling resource not found error: ", e);

        } catch (Exception e) {
            Log.e(logTag, "Map styling generic error: ", e);
        }
    }

    public static void setStatusBarColor(Window window, int color) {
        if (window != null) {
            window.setStatusBarColor(color);
        }
    }

    public static void setLightStatusBar(Window window, boolean isLightStatusBar) {
        // The decor view's flags are replaced, not combined, so any other system UI flags set
        // earlier are cleared.
        int systemUiFlags = isLightStatusBar ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;

        if (window != null) {
            window.getDecorView().setSystemUiVisibility(systemUiFlags);
        }
    }

    public static void setStrikeThrough(TextView textView, boolean deleted) {
        if (deleted) {
            // Only the strike-through bit is set or cleared; other paint flags are kept.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    public static void lockWidthToText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so the measured width is the
            // text's natural width. The view keeps that width after the text is cleared, reserving
            // room for later text up to that length.
            textView.measure(0, 0);
            textView.setWidth(textView.getMeasuredWidth());
            textView.setText("");
        }
    }
}
