/*
 * Senders pass name() and receivers call valueOf, so renaming a constant breaks that hand-off.
 */
package com.app.dashboardnew.enums;

/**
 * The screens that ShowFragmentActivity and the tools screen host, passed by name in the "type"
 * extra.
 */
public enum TabItemsNew {
    CALLBLOCKER,
    MOBILE_LOCATOR,
    FAQ,
    // Settings send TabItems.BACKUP.name() to the tools screen.
    BACKUP
}
