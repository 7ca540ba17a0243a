/*
 * Copies a quest point's location, name, details id and image URL once, at construction, so the
 * clustering code reads fixed values instead of the point.
 */
package mobi.telvonia.demo.controllers.map.cluster

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

import mobi.telvonia.demo.controllers.quests.details.model.QuestPoint

/**
 * A quest point on the map.
 */
class QuestClusterItem(point: QuestPoint) : ClusterItem {
  override val position = LatLng(point.location.lat, point.location.lng)
  override val title = point.name
  val detailsId = point.detailsId
  val imageUrl = point.imageUrl
}
