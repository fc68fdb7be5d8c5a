/*
 * Gets either the body of the HTTP answer or an IOException when no answer came.
 */
package http;

import java.io.IOException;

public interface HttpCallback {
    void onFailure(HttpRequest request, IOException exception);

    void onResponse(HttpResponse response);
}
