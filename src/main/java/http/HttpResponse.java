/*
 * Holds the answer body as the UTF-8 bytes of the text that app.net.HttpClient returned.
 */
package http;

public class HttpResponse {
    public final byte[] body;

    public HttpResponse(byte[] body) {
        this.body = body;
    }
}
