/*
 * Models a quest as plain classes that Gson fills by field name. The presenter walks points in
 * list order, and wordLength sets how many places the shown word has. A point with no answers
 * counts as answered on arrival.
 */
package mobi.telvonia.demo.controllers.quests.details.model

/**
 * A quest as the start intent's JSON gives it; Gson fills the fields.
 */
class Quest(val name: String, val wordLength: Int, val points: List<QuestPoint>)

/**
 * One stop of a quest. Its letter joins the quest's word once the point is answered.
 */
class QuestPoint(
    val name: String,
    val location: QuestLocation,
    val question: String,
    val answers: List<QuestAnswer>,
    val direction: String,
    val help: String?,
    val letter: String?,
    val detailsId: Long?,
    val imageUrl: String?
)

class QuestLocation(val lat: Double, val lng: Double)

/**
 * question is the answer's text; correct is 1 for a right answer, 0 for a wrong one.
 */
class QuestAnswer(val question: String, val correct: Int)
