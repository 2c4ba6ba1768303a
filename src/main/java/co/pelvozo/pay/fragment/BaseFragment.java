/*
 * Base class for the app's fragments. Subclasses return the lazily built content layout from
 * onCreateView and swap its children among a loading view, an empty view, a failure view and their
 * real page. It also gives helpers to set up a toolbar or back bar, to open GenericActivity with
 * an Action, to store a Serializable argument and to show loading dialogs. getContext falls back
 * to the context kept from onAttach and then to the application instance, so the helpers still get
 * a context while the fragment is detached. The failure view's taps call retry, which by default
 * removes and re-adds the fragment. onMessage, onMenuItemClicked and onBackPressed are hooks for
 * subclasses.
 */
package co.pelvozo.pay.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pelvozo.pay.GenericActivity;
import co.pelvozo.pay.PelvoZoApplication;
import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.util.StatusBarUtils;

import java.io.Serializable;

public abstract class BaseFragment extends Fragment {
    /**
     * Created by the first showLoading or showDefaultLoading call, then reused by both.
     */
    protected Dialog loadingDialog;
    protected Toolbar toolbar;
    /**
     * Built once by getContentLayout and kept for the fragment's lifetime, including across retry.
     */
    protected LinearLayout contentLayout;
    protected LinearLayout emptyView;
    /**
     * Replaced with a new set on every getLoadingView call.
     */
    private AnimationSet loadingAnimation;

    /**
     * Set in onAttach and never cleared, so getContext can still return it after detach.
     */
    private Context attachedContext;
    /**
     * True from the start of retry until the posted re-add has run, so repeated taps during that
     * time do nothing.
     */
    private boolean retrying = false;

    private void createLoadingAnimation() {
        loadingAnimation = new AnimationSet(true);
        // Spins about the view's own center (0.5 of its width and height), one 0–359 degree turn
        // per 1000 ms, repeated without end. The linear interpolator keeps the speed constant.
        RotateAnimation rotate = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setStartOffset(0);
        rotate.setDuration(1000);
        LinearInterpolator lir = new LinearInterpolator();
        loadingAnimation.setInterpolator(lir);
        loadingAnimation.addAnimation(rotate);
    }


    /**
     * Does nothing unless the view has a view with the toolbar id. The navigation click finishes
     * the whole activity rather than only this fragment.
     */
    public void setupToolbar(final View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            StatusBarUtils.setupStatusBar(getActivity());
            StatusBarUtils.adjustTitleBar(getContext(), toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }
    }

    public void setupBackBar(final View view, String title) {
        View view1 = view.findViewById(R.id.layout_back);
        // When layout_back is present, the same view must also contain iv_back and tv_title_id.
        // The back tap finishes the activity.
        if (view1 != null) {
            StatusBarUtils.setupStatusBar(getActivity());
            StatusBarUtils.adjustTitleBar(getContext(), view1);
            view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });

            ((TextView) view.findViewById(R.id.tv_title_id)).setText(title);
        }
    }


    public void openPage(Action action) {
        openPageWithTitle(action, "");
    }

    public void openPageWithTitleRes(Action action, int titleRes) {
        openPageWithTitle(action, getContext().getResources().getString(titleRes));
    }

    /**
     * Returns without doing anything when detached. GenericActivity gets the title under
     * EXTRA_TITLE_NAME and the Action under EXTRA_ACTION. openPage passes "" as the title.
     */
    public void openPageWithTitle(Action action, String title) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("EXTRA_TITLE_NAME", title);
        intent.putExtra("EXTRA_ACTION", action);
        intent.setClass(getContext(), GenericActivity.class);
        startActivity(intent);
    }

    public void putArgument(Serializable action) {
        // Keeps any existing arguments and adds or replaces only the SERIALIZABLE entry, which
        // getActionArg reads back. setArguments is meant to be called before the fragment is
        // added.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable("SERIALIZABLE", action);
        super.setArguments(bundle);
    }

    public void onMessage(String message) {

    }

    public boolean onMenuItemClicked(MenuItem item) {
        return true;
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The first call only creates the dialog through DialogHelper. Later calls re-show a hidden
     * dialog and leave a showing one as it is.
     */
    protected void showLoading(String backKey) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        } else if (loadingDialog == null) {
            loadingDialog = DialogHelper.createProgressDialog(getContext(), backKey, true);
        }
    }

    protected void showDefaultLoading() {
        // Uses the same show-or-create steps as showLoading, but builds DialogHelper's default
        // loading dialog. Both methods share loadingDialog, so the first one to run decides which
        // kind of dialog is reused.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        } else if (loadingDialog == null) {
            loadingDialog = DialogHelper.showLoadingDialog(getContext());
        }
    }

    public View getEmptyView() {
        // Cached, so every call returns the same view instance.
        if (emptyView == null) {
            emptyView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.generic_empty, null);
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            emptyView.setGravity(Gravity.CENTER);
        }
        return emptyView;
    }

    public View getFailureView() {
        // A new view on every call. A tap on either the icon or the tips text calls retry(), which
        // dispatches to a subclass override if one exists.
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.generic_failure, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retry();
            }
        });
        view.findViewById(R.id.tv_failure_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retry();
            }
        });

        return view;
    }

    public View getLoadingView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.page_loading, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_rotate);
        // Every call builds a new view with a new animation, so each loading view spins on its
        // own.
        createLoadingAnimation();
        imageView.startAnimation(loadingAnimation);
        return view;
    }

    public Serializable getActionArg() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getSerializable("SERIALIZABLE");
        }
        return null;
    }

    public LinearLayout getContentLayout() {
        // White and full size, with children stacked vertically and centered.
        if (contentLayout == null) {
            contentLayout = new LinearLayout(getContext());
            contentLayout.setGravity(Gravity.CENTER);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        return contentLayout;
    }

    @Override
    public Context getContext() {
        // Never returns null. It tries the host context first, then the context from onAttach,
        // then the application instance.
        Context context = super.getContext();
        if (context != null) {
            return context;
        }
        if (attachedContext != null) {
            return attachedContext;
        }
        return PelvoZoApplication.getInstance();
    }

    public boolean isActive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    public void retry() {
        // The container id and tag are read before removal so the fragment goes back to the same
        // place. contentLayout survives removal, so it is emptied first and the re-run
        // onCreateView can fill it again.
        if (retrying) {
            return;
        }

        retrying = true;
        final int containerId = getId();
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        final String tag = getTag();

        getContentLayout().removeAllViews();

        getFragmentManager().beginTransaction().remove(this).commit();

        Handler handler = new Handler();
        // The add is committed from a later main-thread message, after the removal has been
        // committed. Re-adding the same instance runs its view creation again, so the page
        // rebuilds from scratch.
        handler.post(new Runnable() {
            @Override
            public void run() {
                transaction.add(containerId, BaseFragment.this, tag).commit();
                retrying = false;
            }
        });
    }
}
