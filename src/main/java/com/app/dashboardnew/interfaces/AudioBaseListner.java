package com.app.dashboardnew.interfaces;

/**
 * Marker for the listeners RecordingListHelper notifies.
 */
public interface AudioBaseListner {
}
