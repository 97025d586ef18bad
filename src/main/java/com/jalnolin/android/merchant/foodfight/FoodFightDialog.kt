/*
 * Shows a dialog where the user picks one weight option from a dropdown and either confirms it or
 * closes the dialog. The options travel in the fragment arguments and are read back on every
 * access. The listener is found at attach time. Confirming reports the chosen option and
 * dismisses. The close icon and the back key both report a dismissal and then dismiss.
 */
package com.jalnolin.android.merchant.foodfight

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.base.models.foodfight.WeightOption
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

/**
 * Confirms a food fight pickup request: the user picks the weight of the food to collect and
 * confirms, or closes the dialog.
 */
class FoodFightDialog : BaseDialogFragment() {

    /**
     * Implemented by the parent fragment, or else by the activity, that shows the dialog.
     */
    interface FoodFightDialogListener {
        fun onWeightSelected(option: WeightOption)
        fun onFoodFightConfirmDismissed()
    }

    companion object {
        @JvmField
        val TAG: String = FoodFightDialog::class.java.name

        @JvmStatic
        fun newInstance(weightOptions: List<WeightOption>): FoodFightDialog {
            return FoodFightDialog().apply {
                // Kept in the arguments, so a dialog made anew after a turn has them too.
                arguments = Bundle().apply { putSerializable(WEIGHT_OPTIONS, ArrayList(weightOptions)) }
            }
        }

        private const val WEIGHT_OPTIONS = "weight_options"
    }

    /**
     * Reads the arguments on each access. A missing or differently typed value becomes an empty
     * list, which leaves the confirm button disabled.
     */
    @Suppress("UNCHECKED_CAST")
    private val weightOptions: List<WeightOption>
        get() = arguments?.getSerializable(WEIGHT_OPTIONS) as? List<WeightOption> ?: emptyList()
    private var listener: FoodFightDialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements the listener wins over the host context. If neither
        // implements it, listener stays null and the buttons only dismiss.
        listener = parentFragment as? FoodFightDialogListener ?: context as? FoodFightDialogListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_food_fight, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWindow()

        val dropdown = view.findViewById<Spinner>(ViewIds.foodFightWeightDropdown)
        // Dropdown positions match the list indices, so selectedItemPosition indexes weightOptions
        // directly.
        dropdown.adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_dropdown_item,
                weightOptions.map { it.description })

        val confirmButton = view.findViewById<ProgressIndicatorButton>(ViewIds.foodFightDialogButton)
        // Without weight options there is nothing to request.
        confirmButton.isEnabled = weightOptions.isNotEmpty()
        confirmButton.setOnClickListener {
            // getOrNull covers an empty list and an unselected spinner (position -1). In those
            // cases nothing is reported and the dialog stays open.
            weightOptions.getOrNull(dropdown.selectedItemPosition)?.let { option ->
                listener?.onWeightSelected(option)
                dismiss()
            }
        }

        view.findViewById<ImageView>(ViewIds.foodFightDialogClose).setOnClickListener {
            listener?.onFoodFightConfirmDismissed()
            dismiss()
        }
    }

    /**
     * Back acts as the close icon does: the listener hears of the dismissal before the dialog
     * goes.
     */
    override fun onDialogBackPressed() {
        listener?.onFoodFightConfirmDismissed()
        dismiss()
    }

    override fun onContentReady() {}
}
