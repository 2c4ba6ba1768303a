/*
 * An input field with a clear button drawn as the right compound drawable. The view registers
 * itself as its own touch, focus and text listener in initView, and its overridden
 * setOnTouchListener and setOnFocusChangeListener only store outside listeners, which it calls
 * after its own handling. The button shows only while the field is focused and has text, and a
 * release over it empties the field. Text events are passed on to the
 * ComplexEditText.EditTextWatcher held in watcher.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import co.pelvozo.pay.R;
import co.pelvozo.pay.util.DialogHelper;

public class MyEditText extends TextInputEditText implements View.OnTouchListener, View.OnFocusChangeListener,
        TextWatcher {

  private Drawable clearDrawable;
  private View.OnFocusChangeListener focusListener;
  private View.OnTouchListener touchListener;
  public ComplexEditText.EditTextWatcher watcher;
  private Context context;

  public MyEditText(Context context) {
    super(context);
    initView(context);
  }

  public MyEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public MyEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void initView(Context context) {
    this.context = context;
    // Bounds must be set because setCompoundDrawables draws each drawable with its current bounds.
    clearDrawable = ContextCompat.getDrawable(context, R.drawable.edt_del);
    clearDrawable
            .setBounds(0, 0, clearDrawable.getIntrinsicHeight(), clearDrawable.getIntrinsicHeight());
    // Also marks the drawable not visible, which onTouch checks before treating a touch as a
    // button press.
    setClearDrawableVisible(false);
    // The super calls are needed because this class's own setters only store the listener.
    super.setOnTouchListener(this);
    super.setOnFocusChangeListener(this);
    addTextChangedListener(this);
  }

  private void setClearDrawableVisible(boolean visible) {
    clearDrawable.setVisible(visible, false);
    // The drawables are read before setError clears the right one; the left, top and bottom
    // drawables are kept.
    Drawable[] drawables = getCompoundDrawables();
    if (visible) {
      setError(null, null);
      // Adds 10 sp of spacing between the text and the button.
      setCompoundDrawablePadding(DialogHelper.spToPx(context, 10));
    }
    setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
  }

  /**
   * Only stores the listener: the view stays registered as its own focus listener and calls this
   * one after updating the clear button.
   */
  @Override
  public void setOnFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
    this.focusListener = focusChangeListener;
  }

  /**
   * Only stores the listener; onTouch calls it for touches outside the button.
   */
  @Override
  public void setOnTouchListener(View.OnTouchListener touchListener) {
    this.touchListener = touchListener;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    setClearDrawableVisible(hasFocus && getText().length() > 0);
    if (focusListener != null) {
      focusListener.onFocusChange(view, hasFocus);
    }
  }


  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // With width 300, right padding 20 and a 40 px wide drawable, a touch with x above 240 hits
    // the button.
    int x = (int) event.getX();
    if (clearDrawable.isVisible() &&
            x > getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
      if (event.getAction() == MotionEvent.ACTION_UP) {
        // setError(null) reaches the two-argument override below and removes the right drawable;
        // setText with an empty string fires onTextChanged, which hides the button while focused.
        setError(null);
        setText("");
      }
      // Every event in the button area is consumed, so TextView's own touch handling does not run
      // for it.
      return true;
    }
    // Outside the button the stored listener decides; without one, false lets normal editing
    // handle the touch.
    return touchListener != null && touchListener.onTouch(view, event);
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Only a focused field updates the button here; focus changes are handled in onFocusChange.
    if (isFocused()) {
      setClearDrawableVisible(s.length() > 0);
    }
    if (watcher != null) {
      watcher.onTextChanged(s, start, before, count);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    if (watcher != null) {
      watcher.beforeTextChanged(s, start, count, after);
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
    if (watcher != null) {
      watcher.afterTextChanged(s);
    }
  }

  public void setEditTextWatcher(ComplexEditText.EditTextWatcher editTextWatcher) {
    watcher = editTextWatcher;
  }

  public ComplexEditText.EditTextWatcher getEditTextWatcher() {
    return watcher;
  }

  @Override
  public void setError(CharSequence error, Drawable icon) {
    // An empty string shows icon as the right drawable without the error popup. Null clears
    // the error and the right drawable; the left, top and bottom drawables stay.
    Drawable[] drawables = getCompoundDrawables();
    if (error != null) {
      if (error.toString().equals("")) {
        setCompoundDrawables(drawables[0], drawables[1], icon, drawables[3]);
      } else {
        super.setError(error, icon);
      }
    } else {
      super.setError(null, icon);
      setCompoundDrawables(drawables[0], drawables[1], null, drawables[3]);
    }
  }

}
