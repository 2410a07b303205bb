package sort

/**
 * The order of a line's stations: by their order along it (ID) or by name; stored by name.
 */
enum class StopOrder { ID, NAME }
