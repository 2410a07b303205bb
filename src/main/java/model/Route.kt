package model

/**
 * A bus route or train line of the database: its code ("22", "Red") and name.
 */
data class Route(val id: String, val name: String, val isTrain: Boolean)
