/*
 * Read-only value record for exit-prompt settings, including the ad providers attached to them.
 */
package engine.app.server.v2

/**
 * Flags and start_date stay raw strings, so any boolean or date meaning must be parsed by the
 * reader.
 */
data class ExitTypeDefaultData(
    val ads_status: String,
    val exit_type: String,
    val nevigation: String,
    val providers: List<Provider>,
    val show_ad_on_exit_prompt: String,
    val show_banner_collapsible: String,
    val show_native_ad_on_exit_prompt: String,
    val start_date: String,
    val type: String
)
