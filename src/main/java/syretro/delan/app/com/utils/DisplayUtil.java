/*
 * Converts dp or sp to pixels by multiplying by the display density and rounding to nearest. For
 * example, 20 dp at density 2.75 gives (int) 55.5 = 55.
 */
package syretro.delan.app.com.utils;

import android.content.Context;

/**
 * dp、sp 与 px 的换算
 */
public class DisplayUtil {

    public static int Dip2Px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static int Sp2Px(Context context, int sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }
}
