/*
 * Button that, when tapped, disables itself and counts down from totalMillis in whole seconds
 * before it can be tapped again. A Timer posts a message every second to the Handler, which
 * updates the text and lowers the remaining time. Any outside click listener is kept and called
 * from the button's own onClick, and the countdown starts only while flag is true.
 */
package co.pelvozo.pay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 带倒计时的按钮
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class TimeButton extends AppCompatButton implements View.OnClickListener {

	private long totalMillis = 60000;//60S for total time
	private long millisUntilFinish;
	@SuppressLint("HandlerLeak")
	Handler handler;
	private Timer timer;
	private TimerTask timerTask;
	private String unitSuffix = "秒";
	private String idleText = "获 取";
	private OnClickListener clickListener;

	@SuppressLint("HandlerLeak")
	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				//always update the remain seconds 
				setText(millisUntilFinish / 1000 + unitSuffix);
				// The text shows the value before it is lowered: with 60000 the ticks show 60 down
				// to 0, and the tick that shows 0 takes the count to -1000, which ends the
				// countdown, so there are 61 ticks spanning 60 seconds.
				millisUntilFinish -= 1000;
				if (millisUntilFinish < 0) {
					setEnabled(true);
					setText(idleText);
					setTextColor(Color.WHITE);
					setEnabled(true);
					stopTimer();
				}
			}
		};
		setOnClickListener(this);
	}

	private void stopTimer() {
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
		
		if(timer != null)
			timer.cancel();
		
		timer = null;
		
	}
	
	private void prepareTimer() {
		millisUntilFinish = totalMillis;
		timer = new Timer();
		timerTask = new TimerTask(){
			@Override
			public void run() {
				Log.e("TimeButton", "" + millisUntilFinish / 1000);
				handler.sendEmptyMessage(1);
			}};
	}

	private boolean flag = true;

	public boolean isFlag() {
		return flag;
	}

	@Override
	public void onClick(View v) {
		setTextColor(Color.GRAY);
		setEnabled(false);
		if (clickListener != null) {
			clickListener.onClick(v);
		}
		// With flag false, the button is enabled again right after the outside listener runs, and
		// no countdown starts.
		if(isFlag()){
			prepareTimer();
			setText(millisUntilFinish / 1000 + unitSuffix);
			setEnabled(false);
			timer.schedule(timerTask, 0, 1000);
		}else {
			setTextColor(Color.WHITE);
			setEnabled(true);
		}
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * The constructor's own registration goes through to the view; a later outside listener only
	 * replaces clickListener and does not displace the countdown handler.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		// 这里需要做出判断。 如果是timebutton本身调用的就直接执行父类。 如果是外界掉用，就重写onclick方法
		if (l instanceof TimeButton) {
			super.setOnClickListener(l);
		} else {
			this.clickListener = l;
		}
	}


}
