/*
 * Runs the app once for a person to look at, not as a check. It prepares categories through Host
 * and starts MainActivity with the quest named by the quest property, or none. After letting the
 * screen settle, it prints every visible text and saves the window as an image.
 */
package mobi.telvonia.demo;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import mobi.telvonia.demo.activities.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, outside the test run: mvn -B test -Dtest=Start [-Dquest=stubs/quest.json]. Starts
 * MainActivity as Android would, prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.storeCategories();
        String quest = System.getProperty("quest");
        MainActivity activity = Host.start(quest, null).get();
        // Only when no quest is given does it also wait for NotificationsTest.pageIn to hold.
        if (quest == null) Host.idleUntil(() -> NotificationsTest.pageIn(activity));
        // images and the map
        long end = System.currentTimeMillis() + 1000;
        // end is fixed before waiting, so the loop ends once a second of wall-clock time has
        // passed, however quickly each idle step runs.
        Host.idleUntil(() -> System.currentTimeMillis() > end);
        View root = activity.getWindow().getDecorView();
        print(root);
        // The decor view must already be laid out with a non-zero size, or createBitmap throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // Returning here also skips every child of a hidden view.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) System.out.println(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
