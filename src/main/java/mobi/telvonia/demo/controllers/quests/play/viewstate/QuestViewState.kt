/*
 * Keeps no fields, so saving and restoring it costs nothing; apply makes the same single call for
 * retained and new presenters.
 */
package mobi.telvonia.demo.controllers.quests.play.viewstate

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

import mobi.telvonia.demo.controllers.quests.play.QuestPlayView

/**
 * The presenter keeps the progress and sends it again when the map is ready, so a new view only
 * starts without the question card.
 */
class QuestViewState : ViewState<QuestPlayView> {
  override fun apply(view: QuestPlayView, retained: Boolean) {
    view.hideQuestion()
  }
}
