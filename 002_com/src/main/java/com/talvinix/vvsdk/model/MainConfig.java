/*
 * Holds the application configuration as a mutable bean: identifiers, server and CDN addresses,
 * contact data, a version-update descriptor, share channel data and the list of menu tabs. Nested
 * VersionInfo decides whether an update is offered by comparing the last dot-separated part of a
 * remote version string with the installed version code from AppUtils2. Nested MenuItem picks its
 * title from a custom title or from a tab type mapped to string resources through ResourceUtil. It
 * picks its label by preferring a fallback URL that passes Validator.isHttpUrl. The top-level
 * class only stores and returns values.
 */
package com.talvinix.vvsdk.model;

import android.text.TextUtils;

import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.Validator;

import java.util.List;

public class MainConfig {
    private String appId;
    private String appKey;
    private String gameKey;
    private String channelId;
    private String channelName;
    private String cdnUrl;
    private String hostUrl;
    private String iconUrl;
    private String bannerUrl;
    /**
     * Null until setVersionInfo is called, so callers need a null check before asking it about
     * updates.
     */
    private VersionInfo versionInfo;
    private ChannelInfo shareInfo;
    private boolean enabled;
    private String serviceUrl;
    private String shareUrl;
    private String homeUrl;
    private int loginType;
    private int loginType2;
    private int minCount;
    private int apiLevel;
    private String hotline;
    private int retryCount;
    /**
     * Null until set; ServiceInfo groups the phone, the two email fields and the address in one
     * object.
     */
    private ServiceInfo serviceInfo;
    /**
     * Null until setMenuItems is called, and getMenuItems hands back the same list reference that
     * was stored.
     */
    private List<MenuItem> menuItems;
    private int defaultTab;
    /**
     * Starts as true, so auto login stays on unless setAutoLogin(false) is called.
     */
    private boolean autoLogin = true;

    /**
     * Kept boxed, like fileSize below, so getOrientation and getFileSize return null when never
     * set; unboxing them without a check throws NullPointerException.
     */
    private Integer orientation;
    private Integer fileSize;
    /**
     * clickCount and priority start at 0 and change only through their setters.
     */
    private int clickCount = 0;
    private int priority = 0;
    private String fileName;
    private int buildType;
    private int sortOrder;
    private int frameStyle;
    private boolean agreed = false;
    private boolean closable = false;

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Integer getOrientation() {
        return orientation;
    }

