/*
 * Footer row for XListView that shows a hint or a progress bar according to a numeric state; the
 * bottom margin of its content stands for how far the user has pulled up. XListView reads and
 * writes that margin while dragging and animating, and changes the state as the pull crosses its
 * threshold and as a load starts and ends.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;

public class XListViewFooter extends LinearLayout {
    private Context context;
    private View contentView;
    private View progressBar;
    private TextView hintView;

    public XListViewFooter(Context context) {
        super(context);
        this.init(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflated without a parent, then given MATCH_PARENT width once it has been added.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        this.addView(layout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.contentView = layout.findViewById(R.id.xlistview_footer_content);
        this.progressBar = layout.findViewById(R.id.xlistview_footer_progressbar);
        this.hintView = (TextView) layout.findViewById(R.id.xlistview_footer_hint_textview);
    }

    /**
     * Collapses the content to zero height while the footer itself stays in the list.
     */
    public void hideContent() {
        LayoutParams lp = (LayoutParams) this.contentView.getLayoutParams();
        lp.height = 0;
        this.contentView.setLayoutParams(lp);
    }

    public void showContent() {
        LayoutParams lp = (LayoutParams) this.contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        this.contentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams)this.contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * Negative values are ignored, leaving the last margin in place.
     */
    public void setBottomMargin(int height) {
        if(height >= 0) {
            LayoutParams lp = (LayoutParams)this.contentView.getLayoutParams();
            lp.bottomMargin = height;
            this.contentView.setLayoutParams(lp);
        }
    }

    /**
     * Hides both views, then shows one of them: 1 shows the ready hint, 2 the progress bar, 3 the
     * finished hint, and any other value the normal hint.
     */
    public void setState(int state) {
        this.hintView.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.hintView.setVisibility(View.INVISIBLE);
        if(state == 1) {
            this.hintView.setVisibility(View.VISIBLE);
            this.hintView.setText(R.string.refresh_footer_hint_ready);
        } else if(state == 2) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else if(state == 3) {
            this.hintView.setVisibility(View.VISIBLE);
            this.hintView.setText(R.string.refresh_footer_hint_finished);
        } else {
            this.hintView.setVisibility(View.VISIBLE);
            this.hintView.setText(R.string.refresh_footer_hint_normal);
        }

    }
}
