/*
 * Turns JSON response bodies from the SDK's server calls into model objects, one static method per
 * response shape. Each method reads the text into an org.json JSONObject, copies keys into the
 * setters of a newly built model, and returns it. Keys read with get* are required and throw when
 * missing or of the wrong type, while opt* keys fall back to defaults. Any failure that escapes a
 * method goes to rethrowUnchecked, which throws the original exception without wrapping it, so
 * callers can receive a checked JSONException that is never declared. The methods share no state,
 * except that parseAppConfig also overwrites two static fields of SdkConstants.
 */
package com.talvinix.vvsdk.api3;

import android.text.TextUtils;

import com.talvinix.vvsdk.model.ActivityConfig;
import com.talvinix.vvsdk.model.BannerInfo;
import com.talvinix.vvsdk.model.BlackBeanList;
import com.talvinix.vvsdk.model.ChannelSectionList;
import com.talvinix.vvsdk.model.ClientInfo;
import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.model.Notice;
import com.talvinix.vvsdk.model.NoticeList;
import com.talvinix.vvsdk.model.OffsetLabel;
import com.talvinix.vvsdk.model.PayChannelList;
import com.talvinix.vvsdk.model.PromoConfig;
import com.talvinix.vvsdk.model.QueueInfo;
import com.talvinix.vvsdk.model.RawResponse;
import com.tormevex.sdk.channel.SdkConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于解析网络请求返回的 JSON
 */
public class ResponseParser {

