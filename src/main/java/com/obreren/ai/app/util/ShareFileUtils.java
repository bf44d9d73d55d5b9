/*
 * Downloads a file through the app's REST service into the share directory and returns the saved
 * File as an RxJava Single. handleShareData builds the call from a URL and hands it to
 * downloadShareFile, which runs it only when subscribed. fileName picks the stored name: first the
 * filename* parameter of Content-Disposition, then plain filename, then the request URL's last
 * path segment.
 */
package com.obreren.ai.app.util;

import com.obreren.ai.app.App;
import com.obreren.ai.app.Constants;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.rxjava3.core.Single;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Downloads files to be shared into Constants.SHARE_DIR.
 */
public class ShareFileUtils {
    /**
     * Accepts filename*= with an optional UTF-8'' prefix and an optional opening quote. Group 1
     * stops at the first quote or semicolon.
     */
    private static final Pattern FILENAME_EXT = Pattern.compile("filename\\*=(?:UTF-8'')?\"?([^\";]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";]+)", Pattern.CASE_INSENSITIVE);

    /**
     * url is the download address a web page hands over ("downUrl").
     */
    public static Single<File> handleShareData(String url) {
        return downloadShareFile(App.getInstance().getRestAPI().apiService().downloadFile(url));
    }

    /**
     * Runs the call when subscribed and saves the body under the name from Content-Disposition
     * (else the URL's last path segment). A non-2xx answer fails with HttpException.
     */
    public static Single<File> downloadShareFile(Call<ResponseBody> call) {
        return Single.fromCallable(() -> {
            // execute blocks on whatever thread the subscription runs on. An IOException here
            // reaches the subscriber as the Single's error.
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful() || response.body() == null) {
                throw new HttpException(response);
            }
            Constants.SHARE_DIR.mkdirs();
            // getName keeps only the last path component, so a header name like dir/a.txt is
            // stored as a.txt in SHARE_DIR. An existing file with that name is overwritten.
            File file = new File(Constants.SHARE_DIR, new File(fileName(response)).getName());
            // Both the response body and the file sink are closed even when writeAll fails
            // partway.
            try (ResponseBody body = response.body(); BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(body.source());
            }
            return file;
        });
    }

    private static String fileName(Response<ResponseBody> response) throws Exception {
        String disposition = response.headers().get("Content-Disposition");
        if (disposition != null) {
            Matcher matcher = FILENAME_EXT.matcher(disposition);
            // The assignment inside the condition switches to the plain pattern only when
            // filename* is absent, so group(1) always comes from the pattern that matched.
            // URLDecoder also turns plus signs into spaces; for example,
            // filename="report%20v2.pdf" gives "report v2.pdf".
            if (matcher.find() || (matcher = FILENAME.matcher(disposition)).find()) {
                return URLDecoder.decode(matcher.group(1).trim(), "UTF-8");
            }
        }
        List<String> segments = response.raw().request().url().pathSegments();
        // For a request to /files/a.pdf this gives a.pdf.
        return segments.get(segments.size() - 1);
    }
}
