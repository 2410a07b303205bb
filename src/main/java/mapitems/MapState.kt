package mapitems

/**
 * What the map shows.
 */
sealed interface MapState {
    /** Nothing loaded yet. */
    data object Initial : MapState
}
