/*
 * Read-only record for one ad provider entry.
 */
package engine.app.server.v2

/**
 * Data-class equality compares all three strings, so two identical entries are equal by value.
 */
data class Provider(
    val clicklink: String,
    val provider_id: String,
    val src: String
)
