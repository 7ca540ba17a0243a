/*
 * Supports the Robolectric tests. serve runs the notifications server as a separate Java process
 * on the port named in the app's URL resource, but only when nothing answers there. stopServer
 * kills the process serve started, so a test can take the server down and bring it back.
 * storeCategories seeds Realm, start launches MainActivity, and idleUntil drives the main looper
 * so posted page results are delivered.
 */
package mobi.telvonia.demo;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;

import io.realm.Realm;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import mobi.telvonia.demo.activities.main.MainActivity;
import mobi.telvonia.demo.controllers.category_coupons.list.j.CategoryCoupon;
import mobi.telvonia.music360.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part for the start and the tests.
 */
public class Host {

    private static Process server;

    /**
     * Starts the server stand-in on the URL setting's port unless it is up.
     */
    public static void serve() throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.notifications_url)).getPort();
        if (listening(port)) return;
        // The child runs the source file with this JVM's own java binary and takes the port as its
        // argument; inheritIO puts its output in the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/NotificationsServer.java", "" + port).inheritIO().start();
        // The hook kills the child if the test JVM exits without calling stopServer.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Waits up to 300 tries of 100 ms, about 30 seconds, for the port to open, and returns
        // either way.
        for (int i = 0; i < 300 && !listening(port); i++) Thread.sleep(100);
    }

    /**
     * Needs an earlier serve that actually started a process, since server holds the last one
     * started.
     */
    public static void stopServer() throws InterruptedException {
        server.destroy();
        server.waitFor();
    }

    private static boolean listening(int port) {
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stores stubs/categories.json, as an earlier run of the app did.
     */
    public static void storeCategories() throws IOException {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (CategoryCoupon category : new Gson().fromJson(Files.readString(Paths.get("stubs/categories.json")), CategoryCoupon[].class)) {
            realm.copyToRealm(category);
        }
        realm.commitTransaction();
    }

    /**
     * Starts MainActivity with the location permissions granted and, if not null, a quest file's
     * JSON and a saved state.
     */
    public static ActivityController<MainActivity> start(String questFile, Bundle saved) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(app, MainActivity.class);
        if (questFile != null) intent.putExtra("quest", Files.readString(Paths.get(questFile)));
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, intent);
        // setup runs the activity through create, start and resume; passing the bundle restores
        // saved state as a recreate would.
        return saved == null ? activity.setup() : activity.setup(saved);
    }

    /**
     * Runs the main looper at least once and until done holds, for at most ten seconds.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            // Runs tasks due within 10 ms, then sleeps 10 ms so the page thread can post; 1000
            // rounds give the ten seconds.
            ShadowLooper.idleMainLooper(10, MILLISECONDS);
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
