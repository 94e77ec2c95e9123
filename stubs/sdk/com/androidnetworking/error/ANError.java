// Stand-in for the networking library's ANError: the error the app's download listeners receive.
package com.androidnetworking.error;

public class ANError extends Exception {

    private String errorDetail;

    public ANError(Throwable cause) {
        super(cause);
        errorDetail = String.valueOf(cause);
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    @Override
    public String toString() {
        return "ANError{errorDetail='" + errorDetail + "'}";
    }
}
