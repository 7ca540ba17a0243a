/*
 * Lists the quest screen's operations, called by QuestPlayPresenter through ifViewAttached and by
 * QuestAdapter through presenter.view, which may be null.
 */
package mobi.telvonia.demo.controllers.quests.play

import android.content.Context

import com.hannesdorfmann.mosby3.mvp.MvpView

import mobi.telvonia.demo.controllers.quests.details.model.QuestAnswer
import mobi.telvonia.demo.controllers.quests.details.model.QuestPoint

interface QuestPlayView : MvpView {
  fun getContext(): Context
  fun addAnswer(value: QuestAnswer)
  fun addQuestMarker(value: QuestPoint)
  fun hideQuestion()
  fun moveCameraToPoint(value: QuestPoint)
  fun hideHelpButton()
  fun showHelpButton()
  fun setupAdapter()
  fun showQuestEnd()
  fun setTitle(text: String)
  fun showDirection(text: String)
  fun showQuestion(text: String)
  fun setWordText(text: String)
  fun showDialog(text: String)
  fun showCenterButton()
  fun setupShareButton()
}
