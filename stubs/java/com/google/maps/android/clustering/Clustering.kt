// Stand-in for android-maps-utils' clustering (it needs the real map): items that fall into one
// grid cell of CELL_PX pixels at the current zoom form a cluster; the renderer draws one marker
// each, and marker and info-window clicks go to the cluster or item listeners.
package com.google.maps.android.clustering

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.MarkerManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import kotlin.math.floor
import kotlin.math.pow

interface ClusterItem {
  val position: LatLng
  val title: String?
}

interface Cluster<T : ClusterItem> {
  val items: Collection<T>
}

class ClusterManager<T : ClusterItem>(context: Context, private val map: GoogleMap) :
    GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
  private val items = mutableListOf<T>()
  val markerCollection = MarkerManager.Collection(map)
  var renderer = DefaultClusterRenderer(context, map, this)
    set(value) {
      markerCollection.clear()
      field = value
      cluster()
    }
  private var onClusterClickListener: OnClusterClickListener<T>? = null
  private var onClusterItemClickListener: OnClusterItemClickListener<T>? = null
  private var onClusterItemInfoWindowClickListener: OnClusterItemInfoWindowClickListener<T>? = null

  fun addItem(item: T) {
    items += item
  }

  /**
   * Runs at once on the caller's thread, whereas the real ClusterManager clusters in a background
   * task.
   */
  fun cluster() {
    // At zoom z the world's 360 degrees are 256 * 2^z pixels wide
    val cell = CELL_PX * 360 / (256 * 2.0.pow(map.cameraPosition.zoom.toDouble()))
    // Cells are fixed in degrees, so near items on either side of a cell edge stay apart, whereas
    // the real default algorithm groups items within a distance of each other.
    renderer.onClustersChanged(items.groupBy { floor(it.position.latitude / cell) to floor(it.position.longitude / cell) }.values.toList())
  }

  override fun onCameraIdle() = cluster()

  override fun onMarkerClick(marker: Marker): Boolean {
    val group = renderer.getGroup(marker) ?: return false
    if (group.size > 1) return onClusterClickListener?.onClusterClick(object : Cluster<T> {
      override val items = group
    }) == true
    return onClusterItemClickListener?.onClusterItemClick(group[0]) == true
  }

  override fun onInfoWindowClick(marker: Marker) {
    val group = renderer.getGroup(marker) ?: return
    if (group.size == 1) onClusterItemInfoWindowClickListener?.onClusterItemInfoWindowClick(group[0])
  }

  fun setOnClusterClickListener(listener: OnClusterClickListener<T>?) {
    onClusterClickListener = listener
  }

  fun setOnClusterItemClickListener(listener: OnClusterItemClickListener<T>?) {
    onClusterItemClickListener = listener
  }

  fun setOnClusterItemInfoWindowClickListener(listener: OnClusterItemInfoWindowClickListener<T>?) {
    onClusterItemInfoWindowClickListener = listener
  }

  fun interface OnClusterClickListener<T : ClusterItem> {
    fun onClusterClick(cluster: Cluster<T>): Boolean
  }

  fun interface OnClusterItemClickListener<T : ClusterItem> {
    fun onClusterItemClick(item: T): Boolean
  }

  fun interface OnClusterItemInfoWindowClickListener<T : ClusterItem> {
    fun onClusterItemInfoWindowClick(item: T)
  }

  private companion object {
    const val CELL_PX = 100.0
  }
}
