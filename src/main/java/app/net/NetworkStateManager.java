/*
 * Tracks connectivity and the network type for one shared instance. init stores the Context and
 * registers a network callback. Until init has run, the context is null and the calls that use it
 * fail into their logged catch blocks. On each network gain or loss the callback clears the cached
 * type. On a change from not connected to connected it starts the server time sync.
 * isNetworkAvailable and getNetworkType both first pass checkPermission, which asks ContextCompat
 * through reflection and remembers granted permissions. getNetworkType returns "wifi", a cellular
 * generation such as "4g", or an empty or null value, and keeps a non-empty answer until the
 * callback clears it.
 */
package app.net;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import app.cache.Logger;

public class NetworkStateManager {

    /**
     * Created by the first getInstance call and shared by every later caller.
     */
    private static NetworkStateManager instance = null;
    /**
     * Permissions found granted. Once a permission is here, checkPermission returns true without
     * asking again, and entries are never removed.
     */
    private final Set<String> permissionCache = new HashSet<>();
    private Context context;
    /**
     * Whether the callback last saw a usable network, so the time sync starts only on a change
     * from false to true.
     */
    private boolean connected = false;
    private ConnectivityCallback networkCallback;
    /**
     * Last computed type. A null or empty value makes getNetworkType compute it again.
     */
    private String cachedNetType;

    private NetworkStateManager(){
    }

    public static NetworkStateManager getInstance(){
        if(instance == null){
            instance = new NetworkStateManager();
        }
        return instance;
    }

