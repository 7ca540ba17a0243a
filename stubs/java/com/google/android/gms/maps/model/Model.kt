// Stand-in for Google Play services' map model classes (a device program).
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

/**
 * Unlike the real LatLng, this one neither clamps nor wraps coordinates and has no value equality.
 */
class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

/** Ignores the 180th meridian. */
class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng) {
  val center get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

  class Builder {
    private val points = mutableListOf<LatLng>()

    fun include(point: LatLng) = apply { points += point }

    fun build() = LatLngBounds(LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
        LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude }))
  }

  companion object {
    fun builder() = Builder()
  }
}

class MarkerOptions {
  var position: LatLng? = null
  var title: String? = null

  fun position(position: LatLng) = apply { this.position = position }

  fun title(title: String?) = apply { this.title = title }
}

class Marker(private val map: GoogleMap, val id: String, val position: LatLng, val title: String?) {
  fun showInfoWindow() = map.showInfoWindow(this)

  fun remove() = map.removeMarker(this)
}
