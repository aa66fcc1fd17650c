// A small replacement for the outside asynchronous HTTP client library that NotifyManager calls:
// what a GET hands back, on the main thread.
package unnamed;

import org.apache.http.Header;

public interface WebResponseHandler {
    void onStart();

    void onSuccess(Header[] headers, byte[] bytes);

    void onFailure();
}
