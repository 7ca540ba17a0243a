/*
 * Lists every point of the presenter's quest by name, reading the quest straight from the
 * presenter, so the row count is fixed by the quest. Each bind sets a new click listener for its
 * row.
 */
package mobi.telvonia.demo.controllers.quests.play.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import mobi.telvonia.demo.controllers.quests.play.QuestPlayPresenter
import mobi.telvonia.music360.R

/**
 * One row per quest point. A tap on a point already reached shows it on the map and stops
 * following the player.
 */
class QuestAdapter(private val presenter: QuestPlayPresenter, private val context: Context) : RecyclerView.Adapter<QuestAdapter.PointHolder>() {

  class PointHolder(val name: TextView) : RecyclerView.ViewHolder(name)

  override fun getItemCount() = presenter.quest.points.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
      PointHolder(LayoutInflater.from(context).inflate(R.layout.quest_point_item, parent, false) as TextView)

  override fun onBindViewHolder(holder: PointHolder, position: Int) {
    val point = presenter.quest.points[position]
    holder.name.text = point.name
    holder.name.setOnClickListener {
      // position is captured at bind, but currentPointIndex is read at click time; with an index
      // of 2, rows 0 and 1 react and row 2 does not.
      if (position < presenter.currentPointIndex) {
        presenter.view?.run {
          moveCameraToPoint(point)
          showCenterButton()
        }
      }
    }
  }
}
