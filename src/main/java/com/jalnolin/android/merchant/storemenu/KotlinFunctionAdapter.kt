package com.jalnolin.android.merchant.storemenu

/**
 * Lets a Kotlin lambda be passed where g.a.w.h is expected; each apply invokes it once.
 */
private class KotlinFunctionAdapter<T, R>(private val function: (T) -> R) : g.a.w.h<T, R> {

    override fun apply(t: T): R =function.invoke(t)

}
