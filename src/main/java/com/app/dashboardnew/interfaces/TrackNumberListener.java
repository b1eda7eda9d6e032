/*
 * Callback for two events: a tracked number changing, and a list of TrackHistoryFilter records
 * finishing loading.
 */
package com.app.dashboardnew.interfaces;

import com.app.dashboardnew.db.TrackHistoryFilter;

import java.util.List;

public interface TrackNumberListener {
    void onTrackNumberChanged(String newNumber);
    void onTrackHistoryFiltersLoaded(List<TrackHistoryFilter> filters);
}
