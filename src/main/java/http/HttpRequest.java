/*
 * Carries the URL of a failed post to HttpCallback.onFailure.
 */
package http;

public class HttpRequest {
    public final String url;

    public HttpRequest(String url) {
        this.url = url;
    }
}
