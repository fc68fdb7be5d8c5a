package com.cocos.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import billing.BillingManager;
import standin.ReplacementServer;

/**
 * Runs the app as a device would: the replacement server on a free port with app.server pointing
 * at it, the manifest's permissions granted, Wi-Fi connected, the Play Store installed with two
 * products on sale; then
 * AppActivity built by Robolectric and the network callback told the network is available.
 */
public final class AppHost {
    /**
     * Null until device() runs. start() reuses it if it is already set, so a test may configure
     * the server before start.
     */
    public static ReplacementServer server;

    /**
     * Builds the app. The server and device are created first only if device() has not run yet.
     */
    public static ActivityController<AppActivity> start() throws Exception {
        if (server == null) {
            device();
        }
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Runs after setup(), so the callbacks the activity registered are already there to be
        // told the network is available.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        return controller;
    }

    /** The server and the device, without the app. */
    public static void device() throws Exception {
        server = new ReplacementServer(0, "GB");
        System.setProperty("app.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // These are the permissions the app checks: internet, network state and vibration.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.VIBRATE);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        // Marks the active network as Wi-Fi.
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // Prices are in micros: $5.99 is 5.99 x 1,000,000 = 5990000.
        BillingClient.stock("super.noads.0599", "inapp", "$5.99", 5990000, "USD");
        BillingClient.stock("super.1000coins.0199", "inapp", "$1.99", 1990000, "USD");
        PackageInfo playStore = new PackageInfo();
        // com.android.vending is the Play Store's package. Installing it makes the store present
        // on the device.
        playStore.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(playStore);
    }

    /** A purchase the player made on another install: paid by this test's own call. */
    public static void buyOutsideTheApp(Activity activity, String sku) {
        // The sku is marked paid first. The flow then runs on a separate client whose listener
        // ignores the result.
        BillingClient.markPaid(sku);
        BillingClient.newBuilder(RuntimeEnvironment.getApplication()).setListener((r, p) -> { }).build()
                .launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(List.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(BillingManager.getInstance().getProductDetails(sku)).build())).build());
    }

    public static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        // Only the message of each line is kept.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The first line logged under the tag that contains the text, waiting up to 20 s for it. */
    public static String awaitLog(String tag, String text) throws InterruptedException {
        // The one-element array lets the lambda pass the matching line out.
        String[] found = new String[1];
        await(() -> {
            for (String line : logs(tag)) {
                if (line.contains(text)) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        }, tag + " line with " + text);
        return found[0];
    }

    /** The JSON argument of a script sent to the game, e.g. callPayUpdStatusFunc('{...}'). */
    public static JSONObject argument(String script) throws Exception {
        // Takes the text between the first "('" and the last "')", so f('{"a":1}') gives {"a":1}.
        // A script lacking either marker throws StringIndexOutOfBoundsException.
        return new JSONObject(script.substring(script.indexOf("('") + 2, script.lastIndexOf("')")));
    }

    /**
     * The first record that reached the server as an event of this name, or as a user record with
     * this property, waiting up to 30 s for it.
     */
    public static JSONObject awaitRecord(String name) throws InterruptedException {
        JSONObject[] found = new JSONObject[1];
        await(() -> {
            // Walks a snapshot copy. Events come before user records, so a matching event is
            // returned first.
            List<JSONObject> records = new ArrayList<>(server.events);
            records.addAll(server.users);
            for (JSONObject record : records) {
                if (name.equals(record.optString("__event_name")) || record.optJSONObject("props").has(name)) {
                    found[0] = record;
                    return true;
                }
            }
            return false;
        }, "record " + name, 30);
        return found[0];
    }

    public static void await(BooleanSupplier condition, String what) throws InterruptedException {
        // The default wait is 20 s. awaitRecord uses 30 s.
        await(condition, what, 20);
    }

    /** Waits, running what was posted to the main thread meanwhile. */
    public static void await(BooleanSupplier condition, String what, int seconds) throws InterruptedException {
        // The multiplication is done in long, so a large number of seconds cannot overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // Work posted to the main thread runs only when it is idled here, and the condition
            // may depend on it.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // 50 ms pass between checks.
            Thread.sleep(50);
        }
    }
}
