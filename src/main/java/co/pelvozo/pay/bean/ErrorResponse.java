/*
 * Mutable error body. All three fields are text with getters and setters, so code can build one as
 * well as read one.
 */
package co.pelvozo.pay.bean;

/**
 * Error body of a failed HTTP call. status carries the HTTP-like code ("401", "403", ...) as text.
 */
public class ErrorResponse {
    /**
     * Compare as a string, for example "401", not the number 401.
     */
    private String status;
    private String error;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
