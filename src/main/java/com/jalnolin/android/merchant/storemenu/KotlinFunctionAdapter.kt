package com.jalnolin.android.merchant.storemenu

/**
 * Lets a Kotlin lambda be passed where an Rx Function is expected; each apply invokes it once.
 */
private class KotlinFunctionAdapter<T, R>(private val function: (T) -> R) : io.reactivex.functions.Function<T, R> {

    override fun apply(t: T): R =function.invoke(t)

}
