/*
 * Sets up the screen that hosts every Conductor controller and picks the first one. onCreate
 * attaches a router to the controller container, passing the saved state so a recreated activity
 * gets its backstack back, and builds a root only when the router has none. It then asks for both
 * location permissions at once if either is missing. Other code reaches the router through
 * getRouter, and the back key goes to the router before the activity.
 */
package mobi.telvonia.demo.activities.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.google.gson.Gson;

import mobi.telvonia.demo.controllers.notifications_list.NotificationsListController;
import mobi.telvonia.demo.controllers.quests.details.model.Quest;
import mobi.telvonia.demo.controllers.quests.play.QuestPlayController;
import mobi.telvonia.music360.R;

/**
 * The app's one activity: hosts the controllers. The start intent's "quest" extra (a quest as
 * JSON) opens that quest, else the notifications list is shown.
 */
public class MainActivity extends AppCompatActivity {

    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private Router router;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        router = Conductor.attachRouter(this, (ViewGroup) findViewById(R.id.controller_container), savedInstanceState);
        // After a recreate the restored backstack already has a root, so the intent is not read
        // again and no second root is set over the restored screens.
        if (!router.hasRootController()) {
            String quest = getIntent().getStringExtra("quest");
            Controller root = quest != null
                    ? new QuestPlayController().setQuest(new Gson().fromJson(quest, Quest.class))
                    : new NotificationsListController();
            router.setRoot(RouterTransaction.with(root));
        }
        for (String permission : LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // One request asks for both permissions, and the break keeps it to a single
                // request even when both are missing.
                ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 1);
                break;
            }
        }
    }

    public Router getRouter() {
        return router;
    }

    @Override
    public void onBackPressed() {
        // handleBack returns false when the router has nothing left to pop, as at the root, and
        // only then does the activity handle back as usual.
        if (!router.handleBack()) super.onBackPressed();
    }
}
