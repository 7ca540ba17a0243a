/*
 * Shows an item's id as the text of a single TextView. withId stores the id in the args bundle and
 * returns the controller for chaining, so it must run before the view is made; without it, getInt
 * yields 0.
 */
package mobi.telvonia.demo.controllers.nested.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bluelinelabs.conductor.Controller

import mobi.telvonia.music360.R

/**
 * An item's details; the id lives in the args, so Conductor restores it.
 */
class ItemController : Controller() {

  fun withId(id: Int): ItemController {
    args.putInt(KEY_ID, id)
    return this
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
    val view = inflater.inflate(R.layout.item_view, container, false) as TextView
    view.text = args.getInt(KEY_ID).toString()
    return view
  }

  companion object {
    private const val KEY_ID = "id"
  }
}
