/*
 * Collects display helpers: unit conversions based on the context's display density, screen-size
 * queries, scaling against a 360dp-wide reference width, ARGB colour strings, and window and
 * navigation styling for activities. The conversions read density from the given context on each
 * call. getScreenWidth and getScreenHeight read the system resources instead, so resizeViewSize
 * and adjustFontSize combine both sources. Nothing is cached between calls.
 */
package com.solsarel.apps.storeappob.controller.extension.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.navigation.NavOptions;

import com.solsarel.apps.storeappob.R;

import java.util.List;

public final class ScreenUtils {
    /**
     * Example: at density 2.0, 10dp becomes 20px, and convertPixelToDp turns 20px back into 10dp.
     */
    public static float convertDpToPixel(Context context, float dp) {
        return dp * getDensity(context);
    }

    public static float convertPixelToDp(Context context,float px) {
        return px / getDensity(context);
    }

    /**
     * The cast truncates: 14sp at a scaled density of 2.625 is 36.75px, which returns 36.
     */
    public static int convertSpToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Computes the diagonal in inches from the full display pixel size and the physical dpi of
     * each axis. Example: 1080px at xdpi 400 is 2.7in and 2400px at ydpi 400 is 6in. sqrt(7.29 +
     * 36) = 6.5795, which rounds to 6.58. The context must be tied to a display, such as an
     * Activity.
     */
    public static double getScreenInch(Context context)
    {
        DisplayMetrics dm = new DisplayMetrics();
        context.getDisplay().getRealMetrics(dm);

        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);

        // 四捨五入到小數點第二位
        return Math.round(screenInches * 100) / 100.0;
    }

    /**
     * Reads the system resources rather than an app context, so no context is needed.
     */
    public static int getScreenWidth(){
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(){
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /* float value for basic unit of view (v) : dp (pixel)
     * resized view (v) base on real screen width size (r) px
     */
    public static int resizeViewSize(Context context, float v){
        // Scales v by the screen width in dp divided by 360. Example: with a width of 1440px and
        // density 3.5, 360dp is 1260px, so v = 36 gives 36 / 1260 * 1440 = 41.14, truncated to 41.
        // On a screen exactly 360dp wide the result equals v.
        float ratio = v / convertDpToPixel(context, 360);
        return (int)(getScreenWidth() * ratio) ;
    }

    /* float value for basic unit of view (v) : dp (pixel)
     * resized view (v) base on real screen width size (r) px
     */
    public static int adjustFontSize(Context context, float v){
        // Same computation as resizeViewSize, so both return equal values for the same inputs.
        float ratio = v / convertDpToPixel(context, 360);
        return (int)(getScreenWidth() * ratio) ;
    }

    /**
     * Prefixes a two-digit hex alpha to a colour given without its leading '#'. For example,
     * alphaValue 50 with FFFFFF yields #80FFFFFF. Only multiples of 5 from 0 to 100 are handled,
     * and any other value returns null.
     */
    public static String setBackgroundTransparency(String backgroundColor, int alphaValue){
        String r = null;
        switch (alphaValue){
            case 10:
                r = String.format("#1A%s", backgroundColor);
                break;
            case 20:
                r = String.format("#33%s", backgroundColor);
                break;
            case 30:
                r = String.format("#4D%s", backgroundColor);
                break;
            case 40:
                r = String.format("#66%s", backgroundColor);
                break;
            case 50:
                r = String.format("#80%s", backgroundColor);
                break;
            case 60:
                r = String.format("#99%s", backgroundColor);
                break;
            case 70:
                r = String.format("#B3%s", backgroundColor);
                break;
            case 80:
                r = String.format("#CC%s", backgroundColor);
                break;
            case 90:
                r = String.format("#E6%s", backgroundColor);
                break;
            case 100:
                r = String.format("#FF%s", backgroundColor);
                break;
            case 95:
                r = String.format("#F2%s", backgroundColor);
                break;
            case 85:
                r = String.format("#D9%s", backgroundColor);
                break;
            case 75:
                r = String.format("#BF%s", backgroundColor);
                break;
            case 65:
                r = String.format("#A6%s", backgroundColor);
                break;
            case 55:
                r = String.format("#8C%s", backgroundColor);
                break;
            case 45:
                r = String.format("#73%s", backgroundColor);
                break;
            case 35:
                r = String.format("#59%s", backgroundColor);
                break;
            case 25:
                r = String.format("#40%s", backgroundColor);
                break;
            case 15:
                r = String.format("#26%s", backgroundColor);
                break;
            case 5:
                r = String.format("#0D%s", backgroundColor);
                break;
            case 0:
                r = String.format("#00%s", backgroundColor);
                break;

        }

        return r;
    }


    /**
     * @description
     * set system window's style for transparent status bar
     *
     * @param
     * lightStatus : true -> light status bar, false -> dark status bar
     */
    public static void setWindowTransparent(Activity mActivity, boolean lightStatus) {
        Window window =  mActivity.getWindow();
        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
        // setStatusBarColor take effect. The two layout flags let content draw beneath the status
        // bar while keeping insets stable.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if(lightStatus){
            // The light-status flag asks for dark status bar icons, so they stay visible over
            // light content.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    // the animation of view enter
    public static NavOptions getEnterNavOptions(){
        // On enter the new screen slides in while the previous one is not animated. On back, the
        // popped screen plays slide_right_out and the revealed screen is not animated.
        return new NavOptions.Builder().setEnterAnim(R.anim.slide_left_in)
                .setExitAnim(R.anim.animation_none)
                .setPopEnterAnim(R.anim.animation_none)
                .setPopExitAnim(R.anim.slide_right_out)
                .build();
    }

    public static void hideSystemUI(Activity mActivity){
        // Allow the window to extend into the display cutout on the short edges
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    public static String getTopClassName(Context context){
        String topClassName = null;
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if(manager != null){
            // Uses the first of this app's tasks. Returns null when the service is unavailable or
            // the task list is null or empty.
            List<ActivityManager.AppTask> taskList = manager.getAppTasks();
            if(taskList != null && !taskList.isEmpty()){
                topClassName = taskList.get(0).getTaskInfo().topActivity.getClassName();
            }
        }
        return topClassName;
    }

}
