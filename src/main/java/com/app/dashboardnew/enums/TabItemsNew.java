package com.app.dashboardnew.enums;

/**
 * The tools that ShowFragmentToolsActivity and ShowFragmentActivity host, passed by name in the
 * "type" extra.
 */
public enum TabItemsNew {
    FAQ,
    CALLBLOCKER,
    MOBILE_LOCATOR,
    BACKUP
}
