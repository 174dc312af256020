/*
 * Wraps the Android WifiManager to switch Wi-Fi on and off, build and save configurations for
 * open, WEP and WPA access points, connect and disconnect. It also reads the current connection's
 * IP, MAC, SSID, BSSID and signal strength. The connection getters query WifiManager afresh on
 * every call, while configured networks and scan results are cached in fields filled only by Init,
 * Init2 and Init3. Only Init3 fills the scan list, so GetWifiList, InfoList and GetSignalStrength
 * depend on it, and GetConfiguration and ConnectWifiBySSID depend on any of the three. Connect
 * enables Wi-Fi, waits out the enabling state, builds a configuration through CreateWifiInfo, then
 * adds and enables it.
 */
package com.dalvevio.weswitch.network;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

public class WIFIAdmin {

    // 定义WifiManager对象
    private WifiManager mWifiManager;
    // 定义WifiInfo对象
    private WifiInfo mWifiInfo;
    // 扫描出的网络连接列表
    private List<ScanResult> mWifiList;
    // 网络连接列表
    private List<WifiConfiguration> mWifiConfiguration;

    // 构造器
    public WIFIAdmin(Context context) {
        // 取得WifiManager对象
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 取得WifiInfo对象
        mWifiInfo = mWifiManager.getConnectionInfo();
    }

    // 打开WIFI
    void OpenWifi() {
        // Requests enabling only when Wi-Fi is off and ignores whether the request was accepted;
        // OpenWifi1 below returns that result instead.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 打开WIFI
     */
    private boolean OpenWifi1() {
        // Stays true when Wi-Fi is already enabled.
        boolean bRet = true;
        if (!mWifiManager.isWifiEnabled()) {
            bRet = mWifiManager.setWifiEnabled(true);
        }
        return bRet;
    }

    /**
     * 判断wifi连接安全模式
     */
    public static int getSecurity(ScanResult result) {
        // Tests capabilities in the order WEP, PSK, EAP, and the first match wins: a string
        // holding both PSK and EAP gives 2, and one holding none of the three gives 4.
        if (result.capabilities.contains("WEP")) {
            return 1;
        } else if (result.capabilities.contains("PSK")) {
            return 2;
        } else if (result.capabilities.contains("EAP")) {
            return 3;
        }
        return 4;
    }

    /**
     * 连接到指定热点
     */
    public boolean Connect(String SSID, String Password, WifiCipherType Type) {
        // Returns false when the request to enable Wi-Fi is refused.
        if (!this.OpenWifi1()) {
            Log.v("RRRRRRRRRRRR", "RRRRRRRRRRRRRRRRRR");
            return false;
        }
        // 等待WIFI开启过程结束
        while (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            // Polls every 100 ms, with no time limit, while Wi-Fi is still enabling; an interrupt
            // is caught and polling carries on.
            try {
                Thread.currentThread();
                Thread.sleep(100);
            } catch (InterruptedException ie) {
            }
        }
        WifiConfiguration wifiConfig = this
                .CreateWifiInfo(SSID, Password, Type);
        // CreateWifiInfo returns null for WIFICIPHER_INVALID or a null Type, but it has already
        // removed any saved network with this SSID by then.
        if (wifiConfig == null) {
            Log.v("EEEEEEEEEEEEEEEE", "EEEEEEEEEEEEEEEEE");
            return false;
        }

        // The new id goes straight to enableNetwork, whose result is returned; passing true as its
        // second argument asks to connect to this network.
        int netID = mWifiManager.addNetwork(wifiConfig);

        return mWifiManager.enableNetwork(netID, true);
    }

    /**
     * Saved SSIDs are stored in quotes, so the lookup compares against the quoted name and returns
     * the first match, or null if none matches.
     */
    private WifiConfiguration IsExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = mWifiManager
                .getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    public WifiConfiguration CreateWifiInfo(String SSID, String Password,
                                            WifiCipherType Type) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        // A quoted SSID is the form WifiConfiguration uses for a plain-text network name.
        config.SSID = "\"" + SSID + "\"";

        // Any saved network with the same SSID is removed before the type is checked, so even a
        // call that ends by returning null deletes it.
        WifiConfiguration tempConfig = this.IsExsits(SSID);
        if (tempConfig != null) {
            mWifiManager.removeNetwork(tempConfig.networkId);
        }

        if (Type == WifiCipherType.WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (Type == WifiCipherType.WIFICIPHER_WEP) {

            config.SSID = "\"" + SSID + "\"";
            config.hiddenSSID = false;
            config.status = WifiConfiguration.Status.CURRENT;
            config.priority = 48;
            // A quoted WEP key is taken as ASCII text rather than as hex digits.
            config.wepKeys[0] = "\"" + Password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        } else if (Type == WifiCipherType.WIFICIPHER_WPA) {
            // A quoted pre-shared key is read as a passphrase; hiddenSSID makes the phone probe
            // for the network by name.
            config.preSharedKey = "\"" + Password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);

            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
        } else {
            Log.v("TTTTTTTTTTTTT", "TTTTTTTTTTTTTT");
            return null;
        }
        return config;
    }

