package mapitems

import data.NearbyStop

/**
 * A marker for one stop.
 */
data class PointItem(val stop: NearbyStop) : MarkerItem
