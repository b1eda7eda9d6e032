/*
 * Marker class whose annotation carries data binding build information.
 */
package com.zennolin.callhistory;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
