/*
 * Obtains an fid for an appid by POSTing the device id, bid and any previous fid, signed with an
 * MD5, to the FID endpoint. The volatile fidRequesting flag lets one request run at a time, and a
 * call made while it is set gets onError at once. A non-200 reply or transport error on the first
 * try hands over to requestFidFallback, which sends one more request of the same form. On success
 * the fid is stored in AppSettings and in preferences under "__fid_" plus the appid taken from the
 * response body, not the appid passed in. It is then given to the callback.
 */
package app.net;

import analytics.AppSettings;
import analytics.SdkConfig;
import app.cache.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FidRequester {
    private static volatile boolean fidRequesting = false;

    public static void requestFid(String appid, final String requestType, final FidCallback callback) {
        // Without a network, the call returns before the flag is set and never calls the callback.
        if (!NetworkStateManager.getInstance().isNetworkAvailable()) {
            return;
        }
        if (fidRequesting) {
            Logger.info("重复请求fid" + requestType);
            if (callback != null) {
                callback.onError("fid request dumpty" + requestType);
            }
            return;
        }
        // Each outcome of the callbacks below ends by clearing the flag, either directly or
        // through the fallback.
        fidRequesting = true;
        String did = SdkConfig.getInstance().deviceId;
        String bid = AppSettings.getInstance(appid).bid;
        final String preFid = AppSettings.getInstance(appid).fid;
        Logger.info("fid request Type：" + requestType);
        String postData = buildPostData(appid, did, bid, preFid);
        final String finalAppId = appid;
        String url = HttpClient.getUrlForAppidCom("FID", finalAppId);
        HttpClient.post(url, null, postData, false, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(HttpClient.HttpResult result) {
                if (result.statusCode != 200) {
                    requestFidFallback(finalAppId, callback);
                    return;
                }

                try {
                    // The body must parse as a JSON object; otherwise the catch reports the parse
                    // message through onError.
                    JSONObject obj = new JSONObject(result.body);
                    String newFid = obj.optString("fid");
                    String appid = obj.optString("appid");
                    // An empty fid ends the request as an error.
                    if (StringUtils.isEmpty(newFid)) {
                        Logger.info("error: http request fid is null ");
                        fidRequesting = false;
                        if (callback != null) {
                            callback.onError("error: http request fid is null");
                        }
                        return;
                    }

                    AppSettings appSettings = AppSettings.getInstance(appid);
                    appSettings.fid = newFid;
                    PrefsHelper.getStore().putString("__fid_" + appid, newFid);
                    // If callback.onSuccess throws, the catch below clears the flag and also
                    // reports onError for the same request.
                    if (callback != null) {
                        callback.onSuccess(newFid);
                    }
                    Logger.info("http request onSuccess :" + obj.toString());
                    fidRequesting = false;

                } catch (Exception e) {
                    fidRequesting = false;
                    Logger.error(e.getMessage());
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            }

            @Override
            public void onError(HttpClient.HttpResult result) {
                requestFidFallback(finalAppId, callback);
                Logger.info(" http request onError: " + result.errorMessage);
            }

        });
    }

    /**
     * Second and final attempt; every outcome clears fidRequesting and calls the callback.
     */
    public static void requestFidFallback(String appid, final FidCallback callback) {
        if (!NetworkStateManager.getInstance().isNetworkAvailable()) {
            if (callback != null) {
                callback.onError("isNetworkAvailable error");
            }
            fidRequesting = false;
            return;
        }
        String did = SdkConfig.getInstance().deviceId;
        String bid = AppSettings.getInstance(appid).bid;
        // Rebuilds the body from the current settings instead of reusing the first attempt's body.
        final String preFid = AppSettings.getInstance(appid).fid;
        String postData = buildPostData(appid, did, bid, preFid);
        final String finalAppId = appid;
        String url = HttpClient.getUrlForAppidCom("FID", finalAppId);

        HttpClient.post(url, null, postData, false, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(HttpClient.HttpResult result) {

                if (result.statusCode != 200) {
                    fidRequesting = false;
                    if (callback != null) {
                        callback.onError("isNetworkAvailable error not 200");
                    }
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(result.body);
                    String newFid = obj.optString("fid");
                    String appid = obj.optString("appid");
                    // Unlike the first attempt, an empty fid is not checked here: it is stored and
                    // passed to onSuccess.
                    AppSettings appSettings = AppSettings.getInstance(appid);
                    appSettings.fid = newFid;
                    PrefsHelper.getStore().putString("__fid_" + appid, newFid);
                    Logger.info("two fid http request onSuccess :" + obj.toString());
                    if (callback != null) {
                        callback.onSuccess(newFid);
                    }
                    fidRequesting = false;

                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    fidRequesting = false;
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }
            }

            @Override
            public void onError(HttpClient.HttpResult result) {
                Logger.info("two fid http request onError: " + result.errorMessage);
                fidRequesting = false;
                if (callback != null) {
                    callback.onError("two fid http request onError: " + result.errorMessage);
                }
            }
        });

    }

    /**
     * The sign is the MD5 of did and appid followed by two fixed literals; for example, did "d1"
     * and appid "a1" sign "d1a1eas1". did is always sent, bid and fid only when non-empty, and
     * appid is not put in the body.
     */
    private static String buildPostData(String appid, String did, String bid, String fid) {
        JSONObject postData = new JSONObject();
        String dataString = "1";
        StringBuffer sb = new StringBuffer(did);
        String md5 = HashUtils.md5(sb.append(appid).append("eas").append(dataString).toString());
        try {
            postData.putOpt("did", did);
            if (StringUtils.isNotEmpty(bid)) {
                postData.putOpt("bid", bid);
            }
            if (StringUtils.isNotEmpty(fid)) {
                postData.putOpt("fid", fid);
            }
            postData.putOpt("sign", md5);
        } catch (JSONException e) {
            Logger.error("put error:" + e.getMessage());
        }
        String data = postData.toString();
        Logger.info("getPostDatas data:" + data);
        return data;
    }

    /**
     * Receives the outcome of requestFid. A duplicate request, a missing network in the fallback,
     * an HTTP failure or an empty fid on the first try all arrive through onError as a text
     * message.
     */
    public interface FidCallback {
        void onSuccess(String fid);

        void onError(String msg);
    }
}