    /**
     * Only "state" is required at the top level, so a body like {"state":0} still yields a full
     * config built from defaults. Strings missing a default become empty strings, and each int or
     * boolean takes the default given in its call.
     */
    public static MainConfig parseAppConfig(String json) {
        try {
            JSONObject reader = new JSONObject(json);
            MainConfig appConfig = new MainConfig();
            appConfig.setSortOrder(reader.getInt("state"));
            appConfig.setAppId(reader.optString("mcId"));
            appConfig.setChannelId(reader.optString("scId"));
            appConfig.setGameKey(reader.optString("appId"));
            appConfig.setHostUrl(reader.optString("cdnImgServer"));
            appConfig.setCdnUrl(reader.optString("h5csServer"));
            appConfig.setServiceUrl(reader.optString("h5SdkUrl"));

            // Defaults differ by key: phoneRegister, antiAddictionSwitch and heartBeatInterval
            // fall back to 1, while most other ints fall back to 0. optInt also uses the default
            // when the value is present but not numeric.
            appConfig.setLoginType2(reader.optInt("realNameAuthTip", 0));
            appConfig.setLoginType(reader.optInt("fastRegister", 0));
            appConfig.setMinCount(reader.optInt("phoneRegister", 1));
            appConfig.setApiLevel(reader.optInt("vCurrencySwitch", 0));
            appConfig.setEnabled(reader.optBoolean("isRemittanceAble", true));
            appConfig.setAutoLogin(reader.optBoolean("isSimulatorRegisterOpen", true));
            appConfig.setHotline(reader.optString("sdkmarkwords"));
            appConfig.setCustomerTel(reader.optString("platformCoinName", "平台币"));
            appConfig.setChannelName(reader.optString("platformCoinMediaUrl"));
            appConfig.setAppKey(reader.optString("tuowoWxReturnUrl"));
            appConfig.setRetryCount(reader.optInt("antiAddictionSwitch", 1));
            appConfig.setDefaultTab(reader.optInt("heartBeatInterval", 1));
            appConfig.setBuildType(reader.optInt("userProtocolRefuseBtn", 0));
            // A null default makes a missing key yield null instead of an empty string, so callers
            // can tell an absent value from a blank one.
            appConfig.setShareUrl(reader.optString("googleAndroidWebClientId", null));

            appConfig.setIconUrl(reader.optString("appH5Server"));
            appConfig.setHomeUrl(reader.optString("appH5WebUrl"));
            appConfig.setBannerUrl(reader.optString("appServer"));
            // Each getInt sits in its own try so that a missing or non-numeric version is stored
            // as null, kept apart from a real 0. optInt would turn both cases into 0.
            try {
                appConfig.setOrientation(reader.getInt("userProtocolVersion"));
            } catch (Exception e) {
                appConfig.setOrientation(null);
            }
            try {
                appConfig.setFileSize(reader.getInt("userPrivateVersion"));
            } catch (Exception e) {
                appConfig.setFileSize(null);
            }
            appConfig.setClickCount(reader.optInt("userProtocolUpdate", 0));
            appConfig.setPriority(reader.optInt("userPrivateProtocolUpdate", 0));
            appConfig.setFileName(reader.optString("apilogUrl"));
            // This changes shared static state. Each parse overwrites SdkConstants.packageName and
            // channelCode, passing the current value as the default so that a response without the
            // key leaves it unchanged.
            SdkConstants.packageName = reader.optString("platformAppPackageName", SdkConstants.packageName);
            SdkConstants.channelCode = reader.optString("platformAppId", SdkConstants.channelCode);

            // optInt with no default returns 0 when loginLimit is absent.
            appConfig.setFrameStyle(reader.optInt("loginLimit"));
            appConfig.setAgreed(reader.optBoolean("googleLoginSwitch", false));
            appConfig.setClosable(reader.optBoolean("facebookLoginSwitch", false));

            MainConfig.ChannelInfo channelInfo = new MainConfig.ChannelInfo();
            channelInfo.setExtra(reader.optString("customerServiceUrl"));
            appConfig.setShareInfo(channelInfo);

            MainConfig.VersionInfo versionInfo = new MainConfig.VersionInfo();
            versionInfo.setDownloadUrl(reader.optString("downloadUrl"));
            versionInfo.setVersionCode(reader.optString("versionCode"));
            versionInfo.setMode(reader.optInt("forceUpdate"));
            appConfig.setVersionInfo(versionInfo);

            // menuType defaults to -1, so entries without it are skipped. If "menu" is absent,
            // setMenuItems is never called. If it is present, the list is set even when every
            // entry was skipped. An element that is not an object makes getJSONObject throw, and
            // the catch then drops the whole menu because setMenuItems comes after the loop.
            List<MainConfig.MenuItem> menuItems = new ArrayList<>();
            try {
                JSONArray menuItemsJson = reader.optJSONArray("menu");
                if (menuItemsJson != null) {
                    for (int j = 0; j < menuItemsJson.length(); j++) {
                        JSONObject menuItemJson = menuItemsJson.getJSONObject(j);
                        int menuType = menuItemJson.optInt("menuType", -1);
                        if (menuType != -1) {
                            MainConfig.MenuItem menuItem = new MainConfig.MenuItem();
                            menuItem.setLabel(menuItemJson.optString("iconUrl"));
                            menuItem.setSelected(menuItemJson.optBoolean("isAvailable", false));
                            menuItem.setCustomTitle(menuItemJson.optString("menuName"));
                            menuItem.setIcon(menuItemJson.optString("menuUrl"));
                            menuItem.setTabType(menuType);
                            menuItem.setFallbackUrl(menuItemJson.optString("selectIconUrl"));
                            menuItems.add(menuItem);
                        }
                    }
                    appConfig.setMenuItems(menuItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Service info is attached only when "payWindow" is a JSON object; otherwise it is
            // never set on the config.
            JSONObject floatWindowJson = reader.optJSONObject("payWindow");
            if (floatWindowJson != null) {
                MainConfig.ServiceInfo serviceInfo = new MainConfig.ServiceInfo();
                serviceInfo.setEmail(floatWindowJson.optString("centerIcon"));
                serviceInfo.setPhone(floatWindowJson.optString("popupIcon"));
                serviceInfo.setEmail2(floatWindowJson.optString("rightIcon"));
                serviceInfo.setAddress(floatWindowJson.optString("popupTitle"));
                appConfig.setServiceInfo(serviceInfo);
            }
            return appConfig;
        } catch (Throwable t) {
            // Reached for malformed JSON or a missing or non-int "state", and the original
            // exception propagates unwrapped. The other parse methods handle failure the same way.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * state, token and userId are required, so a login response missing any of them fails the
     * whole parse instead of giving a partial result.
     */
    public static BannerInfo parseLoginResult(String json) {
        try {
            JSONObject reader = new JSONObject(json);
            BannerInfo result = new BannerInfo();
            result.setDuration(reader.getInt("state"));
            result.setIconUrl(reader.optString("phoneNumber"));
            result.setSubtitle(reader.getString("token"));
            result.setTitle(reader.getString("userId"));
            result.setLinkUrl(reader.optString("platformId"));
            result.setCount(reader.optInt("adultState", 0));
            result.setHeight(reader.optInt("userProtocolUpdate", 0));
            result.setWidth(reader.optInt("loginLimit"));
            return result;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * areaCode uses a null default so its absence can be detected. platVipTime is read as a long
     * and is 0 when missing.
     */
    public static ClientInfo parseUserInfo(String json) {
        try {
            JSONObject reader = new JSONObject(json);
            ClientInfo profile = new ClientInfo();
            profile.setScreenHeight(reader.getInt("state"));
            profile.setScreenWidth(reader.optInt("adultState", 0));
            profile.setSerial(reader.optString("phoneNumber"));
            profile.setSessionId(reader.getString("token"));
            profile.setAccountId(reader.getString("userId"));
            profile.setOsName(reader.optString("platformId"));
            profile.setImei(reader.optString("cuteNumber"));
            profile.setDeviceModel(reader.optString("userLogoUrl"));
            profile.setNickname(reader.optString("cuteNumberIcon"));
            profile.setTimestamp(reader.optLong("platVipTime"));
            profile.setAge(reader.optInt("userProtocolUpdate", 0));
            profile.setLanguage(reader.optString("areaCode", null));
            profile.setLoginType(reader.optInt("loginLimit"));
            return profile;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Only state is required here. adultState and adultLimit default to 0 when absent.
     */
    public static QueueInfo parseAdultState(String json) {
        try {
            JSONObject reader = new JSONObject(json);
            QueueInfo result = new QueueInfo();
            result.setPosition(reader.getInt("state"));
            result.setCount(reader.optInt("adultState", 0));
            result.setState(reader.optInt("adultLimit", 0));
            result.setMessage(reader.optString("message"));
            return result;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }


    /**
     * Only "cdkey" is read and no state field is checked, so a response without cdkey throws a
     * JSONException through rethrowUnchecked.
     */
    public static Notice parseCdKey(String json) {
        try {
            JSONObject reader = new JSONObject(json);
            Notice notice = new Notice();
            notice.setContent(reader.getString("cdkey"));
            return notice;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static ChannelSectionList parseAwardPackages(String json) {
        try {
            JSONObject reader = new JSONObject(json);
            ChannelSectionList delta = new ChannelSectionList();
            delta.setSortType(reader.getInt("state"));

            // Each package is parsed in its own try, so a package missing an int "type" is logged
            // and skipped while the rest are kept. If packageList is absent, the sections list is
            // set but empty.
            JSONArray jArray = reader.optJSONArray("packageList");
            ArrayList<ChannelSectionList.ChannelSection> sections = new ArrayList<>();
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    try {
                        JSONObject one = jArray.getJSONObject(i);
                        ChannelSectionList.ChannelSection section = new ChannelSectionList.ChannelSection();
                        section.setName(one.optString("id"));
                        section.setDesc(one.optString("name"));
                        section.setSortOrder(one.getInt("type"));
                        // userAwardInfos is read as an object, not an array. The loop makes one
                        // item per key the object holds, and each item takes that object's
                        // "status". For example, three keys with status 1 give three items with id
                        // 1. A missing or non-int status throws and skips the whole package.
                        JSONObject items = one.optJSONObject("userAwardInfos");
                        List<ChannelSectionList.ChannelSection.ChannelItem> channelItems = new ArrayList<>();
                        if (items != null && items.length() > 0) {
                            for (int j = 0; j < items.length(); j++) {
                                ChannelSectionList.ChannelSection.ChannelItem channelItem = new ChannelSectionList.ChannelSection.ChannelItem();
                                channelItem.setId(items.getInt("status"));
                                channelItems.add(channelItem);
                            }
                        }
                        section.setItems(channelItems);
                        sections.add(section);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            delta.setSections(sections);
            return delta;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static PayChannelList parseGiftPackages(String json) {
        try {
            JSONObject reader = new JSONObject(json);
            PayChannelList result = new PayChannelList();
            result.setPayType(reader.getInt("state"));

            JSONArray jArray = reader.optJSONArray("packageList");
            ArrayList<PayChannelList.PayChannel> channels = new ArrayList<>();
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    // getJSONObject(i) sits outside the per-item try, so an element that is not an
                    // object aborts the whole parse. A missing status, packageid, appreceive or
                    // giftType drops only that package.
                    JSONObject one = jArray.getJSONObject(i);
                    try {
                        PayChannelList.PayChannel channel = new PayChannelList.PayChannel();
                        channel.setBadge(one.optString("descs"));
                        channel.setSubStatus(one.getInt("status"));
                        channel.setName(one.getString("packageid"));
                        channel.setDescription(one.optString("packagename"));
                        channel.setEnabled(one.getInt("appreceive"));
                        channel.setType(one.getInt("giftType"));
                        channel.setFlag(one.optInt("isRepeat", 0));
                        channel.setCodes(one.optString("cdkey"));
                        // startdate and enddate are read as longs and become 0 when absent.
                        // remainNum and maxNum also default to 0.
                        channel.setStartTime(one.optLong("startdate"));
                        channel.setEndTime(one.optLong("enddate"));
                        channel.setFinishedCount(one.optInt("remainNum"));
                        channel.setTotal(one.optInt("maxNum"));
                        channel.setLabelText(one.optString("gameMoney"));
                        channel.setAltLabelText(one.optString("bananacnt"));
                        channel.setExtraInfo(one.optString("directionForUse"));
                        channels.add(channel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            result.setChannels(channels);
            return result;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static NoticeList parseNoticeList(String json) {
        try {
            JSONObject reader = new JSONObject(json);
            NoticeList result = new NoticeList();
            // No state field is read. The array key is "NoticeList" with a capital N. There is no
            // per-item catch, so a single notice missing NoticeID or Title fails the whole list.
            JSONArray jArray = reader.optJSONArray("NoticeList");
            ArrayList<NoticeList.Notice> notices = new ArrayList<>();
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject one = jArray.getJSONObject(i);
                    NoticeList.Notice item = new NoticeList.Notice();
                    item.setNoticeId(one.getString("NoticeID"));
                    item.setInfo(one.optString("Info"));
                    item.setNoticeTitle(one.getString("Title"));
                    item.setOpenNum(one.optInt("OpenNum", 0));
                    notices.add(item);
                }
            }
            result.setNotices(notices);
            return result;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * 解析启动活动列表
     */
    public static ActivityConfig parseStartActivities(String json) {
        try {
            JSONObject reader = new JSONObject(json);
            ActivityConfig result = new ActivityConfig();
            // When startActivityList is absent, the result still gets a list, which is empty.
            JSONArray jArray = reader.optJSONArray("startActivityList");
            ArrayList<ActivityConfig.PlatformActivity> platformActivities = new ArrayList<>();
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject j = jArray.getJSONObject(i);
                    ActivityConfig.PlatformActivity item = new ActivityConfig.PlatformActivity();
                    item.setLink(j.optString("H5Url"));
                    item.setId(j.optString("id"));
                    // A missing or non-numeric imgState becomes 3.
                    item.setSort(j.optInt("imgState", 3));
                    item.setStartUpImg(j.optString("startUpImg"));
                    platformActivities.add(item);
                }
            }
            result.setActivities(platformActivities);
            return result;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static RawResponse parsePayOrder(String json) {
        try {
            JSONObject reader = new JSONObject(json);
            RawResponse result = new RawResponse();
            result.setCode(reader.getInt("state"));
            result.setUrl(reader.optString("orderId"));
            // payChannelData is passed through as a JSONObject, or as null when the key is absent
            // or not an object, so callers must check it before use.
            result.setJson(reader.optJSONObject("payChannelData"));
            return result;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static BlackBeanList parseBlackBeanList(String json) {
        try {
            JSONObject reader = new JSONObject(json);
            BlackBeanList beanList = new BlackBeanList();
            JSONArray jArray = reader.optJSONArray("data");
            ArrayList<BlackBeanList.BlackBeanItem> items = new ArrayList<>();
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject j = jArray.getJSONObject(i);
                    BlackBeanList.BlackBeanItem item = new BlackBeanList.BlackBeanItem();
                    // id and price are required for each entry, and there is no per-entry catch,
                    // so one incomplete entry fails the whole list. blackBean and addBlackBean
                    // default to 0.
                    item.setId(j.getString("id"));
                    item.setPrice(j.getInt("price"));
                    item.setNumber(j.optInt("blackBean"));
                    item.setAddBlackBean(j.optInt("addBlackBean"));
                    items.add(item);
                }
            }
            beanList.setItems(items);
            return beanList;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static PromoConfig parseAntiAddiction(String json) {
        try {
            JSONObject reader = new JSONObject(json);
            PromoConfig result = new PromoConfig();
            // No top-level key here is required, so any well-formed JSON object parses. Only
            // malformed text reaches rethrowUnchecked.
            result.setShowMode(reader.optInt("antiAddictionType", 0));
            result.setTitle(reader.optString("antiAddictionMsg"));
            result.setFrequency(reader.optInt("antiAddictionMust", 0));

            try {
                // forceOffLine needs an int "type". Without it, the catch logs the exception and
                // leaves the dialog unset, while the rest of the result is kept. time defaults to
                // 10 when missing.
                JSONObject dialog = reader.optJSONObject("forceOffLine");
                if (dialog != null) {
                    PromoConfig.Dialog2 dialog2 = new PromoConfig.Dialog2();
                    dialog2.setMode(dialog.getInt("type"));
                    dialog2.setContent(dialog.optString("msg"));
                    dialog2.setForceLevel(dialog.optInt("time", 10));
                    result.setDialog(dialog2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A banner is built only when popupIcon is non-empty and popup is present as an
                // int. For example, popupIcon "a.png" with no popup gives type -1, so no banner is
                // built. The banner's image URL comes from the top-level "data" key.
                String floatBanner = reader.optString("popupIcon");
                int type = reader.optInt("popup", -1);
                if (!TextUtils.isEmpty(floatBanner) && type != -1) {
                    PromoConfig.Banner banner = new PromoConfig.Banner();
                    banner.setContent(floatBanner);
                    banner.setJumpType(type);
                    banner.setImageUrl(reader.optString("data"));
                    result.setBanner(banner);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static List<String> parseAreaCodes(String json) {
        try {
            JSONObject reader = new JSONObject(json);
            List<String> panel = new ArrayList<String>();
            // A missing areaCode array yields an empty list. Otherwise the entries are added in
            // the order the array holds them.
            JSONArray children = reader.optJSONArray("areaCode");
            if (children != null) {
                for (int i = 0; i < children.length(); i++) {
                    String area = children.getString(i);
                    panel.add(area);
                }
            }
            return panel;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public static OffsetLabel parseRealNameResult(String json) {
        try {
            JSONObject reader = new JSONObject(json);
            OffsetLabel result = new OffsetLabel();
            // realState defaults to 0, but adultState defaults to 1 here, unlike the 0 used in
            // parseAdultState and parseUserInfo. A missing adultState therefore reads differently
            // across these responses.
            result.setOffsetX(reader.optInt("realState", 0));
            result.setOffsetY(reader.optInt("adultState", 1));
            result.setLabel(reader.optString("msg"));
            return result;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    // 不包装，直接以非受检方式重新抛出原异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked and the original Throwable,
        // checked or not, is thrown unchanged with its stack trace. At call sites T is inferred as
        // RuntimeException, so callers need no throws clause. The method never returns; its return
        // type only lets callers write "throw rethrowUnchecked(t)" so the compiler sees that path
        // end.
        throw (T) thrown;
    }
}
