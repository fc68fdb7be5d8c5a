package standin;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import crypto.CryptoUtil;

/**
 * Replacement of the servers the app talks to, on one local port (point the app.server property at
 * it). The analytics server: config ("strategy"), fid per device id with the sign checked, region,
 * and the V5 and V3 uploads with the digest checked and the gzip+Base64 JSON decoded; the records
 * are kept and logged. The billing server stand-in: purchase and subscription submit/result and
 * delivery status, bodies {"sign": CryptoUtil.encrypt(json)} and answers encrypted the same way; a
 * purchase counts as paid only when the Play Billing stand-in in this process sold its token.
 */
public class ReplacementServer {
    /** The config strategy handed out. */
    public volatile JSONObject strategy = new JSONObject(Map.of("encodeGap", 25, "encodeMount", 50, "enable", 1, "disableEvents", ""));
    /** While set, fid requests are answered with an empty fid. */
    public volatile boolean noFid = false;
    /** While set, uploads are refused with 500. */
    public volatile boolean refuseUploads = false;
    /** "no-token": submit answers 100 with no request token; "garbage": answers are not encrypted. */
    public volatile String billingFault = null;
    public final List<JSONObject> users = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    public final List<String> uploads = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> billingRequests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> fids = new HashMap<>();
    private final String region;
    private final HttpServer http;

    public ReplacementServer(int port, String region) throws IOException {
        this.region = region;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        try {
            if (path.startsWith("/sapi/v5/config/")) {
                answer = new JSONObject().put("strategy", strategy).toString();
            } else if (path.startsWith("/sapi/v5/1/")) {
                answer = fid(path.substring("/sapi/v5/1/".length()), new JSONObject(body));
                status = answer == null ? 403 : 200;
            } else if (path.equals("/egs")) {
                answer = region;
            } else if (path.startsWith("/track/")) {
                status = refuseUploads ? 500 : upload(body);
                answer = status == 200 ? "{\"code\":200}" : "{\"code\":" + status + "}";
            } else if (path.startsWith("/iap/")) {
                answer = billing(path, CryptoUtil.decrypt(new JSONObject(body).getString("sign")));
            } else {
                status = 404;
                answer = "";
            }
        } catch (Exception e) {
            status = 400;
            answer = String.valueOf(e.getMessage());
        }
        log(exchange.getRequestMethod() + " " + path + " -> " + status);
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** One fid per device id, for a request whose sign is md5(did + appid + "eas" + "1"). */
    private synchronized String fid(String appId, JSONObject request) throws Exception {
        String did = request.getString("did");
        if (!md5(did + appId + "eas1").equals(request.optString("sign"))) {
            return null;
        }
        String fid = noFid ? "" : fids.computeIfAbsent(did, d -> UUID.randomUUID().toString().replace("-", ""));
        return new JSONObject().put("fid", fid).put("appid", appId).toString();
    }

    /** V5 "ts#count::ackedMd5::md5#data" or V3 "ts#md5#data": 200 when md5(data) matches. */
    private int upload(String body) throws Exception {
        String[] parts = body.split("#", 3);
        String[] digests = parts[1].split("::");
        String data = parts[2];
        if (!digests[digests.length - 1].equals(md5(data))) {
            return 400;
        }
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
        JSONObject payload = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        keep(payload.optJSONArray("u"), users, "user");
        keep(payload.optJSONArray("e"), events, "event");
        uploads.add(body);
        return 200;
    }

    private void keep(JSONArray records, List<JSONObject> into, String kind) {
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            into.add(record);
            log(kind + " " + record.optString("__event_name", record.optString("__data_type")) + " " + record.opt("props"));
        }
    }

    private String billing(String path, String json) throws Exception {
        JSONObject request = new JSONObject(json);
        billingRequests.add(request.put("path", path));
        JSONObject reply = new JSONObject().put("code", 200);
        if (path.endsWith("/submit")) {
            reply.put("code", 100);
            if (!"no-token".equals(billingFault)) {
                reply.put("data", UUID.randomUUID().toString());
            }
        } else if (path.endsWith("/result")) {
            boolean paid = BillingClient.sold(request.optString("purchaseToken"));
            reply.put("data", new JSONObject()
                    .put("orderId", request.optString("orderId"))
                    .put("purchaseToken", request.optString("purchaseToken"))
                    .put("purchaseState", paid ? 0 : 1)
                    .put("purchaseType", 0)
                    .put("consumptionState", 0));
        }
        return "garbage".equals(billingFault) ? reply.toString() : CryptoUtil.encrypt(reply.toString());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void log(String line) {
        System.out.println("[server] " + line);
    }
}
