/*
 * Lists the screens that a caller can open by name.
 */
package com.app.autocallrecorder.enums;

/**
 * The recorder's screens, passed by name in the "type" extra.
 */
public enum TabItems {
    RECORDING,
    SETTING,
    FAQ,
    MOBILE_LOCATOR,
    BACKUP
}
