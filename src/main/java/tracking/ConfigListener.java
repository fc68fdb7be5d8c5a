/*
 * Receives config notifications: common event parameters as JSON, plus their app id.
 */
package tracking;

import org.json.JSONObject;

public interface ConfigListener {
    void onConfigChanged(JSONObject data, String appId);
}
