/*
 * Drives MainActivity's quest screen under Robolectric the way a player would. Every test starts
 * with the quest from stubs/quest.json, then feeds GPS locations near its points, ticks answers
 * and taps buttons, markers and list rows. It then checks texts, visibility, camera and dialogs.
 * Locations enter through the shadow LocationManager, whose GPS provider the stub fused location
 * client listens to. Map taps and gestures enter through the stub GoogleMap's perform methods. The
 * screen under test is the first controller on the router's backstack, and start(file) replaces
 * app and quest, so the helpers always act on the screen started last.
 */
package mobi.telvonia.demo;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import mobi.telvonia.demo.activities.main.MainActivity;
import mobi.telvonia.demo.controllers.quests.play.QuestPlayController;
import mobi.telvonia.music360.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestTest {

    /**
     * Latitude and longitude of the quest's four points, in the order
     * afterTheLastPointTheQuestEnds visits them. The fix method offsets from these, while the
     * camera checks below repeat the same numbers as literals.
     */
    private static final double[][] POINTS = {{50.058, 19.933}, {50.06, 19.948}, {50.0617, 19.9373}, {50.054, 19.936}};

    private ActivityController<MainActivity> app;
    private QuestPlayController quest;

    @Before
    public void start() throws Exception {
        Host.serve();
        start("stubs/quest.json");
    }

    private void start(String file) throws Exception {
        app = Host.start(file, null);
        // Index 0 is the bottom of the backstack; the cast throws ClassCastException if the loaded
        // file opens any other controller there.
        quest = (QuestPlayController) app.get().getRouter().getBackstack().get(0).controller();
        // A non-empty title is the sign that the quest is on screen, so no test acts on empty
        // views.
        Host.idleUntil(() -> quest.title.length() > 0);
    }

    /** A GPS fix metres north of a quest point. */
    private void fix(int point, double metres) throws Exception {
        Location location = new Location(GPS_PROVIDER);
        // One degree of latitude is about 111 195 m (the Earth's mean radius times π/180), so
        // metres / 111_195 gives degrees. For example, 1000 m north of point 0 is 50.058 +
        // 0.008993 = 50.066993. Negative metres go south, and longitude is left as is.
        location.setLatitude(POINTS[point][0] + metres / 111_195);
        location.setLongitude(POINTS[point][1]);
        // The simulated location reaches the app because the stub FusedLocationProviderClient
        // registers on this same LocationManager's GPS provider.
        shadowOf(app.get().getSystemService(LocationManager.class)).simulateLocation(location);
        Host.idleUntil(() -> true);
    }

    /** Ticks the boxes as given and taps the question's button. */
    private void answer(boolean... ticks) {
        // Row i's checkbox takes ticks[i], and rows past ticks.length keep their state. More ticks
        // than rows throws NullPointerException, since getChildAt gives null past the end.
        for (int i = 0; i < ticks.length; i++) {
            ((CheckBox) quest.questionContainerAnswers.getChildAt(i).findViewById(R.id.checkbox)).setChecked(ticks[i]);
        }
        quest.questionBtn.performClick();
    }

    private Marker marker(String title) {
        // Takes the first marker with that title; get() throws NoSuchElementException if none has
        // it, so a bare call such as marker("Opera") asserts that the marker exists.
        return quest.clusterManager.getMarkerCollection().getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().get();
    }

    private void assertCamera(double latitude, double longitude, float zoom) {
        CameraPosition camera = quest.map.getCameraPosition();
        // 1e-6 degrees is about 0.11 m, so the target must match almost exactly, while zoom may
        // differ by 0.01.
        assertEquals(latitude, camera.target.latitude, 1e-6);
        assertEquals(longitude, camera.target.longitude, 1e-6);
        assertEquals(zoom, camera.zoom, 0.01);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private float guidePercent() {
        return ((ConstraintLayout.LayoutParams) app.get().findViewById(R.id.guideline5).getLayoutParams()).guidePercent;
    }

    private String dialogText() {
        // Reads only the latest dialog, so it checks whichever dialog was shown last.
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.exit_text));
    }

    @Test
    public void mapReadyShowsTheFirstPoint() throws Exception {
        assertEquals("Śladami kompozytorów", text(quest.title));
        assertEquals("Idź do Filharmonii.", text(quest.direction));
        assertEquals("____", text(quest.word));
        assertEquals(VISIBLE, quest.helpFab.getVisibility());
        // not following, so the first fix's framing stays
        quest.map.performCameraGesture(CameraUpdateFactory.INSTANCE.newLatLngZoom(new LatLng(0, 0), 5));
        fix(0, -1000);
        assertEquals("Filharmonia", quest.clusterManager.getMarkerCollection().getMarkers().get(0).getTitle());
        // The expected target is 500 m south of point 0, the midpoint between that point and the
        // location 1000 m south, so the first location frames both.
        assertCamera(50.058 - 500 / 111_195.0, 19.933, 14.03f);
    }

    @Test
    public void theCameraFollowsUntilAGestureAndTheCentreButtonResumes() throws Exception {
        fix(0, 1000);
        // While following, each location recentres the camera on itself at zoom 19.
        assertCamera(50.058 + 1000 / 111_195.0, 19.933, 19);
        // The stub reports this move with REASON_GESTURE, which ends following and shows the
        // centre button.
        quest.map.performCameraGesture(CameraUpdateFactory.INSTANCE.newLatLngZoom(new LatLng(1, 2), 12));
        assertEquals(VISIBLE, quest.centerContainer.getVisibility());
        fix(0, 2000);
        // The new location no longer moves the camera, which stays where the gesture left it.
        assertCamera(1, 2, 12);
        quest.centerBtn.performClick();
        assertEquals(GONE, quest.centerContainer.getVisibility());
        // The centre button goes straight to the latest location, 2000 m north, at zoom 19, and
        // the next location shows that following is back on.
        assertCamera(50.058 + 2000 / 111_195.0, 19.933, 19);
        fix(0, 3000);
        assertCamera(50.058 + 3000 / 111_195.0, 19.933, 19);
    }

    @Test
    public void atAPointItsQuestionIsAskedUntilAnsweredRight() throws Exception {
        fix(0, 100);
        // 100 m from point 0 is still too far for the question, while 10 m below is close enough.
        assertEquals(GONE, quest.questionContainer.getVisibility());
        fix(0, 10);
        assertEquals(VISIBLE, quest.questionContainer.getVisibility());
        assertEquals("Kto napisał Poloneza As-dur?", text(quest.questionTitle));
        fix(0, 1000);
        fix(0, 5);
        // After walking 1000 m away and back to 5 m, the question still has exactly two answer
        // rows.
        assertEquals(2, quest.questionContainerAnswers.getChildCount());
        answer(false, true);
        assertEquals("Zła odpowiedź!", ShadowToast.getTextOfLatestToast());
        answer(true, true);
        // Ticking both boxes is not accepted either, so the question stays open.
        assertEquals(VISIBLE, quest.questionContainer.getVisibility());
        answer(true, false);
        assertEquals(GONE, quest.questionContainer.getVisibility());
        // Each answered point reveals one more letter of the four-letter word, here the first.
        assertEquals("N___", text(quest.word));
        assertEquals("Dojdź do Opery.", text(quest.direction));
        marker("Opera");
        Host.idleUntil(() -> quest.helpFab.getVisibility() != VISIBLE);
    }

    @Test
    public void afterTheLastPointTheQuestEnds() throws Exception {
        fix(0, 0);
        answer(true, false);
        fix(1, 0);
        answer(false, true);
        fix(2, 0);
        // No answer follows the location at point 2, yet the quest still ends after point 3, so
        // reaching point 2 is enough there.
        fix(3, 0);
        answer(true, false);
        assertEquals("Koniec questu", text(quest.title));
        assertTrue(text(quest.direction).startsWith("Udało Ci się zakończyć przygodę!"));
        // With all four points done every letter is shown, against "N___" after the first.
        assertEquals("NUTA", text(quest.word));
        Host.idleUntil(() -> quest.helpFab.getVisibility() != VISIBLE);
    }

    @Test
    public void helpShowsTheCurrentPointsHint() {
        // No location has been given, so the hint is the one for point 0.
        quest.helpFab.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Budynek z kolumnami.", dialogText());
        dialog.findViewById(R.id.exit_no).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void shareSendsTheQuestOnThreeLines() {
        quest.shareFab.performClick();
        // The share button starts a chooser, and the send intent travels in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app.get()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Dołącz do mnie w queście!\nŚladami kompozytorów\nhttps://telvonia.mobi/music360", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theMaxButtonTogglesTheMapsShare() {
        quest.maxFab.performClick();
        // An exact comparison (delta 0) holds because 1f and 0.5f are exactly representable
        // floats.
        assertEquals(1f, guidePercent(), 0);
        quest.maxFab.performClick();
        assertEquals(0.5f, guidePercent(), 0);
    }

    @Test
    public void markersOpenInfoWindowsDetailsAndClusters() throws Exception {
        fix(0, 0);
        // Answering point 0 makes the next point, Opera, appear as a marker.
        answer(true, false);
        quest.map.performMarkerClick(marker("Opera"));
        assertEquals("Opera", text(app.get().findViewById(R.id.planner_info_title)));
        quest.map.performInfoWindowClick();
        // Opera is not reached yet, so tapping its info window opens no screen and the backstack
        // keeps one entry.
        assertEquals(1, app.get().getRouter().getBackstackSize());
        quest.map.performMarkerClick(marker("Filharmonia"));
        assertEquals("Filharmonia", text(app.get().findViewById(R.id.planner_info_title)));
        ImageView image = app.get().findViewById(R.id.planner_info_image);
        // Waits for the info window's image before zooming out.
        Host.idleUntil(() -> image.getDrawable() != null);
        // At zoom 10 the stub's grid cell is 100 * 360 / (256 * 1024) ≈ 0.1373 degrees. Both
        // 50.058 and 50.06 fall in latitude cell 364, and both 19.933 and 19.948 in longitude cell
        // 145. So Filharmonia and Opera merge into one two-item cluster, looked up below by the
        // title 2.
        quest.map.performCameraGesture(CameraUpdateFactory.INSTANCE.newLatLngZoom(new LatLng(50, 20), 10));
        quest.map.performMarkerClick(marker("2"));
        // Tapping the cluster centres the camera on the midpoint of its two points and keeps the
        // zoom.
        assertCamera((50.058 + 50.06) / 2, (19.933 + 19.948) / 2, quest.map.getCameraPosition().zoom);
        quest.map.performMarkerClick(marker("Filharmonia"));
        // Filharmonia has been reached, unlike Opera above, so this tap does open a second screen.
        quest.map.performInfoWindowClick();
        Host.idleUntil(() -> app.get().getRouter().getBackstackSize() == 2);
        assertEquals("12", text(((ViewGroup) app.get().findViewById(R.id.controller_container)).getChildAt(0)));
        app.get().onBackPressed();
        // Back pops that screen, leaving the quest alone on the backstack.
        assertEquals(1, app.get().getRouter().getBackstackSize());
    }

    @Test
    public void turningGpsOffAsksForIt() throws Exception {
        shadowOf(app.get().getSystemService(LocationManager.class)).setProviderEnabled(GPS_PROVIDER, false);
        Host.idleUntil(() -> true);
        // Turning the GPS provider off while the quest runs must bring up the dialog that asks for
        // location.
        assertEquals("Aby korzystać z questu wymagana jest włączona lokalizacja GPS", dialogText());
    }

    @Test
    public void aReachedPointInTheListIsShownOnTheMap() throws Exception {
        fix(0, 0);
        answer(true, false);
        quest.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertCamera(50.06, 19.948, 19);
        quest.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertCamera(50.058, 19.933, 19);
        assertEquals(VISIBLE, quest.centerContainer.getVisibility());
    }

    @Test
    public void theScreenStaysOnAndLocationIsFollowedWhileTheQuestIsShown() throws Exception {
        fix(0, 1000);
        assertNotEquals(0, app.get().getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        app.pause().stop();
        // Keep-screen-on is set while the quest is resumed and cleared once the activity stops.
        assertEquals(0, app.get().getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        // No listener remains because stopping makes the app cancel its requests, and the stub
        // client unregisters from LocationManager in removeLocationUpdates.
        assertTrue(shadowOf(app.get().getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        app.restart().resume();
        Host.idleUntil(() -> true);
        fix(0, 2000);
        // After restart and resume, following is on again, so the new location recentres at zoom
        // 19.
        assertCamera(50.058 + 2000 / 111_195.0, 19.933, 19);
    }

    @Test
    public void withoutALocationPermissionTheQuestStillShows() throws Exception {
        shadowOf(app.get().getApplication()).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // A fresh activity is built from the same intent after both location permissions are
        // denied, so the quest starts without them.
        app = Robolectric.buildActivity(MainActivity.class, app.get().getIntent()).setup();
        Host.idleUntil(() -> true);
        // The test passes if setup and stopping throw nothing; the stub GoogleMap throws
        // SecurityException if my-location is turned on without a permission.
        app.pause().stop();
    }

    @Test
    public void aQuestWithoutAWordHidesTheWordPanel() throws Exception {
        Path file = Files.createTempFile("quest", ".json");
        // Only the exact text "wordLength": 4, with that spacing, is replaced; if the file spelled
        // it any other way, the copy would be unchanged.
        Files.writeString(file, Files.readString(Paths.get("stubs/quest.json")).replace("\"wordLength\": 4", "\"wordLength\": 0"));
        // Replaces app and quest with a new start from the edited copy; the activity that @Before
        // started is left as it is.
        start(file.toString());
        assertEquals(GONE, quest.wordContainer.getVisibility());
        assertEquals("", text(quest.word));
    }
}
