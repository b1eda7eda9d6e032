package com.app.dashboardnew.drive;

import com.app.drive.GoogleDriveShareActivity;

/** The name the recordings list starts: the same upload of PARAM_EXTRA_LIST into the drive folder. */
public class GoogleDriveShareActivityNew extends GoogleDriveShareActivity {
}