    /**
     * From API 23 the active network's capabilities decide through hasValidTransport; earlier
     * levels use NetworkInfo.isConnected. A null manager, no active network or no capabilities
     * gives false.
     */
    private boolean isConnected(ConnectivityManager manager) {
        if (manager != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = manager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                    if(capabilities != null){
                        return hasValidTransport(capabilities);
                    }
                }
            } else {
                NetworkInfo info = manager.getActiveNetworkInfo();
                return info != null && info.isConnected();
            }
        }
        return false;
    }

    /**
     * The manager must not be null here. On API 23 and later only the active network's Wi-Fi transport
     * counts; earlier levels accept a Wi-Fi network that is still connecting.
     */
    private boolean isWifiConnected(ConnectivityManager manager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = manager.getActiveNetwork();
            if(activeNetwork != null){
                NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(activeNetwork);
                if(networkCapabilities != null){
                    return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }
            }
        } else {
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifiInfo != null && wifiInfo.isConnectedOrConnecting();
        }

        return false;
    }

    private String getMobileNetworkType(TelephonyManager phoneManager, ConnectivityManager connManager) {
        int netType = 0;
        if (phoneManager != null) {
            // From API 30, getDataNetworkType is asked only with READ_PHONE_STATE or carrier
            // privileges; otherwise getNetworkType is tried, and an exception is logged and leaves
            // netType at 0 (NETWORK_TYPE_UNKNOWN).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (checkPermission(Manifest.permission.READ_PHONE_STATE) || phoneManager.hasCarrierPrivileges())){
                netType = phoneManager.getDataNetworkType();
            }else {
                try {
                    netType = phoneManager.getNetworkType();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        }

        // From API 30 an unknown type gives "" straight away. Earlier levels fall back to the
        // active network's subtype.
        if(netType == 0){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                if(Logger.isEnabled()) {
                    Logger.debug("在 Android 11 平台上，没有 READ_PHONE_STATE 权限时:" + netType);
                }
                return "";
            }

            if (connManager != null) {
                NetworkInfo mMobileNetinfo = connManager.getActiveNetworkInfo();
                if(mMobileNetinfo != null){
                    netType = mMobileNetinfo.getSubtype();
                }
            }
        }

        if(Logger.isEnabled()) {
            Logger.debug("当前获取到的网络状态值:" + netType);
        }
        // Maps the type code to a generation, for example NETWORK_TYPE_HSPAP to "3g". Any unlisted
        // code, including 0, gives "".
        switch (netType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case 18://TelephonyManager.NETWORK_TYPE_IWLAN
            case 19://TelephonyManager.NETWORK_TYPE_LTE_CA
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
        }
        return "";
    }

    public static void syncServerTime() {
        ServerClock.getInstance().startSync();
    }

    /**
     * The method is looked up and invoked with the stored context. A denied result logs a manifest
     * hint and returns false. Any exception is logged and the method returns true, so a check that
     * cannot run counts as granted.
     */
    public boolean checkPermission(String permission) {
        try{
            Class<ContextCompat> c = null;
            if(c == null){
                try {
                    c = ContextCompat.class;
                    if( permissionCache.contains(permission) ) {
                        return  true;
                    }
                }catch (Exception ex){
                    Logger.error(ex.getMessage());
                    return true;
                }
            }

            if( c != null ) {
                Method checkSelfPermission = c.getMethod("checkSelfPermission", new Class[]{Context.class, String.class});
                int getResult = (int) checkSelfPermission.invoke(null, new Object[]{this.context, permission});
                if (getResult != PackageManager.PERMISSION_GRANTED) {
                    Logger.info("You can fix this by adding the following to your AndroidManifest.xml file:\n"
                            + "<uses-permission android:name=\"" + permission + "\" />");
                    return getResult == PackageManager.PERMISSION_GRANTED;
                }else{
                    // Only granted results are cached, so a denied permission is asked again on
                    // every call.
                    permissionCache.add(permission);
                    return true;
                }
            }else{
                permissionCache.add(permission);
                return true;
            }
        }catch (Exception e){
            Logger.error(e.getMessage());
        }
        return true;
    }

    public void clearCachedNetType(){
        cachedNetType = null;
    }

    /**
     * Must run before isNetworkAvailable, getNetworkType or checkPermission can give real answers.
     */
    public void init(Context c){
        context = c;
        registerCallback();
    }

    public boolean isNetworkAvailable() {
        // Without this permission the device is reported as offline.
        if (!checkPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false;
        }
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return isConnected(connectivityManager);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return false;
    }

    // Wi-Fi, cellular, ethernet, USB or VPN transport, or a validated connection
    public boolean hasValidTransport(NetworkCapabilities capabilities) {
        return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_USB)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                || capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
    }

    public String getNetworkType() {
        // A cached non-empty value is returned without any system query until the callback clears
        // it.
        if(StringUtils.hasText(cachedNetType)){
            return cachedNetType;
        }
        if (!checkPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            if(Logger.isEnabled()) {
                Logger.debug("获取网络类型，当前不存在ACCESS_NETWORK_STATE" + cachedNetType);
            }
            return cachedNetType;
        }

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // When offline, the cache is returned unchanged. It can only be null or empty
                // here, since a filled cache returned earlier.
                if (!isConnected(connectivityManager)) {
                    if(Logger.isEnabled()) {
                        Logger.debug("获取网络类型，当前网络不可用" + cachedNetType);
                    }
                    return cachedNetType;
                } else if (isWifiConnected(connectivityManager)) {
                    cachedNetType = "wifi";
                    if(Logger.isEnabled()) {
                        Logger.debug("获取网络类型，当前返回WIFI状态:" + cachedNetType);
                    }
                    return cachedNetType;
                }
            }

            // Also reached when the connectivity manager is null. An empty result is cached too,
            // but because it fails the hasText test it is computed again on the next call.
            final TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            cachedNetType = getMobileNetworkType(phoneManager, connectivityManager);
            if(Logger.isEnabled()) {
                Logger.debug("获取网络类型，当前获取到的移动网络状态:" + cachedNetType);
            }
            return cachedNetType;
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return cachedNetType;
    }

    public void registerCallback(){
        try {
            if (networkCallback == null) {
                networkCallback = new ConnectivityCallback();
            }

            // A request built with no extra conditions, so the callback hears about any network
            // that matches the builder's defaults.
            NetworkRequest request = new NetworkRequest.Builder().build();
            ConnectivityManager connectivityManager =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager != null){
                // networkCallback is built once and reused, so repeated calls pass the same
                // callback object to the system.
                connectivityManager.registerNetworkCallback(request, networkCallback);
                Logger.info("Register ConnectivityManager");
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    private class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
        ConnectivityCallback() {
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // Clears the cache so the next getNetworkType works from the new network.
            NetworkStateManager.this.clearCachedNetType();
            // Re-checks the active network rather than the argument, because onAvailable is called
            // for whichever network appeared.
            if (NetworkStateManager.this.isNetworkAvailable()) {
                if(!connected) {
                    connected = true;
                    // Only the change to connected starts the sync. startSync itself returns at
                    // once if a sync has finished or started.
                    NetworkStateManager.syncServerTime();
                }
            }else if (connected) {
                connected = false;
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            // Set to false on any lost network, so a later onAvailable can call startSync again.
            connected = false;
            NetworkStateManager.this.clearCachedNetType();
        }
    }
}
