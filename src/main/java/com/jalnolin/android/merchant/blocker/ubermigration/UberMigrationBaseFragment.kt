/*
 * Base fragment for migration screens: it inflates the layout a subclass returns from
 * getLayoutResId, without attaching it to the container, so subclasses only supply a layout id.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.jalnolin.android.merchant.base.BaseFragment

abstract class UberMigrationBaseFragment: BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        return inflater
            .inflate(getLayoutResId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called on every onCreateView; must return a layout resource id.
     */
    @LayoutRes
    abstract fun getLayoutResId(): Int
}
