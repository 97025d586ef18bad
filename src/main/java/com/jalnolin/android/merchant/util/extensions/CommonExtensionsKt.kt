/*
 * Provides extension helpers for the merchant app. They compare two jobs' order items and their
 * chosen options, remove fragments and dialogs without state-loss exceptions, and build a
 * bordered, rounded background drawable from color resources. They also check a place's type and
 * update LiveData or start animators from any thread or state. The functions hold no shared state
 * and need no call order; the dismiss helpers always return null, which a caller can assign back
 * to its own reference.
 */
package com.jalnolin.android.merchant.util.extensions

import android.animation.Animator
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Looper
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.service.model.Job
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.model.place.PlaceType
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.variant.VariantStore

/**
 * Compares the order items of both jobs, matched by their uuid, and checks that each pair has the
 * same product and exactly the same set of option product uuids.
 */
fun Job.areOptionsEqual(other: Job?) : Boolean {
    // Comparison is refused when the variant disallows merchant–buyer comms; the case is reported
    // to the crash reporter and treated as unequal.
    if (!VariantStore.allowsMerchantBuyerComms()) {
        CrashReporter.recordException(IllegalStateException("Cannot compare options with a Legacy Catalog"))
        return false
    }
    // A null other or a different item count ends early, which also keeps the index into
    // otherItems in range below.
    if (other == null || this.order.items.size != other.order.items.size) {
        return false
    }

    // Sorting copies leaves the originals' order untouched and lines up both jobs' items by index,
    // e.g. uuids [b, a] and [a, b] both become [a, b].
    val thisItems = this.order.items.toMutableList()
    val otherItems = other.order.items.toMutableList()
    if (thisItems.size > 1) {
        thisItems.sortBy { it.uuid }
    }
    if (otherItems.size > 1) {
        otherItems.sortBy { it.uuid }
    }
    for (i in 0 until thisItems.size) {
        val orderItemA = thisItems[i]
        val orderItemB = otherItems[i]
        if ((orderItemA.knapsackProductUuid != orderItemB.knapsackProductUuid) || (orderItemA.optionGroups.size != orderItemB.optionGroups.size)) {
            return false
        }
        // Item A's option product uuids fill a set, and each of item B's uuids must remove an
        // entry; a missing or leftover entry means inequality, e.g. A {x, y} against B {x} leaves
        // y, so false.
        val options = HashSet<String>()
        orderItemA.optionGroups.forEach { it.options.forEach { options.add(it.productUuid) } }
        orderItemB.optionGroups.forEach {
            it.options.forEach {
                options.remove(it.productUuid).let { removed ->
                    if (!removed) {
                        return false
                    }
                }
            }
        }
        if (options.isNotEmpty()) {
            return false
        }
    }
    return true
}

/**
 * Removes the fragment through its manager, committing even after state is saved; a null fragment
 * or manager does nothing.
 */
fun dismissFragment(fragment: Fragment?): Nothing? {
    fragment?.fragmentManager?.beginTransaction()?.remove(fragment)?.commitAllowingStateLoss()
    return null
}

fun dismissDialog(dialog: BaseDialogFragment?): Nothing? {
    dialog?.dismissAllowingStateLoss()
    // After the dialog dismisses itself, it is also removed through dismissFragment.
    return dialog?.let { dismissFragment(it) }
}

fun Context.getBorderedBackground(insetSides: Int, topLeftRadius: Float, topRightRadius: Float, bottomLeftRadius: Float, bottomRightRadius: Float, @ColorRes defaultColorRes: Int = R.color.background_light, @ColorRes strokeColorRes: Int = R.color.divider_default, @ColorRes tintColorRes: Int = R.color.background_ripple): Drawable {
    // The builder receives the radii as top-left, top-right, bottom-right, bottom-left, which
    // differs from this function's parameter order.
    return DrawableBuilder.create(this).run {
        setCornerRadii(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius)
        setInsetSides(insetSides)
        // Each color resource is resolved against this context before reaching the builder.
        setDefaultColor(ContextCompat.getColor(this@getBorderedBackground, defaultColorRes))
        setStrokeWidth(ContextCompat.getColor(this@getBorderedBackground, strokeColorRes))
        setTintColor(ContextCompat.getColor(this@getBorderedBackground, tintColorRes))
        build()
    }
}

fun Place.isPlaceTypeAlcohol(): Boolean {
    // The stored string goes through PlaceType.getTypeFromString, so matching follows that
    // mapping, not the raw text.
    return PlaceType.getTypeFromString(this.placeType) == PlaceType.PLACE_TYPE_ALCOHOL
}

fun Fragment.popBackStackSafely() {
    // Popping after state is saved would throw, so the call is skipped then.
    if (this.isStateSaved.not()) {
        this.fragmentManager?.popBackStack()
    }
}

fun <T : Any> MutableLiveData<T>.setOrPostValue(value: T) {
    // On the main thread the value is set at once; elsewhere it is posted to the main thread,
    // where rapid posts can collapse to the last value.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        setValue(value)
    } else {
        postValue(value)
    }
}

/**
 * A separate JVM name avoids clashing with the extension's identical static signature for Java
 * callers.
 */
@JvmName("setOrPostValueOf")
fun <T : Any> setOrPostValue(liveData: MutableLiveData<T>, value: T) = liveData.setOrPostValue(value)

fun Animator.startIfNotStarted() {
    // An already started animator is left running rather than restarted.
    if (!this.isStarted) {
        this.start()
    }
}
