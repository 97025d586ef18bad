package com.jalnolin.android.merchant.base

/**
 * Subclasses override clearState to drop what they hold.
 */
abstract class BaseViewModel {

	/**
	 * Clears held state; does nothing by default
     */
	open fun clearState() {

    }
}
