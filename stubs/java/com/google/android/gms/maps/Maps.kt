// Stand-in for Google Play services' maps (a device program): a MapView that draws no map and a
// GoogleMap that keeps the camera, markers and listeners and shows info windows in the MapView.
// A user's marker tap, info-window tap and camera gesture enter through the perform* methods.
package com.google.android.gms.maps

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min

/** Hands its map to getMapAsync on the main looper once resumed. */
class MapView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
  private val map = GoogleMap(this)
  private var pendingCallback: OnMapReadyCallback? = null
  private var resumed = false

  init {
    setBackgroundColor(0xFFC8E6C9.toInt())
  }

  fun onCreate(savedInstanceState: Bundle?) {}

  fun onResume() {
    resumed = true
    deliverMap()
  }

  fun onPause() {
    resumed = false
  }

  fun onDestroy() {}

  fun getMapAsync(callback: OnMapReadyCallback) {
    pendingCallback = callback
    if (resumed) deliverMap()
  }

  private fun deliverMap() {
    val callback = pendingCallback ?: return
    pendingCallback = null
    Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
  }
}

fun interface OnMapReadyCallback {
  fun onMapReady(googleMap: GoogleMap?)
}

class UiSettings {
  var isMyLocationButtonEnabled = true
}

/** A target and zoom, or bounds to fit inside a padding in pixels. */
class CameraUpdate internal constructor(val target: LatLng?, val zoom: Float, val bounds: LatLngBounds?, val padding: Int)

object CameraUpdateFactory {
  fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom, null, 0)

  fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(null, 0f, bounds, padding)
}

class GoogleMap internal constructor(private val view: MapView) {
  var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
    private set
  /** Needs a location permission, as the real map does. */
  var isMyLocationEnabled = false
    set(value) {
      if (value && listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION).none { view.context.checkSelfPermission(it) == PERMISSION_GRANTED }) {
        throw SecurityException("no location permission")
      }
      field = value
    }
  val uiSettings = UiSettings()
  private var markerCount = 0
  private var infoWindowMarker: Marker? = null
  private var infoWindow: View? = null
  private var infoWindowAdapter: InfoWindowAdapter? = null
  private var onCameraIdleListener: OnCameraIdleListener? = null
  private var onCameraMoveStartedListener: OnCameraMoveStartedListener? = null
  private var onMarkerClickListener: OnMarkerClickListener? = null
  private var onInfoWindowClickListener: OnInfoWindowClickListener? = null

  fun moveCamera(update: CameraUpdate) = move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)

  fun performCameraGesture(update: CameraUpdate) = move(update, OnCameraMoveStartedListener.REASON_GESTURE)

  private fun move(update: CameraUpdate, reason: Int) {
    var position = CameraPosition(update.target ?: cameraPosition.target, update.zoom)
    update.bounds?.let { bounds ->
      val size = min(view.width, view.height) - 2 * update.padding
      check(size > 0) { "Map size can't be 0. Most likely, layout has not yet occured for the map view." }
      // Counts a degree of latitude as wide as one of longitude and fits the larger span to the
      // shorter side, unlike the real map's per-axis Mercator fit.
      val span = max(bounds.northeast.latitude - bounds.southwest.latitude, bounds.northeast.longitude - bounds.southwest.longitude)
      // At zoom z the world's 360 degrees are 256 * 2^z pixels wide
      position = CameraPosition(bounds.center, min(MAX_ZOOM, log2(size * 360 / (256 * span)).toFloat()))
    }
    onCameraMoveStartedListener?.onCameraMoveStarted(reason)
    cameraPosition = position
    // The idle listener runs at once inside the call, whereas the real map calls it later, once
    // the camera has settled.
    onCameraIdleListener?.onCameraIdle()
  }

  fun addMarker(options: MarkerOptions) = Marker(this, "m" + markerCount++, options.position!!, options.title)

  fun removeMarker(marker: Marker) {
    if (marker == infoWindowMarker) hideInfoWindow()
  }

  /** A tap: the click listener, then the info window unless the listener consumed it. */
  fun performMarkerClick(marker: Marker) {
    // Leaves the camera where it is; when the listener does not consume the tap, the real map also
    // moves the camera to the marker.
    if (onMarkerClickListener?.onMarkerClick(marker) != true) marker.showInfoWindow()
  }

  fun performInfoWindowClick() {
    infoWindowMarker?.let { onInfoWindowClickListener?.onInfoWindowClick(it) }
  }

  fun showInfoWindow(marker: Marker) {
    hideInfoWindow()
    val adapter = infoWindowAdapter ?: return
    val window = adapter.getInfoWindow(marker) ?: adapter.getInfoContents(marker) ?: return
    (window.parent as ViewGroup?)?.removeView(window)
    // The window here is a live child view whose own views can be found and tapped, whereas the
    // real map draws it as an image.
    view.addView(window)
    infoWindow = window
    infoWindowMarker = marker
  }

  fun hideInfoWindow() {
    view.removeView(infoWindow)
    infoWindow = null
    infoWindowMarker = null
  }

  fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
    infoWindowAdapter = adapter
  }

  fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
    onCameraIdleListener = listener
  }

  fun setOnCameraMoveStartedListener(listener: OnCameraMoveStartedListener?) {
    onCameraMoveStartedListener = listener
  }

  fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
    onMarkerClickListener = listener
  }

  fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
    onInfoWindowClickListener = listener
  }

  interface InfoWindowAdapter {
    fun getInfoWindow(marker: Marker?): View?
    fun getInfoContents(marker: Marker): View?
  }

  fun interface OnCameraIdleListener {
    fun onCameraIdle()
  }

  fun interface OnCameraMoveStartedListener {
    fun onCameraMoveStarted(reason: Int)

    companion object {
      const val REASON_GESTURE = 1
      const val REASON_DEVELOPER_ANIMATION = 3
    }
  }

  fun interface OnMarkerClickListener {
    fun onMarkerClick(marker: Marker): Boolean
  }

  fun interface OnInfoWindowClickListener {
    fun onInfoWindowClick(marker: Marker)
  }

  private companion object {
    const val MAX_ZOOM = 21f
  }
}
