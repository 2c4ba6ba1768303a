/*
 * Builds a dimmed, wrap-content dialog from a fixed layout with a title, a replaceable content
 * area, a message line, an OK button and a close area that dismisses it. The constructor inflates
 * the layout and looks up every child view, so callers afterwards only fill in text, swap the
 * content, or hide the close area and the bottom bar. The three content-view overloads throw, so
 * the layout set in the constructor is the only one the dialog ever holds.
 */
package co.pelvozo.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;

/**
 * 通用提示框
 */
public class GenericDialog extends Dialog {
    private TextView titleView = null;
    private LinearLayout contentLayout = null;
    private LinearLayout closeLayout;
    private Button okButton = null;
    private TextView messageView;
    private LinearLayout bottomLayout;

    public GenericDialog(Context context) {
        super(context);
        // Goes through super so the throwing overrides below are bypassed; calling the overridden
        // method here would make the constructor itself throw.
        super.setContentView(R.layout.generic_dialog);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Dims the screen behind to half strength, which takes effect only together with the
        // FLAG_DIM_BEHIND flag added above.
        lp.dimAmount = 0.5F;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);
        // A transparent window background means only the layout's own drawing shows, without the
        // default window background around it.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog do not dismiss it, so the close area and the OK button are
        // the ways out besides Back, which this setting does not block.
        this.setCanceledOnTouchOutside(false);
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.closeLayout = (LinearLayout) this.findViewById(R.id.layoutClose);
        this.contentLayout = (LinearLayout) this.findViewById(R.id.content);
        this.okButton = (Button) this.findViewById(R.id.btnOK);
        this.bottomLayout = (LinearLayout) this.findViewById(R.id.bottom);
        this.messageView = (TextView) this.findViewById(R.id.msg);
        this.closeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GenericDialog.this.dismiss();
            }
        });
    }

    public void hideBottom() {
        this.bottomLayout.setVisibility(View.GONE);
    }

    public void setContent(View view) {
        // Clears the area first, so each call replaces the previous content instead of stacking
        // views.
        this.contentLayout.removeAllViews();
        this.contentLayout.addView(view);
    }

    public void setMessage(String message) {
        this.messageView.setText(message);
    }

    /**
     * A null or empty label keeps the layout's default text. With a listener, the dialog stays
     * open unless the listener dismisses it; with null, a tap just dismisses.
     */
    public void setOkButton(String label, final DialogInterface.OnClickListener listener) {
        if(!TextUtils.isEmpty(label)) {
            this.okButton.setText(label);
        }

        this.okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(GenericDialog.this, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dismiss();
                }

            }
        });


    }

    public void hideCloseButton() {
        this.closeLayout.setVisibility(View.GONE);
    }

    public void setContentView(int layoutResID) {
        throw new IllegalStateException("call setView instead.");
    }

    public void setContentView(View view) {
        throw new IllegalStateException("call setView instead.");
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        throw new IllegalStateException("call setView instead.");
    }

    public void setTitle(int titleId) {
        // Ids of zero or below are ignored, leaving the current title in place.
        if(titleId > 0) {
            this.titleView.setText(titleId);
        }

    }

    public void setTitle(CharSequence title) {
        // A null or empty title is ignored, leaving the current title in place.
        if(!TextUtils.isEmpty(title)) {
            this.titleView.setText(title);
        }

    }
}
