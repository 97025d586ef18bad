/*
 * Builds a selectable tab from a title and an indicator view, reading the title from XML
 * attributes and restyling both parts on selection. Clicks on either part go through
 * performTabSelect, which marks this tab selected and then notifies the listener. Nothing here
 * deselects other tabs; setSelected(false) is the only way back. A single flag drives
 * updateColors, which picks the text style and the one color shared by title and indicator.
 */
package com.jalnolin.android.merchant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jalnolin.android.merchant.R;

public class InsightsTabLayout extends LinearLayout {

    private static final String TAG = InsightsTabLayout.class.getSimpleName();

    private TextView titleView;
    private View indicatorView;
    private String title;
    /**
     * Kept separately from View's selected state: the setSelected override stores it here without
     * calling super, so this flag alone drives the styling.
     */
    private boolean selected;
    private TabSelectedListener listener;

    public interface TabSelectedListener {
        void onTabSelected();
    }

    public InsightsTabLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InsightsTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.view_insights_tab, this);

        titleView = view.findViewById(R.id.tab_title);
        indicatorView = view.findViewById(R.id.tab_indicator);

        // Both child views forward clicks, so tapping either the title or the indicator selects
        // the tab.
        titleView.setOnClickListener(v -> performTabSelect());
        indicatorView.setOnClickListener(v -> performTabSelect());

        if (attrs != null) {
            TypedArray typedArray = null;
            try {
                typedArray = context.getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.InsightsTabIndicator, 0, 0);
                // The title is the first attribute of R.styleable.InsightsTabIndicator; it
                // stays null when absent or unreadable.
                title = typedArray.getString(0);
                Log.d(TAG, "mTabTitle: " + title);
            } catch (Exception e) {
                Log.e(TAG, "Problem Initializing Styleable\n ", e);
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }
        // Children are stacked vertically in the order the layout inflates them.
        setOrientation(LinearLayout.VERTICAL);
        bindTitle();
    }

    private void bindTitle() {
        titleView.setText(title);
        // Every tab starts unselected, which also applies the initial style and colors through
        // updateColors.
        setSelected(false);
    }

    private void updateColors() {
        // One color serves both the title text and the indicator background: light when selected,
        // secondary otherwise.
        final int selectedColor = selected ? R.color.text_color_light : R.color.text_color_secondary;
        // The text appearance is applied before the color, since an appearance can carry its own
        // text color that would otherwise override the one set next.
        titleView.setTextAppearance(selected ? R.style.SectionHeaderTextStyle : R.style.SectionBodyTextStyle);
        titleView.setTextColor(ContextCompat.getColor(getContext(), selectedColor));
        indicatorView.setBackgroundColor(ContextCompat.getColor(getContext(), selectedColor));
    }

    public void performTabSelect() {
        // With no listener set, a click does nothing, not even a selection change; setSelected can
        // still be called directly.
        if (listener != null) {
            setSelected(true);
            listener.onTabSelected();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        updateColors();
    }

    public void setTabSelectedListener(TabSelectedListener listener) {
        this.listener = listener;
    }
}
