// Stand-in for Google Play services' tasks (a device program): a task that has already succeeded;
// its listeners run on the main looper after the caller returns.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper

class Task<T>(private val result: T) {
  /**
   * The activity is ignored, whereas the real task unregisters the listener when that activity
   * stops.
   */
  fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<T>) = apply {
    Handler(Looper.getMainLooper()).post { listener.onSuccess(result) }
  }
}

fun interface OnSuccessListener<T> {
  fun onSuccess(result: T?)
}
