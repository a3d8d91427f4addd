/*
 * Device facts; Network.getType classifies the active connection as none, wifi, mobile or other.
 */
package cn.jiguang.junion.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Facts about the device.
 */
public class FSDevice {

    public static class Network {

        public enum Type {
            NONE,
            WIFI,
            MOBILE,
            OTHER
        }

        /** The kind of the active network. */
        public static Type getType(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service, no active network, and a network not yet connected
            // all count as NONE.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return Type.NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return Type.WIFI;
            }
            // Any connected type other than wifi and mobile, such as ethernet, is OTHER.
            return info.getType() == ConnectivityManager.TYPE_MOBILE ? Type.MOBILE : Type.OTHER;
        }
    }
}
