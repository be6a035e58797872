/*
 * Stand-in for the BottomBar library (com.roughike:bottom-bar), which no registry serves.
 * Only the members this app calls.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal row of the BottomBarTab children declared in the layout. No tab is selected until
 * selectTabWithId is called or a tab is tapped; each change of tab tells the listener.
 */
public class BottomBar extends LinearLayout {

    private OnTabSelectListener onTabSelectListener;
    private int selectedTabId = View.NO_ID;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * If a tab is already selected, the listener is told about it at once.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && selectedTabId != View.NO_ID) {
            listener.onTabSelected(selectedTabId);
        }
    }

    /**
     * Selecting the tab that is already selected does nothing.
     */
    public void selectTabWithId(int tabId) {
        if (tabId == selectedTabId) {
            return;
        }
        selectedTabId = tabId;
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(tab.getId() == tabId);
        }
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabId);
        }
    }

    public BottomBarTab getTabWithId(int tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            if (tab.getId() == tabId) {
                return (BottomBarTab) tab;
            }
        }
        return null;
    }
}
