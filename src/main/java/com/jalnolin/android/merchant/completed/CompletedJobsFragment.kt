/*
 * Shows the selectable days of completed jobs and reports each chosen day to the host activity.
 * `onAttach` must run first, because it casts the host to both listener interfaces and takes the
 * view model from its navigation. `onViewCreated` then subscribes to the date options, and each
 * emission rebuilds the adapter, attaches it to the list and selects the first day. Day taps also
 * feed a hidden counter: alternating taps on the last and second-to-last day count up, and a pause
 * of five seconds resets the count. Going past eight fires `onDebugLimitReached`.
 */
package com.jalnolin.android.merchant.completed

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.base.NavigationProvider
import com.jalnolin.android.merchant.util.EventObserver
import java.util.Date
import java.util.concurrent.TimeUnit

class CompletedJobsFragment : BaseFragment() {

  interface EventListener {
    fun onDayChanged(day: Date)
    fun onDebugLimitReached()
  }

  private lateinit var activityInterface: NavigationProvider
  private lateinit var viewModel: CompletedJobsViewModel
  private lateinit var completedJobsDaysListAdapter: DaysListAdapter
  private lateinit var eventListener: EventListener

  /**
   * The no-argument constructor binds to the looper of the thread creating the fragment, which is
   * where the reset task runs.
   */
  private val handler = Handler()

  private var debugCounter = 0

  /**
   * Posted after every counting tap and cancelled on any other outcome, so only a five-second
   * pause between matching taps clears the count.
   */
  private val resetDebugCounterTask = Runnable {
    debugCounter = 0
  }

  companion object {
    private val TAG = CompletedJobsFragment::class.java.name

    private const val MAX_DEBUG_COUNT = 8
    private val RESET_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(5)

    fun newInstance() = CompletedJobsFragment()
  }

  private fun observeDays() {
    // Tied to the view lifecycle, so updates stop when the view is destroyed.
    viewModel.getDateOptions().observe(viewLifecycleOwner, EventObserver { showDays(it) })
  }

  private fun onDaySelected(day: Date, dayPosition: Int) {
    selectDay(day)

    // Tapping the last and the second to last day in turn counts up towards the debug action
    if (dayPosition == completedJobsDaysListAdapter.itemCount - (if (debugCounter % 2 == 0) 1 else 2)) {
      // With 10 days, an even count expects position 9 and an odd count expects position 8, so
      // taps 9, 8, 9, 8 raise it to 1, 2, 3, 4 and restart the reset delay each time.
      Log.d(TAG, "incremented debug counter to ${++debugCounter}")
      handler.removeCallbacks(resetDebugCounterTask)
      handler.postDelayed(resetDebugCounterTask, RESET_DELAY_MILLIS)
    } else {
      // Any other tap breaks the alternation and starts over from zero.
      debugCounter = 0
      handler.removeCallbacks(resetDebugCounterTask)
    }

    // Needs nine consecutive matching taps; the count is then cleared so the action can be
    // triggered again.
    if (debugCounter > MAX_DEBUG_COUNT) {
      eventListener.onDebugLimitReached()
      debugCounter = 0
      handler.removeCallbacks(resetDebugCounterTask)
    }
  }

  /**
   * The adapter's highlight is updated before the host is told about the new day.
   */
  private fun selectDay(day: Date) {
    completedJobsDaysListAdapter.setSelectedDate(day)
    eventListener.onDayChanged(day)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_completed_jobs_days_list, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    observeDays()
  }

  fun showDays(daysList: List<Date>) {
    // A fresh adapter per emission replaces the previous one, and `onDaySelected` reads its item
    // count.
    completedJobsDaysListAdapter =
        DaysListAdapter(daysList) { date, position ->
          onDaySelected(
              date,
              position
          )
        }
    this.requireView().findViewById<RecyclerView>(ViewIds.jobListRecyclerView).apply {
      // use a linear layout manager
      layoutManager = LinearLayoutManager(context)
      // specify the adapter
      adapter = completedJobsDaysListAdapter
      // the list's size does not depend on its content
      setHasFixedSize(true)
    }

    // Throws on an empty list, since index 0 must exist.
    selectDay(daysList[0])
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Rethrows with a message naming the interface the host lacks.
    try {
      eventListener = context as EventListener
    } catch (e: ClassCastException) {
      throw ClassCastException(
          "$context must implement ${EventListener::class.java.simpleName} on $this"
      )
    }

    try {
      activityInterface = context as NavigationProvider
    } catch (e: ClassCastException) {
      throw ClassCastException(
          "$context must implement ${NavigationProvider::class.java.simpleName} on $this"
      )
    }

    // Fails with a cast error unless the navigation object is a `CompletedJobsViewModel`;
    // `observeDays` depends on this field being set.
    viewModel = activityInterface.getNavigation() as CompletedJobsViewModel
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
