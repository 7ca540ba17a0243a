// Stand-in for Mosby's Conductor plug-in (not served), over Conductor 2.1.5 and Mosby 3.1.1. The
// presenter is created once before the first view, attached to each view and detached when it
// goes, and destroyed with the controller. The view state is created with the first view and kept
// while the controller lives; a RestorableViewState is saved with the controller's state.
package com.hannesdorfmann.mosby3.conductor.viewstate

import android.os.Bundle
import android.view.View
import com.bluelinelabs.conductor.Controller
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

@Suppress("UNCHECKED_CAST")
abstract class MvpViewStateController<V : MvpView, P : MvpPresenter<V>, VS : ViewState<V>> : Controller(), MvpView {
  @JvmField
  protected var viewState: VS? = null
  lateinit var presenter: P
  /** False while viewState is one restored from a saved state. */
  private var retained = true

  init {
    addLifecycleListener(object : LifecycleListener() {
      override fun preCreateView(controller: Controller) {
        if (!::presenter.isInitialized) presenter = createPresenter()
      }

      override fun postCreateView(controller: Controller, view: View) {
        presenter.attachView(this@MvpViewStateController as V)
        val state = viewState
        if (state == null) {
          viewState = createViewState()
          onNewViewStateInstance()
        } else {
          state.apply(this@MvpViewStateController as V, retained)
          onViewStateInstanceRestored(retained)
          retained = true
        }
      }

      override fun preDestroyView(controller: Controller, view: View) = presenter.detachView()

      override fun postDestroy(controller: Controller) {
        if (::presenter.isInitialized) presenter.destroy()
      }
    })
  }

  override fun onSaveInstanceState(outState: Bundle) {
    (viewState as? RestorableViewState<V>)?.let {
      it.saveInstanceState(outState)
      outState.putBoolean(KEY_VIEW_STATE, true)
    }
  }

  override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    val state = createViewState()
    if (savedInstanceState.getBoolean(KEY_VIEW_STATE) && state is RestorableViewState<*>) {
      // null means the state could not be restored; a new one is then made with the view
      viewState = (state as RestorableViewState<V>).restoreInstanceState(savedInstanceState) as VS?
      retained = false
    }
  }

  abstract fun createPresenter(): P

  abstract fun createViewState(): VS

  abstract fun onNewViewStateInstance()

  abstract fun onViewStateInstanceRestored(instanceStateRetained: Boolean)

  private companion object {
    const val KEY_VIEW_STATE = "mosby.viewstate"
  }
}
