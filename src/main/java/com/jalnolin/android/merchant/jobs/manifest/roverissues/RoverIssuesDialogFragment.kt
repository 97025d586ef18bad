/*
 * Dialog that lists rover issue types taken from a response the host hands in through
 * setIssueTypesResponse. That call must come before the view is created, because onViewCreated
 * reads the response only once. onAttach binds the host Activity as the listener. Picking an issue
 * reports the rover id and issue type, the dismiss button reports onDismissClicked, and a response
 * without rover issues reports onNoIssuesFound; after each of these the dialog closes.
 */
package com.jalnolin.android.merchant.jobs.manifest.roverissues

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.setFragmentWindowSize
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.issues.IssueTypeExtractor
import com.jalnolin.android.merchant.service.model.issue.IssueTypesResponseWrapper
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class RoverIssuesDialogFragment : BaseDialogFragment() {

  private lateinit var roverIssueAdapter: RoverIssueAdapter
  private var listener: RoverIssuesDialogListener? = null
  private var issueTypesResponseWrapper: IssueTypesResponseWrapper? = null
  /**
   * Assigned directly by the host and passed unchanged to onIssueSelected.
   */
  var roverId: String? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ) = inflater.inflate(R.layout.dialog_rover_issues, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupIssueList()
    setupDismissButton()
  }

  /**
   * Keeps the dialog as wide as its content while filling the screen height.
   */
  override fun resizeDialog(view: View) {
    setFragmentWindowSize(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT)
  }

  private fun setupIssueList() {
    // With no response set, dismiss() runs and the list is never built, so the lateinit adapter stays
    // unassigned.
    issueTypesResponseWrapper?.let {
      val roverIssues = IssueTypeExtractor.getRoverIssues(it)
      // A null list and an empty list are both reported through onNoIssuesFound before dismiss().
      if (roverIssues.isNullOrEmpty()) {
        listener?.onNoIssuesFound()
        dismiss()
        return
      }
      // A tap while roverId is still null does nothing: no callback and no dismiss().
      roverIssueAdapter = RoverIssueAdapter(roverIssues) { merchantIssueType ->
        roverId?.let { rId ->
          listener?.onIssueSelected(rId, merchantIssueType.type)
          dismiss()
        }
      }
    } ?: run {
      dismiss()
      return
    }

    // This point is reached only once the adapter is assigned, because both paths that skip
    // building it return right after dismiss().
    with(requireView().findViewById<RecyclerView>(ViewIds.roverIssueRecyclerView)) {
      val layoutManager = LinearLayoutManager(context)
      setHasFixedSize(true)
      setLayoutManager(layoutManager)
      adapter = roverIssueAdapter
    }
  }

  private fun setupDismissButton() {
    val dismissButton = requireView().findViewById<ProgressIndicatorButton>(ViewIds.dismissButton)
    dismissButton.setOnClickListener {
      listener?.onDismissClicked()
      dismiss()
    }
  }

  /**
   * Only stores the response; it takes effect the next time the view is created.
   */
  fun setIssueTypesResponse(result: IssueTypesResponseWrapper) {
    issueTypesResponseWrapper = result
  }

  // Listener callbacks provided to parent Activity.
  interface RoverIssuesDialogListener {
    fun onNoIssuesFound()
    fun onIssueSelected(roverId: String, type: String)
    fun onDismissClicked()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // A host Activity that does not implement the listener fails here at attach, with a message
    // naming it, instead of every callback being skipped later.
    listener = try {
      context as RoverIssuesDialogListener
    } catch (e: ClassCastException) {
      throw ClassCastException(
        "$context must implement ${RoverIssuesDialogListener::class.java.simpleName} on $this"
      )
    }
  }

  companion object {
    private val TAG = RoverIssuesDialogFragment::class.java.name
    /**
     * Fully qualified class name, usable as the fragment tag.
     */
    val tag: String
      get() = TAG

    fun newInstance(): RoverIssuesDialogFragment {
      return RoverIssuesDialogFragment()
    }
  }
}
