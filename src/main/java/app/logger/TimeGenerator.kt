package app.logger

/**
 * Exposes one read-only interval value as a Long.
 */
internal interface TimeGenerator {
    val interval: Long
}
