/*
 * Turns a network or HTTP failure into a user-facing message in the app's chosen language. Strings
 * are resolved through LocaleUtils.getLocalizedContext on the application instance, so the text
 * follows the in-app locale. Transport errors are matched by exception type and Retrofit
 * HttpException by status code. Any other throwable falls back to its own message, which can be
 * null.
 */
package com.obreren.ai.app.util;

import com.obreren.ai.app.App;
import com.obreren.ai.app.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

public class NetworkErrorHandler {
    public static String getErrorMessage(Throwable throwable) {
        if (throwable instanceof UnknownHostException) {
            return LocaleUtils.getLocalizedContext(App.getInstance()).getString(R.string.error_network_unavailable);
        } else if (throwable instanceof SocketTimeoutException) {
            return LocaleUtils.getLocalizedContext(App.getInstance()).getString(R.string.error_network_timeout);
        } else if (throwable instanceof ConnectException) {
            return LocaleUtils.getLocalizedContext(App.getInstance()).getString(R.string.error_network_connection_failed);
        } else if (throwable instanceof SSLException) {
            return LocaleUtils.getLocalizedContext(App.getInstance()).getString(R.string.error_network_ssl);
        } else if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            switch (httpException.code()) {
                case 400:
                    return LocaleUtils.getLocalizedContext(App.getInstance()).getString(R.string.error_http_400);
                case 401:
                    return LocaleUtils.getLocalizedContext(App.getInstance()).getString(R.string.error_http_401);
                case 403:
                    return LocaleUtils.getLocalizedContext(App.getInstance()).getString(R.string.error_http_403);
                case 404:
                    return LocaleUtils.getLocalizedContext(App.getInstance()).getString(R.string.error_http_404);
                // These four 5xx codes share one message; any other code, such as 429 or 501,
                // reaches the default, which formats the numeric code into the string.
                case 500:
                case 502:
                case 503:
                case 504:
                    return LocaleUtils.getLocalizedContext(App.getInstance()).getString(R.string.error_http_server);
                default:
                    return LocaleUtils.getLocalizedContext(App.getInstance()).getString(R.string.error_http_default, httpException.code());
            }
        } else {
            // A wrapped transport error, for example one carried inside another exception, is not
            // unwrapped and lands here with its raw message.
            return throwable.getMessage();
        }
    }
}
