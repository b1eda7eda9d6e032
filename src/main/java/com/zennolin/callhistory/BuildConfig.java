package com.zennolin.callhistory;

public final class BuildConfig {
}
