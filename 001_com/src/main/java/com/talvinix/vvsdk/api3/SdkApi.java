/*
 * Builds the request parameters for each SDK server call and turns the raw string responses into
 * model objects. Almost every public method fills a TreeMap<String, String>, which keeps keys in
 * sorted order. The values come from the argument object, the AccountManager session, AppConfig
 * and device probes. The map goes with a path such as "Api/SDKLogin.do?" to ApiClient, and the
 * returned Observable<String> is often mapped through a ResponseParser method. Some results are
 * written to shared state as they pass: gift sections to GiftDialogManager, game gifts to
 * ActiveItemState and role creation marks to AccountStore, while the log methods post through
 * HttpUtils.postAsync, return nothing and catch and print any Exception.
 */
package com.talvinix.vvsdk.api3;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.talvinix.vvsdk.device.DeviceInfo;
import com.talvinix.vvsdk.h.model.AddressInfo;
import com.talvinix.vvsdk.h.model.ApiResult;
import com.talvinix.vvsdk.h.model.ChannelInfo;
import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.h.model.ProfileInfo;
import com.talvinix.vvsdk.h.model.ServerInfo;
import com.talvinix.vvsdk.h.model.TokenInfo;
import com.talvinix.vvsdk.model.BannerInfo;
import com.talvinix.vvsdk.model.ChannelSectionList;
import com.talvinix.vvsdk.model.DisplayMode;
import com.talvinix.vvsdk.model.MainConfig;
import com.talvinix.vvsdk.model.OffsetLabel;
import com.talvinix.vvsdk.model.PayChannelList;
import com.talvinix.vvsdk.model.PromoConfig;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.ActiveItemState;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.session.CrashReporter;
import com.talvinix.vvsdk.session.GiftDialogManager;
import com.talvinix.vvsdk.session.ServiceUrls;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.ChannelInfoUtil;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.EmulatorDetector;
import com.talvinix.vvsdk.util.Md5Util;
import com.talvinix.vvsdk.util.Validator;
import com.talvinix.vvsdk.open.UserExtraData;
import com.tormevex.sdk.channel.SdkConstants;
import com.tormevex.sdk.common.rx.Observable;
import com.tormevex.sdk.common.rx.Single;
import com.tormevex.sdk.common.rx.functions.ActionConsumer;
import com.tormevex.sdk.common.rx.functions.Combiner;
import com.tormevex.sdk.common.rx.functions.Transformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class SdkApi {

    private SdkApi() {
    }

    /**
     * The single instance is created eagerly when the class loads; with the private constructor,
     * getInstance is the way other code reaches it.
     */
    private static SdkApi INSTANCE = new SdkApi();

    public static SdkApi getInstance() {
        return INSTANCE;
    }


    /**
     * Sends the four ServerInfo values under the keys mac, imei, model and release, each only when
     * it is not null, plus a fixed apiVersion of 1.1 and the server state as isChannelChange; the
     * response is parsed by ResponseParser.parseAppConfig into a MainConfig.
     */
    public Observable<MainConfig> sdkInit(ServerInfo loginModel) {
        final TreeMap<String, String> params = new TreeMap<>();
        if (loginModel.getServerId() != null) {
            params.put("mac", loginModel.getServerId());
        }
        if (loginModel.getServerName() != null) {
            params.put("imei", loginModel.getServerName());
        }
        if (loginModel.getRoleId() != null) {
            params.put("model", loginModel.getRoleId());
        }
        if (loginModel.getRoleName() != null) {
            params.put("release", loginModel.getRoleName());
        }
        params.put("apiVersion", "1.1");
        params.put("isChannelChange", String.valueOf(loginModel.getServerState()));
        // deviceModel is "2" when EmulatorDetector reports an emulator and "1" otherwise;
        // fastRegister, register and role-creating syncData calls send the same flag.
        params.put("deviceModel", EmulatorDetector.isEmulator() ? "2" : "1");
        return ApiClient.requestObservable("Api/SDKInit.do?", ApiService.baseUrls, params)
                .map(new Transformer<String, MainConfig>() {

                    @Override
                    public MainConfig transform(String s) {
                        return ResponseParser.parseAppConfig(s);
                    }
                });

    }


    /**
     * userId comes from the current AccountManager session; userProtocolVersion is added only when
     * AppConfig has a version, sent in its toString form, so with no version only userId is sent.
     * The response string is returned unparsed.
     */
    public Observable<String> updateUserProtocol() {

        final TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());
        if (AppConfig.getProtocolVersion() != null) {
            params.put("userProtocolVersion", AppConfig.getProtocolVersion().toString());
        }

        return ApiClient.requestObservable("Api/UpdateUserProtocol.do?", ApiService.baseUrls, params);
    }

    /**
     * The only argument value used is profileInfo.getAvatar(), which goes through Md5Util.md5Upper
     * and is sent as password. The rest of the map is device data from AppConfig.getUserInfo(),
     * ChannelInfoUtil.readAdbConfig() as BD, AppUtils2.getChannelCode() as devicePhone, and the
     * emulator flag.
     */
    public Observable<String> fastRegister(ProfileInfo profileInfo) {

        final TreeMap<String, String> params = new TreeMap<>();

        String password = Md5Util.md5Upper(profileInfo.getAvatar());
        params.put("password", password);

        DeviceInfo deviceInfo = AppConfig.getUserInfo();
        String imei = deviceInfo.getImei();
        // Each device field is added only when Validator.isBlank finds content, so a device that
        // yields no IMEI or MAC omits that key instead of sending an empty value. register and
        // login repeat this block key for key, so the three requests stay alike only if they are
        // edited together.
        if (!Validator.isBlank(imei)) {
            params.put("imei", imei);
        }
        if (!Validator.isBlank(deviceInfo.getAndroidId())) {
            params.put("androidId", deviceInfo.getAndroidId());
        }
        if (!Validator.isBlank(deviceInfo.getBrand())) {
            params.put("brand", deviceInfo.getBrand());
        }
        if (!Validator.isBlank(deviceInfo.getCardSerialNum())) {
            params.put("cardSerialNum", deviceInfo.getCardSerialNum());
        }
        if (!Validator.isBlank(deviceInfo.getImsi())) {
            params.put("imsi", deviceInfo.getImsi());
        }
        if (!Validator.isBlank(deviceInfo.getMacAddress())) {
            params.put("macAddress", deviceInfo.getMacAddress());
        }
        if (!Validator.isBlank(deviceInfo.getModel())) {
            params.put("model", deviceInfo.getModel());
        }
        if (!Validator.isBlank(deviceInfo.getOperator())) {
            params.put("operator", deviceInfo.getOperator());
        }
        if (!Validator.isBlank(deviceInfo.getWifiSsid())) {
            params.put("wifissid", deviceInfo.getWifiSsid());
        }
        if (!Validator.isBlank(deviceInfo.getProducer())) {
            params.put("producer", deviceInfo.getProducer());
        }
        String adb = ChannelInfoUtil.readAdbConfig();
        if (!Validator.isBlank(adb)) {
            params.put("BD", adb);
        }
        String devicePhone = AppUtils2.getChannelCode();
        if (!Validator.isBlank(devicePhone)) {
            params.put("devicePhone", devicePhone);
        }
        params.put("deviceModel", EmulatorDetector.isEmulator() ? "2" : "1");

        return ApiClient.requestObservable("Api/FastRegister.do?", ApiService.baseUrls, params);
    }

    /**
     * getStreet is sent as user_from, getProvince as phoneNumber, getCity hashed with
     * Md5Util.md5Upper as password, getDistrict as msgCode and getZipCode as areaCode when not
     * empty, followed by the same device block as fastRegister. The response is parsed by
     * ResponseParser.parseLoginResult into a BannerInfo.
     */
    public Observable<BannerInfo> register(AddressInfo addressInfo) {

        final TreeMap<String, String> params = new TreeMap<>();

        String nickname = addressInfo.getStreet();
        params.put("user_from", nickname);

        String mobile = addressInfo.getProvince();
        // The two prefix checks run in sequence: "+8613800000000" becomes "13800000000", and
        // "+8686123" loses both prefixes and becomes "123". getProvince must not return null,
        // because startsWith would throw a NullPointerException before any request is built.
        if (mobile.startsWith("+86")) {
            mobile = mobile.substring(3);
        }
        if (mobile.startsWith("86")) {
            mobile = mobile.substring(2);
        }
        if (!TextUtils.isEmpty(addressInfo.getZipCode())) {
            params.put("areaCode", addressInfo.getZipCode());
        }
        params.put("phoneNumber", mobile);

        String password = Md5Util.md5Upper(addressInfo.getCity());
        params.put("password", password);

        String authCode = addressInfo.getDistrict();
        params.put("msgCode", authCode);

        DeviceInfo deviceInfo = AppConfig.getUserInfo();
        String imei = deviceInfo.getImei();
        if (!Validator.isBlank(imei)) {
            params.put("imei", imei);
        }
        if (!Validator.isBlank(deviceInfo.getAndroidId())) {
            params.put("androidId", deviceInfo.getAndroidId());
        }
        if (!Validator.isBlank(deviceInfo.getBrand())) {
            params.put("brand", deviceInfo.getBrand());
        }
        if (!Validator.isBlank(deviceInfo.getCardSerialNum())) {
            params.put("cardSerialNum", deviceInfo.getCardSerialNum());
        }
        if (!Validator.isBlank(deviceInfo.getImsi())) {
            params.put("imsi", deviceInfo.getImsi());
        }
        if (!Validator.isBlank(deviceInfo.getMacAddress())) {
            params.put("macAddress", deviceInfo.getMacAddress());
        }
        if (!Validator.isBlank(deviceInfo.getModel())) {
            params.put("model", deviceInfo.getModel());
        }
        if (!Validator.isBlank(deviceInfo.getOperator())) {
            params.put("operator", deviceInfo.getOperator());
        }
        if (!Validator.isBlank(deviceInfo.getWifiSsid())) {
            params.put("wifissid", deviceInfo.getWifiSsid());
        }
        if (!Validator.isBlank(deviceInfo.getProducer())) {
            params.put("producer", deviceInfo.getProducer());
        }
        String adb = ChannelInfoUtil.readAdbConfig();
        if (!Validator.isBlank(adb)) {
            params.put("BD", adb);
        }
        String devicePhone = AppUtils2.getChannelCode();
        if (!Validator.isBlank(devicePhone)) {
            params.put("devicePhone", devicePhone);
        }
        params.put("deviceModel", EmulatorDetector.isEmulator() ? "2" : "1");

        return ApiClient.requestObservableWithTip("Api/Register.do?", ApiService.baseUrls, params, false)
                .map(new Transformer<String, BannerInfo>() {

                    @Override
                    public BannerInfo transform(String s) {
                        return ResponseParser.parseLoginResult(s);
                    }
                });

    }


    /**
     * One request serves several login kinds: phone number, password, openid, access_token,
     * nickName, uid, recipientId, the trustee userId and areaCode are each sent only when not
     * blank, so the server sees only the fields the caller filled. user_from, from getUnionId, is
     * put unconditionally. Unlike fastRegister and register, no deviceModel flag is added.
     */
    public Observable<String> login(LoginParams loginParams) {
        final TreeMap<String, String> params = new TreeMap<>();

        String nickname = loginParams.getUnionId();
        params.put("user_from", nickname);

        if (!Validator.isBlank(loginParams.getAccount())) {
            params.put("phoneNumber", loginParams.getAccount());
        }
        if (!Validator.isBlank(loginParams.getPassword())) {
            // isPwdAlreadyMd5 lets an already hashed password be passed through; hashing it again
            // here would send a hash of the hash instead of the given value.
            if (loginParams.isPwdAlreadyMd5()) {
                params.put("password", loginParams.getPassword());
            } else {
                params.put("password", Md5Util.md5Upper(loginParams.getPassword()));
            }
        }
        if (!Validator.isBlank(loginParams.getOpenid())) {
            params.put("openid", loginParams.getOpenid());
        }
        if (!Validator.isBlank(loginParams.getAccessToken())) {
            params.put("access_token", loginParams.getAccessToken());
        }
        if (!Validator.isBlank(loginParams.getNickname())) {
            params.put("nickName", loginParams.getNickname());
        }
        if (!Validator.isBlank(loginParams.getUid())) {
            params.put("uid", loginParams.getUid());
        }
        if (!Validator.isBlank(loginParams.getRecipientId())) {
            params.put("recipientId", loginParams.getRecipientId());
        }
        if (!Validator.isBlank(loginParams.getTrusteeUserId())) {
            params.put("userId", loginParams.getTrusteeUserId());
        }
        if (!Validator.isBlank(loginParams.getPhoneAreaCode())) {
            params.put("areaCode", loginParams.getPhoneAreaCode());
        }
        DeviceInfo deviceInfo = AppConfig.getUserInfo();
        String imei = deviceInfo.getImei();
        if (!Validator.isBlank(imei)) {
            params.put("imei", imei);
        }
        if (!Validator.isBlank(deviceInfo.getAndroidId())) {
            params.put("androidId", deviceInfo.getAndroidId());
        }
        if (!Validator.isBlank(deviceInfo.getBrand())) {
            params.put("brand", deviceInfo.getBrand());
        }
        if (!Validator.isBlank(deviceInfo.getCardSerialNum())) {
            params.put("cardSerialNum", deviceInfo.getCardSerialNum());
        }
        if (!Validator.isBlank(deviceInfo.getImsi())) {
            params.put("imsi", deviceInfo.getImsi());
        }
        if (!Validator.isBlank(deviceInfo.getMacAddress())) {
            params.put("macAddress", deviceInfo.getMacAddress());
        }
        if (!Validator.isBlank(deviceInfo.getModel())) {
            params.put("model", deviceInfo.getModel());
        }
        if (!Validator.isBlank(deviceInfo.getOperator())) {
            params.put("operator", deviceInfo.getOperator());
        }
        if (!Validator.isBlank(deviceInfo.getWifiSsid())) {
            params.put("wifissid", deviceInfo.getWifiSsid());
        }
        if (!Validator.isBlank(deviceInfo.getProducer())) {
            params.put("producer", deviceInfo.getProducer());
        }
        String adb = ChannelInfoUtil.readAdbConfig();
        if (!Validator.isBlank(adb)) {
            params.put("BD", adb);
        }
        String devicePhone = AppUtils2.getChannelCode();
        if (!Validator.isBlank(devicePhone)) {
            params.put("devicePhone", devicePhone);
        }

        return ApiClient.requestObservable("Api/SDKLogin.do?", ApiService.baseUrls, params);
    }

    /**
     * Sends channelInfo.getChannel() as userId and returns the raw response.
     */
    public Observable<String> logout(ChannelInfo channelInfo) {
        final TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", channelInfo.getChannel());
        return ApiClient.requestObservableWithTip("Api/SDKLogout.do?", ApiService.baseUrls, params, false);
    }

    /**
     * Uses tokenInfo.getToken() as userId. The raw JSON is logged through DebugLog.logError before
     * ResponseParser.parseAwardPackages builds the ChannelSectionList.
     */
    public Observable<List<ChannelSectionList.ChannelSection>> getGiftList(TokenInfo tokenInfo) {

        final TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", tokenInfo.getToken());

        return ApiClient.requestObservableWithTip("Api/GiftListH5.do?", ApiService.baseUrls, params, false)
                .doOnNext(new ActionConsumer<String>() {

                    @Override
                    public void accept(String json) {
                        DebugLog.logError("json:" + json);
                    }
                })
                .map(new Transformer<String, ChannelSectionList>() {

                    @Override
                    public ChannelSectionList transform(String s) {
                        return ResponseParser.parseAwardPackages(s);
                    }
                })
                .flatMap(new Transformer<ChannelSectionList, Single<List<ChannelSectionList.ChannelSection>>>() {

                    @Override
                    public Single<List<ChannelSectionList.ChannelSection>> transform(ChannelSectionList channelSectionList) {
                        // GiftDialogManager.setGiftGroups runs before Observable.just emits the
                        // list, so it has happened by the time any subscriber receives it.
                        final List<ChannelSectionList.ChannelSection> items = channelSectionList.getSections();
                        //保存全局单子
                        GiftDialogManager.setGiftGroups(items);
                        return Observable.just(items);
                    }
                });
    }

    /**
     * Merges two gift sources into one list. The first request goes to Api/GameGiftListNew.do? and
     * its list is filtered, expanded and sorted in doOnNext. The second goes to
     * sdk/getMyPackageList.do? and is merged in only when ChannelChecks.isPreReleaseEnv() is
     * false. The final list goes to ActiveItemState.setItems before it is emitted.
     */
    public Observable<List<PayChannelList.PayChannel>> getGameGiftList(TokenInfo tokenInfo) {

        final TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", tokenInfo.getToken());
        Observable<PayChannelList> targetCdKeys = ApiClient.requestObservableWithTip("Api/GameGiftListNew.do?", ApiService.baseUrls, params, false)
                .map(new Transformer<String, PayChannelList>() {

                    @Override
                    public PayChannelList transform(String s) {
                        return ResponseParser.parseCdKey(s);
                    }
                }).doOnNext(new ActionConsumer<PayChannelList>() {
                    @Override
                    public void accept(PayChannelList payChannelList) {
                        // Edits the parsed list in place. Unavailable entries are removed through
                        // the iterator, since removing through the list while iterating would
                        // throw ConcurrentModificationException; the entries returned by split()
                        // are gathered in copyChannels and appended after the loop for the same
                        // reason. The parent entry stays next to its split parts: [A unavailable,
                        // B with sub-gifts, C] becomes [B, C] plus B.split(), then is sorted.
                        List<PayChannelList.PayChannel> payChannels = payChannelList.getChannels();
                        if (payChannels != null && payChannels.size() > 0) {
                            List<PayChannelList.PayChannel> copyChannels = new ArrayList<PayChannelList.PayChannel>();
                            for (Iterator<PayChannelList.PayChannel> each = payChannels.iterator(); each.hasNext(); ) {
                                PayChannelList.PayChannel payChannel = each.next();
                                if (!payChannel.isAvailable()) {//去除不适合在此时展示的大礼包
                                    each.remove();
                                } else if (payChannel.hasSubChannels()) {//将有子礼包的礼包内的子礼包遍历出来
                                    copyChannels.addAll(payChannel.split());
                                }
                            }
                            payChannels.addAll(copyChannels);
                        }
                        // Collections.sort uses PayChannel's natural ordering, so PayChannel must
                        // stay Comparable for this line to compile.
                        Collections.sort(payChannels);//对礼包进行排序
                    }
                });
        if ("wasai".equalsIgnoreCase("sq")) {
            return targetCdKeys.flatMap(new Transformer<PayChannelList, Single<List<PayChannelList.PayChannel>>>() {
                @Override
                public Single<List<PayChannelList.PayChannel>> transform(PayChannelList payChannelList) {
                    //保存全局单子
                    final List<PayChannelList.PayChannel> cdKeys = payChannelList.getChannels();
                    ActiveItemState.setItems(cdKeys);
                    return Observable.just(cdKeys);
                }
            });
        }

        // The second source sends the same user id plus the session token from AccountManager, to
        // a host list holding only AppConfig.getSecondaryBase().
        final TreeMap<String, String> params2 = new TreeMap<>();
        params2.put("userId", tokenInfo.getToken());
        params2.put("token", AccountManager.getInstance().getToken());
        Observable<PayChannelList> targetGifts = ApiClient.requestObservableWithTip("sdk/getMyPackageList.do?", Arrays.asList(AppConfig.getSecondaryBase()), params2, false)
                .map(new Transformer<String, PayChannelList>() {

                    @Override
                    public PayChannelList transform(String s) {
                        return ResponseParser.parseCdKey(s);
                    }
                });

        if (!ChannelChecks.isPreReleaseEnv()) {
            // The Combiner appends the second list's channels to the first list object and returns
            // it. The first request's filtered and sorted entries stay at the front and the second
            // request's entries follow at the end, never filtered, split or sorted. Neither
            // getChannels() may be null here, since addAll is called on one and receives the
            // other.
            targetCdKeys = Observable.zip(targetCdKeys, targetGifts, new Combiner<PayChannelList, PayChannelList, PayChannelList>() {
                @Override
                public PayChannelList combine(PayChannelList cdKeyChannelList, PayChannelList specChannelList) {
                    cdKeyChannelList.getChannels().addAll(specChannelList.getChannels());
                    return cdKeyChannelList;
                }
            });
        }


        // Whichever path built the list, ActiveItemState.setItems receives it before
        // Observable.just emits it.
        return targetCdKeys.flatMap(new Transformer<PayChannelList, Single<List<PayChannelList.PayChannel>>>() {
            @Override
            public Single<List<PayChannelList.PayChannel>> transform(PayChannelList payChannelList) {
                //保存全局单子
                final List<PayChannelList.PayChannel> items = payChannelList.getChannels();
                ActiveItemState.setItems(items);
                return Observable.just(items);
            }
        });

    }

    /**
     * 同步角色数据，未定义的事件类型不上报并返回 false
     */
    public Observable<Boolean> syncData(final @NonNull UserExtraData data) {

        // Everything is chained on Observable.just(data), so a failure in building the parameters
        // or in the request ends in the onErrorResumeNext at the bottom; true is emitted only
        // after Api/SyncData.do? has answered.
        return Observable.just(data)
                .map(new Transformer<UserExtraData, TreeMap<String, String>>() {

                    @Override
                    public TreeMap<String, String> transform(UserExtraData userExtraData) {
                        final TreeMap<String, String> params = new TreeMap<>();
                        String userId = AccountManager.getInstance().getUserId();
                        params.put("userId", userId);
                        //如果本地标记没有创建角色，那么就算是要求角色修改，也要转化成 角色创建
                        if (!AccountStore.getInstance().isRoleCreated(data)) {
                            data.setDataType(2);
                        }
                        // Types 1 and 2 map to actionType 1 and also send the emulator flag, 3 and
                        // 5 to actionType 2, 4 to actionType 3, and any other type leaves
                        // actionType out. Example: a first type 3 event for an unmarked role
                        // becomes type 2 and is sent as actionType 1; once that succeeds the role
                        // is marked, so the next type 3 event is sent as actionType 2.
                        if (data.getDataType() == 2 || data.getDataType() == 1) {
                            params.put("actionType", "1");
                            params.put("deviceModel", EmulatorDetector.isEmulator() ? "2" : "1");
                        } else if (data.getDataType() == 3 || data.getDataType() == 5) {
                            params.put("actionType", "2");
                        } else if (data.getDataType() == 4) {
                            params.put("actionType", "3");
                        }
                        // The role fields are copied as they are, and gameCoin is the money count
                        // turned into a string.
                        params.put("zoneId", data.getServerID());
                        params.put("zoneName", data.getServerName());
                        params.put("roleId", data.getRoleID());
                        params.put("roleName", data.getRoleName());
                        params.put("roleLevel", data.getRoleLevel());
                        params.put("gameCoin", String.valueOf(data.getMoneyNum()));
                        return params;
                    }
                })
                .flatMap(new Transformer<TreeMap<String, String>, Single<Boolean>>() {

                    @Override
                    public Single<Boolean> transform(TreeMap<String, String> stringStringTreeMap) {
                        // A map without actionType means a marked role sent a type other than 1 to
                        // 5; no request is made and false is emitted.
                        if (!stringStringTreeMap.containsKey("actionType")) {//数据不同步的原因为 当前标记此事件未定义的类型，
                            return Observable.just(false);
                        }
                        Observable<String> stringObservable = ApiClient.requestObservable("Api/SyncData.do?", ApiService.baseUrls, stringStringTreeMap);
                        return stringObservable.flatMap(new Transformer<String, Single<Boolean>>() {
                            @Override
                            public Single<Boolean> transform(String s) {
                                // The mark is written only after the server answered, so a failed
                                // create leaves the role unmarked and the next event is sent as a
                                // create again. data here is the same object the map step rewrote,
                                // so a rewritten type 2 is seen.
                                if (data.getDataType() == 2 || data.getDataType() == 1) {
                                    AccountStore.getInstance().markRoleCreated(data);//处理完当前事件以后，本地角色需要被记录，返回同步后的数据数据
                                }
                                return Observable.just(true);
                            }
                        });

                    }

                }).onErrorResumeNext(new Transformer<Throwable, Single<? extends Boolean>>() {

                    @Override
                    public Single<? extends Boolean> transform(Throwable throwable) {
                        // Errors never reach the subscriber: they go to CrashReporter.reportError
                        // and the stream emits false instead, so a caller gets the same false for
                        // a network failure as for an undefined event type.
                        CrashReporter.reportError(throwable, null, null);
                        return Observable.just(false);
                    }
                });

    }


    /**
     * Sends the user id and, as hasPrerogativeApp, the text true or false from
     * AppUtils2.canOpenVvApp(), then parses the reply with ResponseParser.parseAntiAddiction into
     * a PromoConfig.
     */
    public Observable<PromoConfig> heartBeat() {

        final TreeMap<String, String> headBeatParams = new TreeMap<>();
        headBeatParams.put("userId", AccountManager.getInstance().getUserId());
        headBeatParams.put("hasPrerogativeApp", String.valueOf(AppUtils2.canOpenVvApp()));

        return ApiClient.requestObservableWithTip("Api/HeartBeat.do?", ApiService.baseUrls, headBeatParams, false)
                .map(new Transformer<String, PromoConfig>() {

                    @Override
                    public PromoConfig transform(String s) {
                        return ResponseParser.parseAntiAddiction(s);
                    }
                });
    }


    /**
     * A null money leaves the key out. This is the only call in the class that passes true as the
     * last argument of requestObservableWithTip. The reply is parsed by
     * ResponseParser.parseRealNameResult into an OffsetLabel.
     */
    public Observable<OffsetLabel> rechargeFront(Integer money) {

        final TreeMap<String, String> params = new TreeMap<>();
        params.put("userId", AccountManager.getInstance().getUserId());

        if (money != null) {
            params.put("money", String.valueOf(money));
        }

        return ApiClient.requestObservableWithTip("Api/RechargeFront.do?", ApiService.baseUrls, params, true)
                .map(new Transformer<String, OffsetLabel>() {

                    @Override
                    public OffsetLabel transform(String s) {
                        return ResponseParser.parseRealNameResult(s);
                    }
                });
    }


    /**
     * Passes a null cid, so logLabelWithCid takes the cid from the label.
     */
    public void logLabel(String label) {
        logLabelWithCid(null, label);
    }

    /**
     * logLabel-cid为空时使用label中"-"前的部分
     */
    public void logLabelWithCid(String cid, String label) {
        // Nothing is returned and any Exception, including a NullPointerException from a null
        // label when cid is empty, is caught and only printed. Without a default host the event is
        // dropped after an error log line.
        try {
            String apiLogUrl = AppConfig.getDefaultHost();
            DebugLog.logInfo("logLabel:" + label);
            if (TextUtils.isEmpty(apiLogUrl)) {
                DebugLog.logError("apiLogUrl is empty");
                return;
            }
            TreeMap<String, String> logs = new TreeMap<>();
            // userId is sent only while AccountManager.hasCurrentAccount() is true, so other
            // events carry just the device id.
            if (AccountManager.hasCurrentAccount()) {
                logs.put("userId", AccountManager.getInstance().getUserId());
            }
            logs.put("deviceId", CommonParams.getDeviceId());
            // split("-")[0] takes the text before the first dash: label "pay-open-click" gives cid
            // "pay", and a label with no dash is used whole.
            logs.put("cid", TextUtils.isEmpty(cid) ? label.split("-")[0] : cid);
            logs.put("label", label);
            logs.put("deviceType", "1");
            logs.put("sdkVersion", SdkConstants.version);
            HttpUtils.postAsync(apiLogUrl + "sdklog/sdkLogData.do?", logs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * logPage-需要上传groupType,type
     *
     * @param data groupType-type
     */
    public void logPage(String data) {
        // Both parts come from the same string: "3-12" gives groupType "3" and type "12", text
        // after a second dash is ignored, and a string with no dash throws
        // ArrayIndexOutOfBoundsException at index 1, which the catch prints, so nothing is sent.
        try {
            logPageData(data.split("-")[0], data.split("-")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same rules as logLabelWithCid: no default host means nothing is sent, userId
     * goes only with a current account, and any Exception is printed, not thrown. It adds
     * platformId, gameId and the send time in epoch milliseconds as appLogTime.
     */
    public void logPageData(String groupType, String type) {
        try {
            String apiLogUrl = AppConfig.getDefaultHost();
            DebugLog.logInfo("logPageData groupType:" + groupType + " type:" + type);
            if (TextUtils.isEmpty(apiLogUrl)) {
                DebugLog.logError("apiLogUrl is empty");
                return;
            }
            TreeMap<String, String> logs = new TreeMap<>();
            if (AccountManager.hasCurrentAccount()) {
                logs.put("userId", AccountManager.getInstance().getUserId());
            }
            logs.put("platformId", CommonParams.getPlatformId());
            logs.put("groupType", groupType);
            logs.put("type", type);
            logs.put("deviceId", CommonParams.getDeviceId());
            logs.put("deviceType", "1");
            logs.put("sdkVersion", SdkConstants.version);
            logs.put("gameId", CommonParams.getAppId());
            logs.put("appLogTime", String.valueOf(System.currentTimeMillis()));
            HttpUtils.postAsync(apiLogUrl + "sdklog/sdkPageData.do?", logs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an empty parameter map and returns the raw response unparsed.
     */
    public Observable<String> getAreaCode() {

        final TreeMap<String, String> params = new TreeMap<>();
        return ApiClient.requestObservable("Api/AreaCode.do?", ApiService.baseUrls, params);
    }

    /**
     * 查询订单状态
     */
    public Observable<Boolean> getOrderStatus(String cpOrderId) {

        final TreeMap<String, String> params = new TreeMap<>();
        params.put("cpOrderId", cpOrderId);

        return ApiClient.requestObservableWithTip("Api/GetOrderStatus.do?", ApiService.baseUrls, params, false)
                .map(new Transformer<String, Boolean>() {

                    @Override
                    public Boolean transform(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only orderState 3 gives true and any other state gives false. A
                            // missing orderState or invalid JSON throws JSONException, which
                            // rethrowUnchecked passes on unwrapped, so the subscriber receives it
                            // as an error.
                            return jsonObject.getInt("orderState") == 3;
                        } catch (Throwable throwable) {
                            // The throw in front of the call tells the compiler this branch ends;
                            // rethrowUnchecked never returns normally, so its RuntimeException
                            // return value is never used.
                            throw rethrowUnchecked(throwable);
                        }
                    }

                    // 不声明受检异常直接抛出
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                        // T is inferred as RuntimeException at the call site and the cast is
                        // erased at run time, so the original Throwable is thrown as is, with no
                        // wrapper.
                        throw (T) thrown;
                    }

                });
    }


    /**
     * Uses a one-host list from ServiceUrls.getBaseUrl() instead of ApiService.baseUrls, and the
     * appServer/HeartBeat.do? path instead of the Api/HeartBeat.do? used by heartBeat.
     */
    public Observable<DisplayMode> appHeartBeat() {

        final TreeMap<String, String> headBeatParams = new TreeMap<>();
        headBeatParams.put("userId", AccountManager.getInstance().getUserId());
        ArrayList<String> hosts = new ArrayList<>();
        hosts.add(ServiceUrls.getBaseUrl());

        return ApiClient.requestObservableWithTip("appServer/HeartBeat.do?", hosts, headBeatParams, false)
                .map(new Transformer<String, DisplayMode>() {

                    @Override
                    public DisplayMode transform(String s) {

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject data = jsonObject.optJSONObject("data");
                            DisplayMode displayMode = new DisplayMode();
                            // When isGetRewardForSDKGameFirstLogin is absent from the data object,
                            // optInt falls back to 1.
                            displayMode.setMode(data.optInt("isGetRewardForSDKGameFirstLogin", 1));
                            return displayMode;
                        } catch (Throwable throwable) {
                            throw rethrowUnchecked(throwable);
                        }
                    }

                    // 不声明受检异常直接抛出
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                });

    }


    /**
     * The ApiResult code becomes type, its message becomes content, and its data, when not empty,
     * is sent as userId. Device details come from a fresh AppUtils2.buildDeviceInfo() instead of
     * AppConfig.getUserInfo(), and release is read from Build.VERSION.RELEASE.
     */
    public Observable<String> saveLog(ApiResult apiResult) {

        final DeviceInfo deviceInfo = AppUtils2.buildDeviceInfo();

        final TreeMap<String, String> params = new TreeMap<>();
        params.put("type", String.valueOf(apiResult.getCode()));
        params.put("content", apiResult.getMessage());
        params.put("model", deviceInfo.getModel());
        params.put("release", Build.VERSION.RELEASE);
        params.put("brand", deviceInfo.getBrand());
        params.put("producer", deviceInfo.getProducer());
        if (!TextUtils.isEmpty(apiResult.getData())) {
            params.put("userId", apiResult.getData());
        }

        return ApiClient.requestObservableWithTip("sdk/saveLog.do?", ApiService.baseUrls, params, false);
    }
}
