/*
 * Lists the places in a RecyclerView behind one header row, so adapter position n shows
 * placesList[n - 1]. Position 0 has view type 0 and becomes a full-span HeaderViewHolder, and
 * every other position gets a PlaceViewHolder. Card map heights are computed once from the parent
 * width and column count, then cached, and clicks reach placePickerListener through each holder.
 */
package com.jalnolin.android.merchant.onboard

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.util.ViewUtils
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.view.HeaderViewHolder

class PlacePickerAdapter(
  private val placesList: ArrayList<Place>,
  private val singleItemStyle: Boolean,
  private val placePickerListener: PlacePickerListener,
  private val columnCount: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  interface PlacePickerListener {
    fun onPlaceClicked(place: Place, clickedCard: CardView)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return if (viewType == 0) {
      val view = parent.inflate(R.layout.view_header_list_title)
      val title = parent.context.getString(R.string.ob_title_select_location)
      HeaderViewHolder(view, title)
    } else {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.view_place_picker_card, parent, false)
      // Computed when the first card is created and reused for every later card.
      val mapHeight = getMapHeight(parent)
      PlaceViewHolder(view, mapHeight)
    }
  }

  override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
    when (vh) {
      is PlaceViewHolder -> {
        val place = placesList[position - 1] // Adjust for header offset
        vh.bind(place, singleItemStyle, placePickerListener)
      }
      is HeaderViewHolder -> {
        // The cast assumes a StaggeredGridLayoutManager; the header spans all columns.
        vh.itemView.layoutParams = (vh.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams)
          .apply { isFullSpan = true }
      }
    }
  }

  /**
   * An empty list still yields one item, the header.
   */
  override fun getItemCount() = placesList.size + 1

  override fun getItemViewType(position: Int): Int {
    return if (position == 0) 0 else 1
  }

  /**
   * Never reset, so a later change in parent width does not resize new cards.
   */
  private var cachedMapHeight: Int? = null

  private fun getMapHeight(parent: ViewGroup): Int {
    if (cachedMapHeight == null) {
      // Uses integer division: a width of 1080 with columnCount 2 gives 540 before scaling, and a
      // columnCount of 0 throws ArithmeticException.
      cachedMapHeight =
        parent.measuredWidth
          .div(columnCount)
          .let { ViewUtils.scaleHeight16by9(it) }
    }
    return cachedMapHeight ?: parent.resources.getDimensionPixelSize(R.dimen.map_view_height)
  }
}
