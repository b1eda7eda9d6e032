/*
 * Application subclass that enables MultiDex when its base context is attached. On creation, it
 * installs a ViewPump interceptor so that Calligraphy applies a default asset font to inflated
 * views, and a view can override that font through the fontPath attribute.
 */
package com.q4u.autodelete.application

import android.content.Context
import androidx.multidex.MultiDex
import com.q4u.autodelete.R
import engine.app.EngineAppApplication
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

open class MainApplication : EngineAppApplication() {
  override fun attachBaseContext(base: Context) {
    super.attachBaseContext(base)
    // MultiDex.install must run here, before any class from a secondary dex file is loaded.
    MultiDex.install(this)
  }

  override fun onCreate() {
    super.onCreate()

    with(ViewPump) {
      init(
        builder()
          .addInterceptor(CalligraphyInterceptor(
            CalligraphyConfig.Builder()
              .setDefaultFontPath("fonts/app_regular.ttf")
              .setFontAttrId(R.attr.fontPath)
              .build()))
          .build())
    }
  }
}
