/*
 * Builds a compound input field from one inflated layout: a TextInputLayout holding a MyEditText,
 * a divider line, an error row with text and icon, and an optional left image and caption. The
 * three-argument constructor inflates the layout and finds the fixed child views. initAttributes
 * then reads the custom and TextInputLayout XML attributes, creates the edit text and applies
 * sizes, colors and visibilities. Focus and text events from the edit text pass through
 * FocusForwarder and WatcherForwarder, which recolor the divider or clear the error before calling
 * the listener held in the public fields. setErrorText switches between the error and normal
 * divider colors and shows or hides the error row.
 */
package co.pelvozo.pay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.TintTypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pelvozo.pay.R;

public class ComplexEditText extends LinearLayout {

    Context context;
    private TextInputLayout inputLayout;
    private MyEditText editText;
    private View line;
    private TextView hintView;
    /**
     * The error row; FocusForwarder checks its visibility to decide whether focus may recolor the
     * divider.
     */
    private android.widget.LinearLayout hintLayout;
    private ImageView hintIcon;
    private ImageView leftImage;
    private TextView leftText;

    private int textColor;
    private int inputType;
    private int gravity;
    private int hintGravity;
    private int imeOptions;
    private int editTextSize;
    private int editHeight;
    private int editWidth;
    private String hint;
    /**
     * Divider colors. Zero counts as unset in setErrorText, which then leaves the divider's
     * background alone.
     */
    private int errorLineColor;
    private int lineColor = 0;
    private int lineVisibility = 0;
    private int errorColor;
    private int hintTextSize;
    private Drawable leftImageDrawableDefault;
    private Drawable leftImageDrawable;
    private int leftImageWidth;
    private int leftImageHeight;
    private int leftImageVisibility;
    private int leftTextSize;
    private int leftTextColor;
    private int leftTextVisibility;
    private int editRightMargin;
    private int editPaddingTop;
    private int editPaddingBottom;

    /**
     * Public listener fields that the forwarders read at each event, so assigning them directly
     * also takes effect.
     */
    public OnFocusChangeListener focusChangeListener;
    public EditTextWatcher textWatcher;

    /**
     * Only calls the superclass: no layout is inflated and every child view field stays null, so
     * the methods below need an instance built by a constructor that takes an AttributeSet.
     */
    public ComplexEditText(Context context) {
        super(context);
    }


