/*
 * Picks and swaps the single fragment that fills the launcher's content area. showStart runs on
 * first creation and on every new intent. It chooses a screen from the stored user, the device
 * check and the per-client fingerprint setting. onEventMainThread then reacts to events posted by
 * those screens. Every switch goes through show, which replaces whatever fragment was there
 * before.
 */
package co.pelvozo.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.fragment.BaseFragment;
import co.pelvozo.pay.fragment.FragmentFactory;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.Fingerprint;
import co.pelvozo.pay.util.SecurePrefs;

/**
 * The launcher. With nobody signed in on this device it shows the sign-in screen (1005); a
 * signed-in user unlocks with a fingerprint (1036) when that is switched on and available, else
 * with the PIN (4003). Event 1000 (unlocked or signed in) shows the main tabs (1000), 1007 switches
 * from the fingerprint to the PIN, and 1010 (session expired) signs out and restarts.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on restore because the fragment manager puts back the fragment that was showing;
        // calling showStart here would replace it.
        if (savedInstanceState == null) {
            showStart(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent showStart reads, so a later recreation sees the
        // newest one.
        setIntent(intent);
        showStart(intent);
    }

    private void showStart(Intent intent) {
        final UserManager userManager = UserManager.getInstance(this);
        // Only the presence of the extra is checked, not its value. Without a stored user this
        // falls through to the sign-in branch.
        if (intent.hasExtra("EXTRA_ACTION_RESETLANG") && userManager.getUserInfo() != null) {
            // Restarted after a language change from the "me" tab: back to that tab.
            Action action = new Action(1000);
            action.arg0 = 2;
            show(FragmentFactory.create(action));
        } else if (userManager.getUserInfo() == null || userManager.isDeviceMismatch()) {
            // A stored user whose device no longer matches is treated as signed out.
            show(FragmentFactory.createByIndex(1005));
        } else if ("1".equals(SecurePrefs.getSecureValue(this, "app_finger_check_settings_" + userManager.getClientId()))) {
            // Every outcome except onAvailable falls back to the PIN screen, so the user always
            // gets a way to unlock.
            Fingerprint.checkFingerprintAvailability(this, new Fingerprint.HardwareCallback() {
                public void onNoHardware() { show(FragmentFactory.createByIndex(4003)); }
                public void onKeyguardMissing() { show(FragmentFactory.createByIndex(4003)); }
                public void onNoFingerprints() { show(FragmentFactory.createByIndex(4003)); }
                public void onAvailable() { show(FragmentFactory.createByIndex(1036)); }
            });
        } else {
            show(FragmentFactory.createByIndex(4003));
        }
    }

    private void show(BaseFragment fragment) {
        // commitAllowingStateLoss lets the swap go through even after onSaveInstanceState, for
        // example when an event or callback arrives while the activity is in the background. Such
        // a change can be lost if the activity is then recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onEventMainThread(Object object) {
        // BaseActivity registers this handler for every Object, so posts that are not an Event
        // arrive here too and are dropped.
        if (!(object instanceof Event)) {
            return;
        }
        Event event = (Event) object;
        if (event.code == 1000) {
            show(FragmentFactory.createByIndex(1000));
        } else if (event.code == 1007) {
            show(FragmentFactory.createByIndex(4003));
        } else if (event.code == 1010 && isTopActivity()) {
            // A GenericActivity above this one shows the same dialog itself.
            DialogHelper.showDialog(this, R.string.dialog_title_tip,
                    getString(R.string.user_login_timeout), null, true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserManager.getInstance(MainActivity.this).logoutAndRestart(MainActivity.this);
                }
            });
        }
    }
}
