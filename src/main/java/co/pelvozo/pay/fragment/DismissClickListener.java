/*
 * Click listener that closes the dialog given at construction, such as the QR dialog's close icon.
 */
package co.pelvozo.pay.fragment;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {

  final  Dialog dialog;
   DismissClickListener(Dialog dialog) {
        this.dialog = dialog;
   }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
