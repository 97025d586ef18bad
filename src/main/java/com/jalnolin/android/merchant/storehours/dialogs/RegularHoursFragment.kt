/*
 * Shows the store's regular hours in a list and forwards taps on the update button to the host
 * activity, which must implement UpdateClickListener or onAttach throws. onViewCreated builds the
 * adapter and wires the button. It then enables the button only while the network live data
 * reports a connection. setRegularHours replaces the list contents and needs the adapter, so it
 * works only after onViewCreated.
 */
package com.jalnolin.android.merchant.storehours.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionManager
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.base.models.hours.RegularHoursWrapper
import kotlinx.android.synthetic.main.fragment_regular_hours.*

class RegularHoursFragment: BaseFragment(){

    companion object Factory {

        val CLASS_NAME: String = RegularHoursFragment::class.java.name

        fun create(): RegularHoursFragment = RegularHoursFragment()

    }

    interface UpdateClickListener{

        fun onUpdateClick()

    }

    private lateinit var eventsListener : UpdateClickListener

    private lateinit var regularHoursAdapter: RegularHoursAdapter

    // Starts true, so the guard in setContentShown skips the first call with true.
    private var contentShown = true

    private fun setupRecyclerView(){

        regularHoursAdapter = RegularHoursAdapter()

        regularHoursRv.let{
            val linearLayoutManager = LinearLayoutManager(it.context)
            it.setHasFixedSize(true)
            it.layoutManager = linearLayoutManager
            it.adapter = regularHoursAdapter
        }

        updateRegularHoursButton.setOnClickListener {
            eventsListener.onUpdateClick()
        }

        setContentShown(true)

    }

    // Returns early when nothing changes; otherwise it animates the content container being shown
    // or hidden within regularHoursContainer.
    private fun setContentShown(contentShown: Boolean) {
        if (this.contentShown == contentShown) {
            return
        }
        this.contentShown = contentShown

        TransitionManager.beginDelayedTransition(regularHoursContainer)
        regularHoursContentContainer.showOrHide(this.contentShown)
    }

    // Observing with viewLifecycleOwner ties the observer to the view's lifecycle, so it is
    // removed when the view is destroyed.
    private fun observeUpdateEnabled() {
        viewModels.getNetworkLiveData().observe(viewLifecycleOwner, Observer { v ->
            updateRegularHoursButton.isEnabled = v.isConnected()
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return container?.inflate(R.layout.fragment_regular_hours)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        observeUpdateEnabled()
    }

    // regularHoursAdapter is lateinit, so calling this before onViewCreated throws
    // UninitializedPropertyAccessException.
    fun setRegularHours(regularHoursList: ArrayList<RegularHoursWrapper>) {
        regularHoursAdapter.replaceItems(regularHoursList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // Fails immediately, with a message naming the host, if the host doesn't implement
    // UpdateClickListener.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            eventsListener = context as UpdateClickListener
        } catch (exception: ClassCastException) {
            throw ClassCastException(context
                .toString() + " must implement " + UpdateClickListener::class.java.simpleName + " on " + this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
