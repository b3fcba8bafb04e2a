/*
 * Holds a geographic point as latitude and longitude in double precision.
 */
package by.dramebex.models

data class Location(
    val lat: Double,
    val lon: Double,
)
