/*
 * Shows a debug screen that lists every VariantName as a row in a vertical list.
 * FeatureFlagAdapter builds each row so that a flag's stored value can be viewed and overridden
 * from a spinner.
 */
package com.jalnolin.android.merchant.debug

import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.BaseActivity
import com.jalnolin.android.merchant.network.NetworkMetaData
import com.jalnolin.android.merchant.variant.VariantName

class DebugActivity : BaseActivity() {

    override fun onStateChanged(networkMetaData: NetworkMetaData?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as MerchantApplication).appComponent.inject(this)
        setContentView(R.layout.activity_debug)
        findViewById<RecyclerView>(ViewIds.debugRecyclerView).run {
            // A fixed size fits here because the row count is the VariantName value count, which
            // does not change while the screen is open.
            this.setHasFixedSize(true)
            this.layoutManager = LinearLayoutManager(context)
            this.adapter = FeatureFlagAdapter(VariantName.values())
        }
        // Adds a vertical divider between flag rows.
        findViewById<RecyclerView>(ViewIds.debugRecyclerView)
                .addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    companion object {
        private val TAG = DebugActivity::class.java.name
    }
}
