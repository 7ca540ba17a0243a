/*
 * Converts dp to whole pixels, and the cast truncates: 7 dp at density 1.5 is 10.5, so 10.
 */
package mobi.telvonia.demo.utils;

import android.content.Context;
import android.util.TypedValue;

public class MapUtils {

    /**
     * dp in pixels for the context's display.
     */
    public static int getBoundsPadding(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
