package mapitems

import data.NearbyStop

/**
 * A marker for the stops that share one stop id: a station's lines and directions.
 */
data class ClusterItem(val stops: List<NearbyStop>) : MarkerItem
