// Stand-in for android-maps-utils' MarkerManager (it needs the real map): a group of markers.
package com.google.maps.android

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class MarkerManager {
  class Collection(private val map: GoogleMap) {
    /**
     * A mutable list here, whereas the real getMarkers gives an unmodifiable collection.
     */
    val markers = mutableListOf<Marker>()

    fun addMarker(options: MarkerOptions) = map.addMarker(options).also { markers += it }

    fun clear() {
      markers.forEach(Marker::remove)
      markers.clear()
    }

    /** The app gives the map the same adapter, which shows every window. */
    fun setOnInfoWindowAdapter(adapter: GoogleMap.InfoWindowAdapter?) {}
  }
}
