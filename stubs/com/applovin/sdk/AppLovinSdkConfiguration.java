// Stand-in for an ad SDK (AppLovin): nothing is loaded or shown.
package com.applovin.sdk;

/** The configuration of a stand-in SDK: it holds nothing. */
public class AppLovinSdkConfiguration {
}
