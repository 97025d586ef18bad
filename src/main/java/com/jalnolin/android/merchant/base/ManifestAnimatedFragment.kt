/*
 * Base for fragments that show a job manifest list and animate their own entry and exit.
 * Subclasses supply the layout to inflate. Shared colors and the corner radius are read lazily
 * from resources, with fixed fallbacks when there is no context. startManifestAnimation builds the
 * animator for the requested animation type. Circular animators are stored in enterAnimator or
 * exitAnimator, and onCreateAnimator returns them to the fragment manager through
 * JobFormatter.chooseAnimator. Slide animators are started directly. When the view is destroyed,
 * the adapter's pending requests are handled, so subclasses must assign manifestJobItemsAdapter
 * before then.
 */
package com.jalnolin.android.merchant.base

import android.animation.Animator
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.jobs.JobFormatter
import com.jalnolin.android.merchant.jobs.list.StickyHeadersLinearLayoutManager
import com.jalnolin.android.merchant.jobs.manifest.FragmentAnimationData
import com.jalnolin.android.merchant.jobs.manifest.FragmentAnimationType
import com.jalnolin.android.merchant.jobs.manifest.JobManifest
import com.jalnolin.android.merchant.jobs.manifest.JobManifestType
import com.jalnolin.android.merchant.jobs.manifest.adapter.ManifestAdapter
import com.jalnolin.android.merchant.util.CircularRevealAnimationSettings
import com.jalnolin.android.merchant.util.createCircularHideAnimator
import com.jalnolin.android.merchant.util.createCircularRevealAnimator
import com.jalnolin.android.merchant.util.createSlideInAnimator
import com.jalnolin.android.merchant.util.createSlideOutAnimator
import com.jalnolin.android.merchant.util.getDefaultRevealCenter
import com.jalnolin.android.merchant.util.extensions.popBackStackSafely
import com.jalnolin.android.merchant.util.extensions.startIfNotStarted

@SuppressLint("ObsoleteSdkInt")
abstract class ManifestAnimatedFragment : BaseFragment() {

    @LayoutRes
    abstract fun getLayoutResId(): Int

    /**
     * Nullable; resolveCustomerImageColor falls back to a default when it is null.
     */
    var jobManifest: JobManifest? = null
    lateinit var jobManifestType: JobManifestType
    /**
     * Must be assigned by the subclass before onDestroyView runs; otherwise reading it there
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var manifestJobItemsAdapter: ManifestAdapter
    /**
     * Read once on first access. If there is no context at that moment, 0F is used and then kept
     * for the fragment's lifetime.
     */
    val cornerRadius: Float by lazy {
        context?.resources?.getDimensionPixelSize(R.dimen.default_capsule_radius)?.toFloat() ?: 0F
    }

    /**
     * Like the other colors below, this is resolved once on first read. If no context is attached
     * then, the fixed fallback color is kept from then on.
     */
    val defaultTextColor: Int by lazy {
        context?.let {
            ContextCompat.getColor(it, R.color.text_color_default)
        } ?: Color.BLACK
    }

    val secondaryTextColor: Int by lazy {
        context?.let {
            ContextCompat.getColor(it, R.color.text_color_secondary)
        } ?: Color.GRAY
    }

    val whiteButtonColor: Int by lazy {
        context?.let {
            ContextCompat.getColor(it, R.color.button_white_default)
        } ?: Color.WHITE
    }

    val rippleColor: Int by lazy {
        context?.let {
            ContextCompat.getColor(it, R.color.background_ripple)
        } ?: Color.WHITE
    }

    val lightContrastColor: Int by lazy {
        context?.let {
            ContextCompat.getColor(it, R.color.background_light_contrast)
        } ?: Color.GRAY
    }

    val dividerColor: Int by lazy {
        context?.let {
            ContextCompat.getColor(it, R.color.divider_default)
        } ?: Color.GRAY
    }

    /**
     * Set by startManifestAnimation and read by onCreateAnimator. enterAnimator is cleared when
     * its reveal ends.
     */
    private var enterAnimator : Animator? = null
    private var exitAnimator : Animator? = null
    var manifestId : String? = null

    lateinit var stickyHeaderLayoutManager: StickyHeadersLinearLayoutManager

