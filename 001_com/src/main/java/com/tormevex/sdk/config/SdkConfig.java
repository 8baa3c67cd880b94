/*
 * Holds an SDK client's settings: game and key identifiers, service URLs, logging and cache
 * switches, proxy and debug options, and four host lists. The constructor fills defaults, largely
 * from SdkConstants, and callers then override values through setters. Fields the constructor
 * leaves alone stay null, or false for booleans, until set.
 */
package com.tormevex.sdk.config;

import com.tormevex.sdk.channel.SdkConstants;

import java.util.ArrayList;

public class SdkConfig {
    private String gameId;
    private String sdkKey;

    private String platform;
    private String serverUrl;
    private String loginUrl;
    private String payUrl;
    private String noticeUrl;
    private String callbackUrl;
    private String logUrl;

    private boolean enableLog;
    private boolean enableCache;

    private String appId;
    private String cdnHost;
    private String cdnPath;
    private String mainHost;
    private String apiPrefix;
    private String sdkPackage;
    private String proxyHost;
    private String proxyPort;

    private boolean debugMode;
    /**
     * The four host lists are not copied. Each field refers to the same ArrayList object as its
     * SdkConstants field, so changes made through a returned list show up in SdkConstants and in
     * other instances that share it.
     */
    private ArrayList<String> whiteList;
    private ArrayList<String> blackList;
    private ArrayList<String> trustList;
    private ArrayList<String> hostList;


    /**
     * cdnHost, cdnPath and mainHost take the SdkConstants values current at construction time, so
     * later reassignment of those constants does not reach an existing instance.
     */
    public SdkConfig() {
        this.whiteList = SdkConstants.apiHosts;
        this.blackList = SdkConstants.releaseHosts;
        this.trustList = SdkConstants.testHosts;
        this.hostList = SdkConstants.devHosts;
        this.apiPrefix = "Api/";
        this.cdnHost = SdkConstants.channelCode;
        this.cdnPath = SdkConstants.packageName;
        this.mainHost = SdkConstants.version;
        this.sdkPackage = "com.talvinix.vvsdk";
        this.enableLog = false;
        this.enableCache = false;
        this.appId = "YOUR_APP_ID";
    }

    /**
     * proxyHost and proxyPort have no default and return null until they are set. The port is
     * stored as a String and is not parsed.
     */
    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * The constructor never sets debugMode, so this returns false until setDebugMode is called.
     */
    public boolean getDebugMode() {
        return this.debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public ArrayList<String> getWhiteList() {
        return whiteList;
    }

    public ArrayList<String> getTrustList() {
        return trustList;
    }

    public ArrayList<String> getHostList() {
        return hostList;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Replaces the SdkConstants.channelCode value the constructor stored.
     */
    public void setCdnHost(String cdnHost) {
        this.cdnHost = cdnHost;
    }

    public void setCdnPath(String cdnPath) {
        this.cdnPath = cdnPath;
    }

    /**
     * Returns the SdkConstants.version value read at construction, since no setter changes
     * mainHost.
     */
    public String getMainHost() {
        return mainHost;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSdkPackage(String sdkPackage) {
        this.sdkPackage = sdkPackage;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public void setEnableCache(boolean enableCache) {
        this.enableCache = enableCache;
    }

    public void setSdkKey(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public ArrayList<String> getBlackList() {
        return this.blackList;
    }
}
