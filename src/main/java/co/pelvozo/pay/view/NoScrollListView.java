/*
 * List that measures itself at full content height, so every row shows without inner scrolling,
 * and that can be told to ignore touches.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NoScrollListView extends ListView{
	
	 private boolean needOnTouch=true;
	
	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        // HACK!TAKE THAT ANDROID!
		   int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	        super.onMeasure(widthMeasureSpec, expandSpec);
	    }
	 
	    @Override
	    public boolean onTouchEvent(MotionEvent ev) {
	        // With needOnTouch false every touch is declined, so taps and drags go to the parent.
	        if (!needOnTouch)
	            return false;
	            return super.onTouchEvent(ev);
	        }
	 
	 
	 public void setNeedOnTouch(boolean needOnTouch){
	        this.needOnTouch = needOnTouch;
	    }

}
