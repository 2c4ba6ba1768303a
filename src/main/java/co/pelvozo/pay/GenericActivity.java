/*
 * Hosts one fragment chosen by the Action passed in the launching intent, and sets up the toolbar,
 * swipe-to-dismiss, menu and command text around it. onCreate reads the Action and gets the
 * fragment: a new one from FragmentFactory on first launch, or the one already in R.id.content
 * when the activity is recreated. It then shapes the views from action.what, cmd and cmdText.
 * Back, navigation, menu and command clicks all go to the fragment first. A timeout event received
 * on the main thread shows a dialog that logs the user out and restarts.
 */
package co.pelvozo.pay;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pelvozo.pay.api.UserManager;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.fragment.BaseFragment;
import co.pelvozo.pay.fragment.FragmentFactory;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.StatusBarUtils;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;

import de.greenrobot.event.EventBus;

public class GenericActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Read from the "EXTRA_ACTION" extra; its what, newStack, cmd and cmdText fields decide how
     * onCreate builds the screen.
     */
    private Action action;
    /**
     * The hosted page; every back, navigation and menu callback is passed here before the activity
     * acts on it.
     */
    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_uk);
        action = (Action) getIntent().getSerializableExtra("EXTRA_ACTION");
        // On recreation the fragment manager has restored the page's fragment already.
        fragment = savedInstanceState == null ? FragmentFactory.create(action)
                : (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        SlidrInterface slidr = Slidr.attach(this);
        // what values: 1 hides the collapsing toolbar, 2 removes the navigation icon, 3 does both,
        // 4 swaps in the close icon; any other value keeps the layout defaults.
        if (action.what == 1) {
            collapsingToolbar.setVisibility(View.GONE);
        }
        if (action.what == 2) {
            toolbar.setNavigationIcon(null);
        }
        if (action.what == 3) {
            collapsingToolbar.setVisibility(View.GONE);
            toolbar.setNavigationIcon(null);
        }
        if(action.what==4){
            toolbar.setNavigationIcon(R.drawable.close);
        }

        // Swipe-to-dismiss is locked only for what 3, 2 and 5, so those pages close through their
        // own controls or the back key; what 4, for example, shows a close icon and can still be
        // swiped away.
        if (   (action.what == 3)
            || (action.what == 2 )
            || (action.what == 5)) {
            slidr.lock();
        }else{
            slidr.unlock();
        }


        if(action.newStack){
            createTask(this);
        }
        // With no title, the collapsing toolbar shrinks to wrap its content and the title is
        // cleared, so no empty expanded header is left.
        String title = getIntent().getStringExtra("EXTRA_TITLE_NAME");
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(title);
        } else {
            LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            params.height= ViewGroup.LayoutParams.WRAP_CONTENT;
            collapsingToolbar.setLayoutParams(params);

            toolbar.setTitle("");
            toolbar.collapseActionView();
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment gets the first chance to handle navigation; the activity finishes
                // only when it returns false.
                if (!fragment.onBackPressed()) {
                    finish();
                }
            }
        });

        // cmd is used as a menu resource id, so 0 or less means no toolbar menu.
        if (action.cmd > 0) {
            toolbar.inflateMenu(action.cmd);
            // set the menu on click listener
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    return fragment.onMenuItemClicked(item);
                }
            });
        }

        // cmdText is a string resource id; the text view calls onMenuItemClicked with null, so
        // fragments must treat a null item as this command.
        if (action.cmdText > 0) {
            TextView txtCmd = findViewById(R.id.txtCmd);
            txtCmd.setText(action.cmdText);
            txtCmd.setVisibility(View.VISIBLE);
            txtCmd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { fragment.onMenuItemClicked(null); }
            });
        }
        StatusBarUtils.applyStatusBarStyle(this);
        StatusBarUtils.fitToolbar(this, toolbar);
        // The fragment is added only on first creation; on recreation it is already restored into
        // R.id.content, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.content, fragment).commit();
        }

    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only Event instances with code 1010 are handled and everything else is ignored; confirming
     * the dialog logs out through UserManager and restarts the app.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof Event) {
            Event customEvent = (Event) event;
            if (customEvent.code == 1010) {
                DialogHelper.showDialog(GenericActivity.this, R.string.dialog_title_tip,
                        getString(R.string.user_login_timeout), null, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserManager.getInstance(GenericActivity.this).logoutAndRestart(GenericActivity.this);
                    }
                });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: the fragment may consume it, otherwise the superclass handling runs as for
        // every other key.
        if(keyCode==KeyEvent.KEYCODE_BACK) {
            if (fragment.onBackPressed()) {
                return true;
            }
            return super.onKeyDown(keyCode,event);
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
