// Stand-in for android-maps-utils' DefaultClusterRenderer (it needs the real map): one marker per
// group, an item's own or one titled with a cluster's size at its centre. The markers stay while
// the groups stay the same.
package com.google.maps.android.clustering.view

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager

open class DefaultClusterRenderer<T : ClusterItem>(context: Context?, map: GoogleMap, clusterManager: ClusterManager<T>) {
  private val markers = clusterManager.markerCollection
  private val groups = mutableMapOf<Marker, List<T>>()

  protected open fun onBeforeClusterItemRendered(item: T, markerOptions: MarkerOptions) {}

  fun onClustersChanged(clusters: List<List<T>>) {
    if (groups.values.toSet() == clusters.toSet()) return
    markers.clear()
    groups.clear()
    for (group in clusters) {
      val options = MarkerOptions()
      // Every group of two or more becomes one cluster marker here, while the library's renderer
      // by default draws groups below a minimum size, which is more than two, as separate item
      // markers.
      if (group.size == 1) {
        onBeforeClusterItemRendered(group[0], options.position(group[0].position))
      } else {
        val bounds = LatLngBounds.builder()
        group.forEach { bounds.include(it.position) }
        options.position(bounds.build().center).title(group.size.toString())
      }
      groups[markers.addMarker(options)] = group
    }
  }

  fun getGroup(marker: Marker) = groups[marker]
}
