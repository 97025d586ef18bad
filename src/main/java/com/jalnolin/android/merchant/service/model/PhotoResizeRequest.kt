/*
 * Resize parameters whose defaults are width and height 1280, ImageFit.AUTO and dpr 1.0.
 */
package com.jalnolin.android.merchant.service.model

import com.jalnolin.android.merchant.graphql.input.ImageFit

data class PhotoResizeRequest(
    val width: Int = 1280,
    val height: Int = 1280,
    val mode: ImageFit = ImageFit.AUTO,
    val dpr: Double = 1.0)
