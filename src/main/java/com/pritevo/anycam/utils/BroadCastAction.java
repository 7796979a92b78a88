/*
 * Holds the intent action names used to broadcast Wi-Fi being opened, closed, connected or
 * disconnected, and the network opening.
 */
package com.pritevo.anycam.utils;

public class BroadCastAction {
    public static String opentWifiAction = "com.pritevo.anycamhome.opentwifi";

    public static String closeWifiAction = "com.pritevo.anycamhome.closewifi";

    public static String connectedWifiAction = "com.pritevo.anycamhome.connected";

    public static String disconnectedWifiAction = "com.pritevo.anycamhome.disconnected";

    public static String openNetwordConnected = "com.pritevo.anycamhome.opennetword";

}
