package com.app.autocallrecorder.models;

import com.app.dashboardnew.interfaces.AudioDataModel;

/**
 * A row of the call-recording lists.
 */
public class BaseModel extends AudioDataModel {
}
