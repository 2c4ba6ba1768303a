/*
 * Gives every activity of the app a shared lifecycle. The static activities list records each live
 * activity in creation order, and isTopActivity, destoryAll and createTask read it to find the
 * newest activity or to finish the others. Each activity is registered on the default EventBus
 * from onCreate until onDestroy, and permission answers are passed on to its fragments.
 */
package co.pelvozo.pay;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import co.pelvozo.pay.util.LocaleHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities. Keeps the list of live activities so that destoryAll can close
 * them, applies the stored language, and registers each activity on the EventBus so that the
 * onEventMainThread handlers of the subclasses receive posted events.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Appended in onCreate and pruned in onDestroy, so its last element is the newest activity
     * still alive; static, so all activities share it.
     */
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the language is in place before this activity builds any
        // views.
        LocaleHelper.applyLanguage(this, getResources());
        super.onCreate(savedInstanceState);
        activities.add(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so an activity being torn down no longer counts in
        // isTopActivity.
        activities.remove(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * EventBus needs at least one handler on a registered class; subclasses override it.
     */
    public void onEventMainThread(Object event) {
    }

    /**
     * True when this activity is the last one started among the live ones.
     */
    protected boolean isTopActivity() {
        // Example: with the list holding a MainActivity and then a GenericActivity, only the
        // GenericActivity gets true. An empty list gives false instead of reading index -1.
        return !activities.isEmpty() && activities.get(activities.size() - 1) == this;
    }

    /**
     * Finishes every live activity.
     */
    public static void destoryAll() {
        // A copy is walked so that removals from the list, here or through onDestroy, cannot
        // disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared at once, so isTopActivity is false for every activity even before the finished
        // ones reach onDestroy.
        activities.clear();
    }

    /**
     * Makes the given activity the start of a new stack: every other live activity is finished.
     */
    public void createTask(Activity activity) {
        // The given activity is neither finished nor removed; every other one is dropped from the
        // list right away instead of waiting for its onDestroy.
        for (Activity other : new ArrayList<>(activities)) {
            if (other != activity) {
                other.finish();
                activities.remove(other);
            }
        }
    }

    /**
     * Permissions asked through the activity (PermissionUtils) answer here; the fragments that
     * asked wait for the answer in their own onRequestPermissionsResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super runs first, so the activity's own handling happens before any fragment sees the
        // answer.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
