/*
 * Sets up the process-wide Firebase Remote Config instance when constructed: it applies a minimum
 * fetch interval and registers one default key/value pair from FirebaseConfigConstant, both
 * asynchronously.
 */
package engine.app.remote_config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class FirebaseConfig private constructor() {

    private val TAG = "FirebaseConfig"
    /**
     * 21600 seconds is six hours; fetches made sooner than that are answered from cached values.
     */
    val cacheExpirationSeconds: Long = 21600
    private var defaultsVersion: String = "2"

    private val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    private val configSettings: FirebaseRemoteConfigSettings =
        FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(cacheExpirationSeconds)
            .build()

    init {
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(mapOf(FirebaseConfigConstant.remoteKey() to FirebaseConfigConstant.defaultValue()))
    }

    companion object
}
