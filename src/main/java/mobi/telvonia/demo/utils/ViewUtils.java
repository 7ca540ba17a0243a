/*
 * Provides static helpers shared by the screens. Colours map enum ordinals to resources, text
 * sizing scales one base dimension, and the font helpers rebuild each view's typeface with
 * Typeface.create. openController reaches the router through MainActivity, so the activity passed
 * must be that class.
 */
package mobi.telvonia.demo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;

import mobi.telvonia.demo.activities.main.MainActivity;
import mobi.telvonia.music360.R;

/**
 * The app's colours, text sizes and fonts, and opening a controller.
 */
public class ViewUtils {

    /**
     * Each is the colour resource of the same name.
     */
    public enum AppColor {primaryColor, alternativeColor, kolor2}

    public enum FontStyle {
        regular(400), bold(700), light(300);

        private final int weight;

        FontStyle(int weight) {
            this.weight = weight;
        }
    }

    private static final Typeface DEFAULT_FONT = Typeface.SANS_SERIF;

    public static int getColor(Context context, AppColor color) {
        // The array follows the enum's declaration order, so adding or reordering a constant needs
        // the same change here; alternativeColor, with ordinal 1, picks the second entry.
        int[] ids = {R.color.primaryColor, R.color.alternativeColor, R.color.kolor2};
        return ContextCompat.getColor(context, ids[color.ordinal()]);
    }

    /**
     * Sets each view's text to the base text size times scale.
     */
    public static void setTextScale(Context context, float scale, TextView... views) {
        float size = context.getResources().getDimension(R.dimen.text_size) * scale;
        // getDimension already returns pixels, so the size is set as PX to avoid scaling it a
        // second time.
        for (TextView view : views) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Sets the style and keeps each view's font family.
     */
    public static void applyFontStyle(FontStyle style, TextView... views) {
        // The third argument turns italic off, so an italic view loses its italic here.
        for (TextView view : views) view.setTypeface(Typeface.create(view.getTypeface(), style.weight, false));
    }

    /**
     * Sets the app's font family and keeps each view's style.
     */
    public static void applyDefaultFont(Context context, TextView... views) {
        for (TextView view : views) {
            // A view with no typeface set is treated as Typeface.DEFAULT, so its weight and italic
            // come from that.
            Typeface typeface = view.getTypeface() != null ? view.getTypeface() : Typeface.DEFAULT;
            view.setTypeface(Typeface.create(DEFAULT_FONT, typeface.getWeight(), typeface.isItalic()));
        }
    }

    /**
     * Pushes controller on MainActivity's router under tag, or replaces the top one when push is
     * false; animate fades it in.
     */
    public static void openController(Activity activity, Controller controller, String tag, boolean push, boolean animate) {
        RouterTransaction transaction = RouterTransaction.with(controller).tag(tag);
        if (animate) transaction.pushChangeHandler(new FadeChangeHandler()).popChangeHandler(new FadeChangeHandler());
        // The cast throws for any other activity.
        Router router = ((MainActivity) activity).getRouter();
        if (push) {
            router.pushController(transaction);
        } else {
            // The new controller takes the top one's place, so back does not return to the
            // replaced controller.
            router.replaceTopController(transaction);
        }
    }
}
