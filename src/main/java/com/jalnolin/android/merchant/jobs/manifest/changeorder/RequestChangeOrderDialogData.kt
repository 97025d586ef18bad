/*
 * Carries the state needed to open the change-order request dialog; issueModeAdapterPosition
 * defaults to -1 and the other optional fields default to null when not supplied.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder

import com.jalnolin.android.merchant.service.model.issue.IssueTypeResponse

import java.math.BigDecimal

data class RequestChangeOrderDialogData(
  val initialChangeOrderDialogViewState: ChangeOrderViewState,
  val productUuid: String? = null,
  val selectedModifierUuids: List<String>? = null,
  val specialInstructions: String? = null,
  val specialInstructionsPrice: BigDecimal? = null,
  val issueModeAdapterPosition: Int = -1,
  val issueTypeResponse: IssueTypeResponse? = null
)
