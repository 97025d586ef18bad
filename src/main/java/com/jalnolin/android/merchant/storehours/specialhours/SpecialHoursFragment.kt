/*
 * Shows a host-supplied list of special hours with an add row and a remove mode, and forwards row
 * actions to the hosting activity. The activity is captured as SpecialHoursEventsListener in
 * onAttach, the adapter is built in onViewCreated, and network status is observed in
 * onActivityCreated. setSpecialHours uses the adapter, so it can only be called after the view
 * exists. Entering remove mode shows the done button; leaving it, or receiving an empty list,
 * hides it.
 */
package com.jalnolin.android.merchant.storehours.specialhours

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.base.models.hours.SpecialHoursWrapper
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.util.extensions.showOrHide
import kotlinx.android.synthetic.main.fragment_special_hours.*

class SpecialHoursFragment : BaseFragment(), SpecialHoursAdapter.Listener {
    // Set in onAttach from the host context; every row callback goes through it.
    private lateinit var specialHoursEventsListener: SpecialHoursEventsListener
    private lateinit var specialHoursAdapter: SpecialHoursAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeNetworkMetaData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    // Inflates into the container; with a null container this returns null and no view is created.
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = container?.inflate(R.layout.fragment_special_hours)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupViews() {
        specialHoursAdapter = SpecialHoursAdapter(listener = this)
        specialHoursRv.apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            adapter = specialHoursAdapter
        }

        // Remove mode is adapter-wide: every row shows its delete button and ignores taps until
        // done is pressed.
        removeSpecialHoursButton.setOnClickListener {
            specialHoursAdapter.setEditMode(true)
            updateDoneButton(true)
        }

        doneRemovingButton.setOnClickListener {
            exitEditMode()
        }

        // Starts outside remove mode with the done button hidden.
        updateDoneButton(false)
    }

    private fun exitEditMode() {
        specialHoursAdapter.setEditMode(false)
        updateDoneButton(false)
    }

    private fun observeNetworkMetaData() {
        viewModels.getNetworkLiveData().observe(viewLifecycleOwner, Observer {
            // The remove button is enabled only while the network reports a connection.
            removeSpecialHoursButton.isEnabled = it.isConnected()
        })
    }

    fun setSpecialHours(specialHoursList: ArrayList<SpecialHoursWrapper>) {
        specialHoursAdapter.setSpecialHours(specialHoursList)
        // With no entries the remove button and its divider are hidden, and any active remove mode
        // is left so the done button cannot stay visible over an empty list.
        updateRemoveButton(specialHoursList.isNotEmpty())

        if (specialHoursList.isEmpty()) {
            exitEditMode()
        }
    }

    // Row callbacks pass straight through to the host.
    override fun onItemClicked(specialHours: SpecialHoursWrapper) :Unit = specialHoursEventsListener.onSpecialHoursClicked(specialHours)

    override fun onAddClicked() = specialHoursEventsListener.onAddSpecialHours()

    override fun onDeleteClicked(specialHours: SpecialHoursWrapper) = specialHoursEventsListener.onDeleteSpecialHours(specialHours)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // On a host that does not implement the interface, rethrows with a message naming both the
        // context and this fragment.
        try {
            specialHoursEventsListener = context as SpecialHoursEventsListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ${SpecialHoursEventsListener::class.java.simpleName} on $this")
        }
    }

    private fun updateDoneButton(show: Boolean) {
        doneRemovingButton.showOrHide(show)
    }

    private fun updateRemoveButton(show: Boolean) {
        removeSpecialHoursButton.showOrHide(show)
        contentBottomDivider.showOrHide(show)
    }

    companion object {
        /**
         * Class name, usable as a fragment tag.
         */
        val TAG = SpecialHoursFragment::class.java.name
        fun newInstance() = SpecialHoursFragment()
    }
}
