/*
 * Returns the device MAC address as upper-case hex pairs joined by colons. On API 23 and above it
 * scans the java.net network interfaces and takes the first one that reports a hardware address.
 * Below that level it reads the Wi-Fi connection info, but only when ACCESS_WIFI_STATE is granted.
 * On the interface path the result is null when enumeration fails or no interface has an address.
 * On the Wi-Fi path it is empty when the permission is missing or the read throws.
 */
package com.eldenix.sdk.utils.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 获取MAC地址
 *
 */
public class MacAddressUtil {

    public static String getMacAddress(Context context) {
        String macAddress = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  // Android Api >= 23
            macAddress = getMachineHardwareAddress();
        } else {
            if (isAccessWifiStateAuthorized(context)) {
                WifiManager wifiMgr = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                try {
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    // Upper case with colons, as the API 23 path gives it.
                    macAddress = wifiInfo.getMacAddress().toUpperCase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return macAddress;
    }

    /**
     * 获取设备HardwareAddress地址
     */
    public static String getMachineHardwareAddress() {
        Enumeration<NetworkInterface> interfaces = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        String hardWareAddress = null;
        NetworkInterface networkInterface;
        if (interfaces == null) {
            return null;

        }
        // Interfaces with no hardware address, such as loopback, give null from bytesToString and
        // are skipped. The loop stops at the first non-null one, so the result depends on
        // enumeration order.
        while (interfaces.hasMoreElements()) {
            networkInterface = interfaces.nextElement();
            try {

                hardWareAddress = bytesToString(networkInterface.getHardwareAddress());
                if (hardWareAddress != null)
                    break;
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return hardWareAddress;
    }


    /***
     * Api23 以下，判断是否有 android.permission.ACCESS_WIFI_STATE权限
     * @param context 请使用getApplicationContext()，避免内存泄漏
     */
    private static boolean isAccessWifiStateAuthorized(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            Logger.e("isAccessWifiStateAuthorized:"
                    + "access wifi state is enabled");
            return true;
        } else {
            return false;
        }
    }


    private static String bytesToString(byte[] bytes) {

        if (bytes == null || bytes.length == 0)
            return null;
        StringBuilder buf = new StringBuilder();
        for (byte b : bytes) {
            // %02X on a Byte prints two unsigned hex digits, so 0x0A gives "0A:" and -1 gives
            // "FF:".
            buf.append(String.format("%02X:", b)); //转换为16进制，并以":"分隔
        }
        if (buf.length() > 0) {
            // Example: {0x0A, 0x1B} builds "0A:1B:", and trimming the last colon yields "0A:1B".
            buf.deleteCharAt(buf.length() - 1); //删除最后一个":"
        }
        return buf.toString();

    }


}
