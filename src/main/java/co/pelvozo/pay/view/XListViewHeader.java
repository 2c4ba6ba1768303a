/*
 * Header row for XListView whose content can be stretched from zero height, with an arrow, a
 * progress bar and a hint that follow a three-valued state. XListView sets the height as the user
 * drags and as its Scroller animates, and sets the state to 0 for normal, 1 for ready and 2 for
 * loading. The last state is stored, so a repeated call with the same value does nothing and the
 * arrow turns only on real changes.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.pelvozo.pay.R;

public class XListViewHeader extends LinearLayout {
    private LinearLayout contentLayout;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView hintText;
    private int state = 0;
    private Animation rotateUp;
    private Animation rotateDown;

    public XListViewHeader(Context context) {
        super(context);
        this.init(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) {
        // The content starts at height 0, so the header stays collapsed until it is pulled.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        this.contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        this.addView(this.contentLayout, lp);
        // Bottom gravity keeps the content anchored to the list side as the visible height grows.
        this.setGravity(Gravity.BOTTOM);
        this.arrowImage = (ImageView) this.findViewById(R.id.xlistview_header_arrow);
        this.hintText = (TextView) this.findViewById(R.id.xlistview_header_hint_textview);
        this.progressBar = (ProgressBar) this.findViewById(R.id.xlistview_header_progressbar);
        // Half turns about the arrow's centre in 180 ms; fill-after holds the arrow at the end
        // angle until the next animation or clear.
        this.rotateUp = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        this.rotateUp.setDuration(180L);
        this.rotateUp.setFillAfter(true);
        this.rotateDown = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        this.rotateDown.setDuration(180L);
        this.rotateDown.setFillAfter(true);
    }

    /**
     * Returns the content's height from the most recent layout pass.
     */
    public int getVisiableHeight() {
        return this.contentLayout.getHeight();
    }

    public void setState(int state) {
        if(state != this.state) {
            // Loading replaces the arrow with the progress bar; every other state shows the arrow.
            if(state == 2) {
                this.arrowImage.clearAnimation();
                this.arrowImage.setVisibility(View.INVISIBLE);
                this.progressBar.setVisibility(View.VISIBLE);
            } else {
                this.arrowImage.setVisibility(VISIBLE);
                this.progressBar.setVisibility(View.INVISIBLE);
            }

            switch(state) {
                case 0:
                    // Leaving the ready state turns the arrow back down; leaving the loading state
                    // just clears any rotation still held.
                    if(this.state == 1) {
                        this.arrowImage.startAnimation(this.rotateDown);
                    }

                    if(this.state == 2) {
                        this.arrowImage.clearAnimation();
                    }

                    this.hintText.setText(R.string.refresh_header_hint_normal);
                    break;
                case 1:
                    if(this.state != 1) {
                        this.arrowImage.clearAnimation();
                        this.arrowImage.startAnimation(this.rotateUp);
                        this.hintText.setText(R.string.refresh_header_hint_ready);
                    }
                    break;
                case 2:
                    this.hintText.setText(R.string.refresh_header_hint_loading);
                    break;
            }

            this.state = state;
        }
    }

    public void setVisiableHeight(int height) {
        // Negative heights are clamped to 0, so a height of 20 dragged back by 40 becomes 0
        // instead of -20.
        if(height < 0) {
            height = 0;
        }

        LayoutParams lp = (LayoutParams)this.contentLayout.getLayoutParams();
        lp.height = height;
        this.contentLayout.setLayoutParams(lp);
    }

}
