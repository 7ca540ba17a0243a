/*
 * Drives a quest from location fixes. A fix near the current point shows that point's question, or
 * advances at once if the point has no answers. Answering adds the point's letter, moves to the
 * next point and redraws progress. Past the last point, getOrNull yields null and the end screen
 * shows. questionShown blocks repeat questions while one is up and is cleared on an answer or when
 * the view goes.
 */
package mobi.telvonia.demo.controllers.quests.play

import android.location.Location

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

import mobi.telvonia.demo.controllers.quests.details.model.Quest

/**
 * Holds the quest's progress: the point being sought and the letters found so far.
 */
class QuestPlayPresenter(val quest: Quest) : MvpBasePresenter<QuestPlayView>() {

  /**
   * Also read by QuestAdapter to decide which rows react to a tap.
   */
  var currentPointIndex = 0
  private var letters = ""
  private var questionShown = false

  fun onMapReady() = ifViewAttached { view ->
    view.setTitle(quest.name)
    view.setupShareButton()
    view.setupAdapter()
    showProgress(view)
  }

  /**
   * Within RADIUS of the current point shows its question and answers, once per arrival.
   */
  fun onLocationUpdate(location: Location) {
    // Later fixes are ignored while a question is up, so answers are added only once.
    if (questionShown) return
    val point = quest.points.getOrNull(currentPointIndex) ?: return
    val distance = FloatArray(1)
    Location.distanceBetween(location.latitude, location.longitude, point.location.lat, point.location.lng, distance)
    if (distance[0] > RADIUS) return
    if (point.answers.isEmpty()) return onQuestionAnswered()
    questionShown = true
    ifViewAttached { view ->
      view.showQuestion(point.question)
      point.answers.forEach(view::addAnswer)
    }
  }

  fun onQuestionAnswered() {
    // A point with a null letter adds nothing to the word.
    letters += quest.points[currentPointIndex].letter.orEmpty()
    currentPointIndex++
    questionShown = false
    ifViewAttached { view ->
      quest.points.getOrNull(currentPointIndex)?.let(view::addQuestMarker)
      showProgress(view)
    }
  }

  fun onHelpClicked() = ifViewAttached { it.showDialog(quest.points[currentPointIndex].help.orEmpty()) }

  /**
   * The question leaves the screen with the view, so the next fix shows it again.
   */
  fun onViewDetached() {
    questionShown = false
  }

  private fun showProgress(view: QuestPlayView) {
    // For example, letters "AB" with wordLength 5 show as "AB___"; padEnd never shortens, so extra
    // letters show in full.
    if (quest.wordLength > 0) view.setWordText(letters.padEnd(quest.wordLength, '_'))
    val point = quest.points.getOrNull(currentPointIndex)
    if (point == null) {
      view.hideHelpButton()
      view.showQuestEnd()
      return
    }
    view.showDirection(point.direction)
    if (point.help != null) view.showHelpButton() else view.hideHelpButton()
  }

  companion object {
    /** Metres from a point within which its question is shown. */
    const val RADIUS = 30f
  }
}
