/*
 * Turns each order-status reply from a poll into a final outcome for the wrapped callback.
 * Whenever it reports an outcome, it also sets the owning RetailPayment's pollStopped flag so the
 * polling loop ends.
 */
package co.pelvozo.pay.api;

import android.text.TextUtils;

import co.pelvozo.pay.bean.OrderInfo;
import co.pelvozo.pay.callback.ResultCallback;

/***
 * callback wrapper for polling order states
 */
class OrderPollCallback implements ResultCallback<OrderInfo> {

    final RetailPayment owner;
    final ResultCallback callback;

    OrderPollCallback(RetailPayment owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(OrderInfo orderInfo) {
        // Status arrives as text, and a non-numeric value makes Integer.valueOf throw
        // NumberFormatException. Statuses 0 and 2, or any status above 4 without a transaction id,
        // report nothing and leave polling running.
        int state = Integer.valueOf(orderInfo.getStatus());
        if (state == 1 || state == 3 || state == 4) { // error states
            owner.pollStopped = true;
            callback.onFailure(orderInfo.getError_code(), orderInfo.getError_message());
            return;
        }
        String txnId = orderInfo.getSystem_transaction_id();
        if (state > 4 && !TextUtils.isEmpty(txnId)) {
            owner.pollStopped = true;
            callback.onSuccess(orderInfo.getOrder_id());
        }
    }

    @Override
    public void onFailure(String code, String message) {
        // A failed query ends polling and hands the failure to the wrapped callback.
        owner.pollStopped = true;
        callback.onFailure(code, message);
    }
}
