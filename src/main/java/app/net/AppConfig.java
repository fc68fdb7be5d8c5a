/*
 * Fetches per-app upload settings from the CONFIG endpoint and applies them. The upload gap and
 * batch size go into static SdkConfig fields, and the gap is also saved to preferences under
 * "__gap_v". The on/off status and the disabled event names go into the appid's AppSettings. The
 * static configLoaded flag stops later calls, but it is only set inside the response callback, so
 * each call made before the first answer sends its own request. After a successful apply, or on a
 * transport error, DataSender's timer is restarted so it picks up the current values.
 */
package app.net;

import analytics.AppSettings;
import analytics.SdkConfig;
import datareport.DataSender;
import java.util.Arrays;
import java.util.List;
import app.cache.Logger;

import org.json.JSONObject;

public class AppConfig {
    /**
     * Set on every handled outcome except an exception while parsing. That case leaves it false,
     * so a later call requests again.
     */
    private static boolean configLoaded = false;

    public static void fetchConfig(final String appid) {
        //只请求一次 请求默认设置
        if (configLoaded) {
            return;
        }
        String url = HttpClient.getUrlForAppidCom("CONFIG", appid);
        HttpClient.get(url, null, null, false, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(HttpClient.HttpResult result) {
                if (result.statusCode != 200) {
                    configLoaded = true;
                    return;
                }

                if (StringUtils.isBlank(result.body)) {
                    configLoaded = true;
                    return;
                }
                // A body without a strategy object, or one that is not JSON, throws inside this
                // try and is only logged. The timer is then not restarted.
                try {
                    JSONObject res = new JSONObject(result.body);
                    JSONObject strategy = res.optJSONObject("strategy");
                    //编码间隔
                    int encodeGap = strategy.optInt("encodeGap", 25);
                    //编码数量
                    int encodeMount = strategy.optInt("encodeMount", 50);
                    //开关
                    int status = strategy.optInt("enable", 1);
                    String disableEvents = strategy.optString("disableEvents");

                    // Zero or negative values from the server fall back to the same defaults as a
                    // missing key; for example, encodeMount -3 becomes 50.
                    if (encodeMount <= 0) {
                        encodeMount = 50;
                    }

                    if (encodeGap <= 0) {
                        encodeGap = 25;
                    }

                    SdkConfig.uploadGapSeconds = encodeGap;
                    PrefsHelper.getStore().putInt("__gap_v", encodeGap);
                    //设置编码 数量
                    SdkConfig.batchSize = encodeMount;
                    //开关控制
                    AppSettings appSettings = AppSettings.getInstance(appid);
                    appSettings.status = status;
                    // A missing disableEvents gives an empty string, and splitting it yields a
                    // one-element list holding an empty string; "a,b" gives [a, b].
                    String[] s = disableEvents.split(",");
                    List<String> list = Arrays.asList(s);
                    appSettings.disabledEvents = list;
                    Logger.info(list.toString());
                    configLoaded = true;
                    //发送策略 参数更新 重启timer
                    DataSender.getInstance().startTimer();
                    Logger.info("AppConfig " + res);

                } catch (Exception e) {
                    Logger.error(e.getMessage());

                }


            }

            @Override
            public void onError(HttpClient.HttpResult result) {
                Logger.info(" onResponse: error: " + result.errorMessage);
                configLoaded = true;
                //发送策略 参数更新 重启timer
                DataSender.getInstance().startTimer();
            }
        });
    }

}
