/*
 * Builds a white, full-width toolbar by inflating the generic toolbar layout and stacking a thin
 * dark-gray divider under it. Each constructor runs initView, so the back, title and command views
 * exist before any setter is called. The setters return the toolbar itself so calls can be
 * chained. A new toolbar starts with the back button hidden and the command button shown.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;

public class MyToolbar extends LinearLayout {
	View backButton;
	TextView titleView;
	View cmdButton;

	public MyToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyToolbar(Context context) {
		super(context);
		
		initView(context);
	}

	public MyToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}


	public MyToolbar setTitle(int title) {
		titleView.setText(title);
		return this;
	}
	
	/**
	 * A null listener is ignored, so any listener already on the back button stays in place.
	 */
	public MyToolbar setBackListener(OnClickListener listener) {
		if (listener != null) {
			backButton.setOnClickListener(listener);
		}
		return this;
	}
	
	public MyToolbar setBackVisible(boolean visible) {
		// INVISIBLE rather than GONE keeps the button's space, so the title does not shift when
		// the button is hidden.
		backButton.setVisibility(visible ? VISIBLE : INVISIBLE);
		return this;
	}

	public void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.generic_toolbar,
				null, false);
		backButton = view.findViewById(R.id.back);
		cmdButton = view.findViewById(R.id.cmd);
		titleView = (TextView) view.findViewById(R.id.title);
		setBackgroundColor(context.getResources().getColor(R.color.white));
		setOrientation(VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(lp);
	
		addView(view);

		View minLine=new View(context);
		int dpHeight=view.getResources().getDimensionPixelSize(R.dimen.divider_height_line);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dpHeight);
		minLine.setLayoutParams(lp2);
		minLine.setBackgroundColor(context.getResources().getColor(R.color.dark_gray));
		addView(minLine);
		setBackVisible(false);
		setCmdVisible(true);
	}

	/**
	 * Shows or hides the back and command buttons together and leaves the title as it is.
	 */
	public MyToolbar setToolbarVisible(boolean visible) {
		setBackVisible(visible);
		setCmdVisible(visible);
		return this;
	}

	public MyToolbar setCmdVisible(boolean visible) {
		cmdButton.setVisibility(visible ? VISIBLE : INVISIBLE);
		return this;
	}
}