    public ComplexEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * The layout must be inflated into this view before the lookups, and the lookups must finish
     * before initAttributes, which configures those views.
     */
    public ComplexEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_textinputlayout, this);

        inputLayout = (TextInputLayout) findViewById(R.id.generic_inputlayout);
        line = findViewById(R.id.generic_line);
        hintView = (TextView) findViewById(R.id.generic_tv_hint);
        hintLayout = (android.widget.LinearLayout) findViewById(R.id.generic_layout_hint);
        hintIcon = (ImageView) findViewById(R.id.generic_iv_hint);
        leftImage = (ImageView) findViewById(R.id.generic_editleft_image);
        leftText = (TextView) findViewById(R.id.generic_editleft_text);

        initAttributes(context, attrs, defStyle);
    }


    /**
     * Rounds to the nearest pixel: 54 dp at density 1.5 gives 81 px, and 10 dp at density 2.0
     * gives 20 px.
     */
    private int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Reads the XML attributes and builds the field; all of it runs only for non-null attrs, so a
     * null AttributeSet leaves editText unset and the child views at their layout defaults.
     */
    @SuppressLint("RestrictedApi")
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            // Resolved through the theme so style references in the attributes work; this array is
            // recycled before the second read below.
            TypedArray a = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.ComplexEditText, 0, 0);
            textColor = a.getColor(R.styleable.ComplexEditText_fieldTextColor, getResources().getColor(R.color.generic_name_color));
            inputType = a.getInt(R.styleable.ComplexEditText_inputType, EditorInfo.TYPE_CLASS_TEXT);
            // 0x13 is Gravity.CENTER_VERTICAL (0x10) combined with Gravity.LEFT (0x03), used when
            // the attribute is absent.
            gravity = a.getInt(R.styleable.ComplexEditText_fieldGravity, 0x13);
            hintGravity = a.getInt(R.styleable.ComplexEditText_hintGravity, 0x13);
            imeOptions = a.getInt(R.styleable.ComplexEditText_imeOptions, EditorInfo.IME_ACTION_NEXT);
            // Zero dimensions mean unset: the steps below skip them or substitute a default.
            editTextSize = a.getDimensionPixelSize(R.styleable.ComplexEditText_fieldTextSize, 0);
            editHeight = a.getDimensionPixelSize(R.styleable.ComplexEditText_fieldHeight, 0);
            editWidth = a.getDimensionPixelSize(R.styleable.ComplexEditText_fieldWidth, 0);
            hint = a.getString(R.styleable.ComplexEditText_fieldHint);
            lineColor = a.getColor(R.styleable.ComplexEditText_dividerColor, getResources().getColor(R.color.dark_gray));
            errorLineColor = a.getColor(R.styleable.ComplexEditText_dividerAlertColor, getResources().getColor(R.color.generic_error_color));
            a.getColor(R.styleable.ComplexEditText_alertTextHintColor, getResources().getColor(R.color.generic_name_color));
            lineVisibility = a.getInt(R.styleable.ComplexEditText_dividerVisibility, 0);
            errorColor = a.getColor(R.styleable.ComplexEditText_alertTextColor, getResources().getColor(R.color.generic_error_color));
            hintTextSize = a.getDimensionPixelSize(R.styleable.ComplexEditText_alertTextSize, 0);
            // The alertIcon drawable ends up in hintIcon beside the error text, not in leftImage.
            leftImageDrawableDefault = a.getDrawable(R.styleable.ComplexEditText_alertIcon);
            leftImageDrawable = a.getDrawable(R.styleable.ComplexEditText_leftDrawable);
            leftImageWidth = a.getDimensionPixelSize(R.styleable.ComplexEditText_leftDrawableWidth, 0);
            leftImageHeight = a.getDimensionPixelSize(R.styleable.ComplexEditText_leftDrawableHeight, 0);
            // Visibility attributes use 0, 1 and 2 for visible, invisible and gone. The default
            // View.GONE is 8, which matches none of those branches, so without the attribute
            // leftImage keeps its layout visibility; the same holds for leftText.
            leftImageVisibility = a.getInt(R.styleable.ComplexEditText_leftDrawableVisibility, View.GONE);
            leftTextSize = a.getDimensionPixelSize(R.styleable.ComplexEditText_leftTextSize, 0);
            leftTextColor = a.getColor(R.styleable.ComplexEditText_leftTextTint, getResources().getColor(R.color.generic_name_color));
            leftTextVisibility = a.getInt(R.styleable.ComplexEditText_leftCaptionVisibility, View.GONE);
            editRightMargin = a.getDimensionPixelSize(R.styleable.ComplexEditText_fieldRightMargin, 0);
            editPaddingTop = a.getDimensionPixelSize(R.styleable.ComplexEditText_fieldPaddingTop, 0);
            editPaddingBottom = a.getDimensionPixelSize(R.styleable.ComplexEditText_fieldPaddingBottom, 0);

            a.recycle();

            // TextInputLayout's own attributes are read from this view's XML tag, since
            // inputLayout is inflated from a fixed layout and never sees them.
            TypedArray typedArray = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextInputLayout, 0, 0);

            boolean enablePasswordToggle = typedArray.getBoolean(R.styleable.TextInputLayout_passwordToggleEnabled, false);
            Drawable toggleDrawable = typedArray.getDrawable(R.styleable.TextInputLayout_passwordToggleDrawable);
            if (toggleDrawable != null) {
                inputLayout.setPasswordVisibilityToggleDrawable(toggleDrawable);
            }

            inputLayout.setPasswordVisibilityToggleEnabled(enablePasswordToggle);
            if (enablePasswordToggle) {
                // With the toggle on, the right padding becomes negative by 10 dp, for example -20
                // px at density 2.0.
                inputLayout.setPadding(0, 0, -dpToPx(getContext(), 10), 0);
            }
            // A hint appearance sets the top margin of the left image and caption from its text
            // size; without one they get a fixed 15 px margin.
            int hintTextAppearanceResId = typedArray.getResourceId(R.styleable.TextInputLayout_hintTextAppearance, -1);
            if (hintTextAppearanceResId != -1) {
                inputLayout.setHintTextAppearance(hintTextAppearanceResId);
                TintTypedArray ta = TintTypedArray.obtainStyledAttributes(this.context, hintTextAppearanceResId, android.support.v7.appcompat.R.styleable.TextAppearance);
                if (ta.hasValue(android.support.v7.appcompat.R.styleable.TextAppearance_android_textSize)) {
                    int hintAppearanceSize = ta.getDimensionPixelSize(android.support.v7.appcompat.R.styleable.TextAppearance_android_textSize, 15);
                    // The margin equals the height of one hint text line: for example 30 px at
                    // scaledDensity 2.0 becomes 15, and getTextHeight measures a Paint set to that
                    // size.
                    int topMargin = getTextHeight(pxToSp(this.context, hintAppearanceSize));
                    ((LayoutParams) leftImage.getLayoutParams()).topMargin = topMargin;
                    ((LayoutParams) leftText.getLayoutParams()).topMargin = topMargin;
                }
                ta.recycle();
            } else {
                ((LayoutParams) leftImage.getLayoutParams()).topMargin = 15;
                ((LayoutParams) leftText.getLayoutParams()).topMargin = 15;
            }
            typedArray.recycle();

            // Inflated without a parent, so its layout params come from the params built below
            // rather than from the layout file.
            editText = (MyEditText) LayoutInflater.from(this.context).inflate(R.layout.view_edittext, null);
            editText.setTextColor(textColor);
            editText.setInputType(inputType);
            editText.setGravity(gravity);

            // Padding is replaced only when one of the two values is set; when it is, left and
            // right padding become 0.
            if (editPaddingTop != 0 || editPaddingBottom != 0) {
                editText.setPadding(0, editPaddingTop, 0, editPaddingBottom);
            }
            ((LayoutParams) leftImage.getLayoutParams()).gravity = gravity;
            editText.setImeOptions(imeOptions);
            if (!TextUtils.isEmpty(hint)) {
                editText.setHint(hint);
            }
            if (editTextSize != 0) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
            }
            // Both forwarders are installed now, before any listener is set; they read the public
            // listener fields at event time, so later assignments work without reinstalling.
            editText.setEditTextWatcher(new WatcherForwarder());
            editText.setOnFocusChangeListener(new FocusForwarder());
            int width = editWidth != 0 ? editWidth : LayoutParams.MATCH_PARENT;
            // Without explicit sizes the field matches the parent's width and is 54 dp tall, 162
            // px at density 3.0.
            int height = editHeight != 0 ? editHeight : dpToPx(getContext(), 54);
            LayoutParams params = new LayoutParams(width, height);
            if (editRightMargin > 0) {
                params.rightMargin = editRightMargin;
            }
            hintLayout.setGravity(hintGravity);
            // The edit text goes inside the TextInputLayout, which uses its EditText child for the
            // floating hint and the password toggle.
            inputLayout.addView(editText, params);

            if (hintTextSize != 0) {
                hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
            }

            if (leftImageDrawable != null) {
                leftImage.setImageDrawable(leftImageDrawable);
            }
            if (leftImageHeight != 0) {
                ((LayoutParams) leftImage.getLayoutParams()).height = leftImageHeight;
            }
            if (leftImageWidth != 0) {
                ((LayoutParams) leftImage.getLayoutParams()).width = leftImageWidth;
            }
            if (leftImageVisibility == 0) {
                leftImage.setVisibility(VISIBLE);
            }
            if (leftImageVisibility == 1) {
                leftImage.setVisibility(INVISIBLE);
            }
            if (leftImageVisibility == 2) {
                leftImage.setVisibility(GONE);
            }
            if (leftTextVisibility == 0) {
                leftText.setVisibility(VISIBLE);
            }
            if (leftTextVisibility == 1) {
                leftText.setVisibility(INVISIBLE);
            }
            if (leftTextVisibility == 2) {
                leftText.setVisibility(GONE);
            }
            if (leftTextSize != 0) {
                leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
            }
            leftText.setTextColor(leftTextColor);
            ((LayoutParams) leftText.getLayoutParams()).gravity = gravity;

            if (lineVisibility == 0) {
                line.setVisibility(VISIBLE);
            }
            if (lineVisibility == 1) {
                line.setVisibility(INVISIBLE);
            }
            if (lineVisibility == 2) {
                line.setVisibility(GONE);
            }
            inputLayout.postInvalidate();
            invalidate();
        }
    }

    /**
     * Rounds to the nearest whole sp: 45 px at scaledDensity 3.0 gives 15.
     */
    public static int pxToSp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / scale + 0.5f);
    }


    /**
     * Height from the font's top to its descent, rounded up, plus 2 px; for example top -14.3 and
     * descent 3.6 give 18 + 2 = 20.
     */
    public int getTextHeight(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return ((int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2);
    }

    /**
     * Null or empty text clears the error state; any other text shows it. Returns this for
     * chaining.
     */
    public ComplexEditText setErrorText(String text) {
        if (TextUtils.isEmpty(text)) {
            hintLayout.setVisibility(GONE);
            if (lineColor != 0) {
                line.setBackgroundColor(lineColor);
            }
            return this;
        }
        hintLayout.setVisibility(VISIBLE);
        // A zero errorColor falls back to the error color resource.
        hintView.setTextColor(errorColor == 0 ? getResources().getColor(R.color.generic_error_color) : errorColor);
        hintView.setText(text);
        if (errorLineColor != 0) {
            line.setBackgroundColor(errorLineColor);
        }
        // Without an alertIcon drawable the icon view keeps whatever visibility and image it
        // already had.
        if (leftImageDrawableDefault != null) {
            hintIcon.setVisibility(VISIBLE);
            hintIcon.setImageDrawable(leftImageDrawableDefault);
        }
        return this;
    }

    /**
     * Null unless initAttributes ran with non-null attrs.
     */
    public EditText getEditText() {
        return editText;
    }

    public String getEditTextStr() {
        return editText.getText().toString();
    }

    /**
     * Stores the listener and installs a fresh FocusForwarder, which calls it after any divider
     * update.
     */
    public void setEditFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        focusChangeListener = onFocusChangeListener;
        editText.setOnFocusChangeListener(new FocusForwarder());
    }

    public void setEditText(String text) {
        editText.setText(text);
    }

    /**
     * Same pattern as the focus listener: the watcher is stored and reached through a new
     * WatcherForwarder.
     */
    public void setEditTextWatcher(EditTextWatcher editTextWatcher) {
        textWatcher = editTextWatcher;
        editText.setEditTextWatcher(new WatcherForwarder());
    }

    /**
     * Replaces every existing input filter with a single length limit.
     */
    public void setMaxLength(int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        editText.setOnEditorActionListener(onEditorActionListener);
    }


    /**
     * While the error row is shown the divider keeps its error color; otherwise it turns to the
     * hint color on focus and back to lineColor on blur. The outside listener is called in both
     * cases.
     */
    public class FocusForwarder implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hintLayout.getVisibility() == VISIBLE) {
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(v, hasFocus);
                }
            } else {
                line.setBackgroundColor(hasFocus ? getResources().getColor(R.color.generic_hint_color) : lineColor);
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        }
    }


    public class WatcherForwarder implements EditTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty text in a focusable field clears the error. setErrorText first restores
            // lineColor, then the next line overrides it with the hint color, whether or not the
            // field has focus.
            if (s.toString().length() > 0 && getEditText().isFocusable()) {
                setErrorText("");
                line.setBackgroundColor(getResources().getColor(R.color.generic_hint_color));
            }
            if (textWatcher != null) {
                textWatcher.afterTextChanged(s);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (textWatcher != null) {
                textWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (textWatcher != null) {
                textWatcher.onTextChanged(s, start, before, count);
            }
        }
    }

    /**
     * Same three callbacks as TextWatcher; MyEditText passes its text events to the instance set
     * on it, which for this class is a WatcherForwarder.
     */
    public interface EditTextWatcher {

        void afterTextChanged(Editable s);

        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);
    }

}
