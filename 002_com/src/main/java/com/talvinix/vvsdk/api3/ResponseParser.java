/*
 * Turns JSON response strings from the server into model objects, one static method per response
 * kind. Each method parses the whole string into a JSONObject, then copies keys into a new model
 * through its setters. Keys read with getInt or getString are required, and a missing or wrongly
 * typed one raises JSONException; keys read with opt methods fall back to the given default, or to
 * 0 or an empty string. Some methods declare JSONException, while others catch every Throwable and
 * pass it through rethrow, so the checked exception escapes without a throws clause.
 * parseAppConfig also writes two static fields of SdkConstants, which other code can read after
 * the call.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields of its own: each call builds fresh models, so calls share nothing except the
 * SdkConstants values that parseAppConfig overwrites.
 */
public class ResponseParser {

    /**
     * Only "state" is required; every other top-level key is optional. For example, {"state":1}
     * alone yields phoneRegister 1, isRemittanceAble true, antiAddictionSwitch 1,
     * heartBeatInterval 1, and 0 or an empty string for the rest.
     */
    public static MainConfig parseAppConfig(String response) {
        try {
            JSONObject json = new JSONObject(response);
            MainConfig config = new MainConfig();
            config.setSortOrder(json.getInt("state"));
            config.setAppId(json.optString("mcId"));
            config.setChannelId(json.optString("scId"));
            config.setGameKey(json.optString("appId"));
            config.setHostUrl(json.optString("cdnImgServer"));
            config.setCdnUrl(json.optString("h5csServer"));
            config.setServiceUrl(json.optString("h5SdkUrl"));
            config.setLoginType2(json.optInt("realNameAuthTip", 0));
            config.setLoginType(json.optInt("fastRegister", 0));
            config.setMinCount(json.optInt("phoneRegister", 1));
            config.setApiLevel(json.optInt("vCurrencySwitch", 0));
            config.setEnabled(json.optBoolean("isRemittanceAble", true));
            config.setAutoLogin(json.optBoolean("isSimulatorRegisterOpen", true));
            config.setHotline(json.optString("sdkmarkwords"));
            // When the key is absent, the literal given here is stored instead of an empty string.
            config.setCustomerTel(json.optString("platformCoinName", "平台币"));
            config.setChannelName(json.optString("platformCoinMediaUrl"));
            config.setAppKey(json.optString("tuowoWxReturnUrl"));
            config.setRetryCount(json.optInt("antiAddictionSwitch", 1));
            config.setDefaultTab(json.optInt("heartBeatInterval", 1));
            config.setBuildType(json.optInt("userProtocolRefuseBtn", 0));
            // The null fallback keeps an absent client id as null rather than an empty string, so
            // callers can test for null.
            config.setShareUrl(json.optString("googleAndroidWebClientId", null));
            config.setIconUrl(json.optString("appH5Server"));
            config.setHomeUrl(json.optString("appH5WebUrl"));
            config.setBannerUrl(json.optString("appServer"));
            // getInt is used instead of optInt so that a missing or non-numeric version becomes
            // null rather than 0, which lets callers tell "not sent" apart from a real zero.
            try {
                config.setOrientation(json.getInt("userProtocolVersion"));
            } catch (Exception e) {
                config.setOrientation(null);
            }
            try {
                config.setFileSize(json.getInt("userPrivateVersion"));
            } catch (Exception e) {
                config.setFileSize(null);
            }
            config.setClickCount(json.optInt("userProtocolUpdate", 0));
            config.setPriority(json.optInt("userPrivateProtocolUpdate", 0));
            config.setFileName(json.optString("apilogUrl"));
            // These static fields keep their previous values when the keys are absent, so a later
            // response that omits them does not clear values set by an earlier one.
            SdkConstants.packageName = json.optString("platformAppPackageName", SdkConstants.packageName);
            SdkConstants.channelCode = json.optString("platformAppId", SdkConstants.channelCode);
            config.setFrameStyle(json.optInt("loginLimit"));
            config.setAgreed(json.optBoolean("googleLoginSwitch", false));
            config.setClosable(json.optBoolean("facebookLoginSwitch", false));
            MainConfig.ChannelInfo shareInfo = new MainConfig.ChannelInfo();
            shareInfo.setExtra(json.optString("customerServiceUrl"));
            config.setShareInfo(shareInfo);
            MainConfig.VersionInfo versionInfo = new MainConfig.VersionInfo();
            versionInfo.setDownloadUrl(json.optString("downloadUrl"));
            versionInfo.setVersionCode(json.optString("versionCode"));
            versionInfo.setMode(json.optInt("forceUpdate"));
            config.setVersionInfo(versionInfo);
            List<MainConfig.MenuItem> cacheItems = new ArrayList<>();
            // Errors from the menu array are caught here so that a bad menu never fails the whole
            // config. A non-object entry stops the loop, though, and skips setMenuItems, leaving
            // the config's menu list unset.
            try {
                JSONArray itemsArray = json.optJSONArray("menu");
                if (itemsArray != null) {
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject itemJson = itemsArray.getJSONObject(i);
                        int type = itemJson.optInt("menuType", -1);
                        // optInt returns -1 here when "menuType" is missing or not numeric, so
                        // such entries are dropped instead of getting a default tab type.
                        if (type != -1) {
                            MainConfig.MenuItem item = new MainConfig.MenuItem();
                            item.setLabel(itemJson.optString("iconUrl"));
                            item.setSelected(itemJson.optBoolean("isAvailable", false));
                            item.setCustomTitle(itemJson.optString("menuName"));
                            item.setIcon(itemJson.optString("menuUrl"));
                            item.setTabType(type);
                            item.setFallbackUrl(itemJson.optString("selectIconUrl"));
                            cacheItems.add(item);
                        }
                    }
                    // Reached only when "menu" is an array; without one, setMenuItems is never
                    // called.
                    config.setMenuItems(cacheItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // optJSONObject returns null when "payWindow" is absent or not an object, and in that
            // case no service info is set.
            JSONObject serviceJson = json.optJSONObject("payWindow");
            if (serviceJson != null) {
                MainConfig.ServiceInfo serviceInfo = new MainConfig.ServiceInfo();
                serviceInfo.setEmail(serviceJson.optString("centerIcon"));
                serviceInfo.setPhone(serviceJson.optString("popupIcon"));
                serviceInfo.setEmail2(serviceJson.optString("rightIcon"));
                serviceInfo.setAddress(serviceJson.optString("popupTitle"));
                config.setServiceInfo(serviceInfo);
            }
            return config;
        } catch (Throwable th) {
            // rethrow always throws, so this outer throw never runs; it only tells the compiler
            // that the branch ends here.
            throw rethrow(th);
        }
    }

    /**
     * Requires "state", "token" and "userId"; a response missing any of them fails as a whole
     * instead of returning a partly filled result.
     */
    public static BannerInfo parseLoginResult(String response) {
        try {
            JSONObject json = new JSONObject(response);
            BannerInfo result = new BannerInfo();
            result.setDuration(json.getInt("state"));
            result.setIconUrl(json.optString("phoneNumber"));
            result.setSubtitle(json.getString("token"));
            result.setTitle(json.getString("userId"));
            result.setLinkUrl(json.optString("platformId"));
            result.setCount(json.optInt("adultState", 0));
            result.setHeight(json.optInt("userProtocolUpdate", 0));
            result.setWidth(json.optInt("loginLimit"));
            return result;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Uses the same required keys as parseLoginResult and adds optional profile fields.
     * "platVipTime" defaults to 0 when absent.
     */
    public static ClientInfo parseUserInfo(String response) {
        try {
            JSONObject json = new JSONObject(response);
            ClientInfo result = new ClientInfo();
            result.setScreenHeight(json.getInt("state"));
            result.setScreenWidth(json.optInt("adultState", 0));
            result.setSerial(json.optString("phoneNumber"));
            result.setSessionId(json.getString("token"));
            result.setAccountId(json.getString("userId"));
            result.setOsName(json.optString("platformId"));
            result.setImei(json.optString("cuteNumber"));
            result.setDeviceModel(json.optString("userLogoUrl"));
            result.setNickname(json.optString("cuteNumberIcon"));
            result.setTimestamp(json.optLong("platVipTime"));
            result.setAge(json.optInt("userProtocolUpdate", 0));
            // The null fallback stores null, not an empty string, when "areaCode" is missing.
            result.setLanguage(json.optString("areaCode", null));
            result.setLoginType(json.optInt("loginLimit"));
            return result;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Throws JSONException directly instead of using rethrow. Only "state" is required, and the
     * two adult flags default to 0.
     */
    public static QueueInfo parseAdultState(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        QueueInfo result = new QueueInfo();
        result.setPosition(json.getInt("state"));
        result.setCount(json.optInt("adultState", 0));
        result.setState(json.optInt("adultLimit", 0));
        result.setMessage(json.optString("message"));
        return result;
    }

    /**
     * The result holds only the "cdkey" value; a response without that key throws instead of
     * giving an empty notice.
     */
    public static Notice parseCdKey(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Notice result = new Notice();
        result.setContent(json.getString("cdkey"));
        return result;
    }

    /**
     * A package entry that fails to parse is skipped on its own, so one bad entry does not drop
     * the others. An error in the top-level JSON or in "state" still fails the whole call.
     */
    public static ChannelSectionList parseAwardPackages(String response) {
        try {
            JSONObject json = new JSONObject(response);
            ChannelSectionList sections = new ChannelSectionList();
            sections.setSortType(json.getInt("state"));
            JSONArray itemsArray = json.optJSONArray("packageList");
            List<ChannelSectionList.ChannelSection> items = new ArrayList<>();
            if (itemsArray != null) {
                for (int i = 0; i < itemsArray.length(); i++) {
                    // getJSONObject sits inside the per-entry try, so a non-object entry or a
                    // missing "type" skips only that entry.
                    try {
                        JSONObject o = itemsArray.getJSONObject(i);
                        ChannelSectionList.ChannelSection s = new ChannelSectionList.ChannelSection();
                        s.setName(o.optString("id"));
                        s.setDesc(o.optString("name"));
                        s.setSortOrder(o.getInt("type"));
                        JSONObject referenceJson = o.optJSONObject("userAwardInfos");
                        List<ChannelSectionList.ChannelSection.ChannelItem> channels = new ArrayList<>();
                        // "userAwardInfos" is read as an object. When it is absent or has no keys,
                        // the section still gets an empty item list. A missing "status" inside it
                        // throws and drops the whole section through the catch below.
                        if (referenceJson != null && referenceJson.length() > 0) {
                            for (int j = 0; j < referenceJson.length(); j++) {
                                ChannelSectionList.ChannelSection.ChannelItem item = new ChannelSectionList.ChannelSection.ChannelItem();
                                item.setId(referenceJson.getInt("status"));
                                channels.add(item);
                            }
                        }
                        s.setItems(channels);
                        items.add(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            sections.setSections(items);
            return sections;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Uses the same per-entry skipping as parseAwardPackages. An entry must have "status",
     * "packageid", "appreceive" and "giftType" to be kept; all other fields are optional.
     */
    public static PayChannelList parseGiftPackages(String response) {
        try {
            JSONObject json = new JSONObject(response);
            PayChannelList channels = new PayChannelList();
            channels.setPayType(json.getInt("state"));
            JSONArray channelsArray = json.optJSONArray("packageList");
            List<PayChannelList.PayChannel> items = new ArrayList<>();
            if (channelsArray != null) {
                for (int i = 0; i < channelsArray.length(); i++) {
                    // This call sits outside the per-entry try, so a non-object element in
                    // "packageList" fails the whole parse instead of being skipped.
                    JSONObject o = channelsArray.getJSONObject(i);
                    try {
                        PayChannelList.PayChannel c = new PayChannelList.PayChannel();
                        c.setBadge(o.optString("descs"));
                        c.setSubStatus(o.getInt("status"));
                        c.setName(o.getString("packageid"));
                        c.setDescription(o.optString("packagename"));
                        c.setEnabled(o.getInt("appreceive"));
                        c.setType(o.getInt("giftType"));
                        c.setFlag(o.optInt("isRepeat", 0));
                        c.setCodes(o.optString("cdkey"));
                        c.setStartTime(o.optLong("startdate"));
                        c.setEndTime(o.optLong("enddate"));
                        // "remainNum" goes to the finished count and "maxNum" to the total; both
                        // default to 0 when absent.
                        c.setFinishedCount(o.optInt("remainNum"));
                        c.setTotal(o.optInt("maxNum"));
                        c.setLabelText(o.optString("gameMoney"));
                        c.setAltLabelText(o.optString("bananacnt"));
                        c.setExtraInfo(o.optString("directionForUse"));
                        items.add(c);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            channels.setChannels(items);
            return channels;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * There is no per-entry catch here. Any notice missing "NoticeID" or "Title" fails the entire
     * list, while a missing "NoticeList" array gives an empty list. Key case matters: "NoticeList"
     * and "noticeList" are different keys.
     */
    public static NoticeList parseNoticeList(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        NoticeList list = new NoticeList();
        JSONArray dataArray = json.optJSONArray("NoticeList");
        List<NoticeList.Notice> items = new ArrayList<>();
        if (dataArray != null) {
            for (int j = 0; j < dataArray.length(); j++) {
                JSONObject dataObj = dataArray.getJSONObject(j);
                NoticeList.Notice notice = new NoticeList.Notice();
                notice.setNoticeId(dataObj.getString("NoticeID"));
                notice.setInfo(dataObj.optString("Info"));
                notice.setNoticeTitle(dataObj.getString("Title"));
                notice.setOpenNum(dataObj.optInt("OpenNum", 0));
                items.add(notice);
            }
        }
        list.setNotices(items);
        return list;
    }

    /**
     * A missing "startActivityList" yields a result with an empty activity list rather than null.
     */
    public static ActivityConfig parseStartActivities(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        ActivityConfig result = new ActivityConfig();
        JSONArray activitiesList = json.optJSONArray("startActivityList");
        List<ActivityConfig.PlatformActivity> items = new ArrayList<>();
        if (activitiesList != null) {
            for (int j = 0; j < activitiesList.length(); j++) {
                JSONObject activityObj = activitiesList.getJSONObject(j);
                ActivityConfig.PlatformActivity activity = new ActivityConfig.PlatformActivity();
                activity.setLink(activityObj.optString("H5Url"));
                activity.setId(activityObj.optString("id"));
                // "imgState" defaults to 3 when absent, not 0.
                activity.setSort(activityObj.optInt("imgState", 3));
                activity.setStartUpImg(activityObj.optString("startUpImg"));
                items.add(activity);
            }
        }
        result.setActivities(items);
        return result;
    }

    /**
     * Only "state" is required. A missing "orderId" becomes an empty string.
     */
    public static RawResponse parsePayOrder(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        RawResponse result = new RawResponse();
        result.setCode(json.getInt("state"));
        result.setUrl(json.optString("orderId"));
        // Stores the nested object itself, not a copy. It is null when "payChannelData" is absent
        // or not an object.
        result.setJson(json.optJSONObject("payChannelData"));
        return result;
    }

    /**
     * Each entry needs "id" and "price". One entry missing either fails the whole list, because
     * there is no per-entry catch. The two bean counts default to 0.
     */
    public static BlackBeanList parseBlackBeanList(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        BlackBeanList blackBeanList = new BlackBeanList();
        JSONArray jsonArray = json.optJSONArray("data");
        ArrayList<BlackBeanList.BlackBeanItem> items = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                BlackBeanList.BlackBeanItem blackBeanItem = new BlackBeanList.BlackBeanItem();
                blackBeanItem.setId(item.getString("id"));
                blackBeanItem.setPrice(item.getInt("price"));
                blackBeanItem.setNumber(item.optInt("blackBean"));
                blackBeanItem.setAddBlackBean(item.optInt("addBlackBean"));
                items.add(blackBeanItem);
            }
        }
        blackBeanList.setItems(items);
        return blackBeanList;
    }

    /**
     * No top-level key is required, so only malformed JSON makes this throw. The nested dialog and
     * banner are each built inside their own catch, so a failure in one leaves the other and the
     * flat fields in place.
     */
    public static PromoConfig parseAntiAddiction(String response) {
        try {
            JSONObject json = new JSONObject(response);
            PromoConfig target = new PromoConfig();
            target.setShowMode(json.optInt("antiAddictionType", 0));
            target.setTitle(json.optString("antiAddictionMsg"));
            target.setFrequency(json.optInt("antiAddictionMust", 0));
            try {
                JSONObject dialogJson = json.optJSONObject("forceOffLine");
                if (dialogJson != null) {
                    PromoConfig.Dialog2 dialog = new PromoConfig.Dialog2();
                    // "type" is required here; without it the dialog is not set, and the catch
                    // below keeps the rest of the result.
                    dialog.setMode(dialogJson.getInt("type"));
                    dialog.setContent(dialogJson.optString("msg"));
                    // "time" defaults to 10 when absent.
                    dialog.setForceLevel(dialogJson.optInt("time", 10));
                    target.setDialog(dialog);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String contentStr = json.optString("popupIcon");
                int purposeCode = json.optInt("popup", -1);
                // Both conditions must hold. For example, {"popupIcon":"a","popup":2} sets a
                // banner with jump type 2, while {"popupIcon":"a"} does not, because the missing
                // "popup" reads as -1. An explicit "popup":-1 is skipped the same way.
                if (!TextUtils.isEmpty(contentStr) && purposeCode != -1) {
                    PromoConfig.Banner image = new PromoConfig.Banner();
                    image.setContent(contentStr);
                    image.setJumpType(purposeCode);
                    // The banner's image URL comes from the top-level "data" key and is an empty
                    // string when that key is absent.
                    image.setImageUrl(json.optString("data"));
                    target.setBanner(image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return target;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Returns the elements of the "areaCode" array in order. For example, {"areaCode":["a","b"]}
     * gives ["a","b"], and a missing array gives an empty list rather than null.
     */
    public static List<String> parseAreaCodes(String response) {
        try {
            JSONObject json = new JSONObject(response);
            List<String> resultList = new ArrayList<>();
            JSONArray brandsArray = json.optJSONArray("areaCode");
            if (brandsArray != null) {
                for (int i = 0; i < brandsArray.length(); i++) {
                    // getString fails on a JSON null element, and that failure aborts the whole
                    // list through the rethrow below.
                    resultList.add(brandsArray.getString(i));
                }
            }
            return resultList;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Every key is optional. A missing "realState" reads as 0 and a missing "adultState" as 1, so
     * {} yields offsets 0 and 1 and an empty label.
     */
    public static OffsetLabel parseRealNameResult(String response) {
        try {
            JSONObject json = new JSONObject(response);
            OffsetLabel result = new OffsetLabel();
            result.setOffsetX(json.optInt("realState", 0));
            result.setOffsetY(json.optInt("adultState", 1));
            result.setLabel(json.optString("msg"));
            return result;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so the compiler accepts the method
        // without a throws clause. The cast is unchecked and erased at run time, so the original
        // throwable, checked or not, propagates unchanged.
        throw (T) thrown;
    }
}
