/*
 * Shows one chosen place on a map card with its name and address, and reports Confirm or Cancel to
 * the hosting activity through PlaceConfirmListener. The calls run in a fixed order: onAttach
 * takes the listener from the context, and onCreate postpones the shared-element move transition.
 * onViewCreated reads the place from the arguments, creates the MapView and binds the views. A
 * one-shot layout listener waits for the card to be measured, sizes the map from the card width
 * and only then requests the map. onMapReady styles the map, adds the marker, centres the camera
 * and resumes the postponed transition, while the lifecycle overrides pass each stage on to the
 * MapView.
 */
package com.jalnolin.android.merchant.onboard

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.transition.TransitionInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.util.ViewUtils
import kotlinx.android.synthetic.main.fragment_on_board_place_confirm.*

class PlaceConfirmFragment : BaseFragment(), OnMapReadyCallback {

  // This is the host activity, cast in onAttach; it receives the confirm and cancel events.
  private lateinit var placeConfirmEventsListener: PlaceConfirmListener
  private lateinit var currentPlace: Place
  // Set in bindPlace before the map is requested, so it is always set by the time updateMap reads
  // it.
  private lateinit var placeLatLng: LatLng
  // Set only when onMapReady receives a non-null map, which is why updateMap checks isInitialized
  // first.
  private lateinit var googleMap: GoogleMap

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? = inflater.inflate(R.layout.fragment_on_board_place_confirm, container, false)

  /** OnMapReadyCallback **/

  override fun onMapReady(map: GoogleMap?) {
    // When the fragment is detached, the ready map is ignored and no marker is drawn.
    val activity = activity ?: return
    MapsInitializer.initialize(activity)

    map?.let {
      googleMap = it
      updateMap()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Throws NullPointerException unless the arguments hold a Place, so instances must come from
    // newInstance.
    currentPlace = arguments?.getParcelable<Place>(KEY_PLACE)!!

    // The MapView needs onCreate before getMapAsync and before the lifecycle calls below.
    placeMapView.onCreate(null)
    // Must follow placeMapView.onCreate, because bindPlace starts the chain that ends in
    // getMapAsync.
    bindPlace(currentPlace)
  }

  // The host calls this to end the loading state; nothing happens if the button view is absent.
  fun setConfirmLoading(isLoading: Boolean) = confirmButton?.setLoading(isLoading)

  override fun onAttach(ctx: Context) {
    super.onAttach(ctx)

    // A context that does not implement the listener fails here at attach time, with a message
    // naming both classes.
    placeConfirmEventsListener = try {
      ctx as PlaceConfirmListener
    } catch (e: ClassCastException) {
      throw ClassCastException(
        "$ctx must implement ${PlaceConfirmListener::class.java.simpleName} on $this"
      )
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Stays postponed until updateMap calls startPostponedEnterTransition once the marker and
    // camera are in place.
    postponeEnterTransition()

    val transition = TransitionInflater
      .from(context)
      .inflateTransition(android.R.transition.move)

    sharedElementEnterTransition = transition
  }

  override fun onStart() {
    super.onStart()
    placeMapView?.onStart()
  }

  override fun onResume() {
    super.onResume()
    placeMapView?.onResume()
  }

  override fun onPause() {
    // The map view is paused and stopped before super runs, the reverse of the start and resume
    // order.
    placeMapView?.onPause()
    super.onPause()
  }

  override fun onStop() {
    placeMapView?.onStop()
    super.onStop()
  }

  override fun onDestroyView() {
    // The MapView is destroyed with the fragment's view, since it belongs to that view hierarchy.
    placeMapView?.onDestroy()
    super.onDestroyView()
  }

  private fun updateMap() {
    if (!::googleMap.isInitialized) return

    val activity = activity ?: return
    googleMap.let {
      ViewUtils.applyMapStyle(activity, it)

      MarkerOptions()
        .apply {
          icon(ViewUtils.createMarkerIcon(activity, R.drawable.ic_location_marker, Color.BLACK))
          position(placeLatLng)
        }
        .let { markerOptions ->
          it.addMarker(markerOptions)
        }

      CameraUpdateFactory
        .newLatLngZoom(placeLatLng, 16f)
        .let { cameraUpdate ->
          it.moveCamera(cameraUpdate)
        }

      it.setOnMapClickListener {
        // NO OP
      }
    }

    // Starting the transition only here means the shared card animates onto a map that is already
    // positioned.
    startPostponedEnterTransition()
  }

  private fun bindPlace(place: Place) {
    placeLatLng = LatLng(place.latitude, place.longitude)

    placeName.text = place.name
    placeAddress.text = ViewUtils.formatAddress(place)

    placeConfirmCardView?.let {
      // Falls back to an empty name if the argument is missing.
      it.transitionName = arguments?.getString(KEY_TRANSITION_ID_PLACE_CARD, "")

      val observer = it.viewTreeObserver

      // The listener removes itself after the first measured layout, so the map is requested only
      // once.
      observer.addOnGlobalLayoutListener(
        MapLayoutListener(observer, it, this)
      )
    }

    confirmButton.setOnClickListener {
      // The button keeps showing loading until the host calls setConfirmLoading(false).
      setConfirmLoading(true)
      placeConfirmEventsListener.onPlaceConfirmed(place)
    }

    cancelButton.setOnClickListener {
      placeConfirmEventsListener.onCancelRequested()
    }
  }

  class MapLayoutListener(
    private val observer: ViewTreeObserver,
    private val view: View,
    private val fragment: PlaceConfirmFragment
  ) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
      // Either dimension being nonzero is enough; otherwise it waits for the next layout pass.
      if (view.measuredWidth > 0 || view.measuredHeight > 0) {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)

        fragment.placeMapView.let {
          (it.layoutParams as ConstraintLayout.LayoutParams).apply {
            // The height comes from the card's measured width through ViewUtils.scaleHeight16by9.
            height = ViewUtils.scaleHeight16by9(fragment.placeConfirmCardView.measuredWidth)
            it.layoutParams = this
          }

          // The fragment is the callback, so onMapReady runs on it.
          it.getMapAsync(fragment)
        }
      }
    }
  }

  interface PlaceConfirmListener {
    fun onPlaceConfirmed(place: Place)

    fun onCancelRequested()
  }

  companion object {
    private const val KEY_PLACE = "KEY_PLACE"
    private const val KEY_TRANSITION_ID_PLACE_CARD = "KEY_TRANSITION_ID_PLACE_CARD"

    /**
     * The name is null only for anonymous classes; the empty-string fallback keeps the type
     * non-null.
     */
    val TAG = PlaceConfirmFragment::class.java.name ?: ""

    /**
     * Packs the place and the card's transition name into the arguments that onViewCreated and
     * bindPlace read.
     */
    fun newInstance(place: Place, cardTransitionId: String) =
      PlaceConfirmFragment().apply {
        arguments = Bundle().apply {
          putParcelable(KEY_PLACE, place)
          putString(KEY_TRANSITION_ID_PLACE_CARD, cardTransitionId)
        }
      }
  }
}
