/*
 * Contract exposing one read-only Long interval for implementers to supply.
 */
package app.logger

interface TimeGenerator {
    val interval: Long
}
