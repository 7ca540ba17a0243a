/*
 * Renders quest points through the clustering library's default renderer and overrides only the
 * per-item hook. Before each single marker is drawn, its options get the item's title, and icons
 * and cluster bubbles are left to the default renderer.
 */
package mobi.telvonia.demo.controllers.map.cluster

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

/**
 * Gives each point's marker the point's name, which its info window shows.
 */
class QuestClusterRenderer(context: Context?, map: GoogleMap, clusterManager: ClusterManager<QuestClusterItem>) :
    DefaultClusterRenderer<QuestClusterItem>(context, map, clusterManager) {

  override fun onBeforeClusterItemRendered(item: QuestClusterItem, markerOptions: MarkerOptions) {
    markerOptions.title(item.title)
  }
}
