/*
 * Onboarding screen that lists places in a two-column vertical staggered grid. newInstance stores
 * the place list and a recent-place flag in the arguments, and onViewCreated reads them back,
 * skipping setup when the list is missing or empty. The host activity must implement
 * PlacePickerCallback, which onAttach enforces. A tapped place is saved as the most recent place
 * and then reported with its card for a shared-view transition. Recycled place holders release
 * their maps.
 */
package com.jalnolin.android.merchant.onboard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.DrawableBuilder
import java.util.ArrayList

class PlacePickerFragment : BaseFragment(), PlacePickerAdapter.PlacePickerListener {

    /**
     * Assigned in onAttach. Using it before attachment throws an uninitialized-property exception.
     */
    private lateinit var eventsCallback: PlacePickerCallback
    private lateinit var adapter: PlacePickerAdapter
    private lateinit var merchantSharedPrefs: AppPreferences

    interface PlacePickerCallback {
        fun onPlaceSelected(place: Place, sharedViewsList: List<View>)
        fun onBackRequested()
    }

    companion object Factory {
        /**
         * Creates a new [PlacePickerFragment] with [placesList] added as Bundle that would be used to
         * render a list of places.
         */
        fun newInstance(placesList: ArrayList<Place>, hasRecentPlace: Boolean): PlacePickerFragment {
            val fragment = PlacePickerFragment()
            val bundle = Bundle()
            // These keys must match the ones read back in onViewCreated.
            bundle.putParcelableArrayList("KEY_PLACE_LIST", placesList)
            bundle.putBoolean("KEY_HAS_RECENT_PLACE", hasRecentPlace)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun setupViews(placesList: ArrayList<Place>, hasRecentPlace: Boolean) {
        val rootView = requireView()
        val backButton = rootView.findViewById<ImageView>(ViewIds.backButton)
        // The back button gets an oval background with a default color and a ripple tint.
        backButton.background = DrawableBuilder.createOval(backButton.context).apply {
            setDefaultColor(ContextCompat.getColor(backButton.context, R.color.button_light_default))
            setTintColor(ContextCompat.getColor(backButton.context, R.color.background_ripple))
        }.build()
        backButton.setOnClickListener { eventsCallback.onBackRequested() }

        adapter = PlacePickerAdapter(placesList, hasRecentPlace, this, 2)
        val placesRecyclerView = rootView.findViewById<RecyclerView>(ViewIds.placesRecyclerView)
        // Fixed size means adapter changes do not make the RecyclerView remeasure itself.
        placesRecyclerView.setHasFixedSize(true)
        // Two spans laid out vertically produce the two-column grid.
        placesRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        placesRecyclerView.adapter = adapter
        placesRecyclerView.setRecyclerListener(PlaceViewRecycler)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_on_board_place_picker, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // A failed cast is rethrown with a message naming the context and the interface it
            // lacks.
            eventsCallback = context as PlacePickerCallback
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ${PlacePickerCallback::class.java.simpleName} on $this")
        }
        merchantSharedPrefs = AppPreferences.from(context)
    }

    override fun onPlaceClicked(place: Place, transitionView: CardView) {
        // The place's uuid is stored before the callback so it is saved even if the callback
        // navigates away.
        merchantSharedPrefs.mostRecentPlace = place.uuid
        eventsCallback.onPlaceSelected(place, listOf(transitionView))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val placesList: ArrayList<Place>? = arguments?.getParcelableArrayList("KEY_PLACE_LIST")
        // getBoolean returns false for a missing key, so this is null only when there are no
        // arguments.
        val hasRecentPlace: Boolean? = arguments?.getBoolean("KEY_HAS_RECENT_PLACE")
        // Without a place list there is nothing to show.
        if (shared.common.android.util.collection.CollectionUtils.isEmpty(placesList) || placesList == null || hasRecentPlace == null) {
            return
        }
        setupViews(placesList, hasRecentPlace)
    }

    /**
     * A singleton object holds no fragment reference and is shared by every instance.
     */
    private object PlaceViewRecycler : RecyclerView.RecyclerListener {
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            if (holder is PlaceViewHolder) {
                holder.releaseMap()
            }
        }
    }
}
