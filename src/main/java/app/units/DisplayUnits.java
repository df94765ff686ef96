package app.units;

import android.content.res.Resources;

/**
 * 表示单位转换
 */

public abstract class DisplayUnits {

    /**
     * dp转 px
     *
     * @param res
     *            资源
     * @param value
     *            dp值
     * @return 返回px值
     */
    public static float dpToPx(Resources res, float value) {
    // The added 0.5f rounds to nearest only once the caller truncates to int: 2.4dp at density 2.0
    // gives 4.8+0.5=5.3, cast to 5.
    return value * res.getDisplayMetrics().density + 0.5f;
    }

    /**
     * sp转 px
     *
     * @param res
     *            资源
     * @param value
     *            sp值
     * @return 返回px值
     */
    public static float spToPx(Resources res, float value) {
    // Uses scaledDensity, so the result follows the user's font size setting as well as screen
    // density.
    return value * res.getDisplayMetrics().scaledDensity;
    }
}
