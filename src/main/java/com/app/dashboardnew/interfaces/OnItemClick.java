/*
 * Callback reporting that the item at a position changed its selected state.
 */
package com.app.dashboardnew.interfaces;

public interface OnItemClick {
    void onItemSelected(int position, boolean isSelected);
}
