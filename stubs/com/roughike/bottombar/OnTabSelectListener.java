/*
 * Stand-in for the BottomBar library (com.roughike:bottom-bar), which no registry serves.
 * Only the members this app calls.
 */
package com.roughike.bottombar;

/**
 * Told the id of the tab that has just been selected.
 */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
