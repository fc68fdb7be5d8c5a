/*
 * Adapts app.net.HttpClient's two-way result to HttpCallback by posting with a JSON Content-Type
 * and turning the result text into UTF-8 bytes.
 */
package http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * JSON POST for the billing SDK over app.net.HttpClient: any HTTP answer goes to onResponse, a
 * request that got none to onFailure.
 */
public class HttpClient {
    public static void post(String url, String json, final HttpCallback callback) {
        // Built before the call so that onFailure can be given the URL that failed.
        final HttpRequest request = new HttpRequest(url);
        app.net.HttpClient.post(url, Collections.singletonMap("Content-Type", "application/json"), json, false,
                new app.net.HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(app.net.HttpClient.HttpResult result) {
                        // onError forwards only results with a non-null body to this method.
                        callback.onResponse(new HttpResponse(result.body.getBytes(StandardCharsets.UTF_8)));
                    }

                    @Override
                    public void onError(app.net.HttpClient.HttpResult result) {
                        // A status of 0 or a null body means no answer arrived. For example, a 500
                        // that has a body still reaches onResponse through onSuccess.
                        if (result.statusCode == 0 || result.body == null) {
                            callback.onFailure(request, new IOException(result.errorMessage));
                        } else {
                            onSuccess(result);
                        }
                    }
                });
    }
}
