// Stand-in for Google Play services' location API (a device program): the fused client hands on
// the fixes of Android's GPS provider, up to a request's numUpdates; the settings check succeeds.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task

object LocationServices {
  fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)

  fun getSettingsClient(context: Context) = SettingsClient()
}

class FusedLocationProviderClient(context: Context) {
  private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
  private val listeners = mutableMapOf<LocationCallback, LocationListener>()

  /** Replaces the callback's earlier request, if any. */
  @SuppressLint("MissingPermission")
  fun requestLocationUpdates(request: LocationRequest?, callback: LocationCallback, looper: Looper?) {
    removeLocationUpdates(callback)
    val listener = object : LocationListener {
      private var updates = 0

      override fun onLocationChanged(location: Location) {
        if (++updates == request!!.numUpdates) removeLocationUpdates(callback)
        callback.onLocationResult(LocationResult(location))
      }
    }
    listeners[callback] = listener
    // Listens only to the platform GPS provider, whereas the real fused client also draws on
    // network and other sources.
    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, listener, looper)
  }

  fun removeLocationUpdates(callback: LocationCallback) {
    listeners.remove(callback)?.let(locationManager::removeUpdates)
  }
}

abstract class LocationCallback {
  open fun onLocationResult(result: LocationResult?) {}
}

/**
 * Holds a single location, whereas the real LocationResult carries a list and gives the newest one
 * as lastLocation.
 */
class LocationResult(val lastLocation: Location)

class LocationSettingsRequest {
  class Builder {
    fun addLocationRequest(request: LocationRequest) = this

    fun build() = LocationSettingsRequest()
  }
}

class LocationSettingsResponse

class SettingsClient {
  fun checkLocationSettings(request: LocationSettingsRequest) = Task(LocationSettingsResponse())
}

/** The app sets priority both through setPriority and as a property. */
class LocationRequest {
  @set:JvmName("priority")
  var priority = 0
  var numUpdates = Int.MAX_VALUE

  /** Fixes are handed on as the GPS provider gives them, so intervals are not kept. */
  fun setInterval(interval: Long) {}

  fun setFastestInterval(interval: Long) {}

  fun setPriority(priority: Int) {
    this.priority = priority
  }

  companion object {
    const val PRIORITY_HIGH_ACCURACY = 100
  }
}
