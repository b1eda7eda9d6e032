/*
 * Lazily creates one shared instance holding the intent extra key and the values that the splash
 * and launch-ad activities use to tag a launch. Creation is double-checked under a class lock.
 */
package com.zennolin.callhistory.activities;

public class AppMapperConstant {
    private static AppMapperConstant instance = null;
    public final String adsTypeKey = "full_ads_type";
    public final String launchValue = "Launch";
    public final String exitValue = "Exit";

    public static AppMapperConstant getInstance() {
        if (instance == null)
            synchronized (AppMapperConstant.class) {
                if (instance == null) {
                    instance = new AppMapperConstant();
                }
            }
        return instance;
    }
}