    public void setOrientation(Integer orientation) {
        this.orientation = orientation;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getBuildType() {
        return buildType;
    }

    public void setBuildType(int buildType) {
        this.buildType = buildType;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public int getDefaultTab() {
        return defaultTab;
    }

    public void setDefaultTab(int defaultTab) {
        this.defaultTab = defaultTab;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    private String customerTel;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    public int getLoginType2() {
        return loginType2;
    }

    public void setLoginType(int loginType) {
        this.loginType2 = loginType;
    }

    public int getMinCount() {
        return minCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public int getApiLevel() {
        return apiLevel;
    }

    public void setApiLevel(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getGameKey() {
        return gameKey;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ChannelInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ChannelInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType2(int loginType) {
        this.loginType = loginType;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setFrameStyle(int frameStyle) {
        this.frameStyle = frameStyle;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    public static class VersionInfo {
        /**
         * mode : 0 忽略  1强制更新 2更新
         */

        private String versionCode;
        /**
         * setMode keeps this at 0, 1 or 2, mapping any other input to 0.
         */
        private int mode = 0;
        private String downloadUrl;

        /**
         * True only for mode 1. Whether an update exists at all is decided separately by
         * hasNewVersion, which also needs a download URL and a newer version.
         */
        public boolean isForceUpdate() {
            return mode == 1;
        }

        /**
         * Returns true only when downloadUrl is non-empty, mode is 1 or 2, and the last
         * dot-separated part of versionCode, parsed as an integer, is greater than
         * AppUtils2.getVersionCode(). For example, "1.2.35" yields 35, so an installed code of 34
         * gives true and 35 gives false. Both values are logged before the comparison.
         */
        public boolean hasNewVersion() {
            if (TextUtils.isEmpty(downloadUrl)) {
                return false;
            }
            if (mode == 0) {
                return false;
            }
            try {
                // A version string without a dot, such as "35", is rejected here rather than
                // compared.
                if (TextUtils.isEmpty(versionCode) || !versionCode.contains(".")) {
                    return false;
                }

                String[] array = versionCode.split("\\.");
                // Only the final segment counts, so "9.0.3" compares as 3 and "1.0.4" as 4. A
                // trailing dot, as in "1.5.", still yields 5 because String.split drops trailing
                // empty strings. A non-numeric segment such as "b" throws NumberFormatException,
                // and the catch turns that into false.
                int versionCodeInt = Integer.valueOf(array[array.length -1]);

                Logger.info("versionCodeInt: " + versionCodeInt);
                Logger.info("versionCode: " + AppUtils2.getVersionCode());
                return versionCodeInt > AppUtils2.getVersionCode();
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        /**
         * The switch unboxes the Integer, so a null argument throws NullPointerException before
         * any case is tested. Every value other than 1 and 2, negatives included, becomes 0.
         */
        public void setMode(Integer integer) {
            switch (integer){
                case 1:
                    this.mode = 1;
                    break;
                case 2:
                    this.mode = 2;
                    break;
                default:
                    this.mode = 0;
                    break;
            }
        }
    }

    /**
     * Only extra has a setter here. The other fields are exposed through getters alone and stay
     * null unless filled from outside this class.
     */
    public static class ChannelInfo {
        private String appName;
        private String appId;
        private String imageUrl;
        private String code;
        private String channel;
        private String extra;


        public void setExtra(String extra) {
            this.extra = extra;
        }

        public String getCode() {
            return code;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppName() {
            return appName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getChannel() {
            return channel;
        }
    }

    public static class ServiceInfo {
        private String phone;
        private String email;
        private String email2;
        private String address;

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;

        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEmail2() {
            return email2;
        }

        public void setEmail2(String email2) {
            this.email2 = email2;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    public static class MenuItem {
        private String label;
        private String icon;
        private String selectedIcon;
        private String fallbackUrl;
        private String badge;
        private String customTitle;
        private boolean selected;

        /**
         * visible and selected both start false, so isVisible returns false until setVisible(true)
         * is called.
         */
        private boolean visible;

        /**
         * -1 matches no case in getTitle, so an item whose tab type was never set has no title
         * unless customTitle is non-empty.
         */
        private int tabType = -1;

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        /**
         * A non-empty customTitle always wins. Otherwise tab types 1 to 8 each map to one string
         * resource key read through ResourceUtil.getString3; tabType 5, for example, gives the
         * "ml_news" string. Any other type, including the default -1, returns null, so callers
         * must handle a missing title.
         */
        public String getTitle() {
            if(!TextUtils.isEmpty(customTitle)){
                return customTitle;
            }
            switch (tabType){
                case 1:
                    return ResourceUtil.getString3("ml_me");
                case 2:
                    return ResourceUtil.getString3("ml_prerogative");
                case 3:
                    return ResourceUtil.getString3("ml_make_friend");
                case 4:
                    return ResourceUtil.getString3("ml_showtime");
                case 5:
                    return ResourceUtil.getString3("ml_news");
                case 6:
                    return ResourceUtil.getString3("ml_service");
                case 7:
                    return ResourceUtil.getString3("ml_more");
                case 8:
                    return ResourceUtil.getString3("ml_gift");
            }
            return null;
        }

        public void setCustomTitle(String customTitle) {
            this.customTitle = customTitle;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getTabType() {
            return tabType;
        }

        public void setTabType(int tabType) {
            this.tabType = tabType;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * Returns fallbackUrl only when Validator.isHttpUrl accepts it and label otherwise, so an
         * item with an empty or non-HTTP fallback URL shows its label.
         */
        public String getDisplayLabel() {
            if(!Validator.isHttpUrl(fallbackUrl)){
                return label;
            }else{
                return fallbackUrl;
            }
        }

        public void setFallbackUrl(String fallbackUrl) {
            this.fallbackUrl = fallbackUrl;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getBadge() {
            return badge;
        }

        public void setBadge(String badge) {
            this.badge = badge;
        }

        public String getSelectedIcon() {
            return selectedIcon;
        }

        public void setSelectedIcon(String selectedIcon) {
            this.selectedIcon = selectedIcon;
        }



    }
}
