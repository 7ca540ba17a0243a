/*
 * Runs one quest on screen: a map with clustered quest markers, a live location feed, a question
 * card with answer checkboxes, and text views for direction, title and a word. It is the view side
 * of a presenter pair. The presenter receives location fixes, help clicks and correct answers, and
 * calls back into view methods such as addQuestMarker, showQuestion, addAnswer and showDirection.
 * setQuest must supply the quest before the presenter is created. onCreateView binds views and
 * sets up the map, onAttach styles views and starts location tracking, and onDetach undoes that.
 * Camera following is shared state: a user gesture or showCenterButton clears centerOnLocation,
 * and the center button sets it again.
 */
package mobi.telvonia.demo.controllers.quests.play

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import butterknife.BindView
import butterknife.ButterKnife

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BaseTarget
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.transition.Transition

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.hannesdorfmann.mosby3.conductor.viewstate.MvpViewStateController

import mobi.telvonia.demo.controllers.map.cluster.QuestClusterItem
import mobi.telvonia.demo.controllers.map.cluster.QuestClusterRenderer
import mobi.telvonia.demo.controllers.nested.details.ItemController
import mobi.telvonia.demo.controllers.quests.details.model.Quest
import mobi.telvonia.demo.controllers.quests.details.model.QuestAnswer
import mobi.telvonia.demo.controllers.quests.details.model.QuestPoint
import mobi.telvonia.demo.controllers.quests.play.adapter.QuestAdapter
import mobi.telvonia.demo.controllers.quests.play.viewstate.QuestViewState
import mobi.telvonia.demo.utils.MapUtils.getBoundsPadding
import mobi.telvonia.demo.utils.ViewUtils
import mobi.telvonia.demo.utils.ViewUtils.AppColor.alternativeColor
import mobi.telvonia.demo.utils.ViewUtils.AppColor.kolor2
import mobi.telvonia.demo.utils.ViewUtils.AppColor.primaryColor
import mobi.telvonia.demo.utils.ViewUtils.FontStyle.bold
import mobi.telvonia.demo.utils.ViewUtils.FontStyle.regular
import mobi.telvonia.demo.utils.ViewUtils.applyDefaultFont
import mobi.telvonia.demo.utils.ViewUtils.applyFontStyle
import mobi.telvonia.demo.utils.ViewUtils.getColor
import mobi.telvonia.demo.utils.ViewUtils.setTextScale
import mobi.telvonia.music360.R

/**
 * Listens to the map's info windows and to cluster and item clicks. It also receives GPS provider
 * events through a LocationManager registration made in onAttach, and of those events only
 * onProviderDisabled does anything.
 */
class QuestPlayController : MvpViewStateController<QuestPlayView, QuestPlayPresenter, QuestViewState>(), QuestPlayView, GoogleMap.InfoWindowAdapter, ClusterManager.OnClusterClickListener<QuestClusterItem>, ClusterManager.OnClusterItemClickListener<QuestClusterItem>, ClusterManager.OnClusterItemInfoWindowClickListener<QuestClusterItem>, LocationListener {

  @BindView(R.id.mini_fab_center)
  lateinit var centerBtn: FloatingActionButton

  @BindView(R.id.mini_fab_container_center)
  lateinit var centerContainer: LinearLayout

  @BindView(R.id.container)
  lateinit var container: ConstraintLayout

  /**
   * Bound to the description view; it shows HTML from showDirection and the end message from
   * showQuestEnd.
   */
  @BindView(R.id.description)
  lateinit var direction: TextView

  /**
   * Created in onAttach and used for the continuous updates; requestSingleLocation gets its own
   * client.
   */
  private var fusedLocationClient: FusedLocationProviderClient? = null


  private lateinit var locationCallback: LocationCallback
  /**
   * Built by createLocationRequest only after the permission check in onAttach passes; it stays
   * null until then.
   */
  private var locationRequest: LocationRequest? = null
  /**
   * Set by onClusterItemClick and read by getInfoContents for the image URL, so it must be set
   * before an info window is built.
   */
  lateinit var clickedItem: QuestClusterItem
  lateinit var quest: Quest
    private set

