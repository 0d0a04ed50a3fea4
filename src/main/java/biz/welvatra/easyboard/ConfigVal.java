/*
 * Holds app-wide constants in nested holder classes: timings in milliseconds, layout offsets,
 * popup sizes, pen and highlighter attributes, preference keys and switches. It also offers static
 * helpers that convert dp values by screen density and that read and write two integers in the
 * private SharedPreferences file named by Key.SharedPref. Every setter writes with commit, so the
 * value is on disk before it returns, and getAutoExitTime stores a default on its first read.
 */
package biz.welvatra.easyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.DisplayMetrics;

import java.util.concurrent.TimeUnit;

public class ConfigVal {
    public static final class LogOnOff {
        public static final boolean TraceMotionEvent = false;
        public static final boolean OutputPointsList = true;
    }

    public static final class Timing {
        public static final int PageIndicatorFirstAnimDuration = 500;
        public static final int PageIndicatorSecondAnimDuration = 500;
        public static final int PageTransAnimDuration = 500;
        public static final int AutoExitTimingInterval = 500;
        /**
         * Thirty, sixty and 120 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
         */
        public static final int[] AutoExitTiming = {30 * 60 * 1000, 60 * 60 * 1000, 120 * 60 * 1000};
        /**
         * 3,600,000 ms.
         */
        public static final long AnHour = TimeUnit.HOURS.toMillis(1);

        /**
         * Five minutes, 300,000 ms.
         */
        public static final int QRCodeExpireTiming = 300 * 1000;
        public static final int QRCodeCountTiming = 500;

        public static final int DisplayCloseTimer = 5 * 60 * 1000;
    }

    public static final class LayoutPos {
        public static final int LeftPageMode = 0;
        public static final int RightPageMode = 0;
        public static final int LeftBarMode = -300;
        public static final int RightBarMode = 300;
        public static final int LeftButtonMode = -270;
        public static final int RightButtonMode = 270;

        public static final int PageTransNextPos = -1080;
        public static final int PageTransCurrentPos = 1080;

        public static final int SubButtonLayoutYPos = 751;

        public static final int CloseTimerLeftPos = -1416;
        public static final int CloseTimerRightPos = 0;
    }

    public static final class WinSize {
        /**
         * The int cast truncates the scaled size: 315 * 0.6 = 189.0 gives 189, and 34 * 0.6 = 20.4
         * gives 20.
         */
        public static final int PenDetailPopupWidth = (int)(320 * 0.6);
        public static final int PenDetailPopupHeight = (int)(315 * 0.6);
        public static final int PenDetailPopupTopMargin = (int)(10 * 0.6);
        public static final int PenDetailPopupRightMargin = (int)(10 * 0.6);
        public static final int PenDetailPopupLeftMargin = (int)(34 * 0.6);

        public static final int ColorPreviewBoxHeight = (int)(100 * 0.6);
        public static final int ColorPreivewBackPanelHeight = 67;

        public static final int EraserPreviewBoxHeight = 118;
        public static final int EraserPreviewBackPanelHeight = 122;

        public static final int PageViewThumbnailHeight = 110;
        public static final int PageViewThumbnailWidth = 194;
    }

    public static final class Value {
        public static final int MinimumMovingDistance = 10;

        public static final int PaletteCount = 3;
        public static final int PaletteDefaultYPos = 218;
        public static final int AutoExitDefaultValue = 1;
        /**
         * Sentinel used as the getInt fallback in getAutoExitTime to detect that no auto-exit
         * value is stored yet.
         */
        public static final int AutoExitCheckValue = -1;
    }

    public static final class Attr {
        public static final String PenColor[] = {"#000000", "#007aff", "#ff3b30"};
        /**
         * Eight-digit strings carry a leading alpha byte in the #AARRGGBB form, unlike the
         * six-digit pen colors.
         */
        public static final String HLColor[] = {"#a0f8e71c", "#a06cbd12", "#a0bd10e0"};
        public static final int PenThickness[] = {2, 4, 6, 8};
        public static final int HLThickness[] = {3, 6, 9, 12};
        public static final int EraserThickness[] = {7, 20, 40, 60};
    }

    public static final class Key {
        public static final String PalettYPos = "PaletteYPos";
        public static final String SharingServerAddress = "SharingServerAddress";
        public static final String SharedPref = "pref";
        public static final String AutoExit = "AutoExit";
    }

    public static final class Switch {
        public static final boolean CheckExportPDF = false;
    }

    public static String CANVAS_DARK_BACKGROUND_COLOR = "#FFA2A6A9";
    public static String CANVAS_LIGHT_BACKGROUND_COLOR = "#F5F5F5";
    public static int InputMode = 3;

    /**
     * Divides the given value by the density ratio densityDpi / 160 and returns an unrounded
     * float; at 320 dpi, 100 becomes 100 / 2.0 = 50.0.
     */
    public static float getDPToPixel(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return dp / (displayMetrics.densityDpi / 160f);
    }

    /**
     * Converts each coordinate with the int overload and truncates toward zero; at 240 dpi the
     * ratio is 1.5, so (10, 25) gives (6, 16).
     */
    public static Point getDPToPixel(Context context, Point dpPoint) {
        return new Point((int) getDPToPixel(context, dpPoint.x),
                (int) getDPToPixel(context, dpPoint.y));
    }

    public static int getAutoExitTime(Context context) {
        SharedPreferences mPref =
                context.getSharedPreferences(ConfigVal.Key.SharedPref, Context.MODE_PRIVATE);
        // A missing key returns AutoExitCheckValue, -1.
        int result = mPref.getInt(ConfigVal.Key.AutoExit,
                ConfigVal.Value.AutoExitCheckValue);
        // On the first read, or whenever -1 has been stored through setAutoExitTime, the default 1
        // is written back and returned, so callers never receive -1.
        if (result == ConfigVal.Value.AutoExitCheckValue) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.putInt(ConfigVal.Key.AutoExit, ConfigVal.Value.AutoExitDefaultValue);
            // commit writes synchronously, so the next read already sees the default.
            editor.commit();
            return ConfigVal.Value.AutoExitDefaultValue;
        }
        return result;
    }

    /**
     * Any int is stored unchecked; storing -1 makes the next getAutoExitTime replace it with the
     * default.
     */
    public static void setAutoExitTime(Context context, int time) {
        SharedPreferences mPref =
                context.getSharedPreferences(ConfigVal.Key.SharedPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(ConfigVal.Key.AutoExit, time);
        editor.commit();
    }

    /**
     * Returns 218 until setPaletteYPos has stored a value.
     */
    public static int getPaletteYPos(Context context) {
        SharedPreferences mPref =
                context.getSharedPreferences(ConfigVal.Key.SharedPref, Context.MODE_PRIVATE);
        return mPref.getInt(ConfigVal.Key.PalettYPos,
                ConfigVal.Value.PaletteDefaultYPos);
    }

    public static void setPaletteYPos(Context context, int yPos) {
        SharedPreferences mPref =
                context.getSharedPreferences(ConfigVal.Key.SharedPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(ConfigVal.Key.PalettYPos, yPos);
        editor.commit();
    }
}
