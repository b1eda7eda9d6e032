package com.q4u.autodelete;

/**
* Automatically generated file. DO NOT MODIFY
*/
public final class BuildConfig {
}
