/*
 * Runs one HTTP exchange with HttpURLConnection on whatever thread executes the task. Headers from
 * the request are set, a non-null body turns the request into a JSON POST, and the whole reply is
 * read into an HttpResponse. The outcome is then posted to the main looper, so the callback's
 * methods always run on the main thread.
 */
package app.sdk.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * POSTs body as JSON when it is not null, else GETs; the callback runs on the main thread.
 */
public class HttpTask implements Runnable {
    public final HttpRequest request;
    public final String body;
    public final HttpCallback callback;

    public HttpTask(HttpRequest request, String body, HttpCallback callback) {
        this.request = request;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public void run() {
        final HttpResponse response = new HttpResponse();
        Exception error = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            // Connecting and each read get fifteen seconds each; a timeout surfaces as an
            // exception and so as onFailure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (request.headers != null) {
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A null body leaves the connection's default GET; an empty string still makes a POST
            // with no content.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            response.statusCode = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream, so a 404 or 500 still ends in
            // onSuccess with statusCode set; a null error stream gives an empty body.
            InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; in != null && (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            response.body = buffer.toString("UTF-8");
            connection.disconnect();
        } catch (Exception e) {
            error = e;
        }
        // Copied into a final local because the posted Runnable can only capture effectively final
        // variables.
        final Exception failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onFailure(request, failure);
                } else {
                    callback.onSuccess(response);
                }
            }
        });
    }
}
