// A small replacement for the outside asynchronous HTTP client library that NotifyManager calls:
// an HTTP GET off the main thread, whose answer is handed to the handler on the main thread.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class WebRequestClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final void get(final String url, final WebResponseHandler handler) {
        handler.onStart();
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    int status = connection.getResponseCode();
                    if ((status < 200) || (status > 299)) {
                        throw new IOException("HTTP " + status);
                    }

                    final List<Header> headers = new ArrayList<Header>();
                    for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                        for (String value : field.getValue()) {
                            if (field.getKey() != null) {
                                headers.add(new BasicHeader(field.getKey(), value));
                            }
                        }
                    }

                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[4096];
                    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    connection.disconnect();

                    final byte[] bytes = body.toByteArray();
                    WebRequestClient.this.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            handler.onSuccess(headers.toArray(new Header[0]), bytes);
                        }
                    });
                } catch (IOException e) {
                    WebRequestClient.this.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            handler.onFailure();
                        }
                    });
                }
            }
        }).start();
    }
}
