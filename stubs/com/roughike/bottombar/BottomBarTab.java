/*
 * Stand-in for the BottomBar library (com.roughike:bottom-bar), which no registry serves.
 * Only the members this app calls.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * One tab of a BottomBar: its title is the android:text of the layout, followed by the badge
 * count in brackets while there is one. A tap selects the tab in its BottomBar. The selected tab
 * is bold and fully opaque, the others are dimmed.
 */
public class BottomBarTab extends TextView {

    private final CharSequence title;

    public BottomBarTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        title = getText();
        setSelected(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getParent() instanceof BottomBar) {
                    ((BottomBar) getParent()).selectTabWithId(getId());
                }
            }
        });
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        setAlpha(selected ? 1f : 0.6f);
    }

    /**
     * A count of 0 or less hides the badge.
     */
    public void setBadgeCount(int count) {
        setText(count > 0 ? title + " (" + count + ")" : title);
    }

    public void removeBadge() {
        setBadgeCount(0);
    }
}