    fun startManifestAnimation(
        view: View?,
        animationData: FragmentAnimationData,
        onExitEnd: (() -> Unit)? = null,
        onEnterEnd: (() -> Unit)? = null,
        onNoAnimation: (() -> Unit)? = null
    ): Unit? {
        // Returns null and invokes no callback when view is null; otherwise it returns Unit.
        return view?.run {
            val displayMetrics = this@ManifestAnimatedFragment.resources.displayMetrics
            val viewCoordinates = animationData.viewCoordinates
            // The reveal center is derived from the stored view coordinates and the screen
            // metrics, and is shared by both circular branches.
            val revealCenter = getDefaultRevealCenter(viewCoordinates, displayMetrics)

            when (animationData.fragmentAnimationType) {
                FragmentAnimationType.ENTER_CIRCULAR_REVEAL -> {
                    // Stored so that onCreateAnimator can return it. On end it runs onEnterEnd and
                    // then clears the field, so a later transition does not reuse it.
                    enterAnimator = createCircularRevealAnimator(view = this,
                        settings = CircularRevealAnimationSettings(
                            centerX = revealCenter.first,
                            centerY = revealCenter.second,
                            width = displayMetrics.widthPixels,
                            height = displayMetrics.heightPixels
                        ),
                        onEnd = {
                            onEnterEnd?.invoke()
                            enterAnimator = null
                        }
                    )
                }

                FragmentAnimationType.EXIT_CIRCULAR_REVEAL -> {
                    // No end callback is given here, so onExitEnd is never invoked for this
                    // animation type.
                    exitAnimator = createCircularHideAnimator(view = this,
                        settings = CircularRevealAnimationSettings(
                            centerX = revealCenter.first,
                            centerY = revealCenter.second,
                            width = displayMetrics.widthPixels,
                            height = displayMetrics.heightPixels
                        )
                    )
                    // The back stack is popped right after exitAnimator is stored, so the field is
                    // already set when onCreateAnimator is asked for the removal animator.
                    this@ManifestAnimatedFragment.popBackStackSafely()
                }

                FragmentAnimationType.ENTER_SLIDE_UP -> {
                    // Slide animators are not stored. If creation returns null, nothing runs and
                    // onEnterEnd is not called.
                    val animator = createSlideInAnimator(
                        view = this,
                        distance = displayMetrics.heightPixels.toFloat(),
                        onEnd = {
                            onEnterEnd?.invoke()
                        }
                    )

                    animator?.let {
                        it.startIfNotStarted()
                    }
                }

                FragmentAnimationType.EXIT_SLIDE_DOWN -> {
                    // Unlike the circular exit, this branch does not pop the back stack; only
                    // onExitEnd runs once the slide finishes.
                    val animator = createSlideOutAnimator(
                        view = this,
                        distance = displayMetrics.heightPixels.toFloat(),
                        onStart = { },
                        onEnd = {
                            onExitEnd?.invoke()
                        }
                    )

                    animator?.let {
                        it.startIfNotStarted()
                    }
                }

                FragmentAnimationType.NONE -> {
                    // The callback runs before the pop.
                    onNoAnimation?.invoke()
                    this@ManifestAnimatedFragment.popBackStackSafely()
                }
            }
        }
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
        // Cancel the adapter's pending requests within the @CallSuper onDestroyView() so all
        // classes that implement ManifestAnimatedFragment do it by default.
        manifestJobItemsAdapter.refreshPending()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Uses the fragment's own layoutInflater rather than the inflater parameter. attachToRoot
        // is false because the fragment manager adds the view to the container itself.
        return layoutInflater.inflate(getLayoutResId(), container, false)
    }

    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        // All three parameters are ignored; the choice between the stored animators is made
        // entirely by JobFormatter.chooseAnimator.
        return JobFormatter.chooseAnimator(enterAnimator, exitAnimator)
    }

    fun onQueryUpdated(query: String?) {
    }

    protected fun resolveCustomerImageColor(): Int {
        // Falls back to the default resource whenever there is no manifest, no job state or no
        // color.
        return jobManifest?.jobState?.customerImageBgColor ?: R.color.letter_drawable_random_bg_1
    }
}
