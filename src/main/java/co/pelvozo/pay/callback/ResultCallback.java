package co.pelvozo.pay.callback;

/**
 * Receives either a result or an error code with its message.
 */
public interface ResultCallback<T> {

    /**
     * Success callback.
     *
     * @param t the result object
     */
    void onSuccess(T t);

    /**
     * Failure callback.
     *
     * @param code the error code
     * @param msg  the error message
     */
    void onFailure(String code, String msg);
}
