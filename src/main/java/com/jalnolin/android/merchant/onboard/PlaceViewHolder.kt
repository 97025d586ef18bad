/*
 * Binds one place card in the picker, with a small map, name and address, and reports clicks on
 * the card or the map to PlacePickerListener. The map is created and requested once in init at the
 * height the adapter supplies. Because bind and onMapReady can arrive in either order, both call
 * updateMap, which adds the marker and moves the camera only once both the map and the coordinates
 * exist. The first card after the header is highlighted when enabled, and releaseMap clears the
 * map's content.
 */
package com.jalnolin.android.merchant.onboard

import android.graphics.drawable.Drawable
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.base.BaseViewHolder
import com.jalnolin.android.merchant.onboard.PlacePickerAdapter.PlacePickerListener
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.util.ViewUtils
import kotlinx.android.synthetic.main.view_place_picker_card.*

@Suppress("LeakingThis")
class PlaceViewHolder(
  view: View,
  height: Int
) : BaseViewHolder(view), OnMapReadyCallback {

  private lateinit var onPlaceClickedListener: PlacePickerListener
  private lateinit var currentPlace: Place
  // Stays null until onMapReady, so updateMap does nothing before then.
  private var googleMap: GoogleMap? = null

  // Stays null until the first bind; until then updateMap styles the map but adds no marker and
  // leaves the camera alone.
  private var placeLatLng: LatLng? = null
  private var markerIcon: BitmapDescriptor? = null

  // Lazy, so the drawable is loaded once per holder, on first use.
  private val selectedBackground: Drawable? by lazy {
    ContextCompat.getDrawable(
      itemView.context,
      R.drawable.background_white_green_accent_border
    )
  }

  private val defaultBackground: Drawable? by lazy {
    ContextCompat.getDrawable(
      itemView.context,
      R.drawable.bordered_rounded_ripple_button
    )
  }

  // The height is applied before onCreate, and the map is requested once per holder rather than on
  // each bind.
  init {
    placeMapView.run {
      layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
        this.height = height
      }
      onCreate(null)
      getMapAsync(this@PlaceViewHolder)
    }

    itemView.setOnClickListener { notifyPlaceSelected() }
  }

  private fun updateMap() {
    googleMap
      ?.let { map ->
        ViewUtils.applyMapStyle(itemView.context, map)

        placeLatLng?.let { latLng ->
          ViewUtils.createCenteredMarkerOptions()
            .apply {
              icon(getMarkerIcon())
              position(latLng)
            }
            .let { markerOptions ->
              map.addMarker(markerOptions)
            }

          CameraUpdateFactory
            .newLatLngZoom(latLng, 16f)
            .let { cameraUpdate ->
              map.moveCamera(cameraUpdate)
            }
        }

        // Taps on the map lead to the same selection as taps on the card.
        map.setOnMapClickListener {
          notifyPlaceSelected()
        }
      }
  }

  private fun createDefaultMarkerIcon(): BitmapDescriptor {
    return ViewUtils.createMarkerIcon(
      itemView.context,
      R.drawable.ic_location_marker,
      ContextCompat.getColor(itemView.context, R.color.text_color_dark)
    )
  }

  // Builds a new dark-coloured icon whenever markerIcon is null.
  private fun getMarkerIcon() = markerIcon ?: createDefaultMarkerIcon()

  private fun notifyPlaceSelected() {
    // Needs bind to have run first; otherwise the lateinit fields throw
    // UninitializedPropertyAccessException.
    onPlaceClickedListener.onPlaceClicked(currentPlace, placePickerCardView)
  }

  /** OnMapReadyCallback **/

  override fun onMapReady(map: GoogleMap?) {
    MapsInitializer.initialize(itemView.context)

    map?.let {
      googleMap = it
      updateMap()
    }
  }

  fun bind(place: Place, enabled: Boolean, placePickerListener: PlacePickerListener) {
    onPlaceClickedListener = placePickerListener
    currentPlace = place

    placeLatLng = LatLng(place.latitude, place.longitude)

    placeMapView.tag = this
    placeName.text = place.name
    placeAddress.text = ViewUtils.formatAddress(place)

    // Draws now if the map is already ready; otherwise onMapReady draws it later.
    updateMap()

    // The place uuid gives each card its own transition name for shared-element matching.
    ViewCompat.setTransitionName(placePickerCardView, place.uuid)

    // The highlighted style applies only when enabled and this is the first card (position 1,
    // after the header), where the most recent place is listed. Otherwise the default background
    // is used, without compat padding.
    if (enabled && adapterPosition == 1) {
      itemView.background = selectedBackground
      placePickerCardView.useCompatPadding = true
    } else {
      itemView.background = defaultBackground
      placePickerCardView.useCompatPadding = false
    }
  }

  // Removes markers and other drawn content and stops map tiles from showing, while keeping the
  // map instance.
  fun releaseMap() {
    googleMap?.let { map ->
      map.clear()
      map.mapType = GoogleMap.MAP_TYPE_NONE
    }
  }
}