    /**
     * Reports only the fully enabled state, so a Wi-Fi that is still enabling or disabling reads
     * as false.
     */
    public boolean checkwifi() {
        if (mWifiManager.isWifiEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    // 关闭WIFI
    public void CloseWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    // 得到配置好的网络
    public List<WifiConfiguration> GetConfiguration() {
        // Null until one of the Init methods has run, and it returns the list cached at that time
        // rather than a fresh query.
        return mWifiConfiguration;
    }

    // 指定配置好的网络进行连接
    public void ConnectWifiBySSID(int index) {
        // 判断网络连接是否超出范围
        if (index >= mWifiConfiguration.size()) {
            // The index is a position in the list cached by Init, not a network id. An index past
            // the end returns quietly, but a negative index or a call before any Init throws.
            return;
        }
        // 连接配置好的指定ID的网络
        mWifiManager.enableNetwork(mWifiConfiguration.get(index).networkId, true);
    }

    public void ConnectWifiByConfig(WifiConfiguration conf) {
        // Saves conf as a new network and immediately asks to connect to it.
        int netId = mWifiManager.addNetwork(conf);
        mWifiManager.enableNetwork(netId, true);
    }

    public void DisconnectWifi(int netId) {
        // Disables netId, then drops the current connection, whichever network that is.
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

    // 设置开始获取wifi列表
    public void Init() {
        // 启动扫描功能
        mWifiManager.startScan();
        // 得到配置好的网络连接
        mWifiConfiguration = mWifiManager.getConfiguredNetworks();
    }

    /**
     * Also turns Wi-Fi on and, unlike Init and Init2, fills mWifiList. startScan only starts a
     * scan, so getScanResults right after it returns the results of the latest finished scan.
     */
    public void Init3() {
        this.OpenWifi();
        // 启动扫描功能
        mWifiManager.startScan();
        // 得到扫描结果
        mWifiList = mWifiManager.getScanResults();
        // 得到配置好的网络连接
        mWifiConfiguration = mWifiManager.getConfiguredNetworks();
    }

    /**
     * Same steps as Init; neither method touches mWifiList.
     */
    public void Init2() {
        // 启动扫描功能
        mWifiManager.startScan();
        // 得到配置好的网络连接
        mWifiConfiguration = mWifiManager.getConfiguredNetworks();
    }

    // 得到网络列表
    public List<ScanResult> GetWifiList() {
        // Null unless Init3 has run.
        return mWifiList;
    }

    // 查看扫描结果
    public String InfoList() {
        // Writes one line per cached scan result, numbered from 1 as "Index_1:" followed by the
        // result's text; it needs Init3 first.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mWifiList.size(); i++) {
            sb.append("Index_" + new Integer(i + 1).toString() + ":");
            // 将ScanResult信息转换成一个字符串包
            // 其中把包括：BSSID、SSID、capabilities、frequency、level
            sb.append((mWifiList.get(i)).toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    // 得到当前连接网络的信号强度
    public int GetSignalStrength() {
        // Stays 0 when Init3 has not run or no cached result matches; otherwise it becomes the
        // matched result's level in dBm.
        int strength_wifi = 0;//默认为0
        mWifiInfo = mWifiManager.getConnectionInfo();
        if (mWifiList != null && mWifiInfo.getSSID() != null) {
            String connectName = mWifiInfo.getSSID();
            for (int i = 0; i < mWifiList.size(); i++) {
                // the connected SSID comes in quotes when it is UTF-8 text, scan results never do
                if (mWifiList.get(i).SSID.equals(connectName)
                        || ("\"" + mWifiList.get(i).SSID + "\"").equals(connectName)) {
                    strength_wifi = mWifiList.get(i).level;
                    break;
                }
            }
        }
        return strength_wifi;
    }

    // 得到MAC地址
    public String GetMacAddress() {
        mWifiInfo = mWifiManager.getConnectionInfo();
        // Returns the text "NULL", not null, when no connection info is available.
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getMacAddress();
    }

    // 得到接入点的BSSID
    public String GetBSSID() {
        mWifiInfo = mWifiManager.getConnectionInfo();
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getBSSID();
    }

    // 得到SSID
    public String GetSSID() {
        mWifiInfo = mWifiManager.getConnectionInfo();
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.getSSID();
    }

    // 得到IP地址
    public int GetIPAddress() {
        mWifiInfo = mWifiManager.getConnectionInfo();
        // Returns 0 when no connection info is available.
        return (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
    }

    // 得到连接的ID
    public int GetNetworkId() {
        mWifiInfo = mWifiManager.getConnectionInfo();
        return (mWifiInfo == null) ? 0 : mWifiInfo.getNetworkId();
    }

    // 得到wifiInfo的所有信息
    public String GetWifiInfo() {
        mWifiInfo = mWifiManager.getConnectionInfo();
        return (mWifiInfo == null) ? "NULL" : mWifiInfo.toString();
    }

    /**
     * wifi加密类型
     */
    public static enum WifiCipherType {
        /**
         * Any value other than NOPASS, WEP and WPA, here only INVALID, makes CreateWifiInfo return
         * null.
         */
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    /**
     * ip地址的转换
     */
    public String intToIp(int i) {

        StringBuilder sb = new StringBuilder();
        return sb.append(i & 0xFF).append(".").append((i >> 8) & 0xFF)
                .append(".").append((i >> 16) & 0xFF).append(".")
                .append((i >> 24) & 0xFF).toString();
    }

    /**
     * Bounds of the RSSI range, in dBm, that calculateSignalLevel maps linearly onto 0 to 100.
     */
    private static final int MIN_RSSI = -100;

    private static final int MAX_RSSI = -55;

    // 转化wifi信号强度
    public static int calculateSignalLevel(int rssi) {
        if (rssi <= MIN_RSSI) {
            return 0;
        } else if (rssi >= MAX_RSSI) {
            return 100;
        } else {
            float inputRange = (MAX_RSSI - MIN_RSSI);
            float outputRange = (100);
            // The cast truncates the result: an rssi of -70 gives 30 × 100 / 45 = 66.67, which is
            // returned as 66.
            return (int) ((float) (rssi - MIN_RSSI) * outputRange / inputRange);
        }
    }
}