  /**
   * Most recent fix from the fused callback. While it is null, the center button only turns
   * following back on.
   */
  var lastLocation: Location? = null
  /**
   * A single info window view, inflated on first use and refilled for each new marker.
   */
  lateinit var popupView: View
  /**
   * Marker whose contents popupView currently holds; its id is compared to skip refilling for the
   * same marker.
   */
  lateinit var lastMarker: Marker

  lateinit var clusterManager: ClusterManager<QuestClusterItem>

  /**
   * While true, each location update moves the camera to the new fix.
   */
  private var centerOnLocation = true
  private var mapMaximized = false
  lateinit var map: GoogleMap

  @BindView(R.id.mini_fab_help)
  lateinit var helpFab: FloatingActionButton

  @BindView(R.id.mini_fab_max)
  lateinit var maxFab: FloatingActionButton

  @BindView(R.id.fab_share)
  lateinit var shareFab: FloatingActionButton

  @BindView(R.id.quest_word)
  lateinit var word: AppCompatTextView

  @BindView(R.id.word_container)
  lateinit var wordContainer: ConstraintLayout

  @BindView(R.id.map_container)
  lateinit var mapView: MapView

  @BindView(R.id.question_container_view)
  lateinit var questionContainer: CardView

  @BindView(R.id.scanningApla)
  lateinit var scanningApla: View

  @BindView(R.id.question_title)
  lateinit var questionTitle: TextView

  @BindView(R.id.question_btn)
  lateinit var questionBtn: AppCompatButton

  @BindView(R.id.question_container)
  lateinit var questionContainerAnswers: LinearLayout


  @BindView(R.id.title)
  lateinit var title: TextView

  @BindView(R.id.recyclerView2)
  lateinit var recyclerView: RecyclerView

  /**
   * Holds one checkbox per answer of the current question, in the order addAnswer added them.
   * showQuestion pairs them with answers by index and clears the list after a correct submission.
   */
  val answerCheckBoxes = mutableListOf<AppCompatCheckBox>()


  /**
   * Routes the map's camera-idle, marker-click and info-window-click events through
   * clusterManager, which reclusters on idle and dispatches clicks to this controller's cluster
   * listeners. The info window adapter is set both on the map and on the cluster manager's marker
   * collection, so item markers get their contents from getInfoContents. It needs map, so it runs
   * only inside the getMapAsync callback.
   */
  private fun initClusterManager() {

    clusterManager = ClusterManager(getApplicationContext()!!, map)
    clusterManager.renderer = QuestClusterRenderer(getApplicationContext(), map, clusterManager)
    map.setOnCameraIdleListener(clusterManager)
    map.setInfoWindowAdapter(this)
    map.setOnMarkerClickListener(clusterManager)
    map.setOnInfoWindowClickListener(clusterManager)
    clusterManager.setOnClusterClickListener(this)
    clusterManager.setOnClusterItemClickListener(this)
    clusterManager.setOnClusterItemInfoWindowClickListener(this)
    clusterManager.markerCollection.setOnInfoWindowAdapter(this)
    clusterManager.cluster()

  }

  private fun requestLocationUpdates() {
    // Without a location permission onAttach set up no callback, and no updates are requested.
    if (::locationCallback.isInitialized) fusedLocationClient!!.requestLocationUpdates(locationRequest, locationCallback, null)
  }

  /**
   * Throws when the controller has no activity.
   */
  override fun getContext(): Context {
    return activity!!
  }

  /**
   * Inflates one answer row without a parent and styles its label. It records the row's checkbox
   * in answerCheckBoxes before adding the row, so the list order matches both the on-screen order
   * and the order in which answers were added.
   */
  override fun addAnswer(value: QuestAnswer) {
    val answerCheckBox = LayoutInflater.from(getContext()).inflate(R.layout.quiz_check_box, null, false)
    answerCheckBox.findViewById<TextView>(R.id.question).text = value.question
    setTextScale(getApplicationContext(), 1.1f, answerCheckBox.findViewById<TextView>(R.id.question))
    answerCheckBox.findViewById<TextView>(R.id.question).setTextColor(ContextCompat.getColor(activity!!.applicationContext, R.color.black_compat))
    answerCheckBoxes.add(answerCheckBox.findViewById<AppCompatCheckBox>(R.id.checkbox))
    answerCheckBox.findViewById<AppCompatCheckBox>(R.id.checkbox).buttonTintList = ColorStateList.valueOf(getColor(getApplicationContext(), kolor2))
    questionContainerAnswers.addView(answerCheckBox)
    questionContainerAnswers.invalidate()
    questionContainerAnswers.requestLayout()
  }

