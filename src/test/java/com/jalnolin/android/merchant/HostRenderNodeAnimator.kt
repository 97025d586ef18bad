/*
 * Ends render-thread animators by counting host Choreographer frames. Starting an animator runs
 * the real start and posts a frame callback. Each frame checks whether the start delay plus the
 * duration has passed, then calls onFinished or posts itself again. Ending an animator runs the
 * real end, removes the callback and finishes it if it is not already finished.
 */
package com.jalnolin.android.merchant

import android.graphics.animation.RenderNodeAnimator
import android.view.Choreographer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowNativeRenderNodeAnimator
import org.robolectric.util.reflector.Accessor
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * The device's render thread for animators that run on it (circular reveals): Robolectric's native
 * graphics never runs them, so they would never end. Here each one ends once its duration has
 * passed on the host's frames, or at once when the app ends it.
 */
@Implements(value = RenderNodeAnimator::class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
class HostRenderNodeAnimator : ShadowNativeRenderNodeAnimator() {
    @RealObject
    private lateinit var realObject: RenderNodeAnimator
    /**
     * The value is -1 until the first frame arrives, and that frame's time becomes the start.
     */
    private var startTime = -1L

    /**
     * One callback per animator; it reads the state on every frame so it stops once the animator
     * is finished by other means.
     */
    private val frame = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            if (startTime < 0) startTime = frameTimeNanos
            val real = reflector(Real::class.java, realObject)
            if (real.getState() == FINISHED) return
            // Delay and duration are in milliseconds and frame times are in nanoseconds, hence the
            // × 1,000,000. For example, a 300 ms duration with no delay finishes on the first
            // frame at least 300,000,000 ns after the start frame.
            if (frameTimeNanos - startTime >= (realObject.startDelay + realObject.duration) * 1_000_000) real.onFinished()
            else Choreographer.getInstance().postFrameCallback(this)
        }
    }

    @Implementation
    protected fun doStart() {
        reflector(Real::class.java, realObject).doStart()
        // The callback is posted after the real start, so the first frame sees the animator
        // already running.
        Choreographer.getInstance().postFrameCallback(frame)
    }

    @Implementation
    protected fun end() {
        val real = reflector(Real::class.java, realObject)
        real.end()
        // Removing the callback keeps a pending frame from finishing the animator a second time.
        Choreographer.getInstance().removeFrameCallback(frame)
        // onFinished is called only if the real end left the animator unfinished, so listeners are
        // not told twice.
        if (real.getState() != FINISHED) real.onFinished()
    }

    @ForType(RenderNodeAnimator::class)
    private interface Real {
        @Direct fun doStart()
        @Direct fun end()
        fun onFinished()
        @Accessor("mState") fun getState(): Int
    }

    private companion object {
        const val FINISHED = 3
    }
}
