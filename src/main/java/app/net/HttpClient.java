/*
 * Sends HTTP requests on a shared pool of eight threads and picks endpoint URLs from the SdkConfig
 * singleton. get and post pass the request to submit, which runs sendRequest on a pool thread and
 * then calls onSuccess or onError on that same thread, not on the caller's thread. sendRequest
 * sends the target through route, can gzip and Base64 the body, and puts every failure into the
 * returned HttpResult instead of throwing. The URL getters read the inland flag, proxyFlag and the
 * test-device list from SdkConfig, and checkTestDevice can set proxyFlag to 0, which changes what
 * later lookups return.
 */
package app.net;

import analytics.SdkConfig;
import app.cache.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public class HttpClient {

    // 固定 8 个线程的线程池，用于执行异步请求
    private static final ExecutorService executor = Executors.newFixedThreadPool(8);

    // HTTP响应结果封装类
    public static class HttpResult {
        /**
         * statusCode stays 0 when the request fails before a response code arrives; body is set
         * only when the response is read fully, and errorMessage only when an exception is caught.
         */
        public int statusCode;
        public String body;
        public String errorMessage;
    }

    // 异步回调接口
    public interface ResponseCallback {
        /**
         * Both methods run on a pool thread, so any work that must happen on another thread has to
         * be posted there by the implementation.
         */
        void onSuccess(HttpResult result);

        void onError(HttpResult result);
    }

    /**
     * 发送请求（内部方法）
     */
    private static HttpResult sendRequest(String method, String urlStr, Map<String, String> headers, String body, boolean useCompress) {
        // The result is created before the try so that every path, including exceptions, returns
        // it rather than throwing.
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        OutputStream os = null;
        BufferedOutputStream bos = null;
        InputStream is = null;

        try {
            // route may replace the scheme, host and port; a malformed URL throws here and is
            // reported through errorMessage.
            URL url = route(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are in milliseconds; reaching either one throws, and the request then
            // reports through errorMessage.
            conn.setConnectTimeout(30000); // 30秒连接超时
            conn.setReadTimeout(30000);    // 30秒读取超时
            conn.setRequestMethod(method);

            // 对于 POST 请求，必须设置允许输出; so must any request with a body, which the platform
            // then sends as POST.
            if ("POST".equals(method) || body != null) {
                conn.setDoOutput(true);
            }

            // 设置请求头
            if (headers != null) {
                // setRequestProperty replaces any earlier value for the same key, so a header in
                // the map overrides one already set under that name.
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // 处理请求体
            if (body != null) {
                String finalContent = body;
                if (useCompress) {
                    finalContent = gzipBase64Encode(body);
                }
                // The fixed length is taken from the UTF-8 bytes actually written, so the declared
                // length matches the payload even for multibyte text.
                byte[] rawData = finalContent.getBytes("UTF-8");
                int fixedLength = rawData.length;

                // 设置固定长度模式（必须在 getOutputStream 之前调用）
                conn.setFixedLengthStreamingMode(fixedLength);

                // Writing is buffered and flushed here, but the streams are closed only in
                // finally, after the response has been read.
                os = conn.getOutputStream();
                bos = new BufferedOutputStream(os);
                bos.write(rawData);
                bos.flush();
            }

            // 读取响应
            result.statusCode = conn.getResponseCode();
            // getInputStream throws FileNotFoundException for 404 and similar codes, so the error
            // stream is read instead; if that is also null, the read fails and the exception path
            // below fills errorMessage, keeping the status.
            try {
                is = conn.getInputStream();   // 正常流
            } catch (final FileNotFoundException e) {
                is = conn.getErrorStream();   // 错误流（如 404）
            }
            byte[] data = readStream(is);
            is.close();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            String respBody = new String(data, "UTF-8");

            result.body = respBody;

            return result;
        } catch (Exception e) {
            // statusCode keeps any value set before the failure, so a 500 whose body cannot be
            // read still reports 500, and submit sends it to onError.
            result.errorMessage = e.getMessage();
            return result;
        } finally {
            // finally runs after the returned result is filled in, so releasing the streams and
            // the connection cannot change what the caller receives.
            closeQuietly(bos, os, is, conn);
        }
    }

    /**
     * With the system property app.server set (e.g. http://127.0.0.1:8790), a request goes to that
     * scheme, host and port, keeping its path and query.
     */
    static URL route(String urlStr) throws java.net.MalformedURLException {
        String server = System.getProperty("app.server");
        return server == null ? new URL(urlStr) : new URL(new URL(server), new URL(urlStr).getFile());
    }

    /**
     * GET 异步请求
     */
    public static void get(String urlStr, Map<String, String> headers, String body, boolean useCompress, ResponseCallback callback) {
        submit("GET", urlStr, headers, body, useCompress, callback);
    }

    /**
     * POST 异步请求
     */
    public static void post(String urlStr, Map<String, String> headers, String body, boolean useCompress, ResponseCallback callback) {
        submit("POST", urlStr, headers, body, useCompress, callback);
    }

    /**
     * 内部提交任务到线程池
     */
    private static void submit(final String method, final String urlStr, final Map<String, String> headers, final String body, final boolean useCompress, final ResponseCallback callback) {
        // callback must not be null, because one of its methods is called on every path once
        // sendRequest returns.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                HttpResult result = sendRequest(method, urlStr, headers, body, useCompress);
                int code = result.statusCode;
                // Only 2xx counts as success; redirects, client and server errors, and a failed
                // request with statusCode 0 all go to onError.
                if (code < 300 && code >= 200) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result);
                }
            }
        };
        // The Future that submit returns is discarded, so an exception thrown by a callback stays
        // inside that Future and is never logged; extra tasks wait in the fixed pool's queue
        // behind running requests.
        executor.submit(task);
    }

    /**
     * 从输入流读取全部字节
     */
    private static byte[] readStream(InputStream is) throws IOException {
        // Reads 8 KB at a time until end of stream, so the whole response is held in memory before
        // it is decoded.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer, 0, buffer.length)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.flush();

        return bos.toByteArray();
    }

    /**
     * Each resource is closed in its own try, so one failure cannot skip the rest; errors are only
     * logged.
     */
    private static void closeQuietly(BufferedOutputStream bos,
                                     OutputStream os,
                                     InputStream is,
                                     HttpURLConnection conn) {
        if (bos != null) {
            try {
                bos.close();
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
        if (os != null) {
            try {
                os.close();
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * 对字符串进行 GZIP 压缩后转为 Base64 字符串
     *
     * @param content 原始字符串
     * @return Base64 编码的 GZIP 数据
     * @throws java.io.IOException 压缩过程中的IO异常
     */
    public static String gzipBase64Encode(String content) throws java.io.IOException {
        // 1. 将原始字符串转换为字节数组（使用平台默认编码）
        byte[] rawData = content.getBytes();

        // 2. 创建 ByteArrayOutputStream 用于存储压缩后的数据
        ByteArrayOutputStream bos = new ByteArrayOutputStream(rawData.length);

        // 3. 创建 GZIPOutputStream 包装 ByteArrayOutputStream
        //    所有写入 gzipStream 的数据都会被压缩后写入 bos
        OutputStream gzipStream = new GZIPOutputStream(bos);

        // 4. 将原始数据写入压缩流（自动压缩）
        gzipStream.write(rawData);

        // 5. 必须关闭流，确保所有压缩数据被写出
        gzipStream.close();

        // 6. 获取压缩后的二进制数据
        byte[] gzipData = bos.toByteArray();

        // 7. 释放 bos 资源
        bos.close();

        // 8. 使用 Base64 工具类编码，结果字节数组转成 String
        return new String(Base64.encode(gzipData));
    }

    /**
     * Inland configs delegate to getUrlFor; otherwise only "REG" maps to a URL and every other
     * type returns null. A null type throws NullPointerException from equals.
     */
    public static String getUrl(String type) {
        if(SdkConfig.getInstance().isInland) {
            return getUrlFor(type);
        }
        String url = null;
        if (type.equals("REG")) {
            url = "https://spatial.adsdk-intl.example/egs";
        }
        Logger.debug("http request getUrl url " + "TYPE:" + type + " URL:" + url);
        return url;
    }

    /**
     * CONFIG and FID append the appid argument, whereas V5DATA and V3DATA append SdkConfig's appId
     * field and ignore the argument; any other type returns null.
     */
    public static String getUrlForAppid(String type, String appid) {
        String url = null;
        if (type.equals("CONFIG")) {
            url = "https://epcfg.adsdk-cn.example/sapi/v5/config/" + appid;  //配置接口地址
        } else if (type.equals("V5DATA")) {
            String cdata = SdkConfig.trackUrlCn;
            // proxyFlag 0 picks the test base at once; otherwise checkTestDevice decides, and a
            // match also sets proxyFlag to 0, so every later call takes this first branch.
            if (0 == SdkConfig.getInstance().proxyFlag) {
                cdata = "https://e5log1.adsdk-cn.example/track/test/";
            } else {
                if (checkTestDevice()) {
                    cdata = "https://e5log1.adsdk-cn.example/track/test/";
                    Logger.debug("TestDevice 测试模式 v5测试地址:" + cdata);
                }
            }
            url = cdata + SdkConfig.getInstance().appId;  //数据上报地址
        } else if (type.equals("V3DATA")) {
            String cdata = SdkConfig.trackUrlV2;
            if (0 == SdkConfig.getInstance().proxyFlag) {
                cdata = "https://e3log1.adsdk-intl.example/track/test/";
            } else {
                if (checkTestDevice()) {
                    cdata = "https://e3log1.adsdk-intl.example/track/test/";
                    Logger.debug("TestDevice 测试模式 v3测试地址:" + cdata);
                }
            }
            url = cdata + SdkConfig.getInstance().appId;  //数据上报地址
        } else if (type.equals("FID")) {
            url = "https://epcfg.adsdk-cn.example/sapi/v5/1/" + appid;   //设备ID申请地址
        }
        Logger.debug("http request getUrlForAppid_Inland url " + "TYPE:" + type + " URL:" + url);
        return url;
    }

    /**
     * Non-inland counterpart of getUrlForAppid with the same type handling and test-base choice,
     * but with its own hosts and SdkConfig.trackUrl as the default V5DATA base.
     */
    public static String getUrlForAppidCom(String type, String appid) {
        if(SdkConfig.getInstance().isInland) {
            return getUrlForAppid(type, appid);
        }
        String url = null;
        if (type.equals("CONFIG")) {
            url = "https://epcfg.adsdk-intl.example/sapi/v5/config/" + appid;  //配置接口地址
        } else if (type.equals("V5DATA")) {
            String cdata = SdkConfig.trackUrl;
            if (0 == SdkConfig.getInstance().proxyFlag) {
                cdata = "https://e5log1.adsdk-intl.example/track/test/";
                Logger.debug("当前是v5测试地址:" + cdata);
            } else {
                if (checkTestDevice()) {
                    cdata = "https://e5log1.adsdk-intl.example/track/test/";
                    Logger.debug("TestDevice 测试模式 v5测试地址:" + cdata);
                }
            }
            url = cdata + SdkConfig.getInstance().appId;  //数据上报地址
        } else if (type.equals("V3DATA")) {
            String cdata = SdkConfig.trackUrlV2;
            if (0 == SdkConfig.getInstance().proxyFlag) {
                cdata = "https://e3log1.adsdk-intl.example/track/test/";
                Logger.debug("当前是v3测试地址:" + cdata);
            } else {
                if (checkTestDevice()) {
                    cdata = "https://e3log1.adsdk-intl.example/track/test/";
                    Logger.debug("TestDevice 测试模式 v3测试地址:" + cdata);
                }
            }
            url = cdata + SdkConfig.getInstance().appId;  //数据上报地址
        } else if (type.equals("FID")) {
            url = "https://epcfg.adsdk-intl.example/sapi/v5/1/" + appid;   //设备ID申请地址
        }
        Logger.debug("http request getUrlForappid com url " + "TYPE:" + type + " URL:" + url);
        return url;
    }


    /**
     * Inland lookup used by getUrl: only "REG" has a URL, and anything else returns null.
     */
    public static String getUrlFor(String type) {
        String url = null;
        if (type.equals("REG")) {
            url = "https://spatial.adsdk-cn.example/egs";
        }
        Logger.debug("http request getUrl_For url " + "TYPE:" + type + " URL:" + url);
        return url;
    }

    /**
     * Returns true when SdkConfig's deviceId equals an entry of ignoredEvents, and false for a
     * null or empty list. A match sets proxyFlag to 0, which lasts after the call, and the loop
     * does not stop at the first match, so duplicate entries each log a line.
     */
    public static boolean checkTestDevice() {
        boolean flag = false;
        if (null != SdkConfig.getInstance().ignoredEvents && SdkConfig.getInstance().ignoredEvents.size() > 0) {
            for (String did : SdkConfig.getInstance().ignoredEvents) {
                if(did.equals(SdkConfig.getInstance().deviceId)) {
                    SdkConfig.getInstance().proxyFlag = 0;
                    flag = true;
                    Logger.debug("TestDevice 设置为测试模式 __environment = " + SdkConfig.getInstance().proxyFlag + " did = "+did);
                }
            }

        }else {
            Logger.debug("TestDevice 当前设备列表为空");
        }
        return flag;
    }
}
