/*
 * Builds and shows the app's dialogs, toasts and popups in a shared style, and adds helpers for
 * EditText fields, the soft keyboard and ListView height. Every dialog builder except
 * createViewDialog calls show before returning, though createProgressDialog and its callers can
 * return null instead. The two popup factories return unshown popups; they scale fractional sizes
 * against the design fields, and their dismiss listeners restore the activity window through
 * setWindowAlpha. bindClearButton installs three listeners on one EditText, and they work together
 * through that field's right compound drawable.
 */
package co.pelvozo.pay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import co.pelvozo.pay.R;
import co.pelvozo.pay.view.GenericDialog;
import co.pelvozo.pay.view.OverlayPopup;

/**
 * 对话框和Toast显示助手。所有对话框相关的工作全在这里处理，对话框统一样式，请从这里生成
 */

public class DialogHelper {

    /**
     * Reference layout size in pixels, used by both popup factories to turn fractions into sizes,
     * so a width of 0.5 becomes 360. These fields are public and not final, so changing them
     * alters every popup created later.
     */
    public static int designWidth = 720;
    public static int designHeight = 1080;

    /**
     * Fills a new DisplayMetrics from the default display on each call and returns its pixel
     * height.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * Scales by the font-aware density and rounds by adding 0.5 before truncating: with
     * scaledDensity 2.75, 10 sp gives 27.5 + 0.5 = 28.
     */
    public static int spToPx(Context context, int sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);

    }

    /**
     * Builds, shows and returns a non-cancelable confirm/cancel alert. Only the confirm button
     * runs the caller's listener; cancel just dismisses the dialog.
     */
    public static Dialog createConfirmDialog(Context context, int titleId, int msgId, DialogInterface.OnClickListener listener) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(msgId)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_confirm, listener)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // The dialog is shown before getButton is called, because the alert's buttons are set up
        // when it is shown. Any failure while recoloring is printed, and the dialog stays open
        // with its default colors.
        dialog.show();
        try {
            // 这里处理按键颜色
            Button pb = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            Button nb = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
            nb.setTextColor(context.getResources().getColor(R.color.theme_color));
            pb.setTextColor(context.getResources().getColor(R.color.theme_color));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * The text ids come negative button first, the listeners positive button first.
     */
    public static Dialog createTwoButtonDialog(Context context, int titleId, String msg, int negativeTextId,
                                               int positiveTextId, DialogInterface.OnClickListener positiveListener,
                                               DialogInterface.OnClickListener negativeListener) {
        // Works the same way as createConfirmDialog, but the message is a plain string and both
        // buttons run caller-supplied listeners.
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(positiveTextId, positiveListener)
                .setNegativeButton(negativeTextId, negativeListener)
                .create();
        dialog.show();
        try {
            // 这里处理按键颜色
            Button pb = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            Button nb = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
            pb.setTextColor(context.getResources().getColor(R.color.theme_color));
            nb.setTextColor(context.getResources().getColor(R.color.theme_color));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * Resolves the string resource and then delegates, so this method can also return null.
     */
    public static Dialog createProgressDialogById(Context context, int msgId, boolean cancelable) {
        return createProgressDialog(context, context.getResources().getString(msgId), cancelable);
    }

    public static Dialog createViewDialog(Context context, View view) {
        // The dialog is not shown here, so the caller must call show. The window is set to full
        // width and wrap-content height before the view is attached.
        Dialog dialog = new Dialog(context, R.style.task_dialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog createProgressDialog(Context context, String msg, boolean cancelable) {
        try {
            View v =
                    LayoutInflater.from(context).inflate(
                            R.layout.alertdialog_progress, null);

            TextView tv = v.findViewById(R.id.desc);
            tv.setText(msg);

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
            // is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setCancelable(cancelable);
            dialog.setContentView(v);
            dialog.show();

            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static GenericDialog showViewDialog(Context context, int titleId, View view, String btnTxt, DialogInterface.OnClickListener onOkListener) {
        String title = context.getResources().getString(titleId);
        return buildViewDialog(context, title, view, btnTxt, onOkListener);
    }

    /**
     * No button text or listener is passed. Cancelable is set to true after showDialog has already
     * set it to false and shown the dialog, so the back key can close it.
     */
    public static GenericDialog showMessageDialog(Context context, int titleId, String msg) {
        GenericDialog dialog = showDialog(context, titleId, msg, null, false, null);
        dialog.setCancelable(true);
        return dialog;
    }

    public static GenericDialog showConfirmDialog(Context context, int titleId, String msg, String okTxt, DialogInterface.OnClickListener onOkListener) {
        return showDialog(context, titleId, msg, okTxt, false, onOkListener);
    }

    /**
     * Fills a GenericDialog, applies hideCloseBtn, and shows it as non-cancelable.
     */
    public static GenericDialog showDialog(Context context, int titleId, String msg, String okTxt, boolean hideCloseBtn, DialogInterface.OnClickListener onOkListener) {
        GenericDialog dialog = new GenericDialog(context);
        dialog.setTitle(titleId);
        dialog.setMessage(msg);
        dialog.setOkButton(okTxt, onOkListener);
        dialog.setCancelable(false);
        if (hideCloseBtn) {
            dialog.hideCloseButton();
        }
        dialog.show();
        return dialog;
    }

    /**
     * Shows a view dialog with no button text or listener, then hides its bottom area after the
     * dialog is already visible.
     */
    public static GenericDialog showTitledViewDialog(Context context, String title, View view) {
        GenericDialog dialog = buildViewDialog(context, title, view, null, null);
        dialog.hideBottom();
        return dialog;
    }

    /**
     * Shared by showViewDialog and showTitledViewDialog. The content is a caller-supplied view
     * rather than a message.
     */
    public static GenericDialog buildViewDialog(Context context, String title, View view, String btnText, DialogInterface.OnClickListener onOkListener) {
        GenericDialog dialog = new GenericDialog(context);
        dialog.setTitle(title);
        dialog.setContent(view);
        dialog.setOkButton(btnText, onOkListener);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Any positive size is treated as a fraction of the design size, so w 0.5 gives 360 and h 0.25
     * gives 270. Zero or negative values, such as layout size constants, pass through unchanged.
     */
    public static OverlayPopup createFloatPopup(final Activity activity, View view, float w, float h) {
        if (w > 0) {
            w *= designWidth;
        }
        if (h > 0) {
            h *= designHeight;
        }
        OverlayPopup popup = new OverlayPopup(view, (int) w, (int) h);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popup.setBackgroundDrawable(new BitmapDrawable());
        // 恢复窗口透明度
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // On dismissal, the activity window is returned to full opacity and its dim flag
                // is cleared.
                setWindowAlpha(activity, 1.0f);
            }
        });
        return popup;
    }

    /**
     * alpha ranges from 0.0 to 1.0. Exactly 1.0 clears FLAG_DIM_BEHIND and any other value adds
     * it; the attributes are then written back so the change takes effect.
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;//0.0-1.0
        if (params.alpha == 1.0f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(params);
    }

    /**
     * 显示Toast
     *
     * @param message
     * @param duration Toast.LENGTH_SHORT, Toast.LENGTH_LONG
     */
    public static final void showToast(Context context, String message, int duration) {
        // A null context is ignored silently instead of throwing.
        if (context == null) return;
        Toast.makeText(context, message, duration).show();
    }

    public static final void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static final void showToastById(Context context, int msgId) {
        showToast(context, context.getResources().getString(msgId), Toast.LENGTH_SHORT);
    }

    /**
     * Puts a clear icon on the right of editText only while the field has focus and text. A tap on
     * that icon empties the field. When changeUnderLine is true, the background also changes with
     * focus.
     */
    public static void bindClearButton(final Context context, final EditText editText, final boolean changeUnderLine) {
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on every edit, so typing the first character shows the icon, and emptying
                // the field removes it. This includes the setText call in the touch listener
                // below.
                boolean isEmpty = TextUtils.isEmpty(s);
                if (!isEmpty && editText.hasFocus()) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.generic_edt_del);
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    int unitPixels = spToPx(context, 10);
                    // 10 sp of padding separates the text from the icon.
                    editText.setCompoundDrawablePadding(unitPixels);
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                }
            }

        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (changeUnderLine) {
                    if (hasFocus) {
                        editText.setBackgroundResource(R.drawable.edit_light_gray_bg);
                    } else {
                        editText.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    }
                }
                // The background is updated before the empty check, so it changes even for an
                // empty field. With no text, the icon is left alone, because the text watcher has
                // already removed it.
                String currentText = editText.getText().toString();
                boolean isEmpty = TextUtils.isEmpty(currentText);
                if (isEmpty) return;
                Drawable drawable = context.getResources().getDrawable(R.drawable.generic_edt_del);
                if (hasFocus) {
                    int unitPixels = spToPx(context, 10);
                    editText.setCompoundDrawablePadding(unitPixels);
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    // When the field gains focus, the cursor moves to the end of the existing
                    // text.
                    moveCursorToEnd(editText);
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right drawable. A null value means no
                    // icon is showing, so the tap is ignored.
                    Drawable drawable = editText.getCompoundDrawables()[2];
                    if (drawable == null) return false;
                    int actionX = (int) event.getX();
                    int compoundDrawableRightWidth = drawable.getBounds().width();
                    int rightPadding = editText.getPaddingRight();
                    int editWidth = editText.getWidth();
                    // The hit zone runs from the icon's left edge to the right padding: width 600,
                    // icon 40 and padding 20 give x from 540 to 580.
                    int totalOffset = editWidth - compoundDrawableRightWidth - rightPadding;
                    if (actionX >= totalOffset && actionX <= editWidth - rightPadding) {
                        editText.setText("");
                        // Every branch returns false, so the EditText still handles the touch
                        // itself.
                        return false;
                    }
                    return false;
                } else {
                    return false;
                }
            }
        });
    }

    public static void moveCursorToEnd(EditText edittext) {
        // Collapses the selection at the text length, which puts the cursor after the last
        // character.
        Selection.setSelection(edittext.getEditableText(), edittext.getEditableText().length());
    }

    /**
     * show true focuses editText and opens the soft keyboard after 300 ms, as the code screens do;
     * false hides it at once.
     */
    public static void showKeyboard(Context context, final EditText editText, boolean show) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!show) {
            // Hiding uses the field's window token and happens at once, with no delay.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            return;
        }
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
    }

    public static void setListViewHeightByChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // getView is called with a null convertView, so each row is built fresh for measuring.
        // measure(0,0) is an unspecified spec, which gives each row its natural height.
        for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
            View listItem = listAdapter.getView(index, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: three 100 px rows with 2 px dividers give
        // 304. An empty adapter gives 0 because of Math.max. The list must already have layout
        // params.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
    }


    public static Dialog showLoadingDialog(Context context) {
        // Returns a cancelable loading dialog, or null if createProgressDialog failed.
        return createProgressDialogById(context, R.string.loading_tip, true);
    }

    public static Dialog showBottomDialog(Context context, View view) {
        // 底部弹出dialog
        Dialog dialog = new Dialog(context, R.style.BottomDialog);
        dialog.setContentView(view);

        // Read after setContentView, which gives the view layout params if it had none. The width
        // is then set to the full screen width in pixels.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);
        // 获得dialog的window窗口
        Window window = dialog.getWindow();
        // 设置dialog从窗口底部弹出
        window.setGravity(Gravity.BOTTOM);
        // Gravity and the animation style are set before show, so they apply from the dialog's
        // first appearance.
        window.setWindowAnimations(R.style.BottomDialog_Animation);

        dialog.show();
        return dialog;
    }

    public static PopupWindow createPopupWindow(final Activity activity, View view, float w, float h) {
        // 仅把0到1之间的比例值换算成像素
        if (w > 0.0f && w <= 1.0f) {
            w *= designWidth;
        }
        if (h > 0.0f && h <= 1.0f) {
            h *= designHeight;
        }
        // Unlike createFloatPopup, only values in (0, 1] are scaled, so larger values stay as
        // pixels: w 0.5 gives 360, w 300 stays 300, and h 1.0 gives 1080. The true argument makes
        // the popup focusable.
        PopupWindow popup = new PopupWindow(view, (int) w, (int) h, true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1.0f);
            }
        });
        return popup;
    }
}
