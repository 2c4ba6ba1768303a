/*
 * Inflates the component_partner layout, keeps its scrollPartners container, and stacks it
 * vertically above a 5 px bar in the window background color. getSubPartners empties that
 * container and, when UserManager has no user info or the user info has no client, hides the whole
 * view and reports that through the callback.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.UserInfo;
import co.pelvozo.pay.api.UserManager;

public class DateSelectView extends LinearLayout{

    private Context context;
    LinearLayout partnersLayout;
    PartnerCallback callback;
    String fallbackText = "";

    /**
     * Receives addBack and a text value when getSubPartners hides the view.
     */
    public abstract static class PartnerCallback {
        public abstract void onSubPartnersHidden(boolean addBack, String value);
    }

    public DateSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public DateSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated without attaching, so the view gets its layout params when addView adds it
        // below.
        View v = LayoutInflater.from(context).inflate(R.layout.component_partner, null, false);
        partnersLayout = (LinearLayout) v.findViewById(R.id.scrollPartners);

        setOrientation(VERTICAL);
        // These params belong to this view itself; a parent that adds it with its own params
        // replaces them.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(v);

        View bottomBar = new View(context);
        // The bar height is 5 pixels, not dp, so it does not scale with screen density.
        bottomBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));
        bottomBar.setBackgroundColor(context.getResources().getColor(R.color.window_bg));
        addView(bottomBar);
    }

    private void getSubPartners() {
        // The container is cleared first, so old entries are gone even when the view then stays
        // visible.
        partnersLayout.removeAllViews();
        UserInfo userInfo = UserManager.getInstance(getContext()).getUserInfo();
        // Hiding happens on either missing value; the callback gets false and fallbackText.
        if (userInfo == null || userInfo.getClient() == null) {
            setVisibility(GONE);
            if (callback != null) {
                callback.onSubPartnersHidden(false, fallbackText);
            }
        }
    }

}
