package mapitems

/**
 * What a map marker stands for; the tag of its marker.
 */
interface MarkerItem
