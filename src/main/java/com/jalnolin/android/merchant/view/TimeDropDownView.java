/*
 * Turns an auto-complete text field into a read-only drop-down picker: typing and long-press are
 * disabled, a click toggles the popup, and picking a row records its position and reports it to an
 * ItemSelectedListener. The popup opens with selectedPosition highlighted, a value callers set
 * separately from the position last clicked. The right compound drawable is replaced with a tinted
 * dropdown icon whenever that icon loads.
 */
package com.jalnolin.android.merchant.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

import com.jalnolin.android.merchant.R;

public class TimeDropDownView extends AppCompatAutoCompleteTextView implements
        AdapterView.OnItemClickListener {

    private ItemSelectedListener itemSelectedListener;
    /**
     * Stays -1 until the user clicks a row and is returned by getPosition, while selectedPosition
     * (default 0) only chooses the row highlighted when the popup opens.
     */
    private int position = -1;
    private int selectedPosition = 0;

    public interface ItemSelectedListener {
        void onItemSelected(int position);
    }

    public TimeDropDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeDropDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setOnItemClickListener(this);
        // A null key listener blocks text entry and disabling long click blocks the text-selection
        // menu, so the field acts only as a button.
        setKeyListener(null);
        setLongClickable(false);
        setDropDownBackgroundResource(android.R.color.white);
        setDropDownVerticalOffset(getResources().getInteger(R.integer.offset_hours_dropdown));
        setOnClickListener(v -> {
            if (isPopupShowing()) {
                // Runs the filter with empty text before closing the popup, so the shown text does
                // not narrow the next filtering pass.
                performFiltering("", 0);
                dismissDropDown();
            } else {
                showDropDown();
                setListSelection(selectedPosition);
            }
        });
    }

    public int getPosition() {
        return position;
    }

    /**
     * Always true, so the drop-down can show and filter with no typed text, as a picker needs.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        this.position = position;
        // A listener must be set before any row is clicked, because it is called here without a
        // null check.
        itemSelectedListener.onItemSelected(position);
    }

    /**
     * Replaces the right drawable with the tinted dropdown icon
     */
    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        Drawable sysDropDown = ContextCompat
                .getDrawable(getContext(), R.drawable.ic_dropdown);

        // If the icon cannot be loaded, the caller's right drawable is kept; left, top and bottom
        // always pass through unchanged.
        if(sysDropDown != null) {
            sysDropDown.setTint(ContextCompat
                    .getColor(getContext(), R.color.icon_tint_selected));
            right = sysDropDown;
        }

        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setOnItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    /**
     * Affects only the row highlighted the next time the popup opens; it neither changes
     * getPosition nor notifies the listener.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