  /**
   * Adds the point as a cluster item and reclusters so it appears, then jumps the camera to it at
   * zoom 19. clusterManager must already exist, so this works only after the map is ready.
   */
  override fun addQuestMarker(value: QuestPoint) {
    clusterManager.addItem(QuestClusterItem(value))
    clusterManager.cluster()
    moveCameraToPoint(value)
  }

  /**
   * Hides the card and the overlay but leaves the answer rows and checkboxes in place; only a
   * correct submission in showQuestion removes them.
   */
  override fun hideQuestion() {
    questionContainer.visibility = View.GONE
    scanningApla.visibility = View.GONE
  }

  /**
   * Jumps without animation to zoom 19, the same zoom used by location following and the center
   * button.
   */
  override fun moveCameraToPoint(value: QuestPoint) {
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(value.location.lat, value.location.lng), 19f))
  }

  override fun hideHelpButton() {
    helpFab.hide()
  }

  override fun showHelpButton() {
    helpFab.show()
  }

  /**
   * Besides setting up the horizontal list, this starts continuous location updates. That happens
   * only if onAttach had a permission and built locationCallback.
   */
  override fun setupAdapter() {
    recyclerView.adapter = QuestAdapter(presenter, getContext())
    recyclerView.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
    requestLocationUpdates()
  }

  /**
   * Replaces the direction and the title with fixed end-of-quest texts.
   */
  override fun showQuestEnd() {
    direction.text = Html.fromHtml("Udało Ci się zakończyć przygodę! Spróbuj znaleźć w aplikacji kolejnego questa!")
    title.text = "Koniec questu"
  }

  override fun setTitle(text: String) {
    title.text = text
  }

  /**
   * Reads the lateinit quest, so setQuest must run before the presenter is created, or this
   * throws.
   */
  override fun createPresenter(): QuestPlayPresenter {
    return QuestPlayPresenter(quest)
  }

  /**
   * Runs on each attach. It resumes the map, keeps the screen on, colors and sets fonts on the
   * buttons and texts, and wires the help, maximize and center buttons. If a location permission
   * is granted, it then checks location settings and registers both the fused callback and a GPS
   * provider listener. Without a permission it returns early and leaves locationCallback
   * uninitialized, which setupAdapter and onDetach check.
   */
  override fun onAttach(view: View) {
    super.onAttach(view)
    mapView.onResume()
    activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    title.setBackgroundColor(getColor(getApplicationContext(), kolor2))
    helpFab.backgroundTintList = ColorStateList.valueOf(getColor(getApplicationContext(), alternativeColor))
    maxFab.backgroundTintList = ColorStateList.valueOf(getColor(getApplicationContext(), alternativeColor))
    centerBtn.backgroundTintList = ColorStateList.valueOf(getColor(getApplicationContext(), alternativeColor))
    // Each icon is copied through its constant state and mutated before tinting, so the color
    // filter applies to this copy only and not to other users of the same drawable resource.
    var drawable = getApplicationContext()!!.getDrawable(R.drawable.ic_help_outline_black_24dp)?.constantState?.newDrawable()
    drawable!!.mutate().setColorFilter(getColor(getApplicationContext(), primaryColor), PorterDuff.Mode.SRC_IN)
    helpFab.setImageDrawable(drawable)
    drawable = getApplicationContext()!!.getDrawable(R.drawable.ic_zoom_out_map_black_vector_24dp)?.constantState?.newDrawable()
    drawable!!.mutate().setColorFilter(getColor(getApplicationContext(), primaryColor), PorterDuff.Mode.SRC_IN)
    maxFab.setImageDrawable(drawable)
    drawable = getApplicationContext()!!.getDrawable(R.drawable.ic_my_location_black_24dp)?.constantState?.newDrawable()
    drawable!!.mutate().setColorFilter(getColor(getApplicationContext(), primaryColor), PorterDuff.Mode.SRC_IN)
    centerBtn.setImageDrawable(drawable)
    drawable = getApplicationContext()!!.getDrawable(R.drawable.ic_baseline_share_24px)?.constantState?.newDrawable()
    drawable!!.mutate().setColorFilter(getColor(getApplicationContext(), primaryColor), PorterDuff.Mode.SRC_IN)
    shareFab.setImageDrawable(drawable)

    applyDefaultFont(getApplicationContext(),
        direction, title, word)

    setTextScale(getApplicationContext(), 1.1f, direction)
    setTextScale(getApplicationContext(), 1.2f, questionTitle)
    setTextScale(getApplicationContext(), 1.4f, word)

    // questionTitle is set to regular here and to bold two calls later; the later call is the one
    // that takes effect.
    applyFontStyle(regular,
        title, questionTitle, word)
    applyFontStyle(regular,
        direction)
    applyFontStyle(bold,
        questionTitle, questionBtn)
    questionBtn.setTextColor(getColor(getApplicationContext(), primaryColor))
    questionBtn.setBackgroundColor(getColor(getApplicationContext(), alternativeColor))
    centerBtn.setBackgroundColor(getColor(getApplicationContext(), alternativeColor))
    wordContainer.setBackgroundColor(getColor(getActivity(), alternativeColor))
    helpFab.setOnClickListener {
      presenter.onHelpClicked()
    }

    // Toggles guideline5 between 0.5 and 1. mapMaximized records which value is applied.
    maxFab.setOnClickListener {
      val constraintSet = ConstraintSet()
      if (mapMaximized) {
        constraintSet.clone(container)
        constraintSet.setGuidelinePercent(R.id.guideline5, 0.5f)
        TransitionManager.beginDelayedTransition(container)
        constraintSet.applyTo(container)
        mapMaximized = false
      } else {
        mapMaximized = true
        constraintSet.clone(container)
        constraintSet.setGuidelinePercent(R.id.guideline5, 1f)
        TransitionManager.beginDelayedTransition(container)
        constraintSet.applyTo(container)
      }
    }

    // Turns following back on and hides the center button. With a known fix the camera jumps there
    // at zoom 19 at once; otherwise the next location update moves it.
    centerBtn.setOnClickListener {
      centerOnLocation = true
      centerContainer.visibility = View.GONE
      lastLocation?.let {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), 19f))
      }
    }

    // A quest whose word length is zero has nothing to show in the word box.
    if(quest.wordLength == 0){
      wordContainer.visibility = View.GONE
    }

    fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity!!)
    // Either fine or coarse permission is enough. With neither, the method ends here and no
    // location tracking starts for this attach.
    if (ContextCompat.checkSelfPermission(activity!!, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(activity!!, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      return
    }
    createLocationRequest()
    val builder = LocationSettingsRequest.Builder()
    builder.addLocationRequest(locationRequest!!)
    val client: SettingsClient = LocationServices.getSettingsClient(activity!!)
    // The settings check runs asynchronously, and updates are requested in its success listener.
    // On failure nothing is registered on the fused client here.
    val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

    // The listener runs later on the main thread, after onAttach has assigned locationCallback
    // below, so the callback is set by the time it is used.
    task.addOnSuccessListener(activity!!, object : OnSuccessListener<LocationSettingsResponse> {
      override fun onSuccess(locationSettingsResponse: LocationSettingsResponse?) {
        // All location settings are satisfied. The client can initialize
        // location requests here.
        if (ContextCompat.checkSelfPermission(activity!!, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(activity!!, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
          return
        }
        fusedLocationClient!!.requestLocationUpdates(locationRequest,
            locationCallback,
            Looper.myLooper())
      }
    })


    // Each batch stores its newest fix, hands it to the presenter and, while following, recenters
    // at zoom 19. For example, after the user drags the map centerOnLocation is false, so fixes
    // still reach the presenter and lastLocation but the camera stays until the center button is
    // pressed.
    locationCallback = object : LocationCallback() {
      override fun onLocationResult(locationResult: LocationResult?) {
        locationResult?.let {
          lastLocation = it.lastLocation
          presenter.onLocationUpdate(it.lastLocation)
          if (centerOnLocation) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.lastLocation.latitude, it.lastLocation.longitude), 19f))
          }
        }
      }

    }

    val locationManager = getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Asks for GPS fixes at least 2000 ms and 10 m apart. onLocationChanged ignores them; the
    // registration serves to deliver provider events such as onProviderDisabled. onDetach removes
    // it.
    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10F, this)
  }

  /**
   * The text is parsed as HTML, so markup in it is rendered as formatting.
   */
  override fun showDirection(text: String) {
    direction.text = Html.fromHtml(text)
  }

  /**
   * Shows the question card and sets the submit handler. The handler walks the current point's
   * answers and reads each answer's checkbox at the same index in answerCheckBoxes, so addAnswer
   * must have been called once per answer, in order. An answer passes only when it is checked with
   * correct == 1 or unchecked with correct == 0; any other pairing shows a toast and stops. For
   * example, correct values [1, 0, 0] with boxes checked, unchecked, checked fail on the third. On
   * success the presenter is told first, then the card is hidden and the rows are cleared.
   */
  override fun showQuestion(text: String) {
    questionTitle.text = text
    questionContainer.visibility = View.VISIBLE
    scanningApla.visibility = View.VISIBLE
    questionBtn.setOnClickListener {
      for ((index, questAnswer) in presenter.quest.points[presenter.currentPointIndex].answers.withIndex()) {
        if ((!answerCheckBoxes[index].isChecked || questAnswer.correct != 1)
            && (answerCheckBoxes[index].isChecked || questAnswer.correct != 0)) {
          Toast.makeText(getContext(), "Zła odpowiedź!", Toast.LENGTH_LONG).show()
          return@setOnClickListener
        }
      }
      presenter.onQuestionAnswered()
      questionContainer.visibility = View.GONE
      scanningApla.visibility = View.GONE
      questionContainerAnswers.removeAllViews()
      answerCheckBoxes.clear()
    }
  }

  /**
   * Opens the details screen only when the item has a positive detailsId; a null, zero or negative
   * id does nothing.
   */
  override fun onClusterItemInfoWindowClick(item: QuestClusterItem) {
    if (item.detailsId != null && item.detailsId > 0L) {
      ViewUtils.openController(activity,
          ItemController().withId(item.detailsId.toInt()), "ControllerExhibitionDetail", true, false)
    }
  }

  /**
   * Fits the camera to all items of the cluster, with padding from getBoundsPadding.
   * newLatLngBounds with padding can throw before the map has been laid out; the exception is then
   * printed and the camera stays. Returning true consumes the click, so the default marker
   * handling does not run.
   */
  override fun onClusterClick(cluster: Cluster<QuestClusterItem>): Boolean {
    val builder = LatLngBounds.builder()
    cluster.items.forEach {
      builder.include(it.position)
    }

    try {
      map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), getBoundsPadding(getApplicationContext(), 50)))

    } catch (e: Exception) {
      e.printStackTrace()
    }

    return true
  }

  /**
   * Stores the item for getInfoContents and returns false, so the map's default handling still
   * runs and opens the marker's info window.
   */
  override fun onClusterItemClick(item: QuestClusterItem): Boolean {
    clickedItem = item
    return false
  }

  override fun setWordText(text: String) {
    word.text = text
  }

  /**
   * Returning null keeps the default window frame and asks getInfoContents for the inner view.
   */
  override fun getInfoWindow(marker: Marker?): View? {
    return null
  }

  /**
   * Reuses one popupView. For the first marker, or for a marker whose id differs from lastMarker,
   * it fills the title, styles the view and starts a Glide load of clickedItem's image into a
   * fixed 250 by 250 target. When the image arrives, onResourceReady reopens the info window,
   * which calls this method again for the same marker. The same-id branch then returns the view
   * unchanged, so the image is not reloaded in a loop.
   */
  override fun getInfoContents(marker: Marker): View {
    if (!::popupView.isInitialized) {
      popupView = LayoutInflater.from(getActivity()).inflate(R.layout.planner_info_window, null)
    }
    if (!::lastMarker.isInitialized) {
      lastMarker = marker
      val title = popupView.findViewById<TextView>(R.id.planner_info_title)
      title.text = marker.title
      setTextScale(getApplicationContext(), 0.9f, title)
      applyFontStyle(regular,
          title)
      applyDefaultFont(getApplicationContext(),
          title)
      popupView.findViewById<ConstraintLayout>(R.id.planner_info_container)
          .setBackgroundColor(getColor(getActivity(), kolor2))
      val imageView = popupView.findViewById<ImageView>(R.id.planner_info_image)
      val imageTarget = object : BaseTarget<Bitmap>() {
        override fun getSize(cb: SizeReadyCallback) {
          // Reports a fixed size at once, so no size callback has to be kept, which is why
          // removeCallback is empty.
          cb.onSizeReady(250, 250)
        }

        override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
          imageView.setImageBitmap(bitmap)
          // Reopen the info window so the loaded image is shown
          marker.showInfoWindow()
        }

        override fun removeCallback(cb: SizeReadyCallback) {

        }
      }
      Glide.with(getApplicationContext()!!)
          .asBitmap()
          .load(clickedItem.imageUrl)
          .apply(RequestOptions.centerCropTransform().dontAnimate())
          .into(imageTarget)
    } else if (lastMarker.id == marker.id) {

    } else {
      // For a different marker, repeats the first-marker setup so that popupView shows this
      // marker.
      lastMarker = marker
      val title = popupView.findViewById<TextView>(R.id.planner_info_title)
      title.text = marker.title
      setTextScale(getApplicationContext(), 0.9f, title)
      applyFontStyle(regular,
          title)
      applyDefaultFont(getApplicationContext(),
          title)
      popupView.findViewById<ConstraintLayout>(R.id.planner_info_container)
          .setBackgroundColor(getColor(getActivity(), kolor2))
      val imageView = popupView.findViewById<ImageView>(R.id.planner_info_image)
      val imageTarget = object : BaseTarget<Bitmap>() {
        override fun getSize(cb: SizeReadyCallback) {
          cb.onSizeReady(250, 250)
        }

        override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
          imageView.setImageBitmap(bitmap)
          // Reopen the info window so the loaded image is shown
          marker.showInfoWindow()
        }

        override fun removeCallback(cb: SizeReadyCallback) {

        }
      }
      Glide
          .with(getApplicationContext()!!)
          .asBitmap()
          .load(clickedItem.imageUrl)
          .apply(RequestOptions.centerCropTransform().dontAnimate())
          .into(imageTarget)
    }
    return popupView
  }

  /**
   * Builds a new dialog from a custom layout on each call; tapping the button or anywhere on the
   * layout dismisses it.
   */
  override fun showDialog(text: String) {
    val view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_toast, null)
    val dialog = AlertDialog.Builder(getContext(), R.style.MyDialogTheme).create()
    val button = view.findViewById<AppCompatButton>(R.id.exit_no)
    val messageView = view.findViewById<TextView>(R.id.exit_text)
    button.setTextColor(getColor(getApplicationContext(), primaryColor))
    button.setBackgroundColor(getColor(getApplicationContext(), alternativeColor))
    button.setOnClickListener { dialog.dismiss() }
    view.setOnClickListener { dialog.dismiss() }
    messageView.text = text
    applyFontStyle(bold, messageView, button)
    dialog.setView(view)
    dialog.show()
  }

  /**
   * Called through the GPS listener registered in onAttach when the GPS provider is turned off; it
   * shows a fixed warning dialog.
   */
  override fun onProviderDisabled(provider: String?) {
    showDialog("Aby korzystać z questu wymagana jest włączona lokalizacja GPS")
  }

  override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

  }

  override fun onLocationChanged(location: Location?) {

  }

  override fun onProviderEnabled(provider: String?) {
  }

  override fun onNewViewStateInstance() {
  }

  override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
  }


  /**
   * mapView.onDestroy pairs with the mapView.onCreate call in onCreateView.
   */
  override fun onDestroyView(view: View) {
    mapView.onDestroy()
    super.onDestroyView(view)
  }

  override fun onDetach(view: View) {
    // The presenter is told first; then the map is paused and the location updates and
    // keep-screen-on, set in onAttach, are removed.
    presenter.onViewDetached()
    mapView.onPause()
    (getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
    if (::locationCallback.isInitialized) fusedLocationClient!!.removeLocationUpdates(locationCallback)
    activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    super.onDetach(view)
  }

  override fun createViewState(): QuestViewState {
    return QuestViewState()
  }

  /**
   * Has the same effect as a user gesture on the map: following stops and the center button
   * appears.
   */
  override fun showCenterButton() {
    centerContainer.visibility = View.VISIBLE
    centerOnLocation = false
  }


  /**
   * Binds views before touching mapView, then passes the controller's args to mapView.onCreate.
   * Everything that needs the map waits for the getMapAsync callback.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
    val layout = inflater.inflate(R.layout.quest_play_view, container, false)
    ButterKnife.bind(this, layout)
    mapView.onCreate(args)
    mapView.getMapAsync { googleMap ->
      googleMap?.let {
        map = it
        // The my-location layer needs a location permission.
        map.isMyLocationEnabled = ContextCompat.checkSelfPermission(activity!!, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(activity!!, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // The map's own location button is hidden; centerBtn takes its place.
        map.uiSettings.isMyLocationButtonEnabled = false


        // Asks for one fix, whose callback runs later, after initClusterManager below, so
        // addQuestMarker finds clusterManager ready. The zoom-19 jump that addQuestMarker makes to
        // the first point is then replaced by a view fitting both the user and that point.
        requestSingleLocation(getContext()) { location ->
          addQuestMarker(presenter.quest.points[0])


          val builder = LatLngBounds.builder()
          builder.include(LatLng(location.latitude, location.longitude))
          builder.include(LatLng(presenter.quest.points[0].location.lat, presenter.quest.points[0].location.lng))

          map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), getBoundsPadding(getApplicationContext(), 50)))

        }

        // initClusterManager runs before presenter.onMapReady, so map and clusterManager are set
        // for the view methods that use them.
        initClusterManager()
        // Replaces the renderer set in initClusterManager with one built with the activity
        // context.
        clusterManager.renderer = QuestClusterRenderer(getContext(), map, clusterManager)
        presenter.onMapReady()
        map.setOnCameraMoveStartedListener(GoogleMap.OnCameraMoveStartedListener {
          // Only a user gesture stops following, so the camera moves made by location updates keep
          // it on.
          if (it == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            centerContainer.visibility = View.VISIBLE
            centerOnLocation = false
          }
        })

      }
    }

    return layout
  }

  /**
   * Continuous updates come every 5000 ms, no faster than every 2000 ms, at high accuracy. The
   * same request is used for the settings check and for the fused updates.
   */
  protected fun createLocationRequest() {
    locationRequest = LocationRequest()
    locationRequest?.setInterval(5000)
    locationRequest?.setFastestInterval(2000)
    locationRequest?.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
  }

  /**
   * Returns this so the call can be chained when building the controller; it must run before the
   * presenter is created.
   */
  fun setQuest(quest: Quest): QuestPlayController {
    this.quest = quest
    return this
  }

  /**
   * The share text is the quest share string, the quest name and the app link, one per line. The
   * button is shown only after its handler is set.
   */
  override fun setupShareButton() {
    shareFab.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        val sendIntent = Intent()
        sendIntent.setAction(Intent.ACTION_SEND)
        sendIntent.putExtra(Intent.EXTRA_TEXT, activity!!.getString(R.string.share_app_text_quest) + "\n" + presenter.quest.name + "\n" + activity!!.getString(R.string.share_app_link))
        sendIntent.setType("text/plain")
        startActivity(Intent.createChooser(sendIntent, "Share with:"))
      }
    })
    shareFab.show()
  }

  /**
   * Requests exactly one high-accuracy fix from a new fused client and passes it to callback. Only
   * the fine permission is checked, so with coarse alone, or with a null result or location,
   * callback never runs.
   */
  fun requestSingleLocation(context: Context, callback: (location: Location) -> Unit) {
    val singleRequest = LocationRequest().apply {
      numUpdates = 1
      priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    LocationServices
        .getFusedLocationProviderClient(context)
        .apply {
          if (ContextCompat.checkSelfPermission(
                  context,
                  ACCESS_FINE_LOCATION
              ) == PackageManager.PERMISSION_GRANTED
          ) {
            requestLocationUpdates(singleRequest, object : LocationCallback() {
              override fun onLocationResult(result: LocationResult?) {
                val location = result?.lastLocation
                if (location != null) callback(location)
              }
            }, null)
          }
        }
  }

}
