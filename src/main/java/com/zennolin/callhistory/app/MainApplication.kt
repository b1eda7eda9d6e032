/*
 * Sets up the whole app once per process. Multidex is installed when the base context attaches. At
 * creation, every inflated view gets a default font through a ViewPump interceptor, and the
 * after-call screen is given this app's own view.
 */
package com.zennolin.callhistory.app

import android.content.Context
import androidx.multidex.MultiDex
import com.app.autocallrecorder.AppApplication
import com.calldorado.Calldorado
import com.zennolin.callhistory.R
import com.zennolin.callhistory.calldorado.AftercallCustomView
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class MainApplication : AppApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installing after super.attachBaseContext means the base context is already attached when
        // MultiDex reads the APK.
        MultiDex.install(this)

    }


    override fun onCreate() {
        super.onCreate()

        // Views that do not set R.attr.fontPath fall back to the regular font asset path given
        // here.
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/app_regular.ttf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )
        // The after-call screen shows the app's own view.
        Calldorado.setCustomViewFactory { AftercallCustomView(it) }
    }


}
