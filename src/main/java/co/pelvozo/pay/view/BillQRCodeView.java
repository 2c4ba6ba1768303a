/*
 * Builds its five children once in the constructor, in the fixed top-to-bottom order logo, title,
 * amount, QR image, remark. setContent then only refills and resizes them. Every size is a
 * multiple of one unit, a twentieth of the requested width, so the card keeps its proportions at
 * any width.
 */
package co.pelvozo.pay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bill card drawn into the shared QR code image: merchant logo, title, amount, QR code and
 * remark, stacked and centred on white. setContent lays the card out at the given width itself,
 * so it can be drawn right away even while the view is not shown.
 */
public class BillQRCodeView extends LinearLayout {
    private ImageView logoView;
    private TextView titleText;
    private TextView amountText;
    private ImageView qrView;
    private TextView remarkText;

    public BillQRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        logoView = new ImageView(context);
        // FIT_CENTER keeps the logo's aspect ratio inside the square box setContent gives it.
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        titleText = createText(context);
        amountText = createText(context);
        qrView = new ImageView(context);
        qrView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        remarkText = createText(context);
        addView(logoView);
        addView(titleText);
        addView(amountText);
        addView(qrView);
        addView(remarkText);
    }

    private static TextView createText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    /**
     * Fills the card and lays it out widthPx wide; its height follows the content. Sizes scale
     * with widthPx. A null logo or an empty remark leaves that part out.
     */
    public void setContent(int widthPx, String hint, String amount, String remark, Bitmap qr, Bitmap logo) {
        // Integer division: at widthPx 600 the unit is 30, giving 30 px padding, a 120 px logo, 30
        // px title text, 60 px amount text, a 420 px QR square and 22 px remark text (90/4
        // truncated).
        int unit = widthPx / 20;
        setPadding(unit, unit, unit, unit);

        logoView.setImageBitmap(logo);
        // GONE rather than INVISIBLE, so a missing logo takes no height.
        logoView.setVisibility(logo == null ? GONE : VISIBLE);
        logoView.setLayoutParams(sized(unit * 4, unit * 4, unit));

        titleText.setText(hint);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
        titleText.setLayoutParams(sized(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, unit / 2));

        amountText.setText(amount);
        amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 2);
        amountText.setLayoutParams(sized(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, unit));

        qrView.setImageBitmap(qr);
        // 14 units plus 2 units of side padding leave 2 units of white on each side of the QR
        // square, 60 px each at unit 30.
        qrView.setLayoutParams(sized(unit * 14, unit * 14, unit));

        remarkText.setText(remark);
        remarkText.setVisibility(TextUtils.isEmpty(remark) ? GONE : VISIBLE);
        remarkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 3 / 4);
        // The remark comes last, so it has no bottom margin; the card's bottom padding ends the
        // column.
        remarkText.setLayoutParams(sized(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));

        // The width is forced to widthPx, while an UNSPECIFIED height lets the column take the sum
        // of its children's heights; layout then places the card at the origin, so it has bounds
        // without a parent.
        measure(MeasureSpec.makeMeasureSpec(widthPx, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    private static LayoutParams sized(int width, int height, int bottomMargin) {
        LayoutParams params = new LayoutParams(width, height);
        params.bottomMargin = bottomMargin;
        return params;
    }
}
