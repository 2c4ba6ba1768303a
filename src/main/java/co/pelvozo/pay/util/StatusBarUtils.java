/*
 * Every public entry point ends in one of four methods. Each returns without changing anything on
 * a null argument or a release that is too old, so screens can call them unconditionally. The
 * status bar height comes from the platform's own dimension resource, and the padding and margin
 * helpers add exactly that height. The added space matches content only when the window has been
 * made to draw under the bar by setTranslucent.
 */
package co.pelvozo.pay.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Immersive status bar: the window draws under a transparent status bar, so the top bar of a
 * screen is moved down by the status bar's height. The screens call three operations under many
 * names: make the bar transparent (Activity), choose dark or light bar icons (Activity, boolean),
 * and push a top view below the bar (Context, View).
 */
public class StatusBarUtils {

    /**
     * True when the system lets content draw under a transparent status bar.
     */
    public static boolean isImmersiveEnabled() {
        // Lollipop (API 21) is the first release with Window.setStatusBarColor, which
        // setTranslucent calls.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Makes the status bar transparent and lays the window out under it.
     */
    public static void setTranslucent(Activity activity) {
        if (activity == null || !isImmersiveEnabled()) {
            return;
        }
        Window window = activity.getWindow();
        // The older translucent flag gives the bar a tinted scrim and overrides the status bar
        // colour, so it is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without this flag the window ignores setStatusBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // The existing flags are ORed in so earlier bits such as light icons stay set;
        // LAYOUT_FULLSCREEN lets content start at the top of the screen, and LAYOUT_STABLE keeps
        // the insets steady.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * light true gives dark icons for a light bar background, false light icons (Android 6+).
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (Android 6), so older releases
        // keep their default icons.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Only the light-bar bit changes, so the layout flags set by setTranslucent stay.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Adds the status bar height to the view's top padding; a view of fixed height grows by as
     * much, so its content keeps its room.
     */
    public static void setStatusBarPadding(Context context, View view) {
        if (context == null || view == null || !isImmersiveEnabled()) {
            return;
        }
        int height = getStatusBarHeight(context);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative, so only a fixed pixel height grows; e.g. a
        // 56dp bar at density 3 is 168 px, and with a 72 px status bar it becomes 240 px.
        if (params != null && params.height > 0) {
            params.height += height;
            view.setLayoutParams(params);
        }
        // Padding is added to the current value, so calling this twice on one view pushes its
        // content down twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Adds the status bar height to the view's top margin.
     */
    public static void addStatusBarMargin(Context context, View view) {
        // A view whose parent gives plain LayoutParams has no margin to change and is left as it
        // is.
        if (context == null || view == null || !isImmersiveEnabled()
                || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Like the padding helper, this adds to the current margin, so repeated calls accumulate.
        params.topMargin += getStatusBarHeight(context);
        view.setLayoutParams(params);
    }

    /**
     * Looks up the framework's status_bar_height dimension by name; getIdentifier returns 0 when
     * it is missing, and the height is then 0, so callers add nothing.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // Names the screens use for the operations above.

    public static boolean isSupported() {
        // This and every alias below only forward, so a change to the four methods above reaches
        // every screen.
        return isImmersiveEnabled();
    }

    public static void setupStatusBar(Activity activity) {
        setTranslucent(activity);
    }

    public static void initStatusBar(Activity activity) {
        setTranslucent(activity);
    }

    public static void setTranslucentStatus(Activity activity) {
        setTranslucent(activity);
    }

    public static void setTransparent(Activity activity) {
        setTranslucent(activity);
    }

    public static void setTransparentStatusBar(Activity activity) {
        setTranslucent(activity);
    }

    public static void applyStatusBarStyle(Activity activity) {
        setTranslucent(activity);
    }

    public static void setStatusBarStyle(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    public static void adjustTitleBar(Context context, View view) {
        setStatusBarPadding(context, view);
    }

    public static void adjustToolbar(Context context, View view) {
        setStatusBarPadding(context, view);
    }

    public static void adjustTopLayout(Context context, View view) {
        setStatusBarPadding(context, view);
    }

    public static void adjustTopView(Context context, View view) {
        setStatusBarPadding(context, view);
    }

    public static void applyPadding(Context context, View view) {
        setStatusBarPadding(context, view);
    }

    public static void applyTopPadding(Context context, View view) {
        setStatusBarPadding(context, view);
    }

    public static void fitStatusBar(Context context, View view) {
        setStatusBarPadding(context, view);
    }

    public static void fitStatusBarPadding(Context context, View view) {
        setStatusBarPadding(context, view);
    }

    public static void fitToolbar(Context context, View view) {
        setStatusBarPadding(context, view);
    }

    public static void fitTopView(Context context, View view) {
        setStatusBarPadding(context, view);
    }

    public static void initTopLayout(Context context, View view) {
        setStatusBarPadding(context, view);
    }

    public static void addStatusBarPadding(Context context, View view) {
        setStatusBarPadding(context, view);
    }
}
