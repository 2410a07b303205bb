package com.elvaza.cta.feature.map

import android.os.Bundle
import androidx.activity.viewModels
import base.BaseActivity
import com.elvaza.cta.databinding.ActivityMapBinding
import com.elvaza.cta.model.Origin
import com.elvaza.cta.model.Stop
import com.elvaza.cta.utils.StartPredictions
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import dagger.hilt.android.AndroidEntryPoint
import data.MapRepository
import data.NearbyStop
import javax.inject.Inject
import mapitems.ClusterItem
import mapitems.MarkerItem
import mapitems.PointItem
import timber.log.Timber
import util.launchInLifecycle

@AndroidEntryPoint(BaseActivity::class)
class MapActivity : Hilt_MapActivity() {
    /**
     * Lazy, so the descriptor is built only when a marker first needs it.
     */
    private val clusterIcon: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)
    }

    private val selectedClusterIcon: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)
    }

    private val pointIcon: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)
    }

    private val selectedPointIcon: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)
    }

    @Inject lateinit var repository: MapRepository

    private lateinit var viewBinding: ActivityMapBinding

    /**
     * Keep track of the most recently selected marker.
     */
    private var selectedMarker: Marker? = null

    /**
     * Keep track of known [Marker]s.
     */
    private val markers = mutableSetOf<Marker>()

    private val viewModel: MapViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityMapBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        launchInLifecycle(this) {
            // The stops near the last location; none without a location.
            val location = viewModel.getLastLocation() ?: return@launchInLifecycle
            val stops = repository.stopsNear(location)
            viewBinding.map.getFragment<SupportMapFragment>().getMapAsync { map -> showStops(map, stops) }
        }
    }

    /**
     * One marker per stop id (a station's lines and directions share one), tagged with its
     * MarkerItem, unless the map has its markers already. A tap on a marker selects it; a tap on
     * its info window opens the stop.
     */
    private fun showStops(map: GoogleMap, stops: List<NearbyStop>) {
        if (markers.isNotEmpty()) return
        map.setOnMarkerClickListener { marker ->
            selectMarker(marker)
            // Not consumed, so the map opens the marker's info window as well.
            false
        }
        map.setOnInfoWindowClickListener { marker -> openStop(marker) }
        for (sameStop in stops.groupBy { it.stop.stopId }.values) {
            val stop = sameStop.first()
            val item = if (sameStop.size == 1) PointItem(stop) else ClusterItem(sameStop)
            val marker = map.addMarker(
                MarkerOptions()
                    .position(LatLng(stop.latitude, stop.longitude))
                    .title(stop.stop.name)
                    .snippet(sameStop.flatMap { it.routes }.distinct().joinToString(", "))
                    .icon(if (item is ClusterItem) clusterIcon else pointIcon),
            ) ?: continue
            marker.tag = item
            markers += marker
        }
    }

    /**
     * Opens the predictions of the marker's stop (of a station, its nearest line and direction)
     * with origin MAP, so that Up returns here.
     */
    private fun openStop(marker: Marker) {
        val stop = when (val item = getMarkerItem(marker)) {
            is PointItem -> item.stop.stop
            is ClusterItem -> item.stops.first().stop
            else -> return
        }
        StartPredictions(this, Stop.get(stop.route, stop.dir, stop.trDr, stop.stopId, stop.name), Origin.MAP).execute()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model outlives the activity, so clear the selection or it would refer to a
        // marker from a destroyed map.
        viewModel.selectedItem.value = null
    }

    fun selectMarker(marker: Marker?) {
        // Selecting the current marker again does nothing; null clears the selection.
        if (selectedMarker != marker) {
            // Revert the old marker selection
            val priorMarker = selectedMarker
            if (priorMarker != null) {
                // Reverting restores the unselected icons: azure for clusters, orange for points.
                when (getMarkerItem(priorMarker)) {
                    is ClusterItem ->
                        priorMarker.setIcon(
                            clusterIcon,
                        )

                    is PointItem ->
                        priorMarker.setIcon(
                            pointIcon,
                        )

                    // A marker without a MarkerItem tag keeps its icon and is only logged.
                    null -> {
                        Timber.w("Missing markerItem for marker=$priorMarker")
                    }
                }
            }

            // Assign new marker selection
            selectedMarker = marker
            if (marker != null) {
                // Selected clusters turn blue and selected points turn red.
                when (getMarkerItem(marker)) {
                    is ClusterItem ->
                        marker.setIcon(
                            selectedClusterIcon,
                        )

                    is PointItem ->
                        marker.setIcon(
                            selectedPointIcon,
                        )

                    null -> {
                        Timber.w("Missing markerItem for marker=$marker")
                    }
                }
            }
            // Null when the selection is cleared or the marker's tag is not a MarkerItem.
            viewModel.selectedItem.value = selectedMarker?.let { getMarkerItem(it) }
        }
    }

    companion object {
        /**
         * The tag is untyped, so a null or foreign tag gives null instead of throwing.
         */
        private fun getMarkerItem(marker: Marker): MarkerItem? {
            return marker.tag as? MarkerItem
        }
    }
}
