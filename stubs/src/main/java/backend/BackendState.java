package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK 后台服务替身（stand-in，不是真实服务器）的状态与接口逻辑：账号（密码只存加盐哈希）、token、手机号与短信验证码
 * （写入日志，不发送）、实名信息、角色、订单与余额（黑豆等）、公告、活动、礼包，以及每个接口按该状态给出的应答。
 * 协议见 /work/shared/gaps/server-api.md；HTTP 部分在 {@link BackendServer}。
 */
public class BackendState {

    /** 接口失败：state 与提示信息（StatusMessages 的文字） */
    static final class Fail extends RuntimeException {
        final int state;

        Fail(int state) {
            this(state, MESSAGES.getOrDefault(state, "状态码: " + state));
        }

        Fail(int state, String message) {
            super(message);
            this.state = state;
        }
    }

    static final Map<Integer, String> MESSAGES = new HashMap<>();
    /** 只在服务端使用的设置（其余 config 项原样放进 SDKInit 应答） */
    static final List<String> SETTINGS = Arrays.asList("registerLimitPerDevice", "areaCode", "guestMinutes", "minorMinutes",
            "weiFuTongTradeType", "wxAppId", "miniProgramId");

    static {
        String[] m = {"3", "参数错误", "11", "登录校验错误", "12", "名称过长或含非法字符", "13", "重复昵称", "15", "合作方不存在！",
                "16", "发送短信验证过于频繁，请稍后再试!", "17", "发送短信验证码失败，请检查您的输入是否有误!", "18", "验证码已过期!",
                "19", "验证码不匹配!", "22", "该账号已被注册", "23", "密码不正确", "24", "该账号不存在", "25", "token校验失败",
                "26", "未登录或登录失效", "27", "手机号码已被占用", "28", "平台币不足", "29", "非法操作", "30", "订单不存在",
                "31", "订单金额不一致", "32", "礼包码不存在", "33", "礼包码已领完", "34", "你已领取过该礼包", "35", "领取失败",
                "36", "礼包已过期", "37", "该手机号未绑定到任何账号", "38", "验证码不存在或已过期,请重新发送验证码",
                "39", "身份证号格式不正确!", "40", "创建订单失败，请稍后再试！", "51", "今日注册数量已达上限，请明天再试！",
                "56", "账号被封禁，请联系相关人员！（1004)", "101", "MD5校验失败", "104", "登陆设备受限，请联系在线客服",
                "105", "模拟器注册限制"};
        for (int i = 0; i < m.length; i += 2) {
            MESSAGES.put(Integer.valueOf(m[i]), m[i + 1]);
        }
    }

    static final class Account {
        String userId, name, pwd, token, phone, areaCode, nickName = "", realName, idCard, from = "mobile", protocolVersion;
        boolean banned;
        BigDecimal blackBean = BigDecimal.ZERO, ingots = BigDecimal.ZERO, liveDiamond = BigDecimal.ZERO;
        long platVipTime, logins, lastBeat, onlineSeconds;
        LocalDate onlineDay;
        final Map<String, Map<String, String>> roles = new LinkedHashMap<>();
        final Set<Integer> popupsShown = new HashSet<>();
    }

    static final class Order {
        String orderId, cpOrderId, userId, productId, payChannel;
        long money;
        int state = 1; // 1 已创建(未支付) 3 已支付
        boolean beanPackage;
        LocalDate day = LocalDate.now();
        final Map<String, String> fields = new TreeMap<>();
    }

    static final class Gift {
        final Map<String, String> info;
        final List<String> codes = new ArrayList<>();
        final Map<String, List<String>> claimed = new HashMap<>();

        Gift(Map<String, String> info) {
            this.info = info;
        }
    }

    final String appId;
    final String appKey;
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001, nextOrder = 1;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String[]> smsCodes = new HashMap<>();     // 区号-手机号|类型 -> {验证码, 过期时间, 发送时间}
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Gift> gifts = new LinkedHashMap<>();
    final List<Map<String, String>> notices = new ArrayList<>(), activities = new ArrayList<>(), beans = new ArrayList<>(),
            popups = new ArrayList<>();
    final Map<String, String> config = new LinkedHashMap<>();
    final Map<String, String> files = new ConcurrentHashMap<>();   // 下载文件名 -> 本机文件路径
    final Set<String> restrictedDevices = new HashSet<>();
    final Map<String, String> trustees = new HashMap<>();        // recipientId -> userId（平台 App 托管登录凭据）
    final Map<String, Integer> registrations = new HashMap<>();  // 设备|日期 -> 注册数
    final List<String> reports = new ArrayList<>();              // saveLog 与 sdklog 上报、图片请求
    final List<Map<String, String>> requests = new ArrayList<>(); // 收到的已签名请求的参数

    BackendState(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
        config.put("isSimulatorRegisterOpen", "false");
        config.put("heartBeatInterval", "1");
        config.put("registerLimitPerDevice", "10");
        config.put("areaCode", "86,852,853,886");
        config.put("guestMinutes", "60");
        config.put("minorMinutes", "90");
    }

    void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ---------------------------------------------------------------- 测试与启动数据

    /**
     * 启动数据，一行一项：kind 为 config、notice、activity、gift、beans、popup、account、file（name、path：
     * files/name 下载的是该文件），form 为 k=v&k=v（URL 编码）。
     * 值里的 {base} 换成本服务的地址。
     */
    public synchronized void seed(String kind, Map<String, String> f) {
        switch (kind) {
            case "config": config.putAll(f); break;
            case "notice": notices.add(f); break;
            case "activity": activities.add(f); break;
            case "beans": beans.add(f); break;
            case "popup": f.put("no", String.valueOf(popups.size())); popups.add(f); break;
            case "gift": {
                Gift g = new Gift(f);
                if (f.containsKey("codes")) g.codes.addAll(Arrays.asList(f.get("codes").split(",")));
                gifts.put(f.get("packageid"), g);
                break;
            }
            case "file": files.put(f.get("name"), f.get("path")); break;
            case "account": {
                Account a = newAccount(f.get("account"), md5Upper(f.get("password")));
                a.phone = f.get("phone");
                if (f.containsKey("blackBean")) a.blackBean = new BigDecimal(f.get("blackBean"));
                if (f.containsKey("ingots")) a.ingots = new BigDecimal(f.get("ingots"));
                if (f.containsKey("liveDiamond")) a.liveDiamond = new BigDecimal(f.get("liveDiamond"));
                a.nickName = f.getOrDefault("nickName", a.nickName);
                if (f.containsKey("idCard")) { a.realName = f.get("realName"); a.idCard = f.get("idCard"); }
                break;
            }
            default: throw new IllegalArgumentException("unknown seed kind " + kind);
        }
    }

    /** 最近一次发往该手机号的验证码（也写在日志里） */
    public synchronized String smsCode(String phone, int smsType) {
        String[] c = smsCodes.get(phoneKey(null, phone) + "|" + smsType);
        return c == null ? null : c[0];
    }

    /** 测试把订单标记为已支付（平台币充值包到账）；只有测试自己调用 */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.state == 3) return false;
        o.state = 3;
        if (o.beanPackage) {
            Map<String, String> p = bean(o.productId);
            Account a = accounts.get(o.userId);
            a.blackBean = a.blackBean.add(new BigDecimal(p.get("blackBean"))).add(new BigDecimal(p.getOrDefault("addBlackBean", "0")));
        }
        log("order " + orderId + " paid");
        return true;
    }

    /** 封禁账号（登录返回 56） */
    public synchronized void ban(String account) {
        find(account).banned = true;
    }

    /** 平台 App 为该用户发起托管登录，返回 recipientId */
    public synchronized String issueTrustee(String userId) {
        String recipientId = hex(8);
        trustees.put(recipientId, userId);
        return recipientId;
    }

    /** 账号快照（userId、account、token、phone、nickName、realName、blackBean、orders…），没有时为 null */
    public synchronized Map<String, String> account(String account) {
        Account a = lookup(account);
        if (a == null) return null;
        Map<String, String> m = new TreeMap<>();
        m.put("userId", a.userId);
        m.put("account", a.name);
        m.put("token", a.token);
        m.put("phone", a.phone);
        m.put("nickName", a.nickName);
        m.put("realName", a.realName);
        m.put("blackBean", a.blackBean.toPlainString());
        m.put("logins", String.valueOf(a.logins));
        m.put("roles", String.valueOf(a.roles));
        StringBuilder ids = new StringBuilder();
        for (Order o : orders.values()) if (o.userId.equals(a.userId)) ids.append(ids.length() > 0 ? "," : "").append(o.orderId);
        m.put("orders", ids.toString());
        return m;
    }

    /** saveLog 与 sdklog 收到的上报（sdklog 另有 host：请求的主机），以及取过的图片（img/…） */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    /** 记下一个签名正确的请求：参数、接口路径 path、请求的主机 host（经代理时是 SDK 所请求的主机） */
    synchronized void record(String path, Map<String, String> p, String host) {
        Map<String, String> q = new TreeMap<>(p);
        q.put("path", path);
        q.put("host", host);
        requests.add(q);
    }

    /** 收到的该接口的已签名请求的参数（另有 path、host），按到达顺序 */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> q : requests) {
            if (path.equals(q.get("path"))) list.add(new TreeMap<>(q));
        }
        return list;
    }

    // ---------------------------------------------------------------- 接口

    /** 已签名接口的应答；失败抛 {@link Fail} */
    synchronized Map<String, Object> answer(String path, Map<String, String> p, String base) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("state", 1);
        switch (path) {
            case "Api/SDKInit.do": sdkInit(p, r, base); break;
            case "Api/AreaCode.do": r.put("areaCode", Arrays.asList(config.get("areaCode").split(","))); break;
            case "Api/UpdateUserProtocol.do": session(p).protocolVersion = p.get("userProtocolVersion"); break;
            case "Api/FastRegister.do": register(p, r, true); break;
            case "Api/Register.do": register(p, r, false); break;
            case "Api/SDKLogin.do": login(p, r); break;
            case "Api/SDKLogout.do": session(p).token = null; break;
            case "Api/SendMsg.do":
            case "Api/SendMsgByIte2.do": sendSms(p); break;
            case "Api/BindMobile.do": bindMobile(p); break;
            case "Api/UntieThePhone.do": unbindMobile(p); break;
            case "Api/VerifyOldPass.do": checkPassword(session(p), need(p, "oldPwd")); break;
            case "Api/UpdatePwd.do": updatePassword(p); break;
            case "Api/RealNameAuth.do": realName(p, r); break;
            case "Api/GetUserInfo.do": userInfo(p, r); break;
            case "Api/UpdateInfo.do": nickName(p); break;
            case "Api/SyncData.do": syncData(p); break;
            case "Api/HeartBeat.do": heartBeat(p, r); break;
            case "appServer/HeartBeat.do": r.put("data", json("isGetRewardForSDKGameFirstLogin", session(p).logins > 0 ? 1 : 0)); break;
            case "Api/RechargeFront.do": rechargeFront(p, r); break;
            case "Api/PayOrder.do": payOrder(p, r, base); break;
            case "Api/GetOrderStatus.do": r.put("orderState", cpOrder(need(p, "cpOrderId")).state); break;
            case "Api/PayRoleInfoException.do": payRole(p); break;
            case "Api/GetBlackBeanList.do": blackBeanList(r); break;
            case "Api/SDKNotice.do": r.put("NoticeList", notices); break;
            case "Api/SdkStartActivity.do": r.put("startActivityList", activities); break;
            case "Api/GiftListH5.do": awardPackages(p, r); break;
            case "Api/GameGiftListNew.do": r.put("packageList", giftList(session(p), false)); break;
            case "sdk/getMyPackageList.do": myPackages(p, r); break;
            case "Api/AttainGiftKey.do": r.put("cdkey", attainGift(p)); break;
            case "sdk/saveLog.do": report(path, p); break;
            default: return null;
        }
        return r;
    }

    private void sdkInit(Map<String, String> p, Map<String, Object> r, String base) {
        r.put("appId", appId);
        if (p.containsKey("mcId")) r.put("mcId", p.get("mcId"));
        if (p.containsKey("scId")) r.put("scId", p.get("scId"));
        for (String k : new String[]{"appServer", "appH5Server", "apilogUrl", "h5SdkUrl", "h5csServer", "appH5WebUrl",
                "cdnImgServer", "tuowoWxReturnUrl"}) {
            r.put(k, base);
        }
        r.put("forceUpdate", 0);
        for (Map.Entry<String, String> e : config.entrySet()) {
            if (!SETTINGS.contains(e.getKey())) r.put(e.getKey(), typed(e.getValue()));
        }
    }

    private void register(Map<String, String> p, Map<String, Object> r, boolean fast) {
        String pwd = need(p, "password");
        if (!pwd.matches("[0-9A-F]{32}")) throw new Fail(3);
        if ("2".equals(p.get("deviceModel")) && !Boolean.parseBoolean(config.get("isSimulatorRegisterOpen"))) throw new Fail(105);
        checkDevice(p);
        String device = p.get("deviceId") + "|" + LocalDate.now();
        int count = registrations.getOrDefault(device, 0);
        if (count >= Integer.parseInt(config.get("registerLimitPerDevice"))) throw new Fail(51);
        Account a;
        if (fast) {
            String name;
            do {
                name = "vv" + (10000000 + random.nextInt(90000000));
            } while (lookup(name) != null);
            a = newAccount(name, pwd);
        } else {
            String phone = need(p, "phoneNumber");
            if (byName(phone) != null) throw new Fail(22);
            useCode(p.get("areaCode"), phone, 1, p.get("msgCode"));
            a = newAccount(phone, pwd);
            a.phone = phone;
            a.areaCode = p.get("areaCode");
            a.from = p.getOrDefault("user_from", "mobile");
        }
        registrations.put(device, count + 1);
        signIn(a, p, r);
        r.put("userName", a.name);
        r.put("account", a.name);
        log("registered " + a.name + " userId=" + a.userId);
    }

    private void login(Map<String, String> p, Map<String, Object> r) {
        String from = p.getOrDefault("user_from", "mobile");
        Account a;
        if ("trusteeship".equals(from)) {
            String recipientId = p.get("recipientId"), userId = p.get("userId");
            if (userId == null || !userId.equals(trustees.get(recipientId))) throw new Fail(11);
            trustees.remove(recipientId);
            a = accounts.get(userId);
        } else {
            a = byName(need(p, "phoneNumber"));
            if (a == null) throw new Fail(24);
            checkPassword(a, need(p, "password"));
        }
        if (a == null) throw new Fail(24);
        if (a.banned) {
            if (p.containsKey("deviceId")) restrictedDevices.add(p.get("deviceId"));   // 封禁账号所用设备
            throw new Fail(56);
        }
        checkDevice(p);
        signIn(a, p, r);
        log("login " + a.name + " userId=" + a.userId);
    }

    private void signIn(Account a, Map<String, String> p, Map<String, Object> r) {
        a.token = hex(16);
        a.logins++;
        r.put("token", a.token);
        r.put("userId", a.userId);
        r.put("phoneNumber", a.phone == null ? "" : a.phone);
        r.put("platformId", p.getOrDefault("platformId", ""));
        r.put("adultState", a.idCard == null ? 0 : 1);
        r.put("cuteNumber", "");
        r.put("userLogoUrl", "");
        r.put("cuteNumberIcon", "");
        r.put("platVipTime", a.platVipTime);
        r.put("userProtocolUpdate", 0);
        r.put("areaCode", a.areaCode == null ? "86" : a.areaCode);
        r.put("loginLimit", 0);
    }

    private void checkDevice(Map<String, String> p) {
        List<String> ids = new ArrayList<>(Arrays.asList(p.getOrDefault("BD", "").split(",")));
        ids.add(p.get("deviceId"));
        for (String id : ids) {
            if (restrictedDevices.contains(id)) throw new Fail(104);
        }
    }

    private void sendSms(Map<String, String> p) {
        String phone = need(p, "phoneNumber"), area = p.get("areaCode");
        int type = Integer.parseInt(need(p, "smsType"));
        if ((area == null || area.equals("86")) ? !phone.matches("1\\d{10}") : !phone.matches("\\d{5,15}")) throw new Fail(17);
        if ((type == 1 || type == 5) && byName(phone) != null) throw new Fail(type == 1 ? 22 : 27);
        if ((type == 2 || type == 13) && boundTo(phone) == null) throw new Fail(37);
        String key = phoneKey(area, phone) + "|" + type;
        String[] old = smsCodes.get(key);
        long now = System.currentTimeMillis();
        if (old != null && now - Long.parseLong(old[2]) < 60_000) throw new Fail(16);
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(key, new String[]{code, String.valueOf(now + 300_000), String.valueOf(now)});
        log("SMS to " + phoneKey(area, phone) + " (type " + type + "): code " + code);
    }

    private void useCode(String area, String phone, int type, String code) {
        String key = phoneKey(area, phone) + "|" + type;
        String[] c = smsCodes.get(key);
        if (c == null || code == null) throw new Fail(38);
        if (System.currentTimeMillis() > Long.parseLong(c[1])) throw new Fail(18);
        if (!c[0].equals(code)) throw new Fail(19);
        smsCodes.remove(key);
    }

    private void bindMobile(Map<String, String> p) {
        Account a = session(p);
        String phone = need(p, "phoneNumber");
        if (byName(phone) != null) throw new Fail(27);
        useCode(p.get("areaCode"), phone, 5, p.get("msgCode"));
        a.phone = phone;
        a.areaCode = p.get("areaCode");
    }

    private void unbindMobile(Map<String, String> p) {
        Account a = session(p);
        String phone = need(p, "phoneNumber");
        if (!phone.equals(a.phone)) throw new Fail(37);
        useCode(p.get("areaCode"), phone, 13, p.get("msgCode"));
        a.phone = null;
    }

    private void updatePassword(Map<String, String> p) {
        String pwd = need(p, "password");
        if (!pwd.matches("[0-9A-F]{32}")) throw new Fail(3);
        Account a;
        if (p.containsKey("oldPwd")) {
            a = session(p);
            checkPassword(a, p.get("oldPwd"));
        } else {
            String phone = need(p, "phoneNumber");
            a = boundTo(phone);
            if (a == null) throw new Fail(37);
            useCode(p.get("areaCode"), phone, 2, p.get("msgCode"));
        }
        a.pwd = hashPassword(pwd);
    }

    private void realName(Map<String, String> p, Map<String, Object> r) {
        Account a = session(p);
        String name = need(p, "realName"), id = need(p, "idCard").toUpperCase();
        if (a.idCard != null) throw new Fail(29);
        if (!name.matches("[^\\d\\s]{2,20}")) throw new Fail(3);
        if (birthDate(id) == null) throw new Fail(39);
        a.realName = name;
        a.idCard = id;
        r.put("adultState", 1);
        r.put("adultLimit", age(a) < 18 ? 1 : 0);
        r.put("message", "实名认证成功");
    }

    private void userInfo(Map<String, String> p, Map<String, Object> r) {
        Account a = session(p);
        if (p.containsKey("nickName")) r.put("nickName", a.nickName);
        if (p.containsKey("blackBean")) r.put("blackBean", a.blackBean.setScale(2, RoundingMode.HALF_UP).toPlainString());
        if (p.containsKey("ingots")) r.put("ingots", a.ingots.setScale(2, RoundingMode.HALF_UP).toPlainString());
        if (p.containsKey("liveDiamond")) r.put("liveDiamond", a.liveDiamond.setScale(2, RoundingMode.HALF_UP).toPlainString());
        if (p.containsKey("platVipTime")) r.put("platVipTime", String.valueOf(a.platVipTime));
        if (p.containsKey("idCard")) {
            r.put("idCard", a.idCard == null ? "" : a.idCard.charAt(0) + "***************" + a.idCard.substring(16));
            r.put("realName", a.realName == null ? "" : a.realName);
            r.put("phoneNumber", a.phone == null ? "" : a.phone);
        }
    }

    private void nickName(Map<String, String> p) {
        Account a = session(p);
        String nick = need(p, "nickName");
        if (nick.length() > 12 || !nick.matches("[\\p{L}\\p{N}_\\-]+")) throw new Fail(12);
        for (Account o : accounts.values()) {
            if (o != a && nick.equals(o.nickName)) throw new Fail(13);
        }
        a.nickName = nick;
    }

    private void syncData(Map<String, String> p) {
        Account a = session(p);
        String type = need(p, "actionType"), key = need(p, "zoneId") + "_" + need(p, "roleId");
        Map<String, String> role = a.roles.get(key);
        if (role == null) {
            if (!"1".equals(type)) throw new Fail(3);
            role = new TreeMap<>();
            a.roles.put(key, role);
        }
        for (String k : new String[]{"zoneName", "roleName", "roleLevel", "gameCoin"}) {
            if (p.containsKey(k)) role.put(k, p.get(k));
        }
        role.put("online", "3".equals(type) ? "0" : "1");
    }

    private void heartBeat(Map<String, String> p, Map<String, Object> r) {
        Account a = session(p);
        long now = System.currentTimeMillis();
        if (!LocalDate.now().equals(a.onlineDay)) {
            a.onlineDay = LocalDate.now();
            a.onlineSeconds = 0;
        }
        long interval = Math.max(1, Long.parseLong(config.get("heartBeatInterval"))) * 60_000;
        if (a.lastBeat > 0 && now - a.lastBeat <= 2 * interval) a.onlineSeconds += (now - a.lastBeat) / 1000;
        a.lastBeat = now;
        int type = 0;
        String msg = "";
        if (a.idCard != null && age(a) < 18 && a.onlineSeconds >= 60 * Long.parseLong(config.get("minorMinutes"))) {
            type = 2;
            msg = "根据国家防沉迷规定，您今日的游戏时长已用完，请注意休息。";
        } else if (a.idCard == null && a.onlineSeconds >= 60 * Long.parseLong(config.get("guestMinutes"))) {
            type = "trusteeship".equals(a.from) ? 3 : 1;
            msg = "您的账号尚未实名认证，请尽快完成实名认证。";
        }
        r.put("antiAddictionType", type);
        r.put("antiAddictionMsg", msg);
        if (a.banned) r.put("forceOffLine", json("type", 1, "msg", MESSAGES.get(56), "time", 10));   // type 1：提示 msg，倒计时后退出
        for (Map<String, String> ad : popups) {
            if (a.popupsShown.add(Integer.valueOf(ad.get("no")))) {
                r.put("popupIcon", ad.get("popupIcon"));
                r.put("popup", Integer.valueOf(ad.get("popup")));
                r.put("data", ad.getOrDefault("data", ""));
                break;
            }
        }
    }

    /** 充值前检查：未实名不可充值；未成年人按年龄限制单笔与当月金额（分）。返回 null 表示可以支付 */
    private String payGate(Account a, long money) {
        if (a.idCard == null) return "根据国家相关规定，充值前请先完成实名认证";
        int age = age(a);
        if (age >= 18) return null;
        if (age < 8) return "根据国家相关规定，未满8周岁的用户不能充值";
        long single = age < 16 ? 5000 : 10000, month = age < 16 ? 20000 : 40000, paid = 0;
        for (Order o : orders.values()) {
            LocalDate d = o.day;
            if (o.userId.equals(a.userId) && o.state == 3 && d.getYear() == LocalDate.now().getYear()
                    && d.getMonth() == LocalDate.now().getMonth()) paid += o.money;
        }
        if (money > single || paid + money > month) return "根据国家相关规定，未成年人单笔与每月充值金额受限";
        return null;
    }

    private void rechargeFront(Map<String, String> p, Map<String, Object> r) {
        Account a = session(p);
        String msg = payGate(a, p.containsKey("money") ? Long.parseLong(p.get("money")) : 0);
        r.put("realState", msg == null ? 1 : 0);
        r.put("adultState", a.idCard == null ? 1 : 0);
        r.put("msg", msg == null ? "" : msg);
    }

    Order createOrder(Account a, Map<String, String> p) {
        long money;
        try {
            money = Long.parseLong(need(p, "money"));
        } catch (NumberFormatException e) {
            throw new Fail(3);
        }
        if (money <= 0) throw new Fail(3);
        String gate = payGate(a, money);
        if (gate != null) throw new Fail(40, gate);
        Order o = new Order();
        o.orderId = "VV" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", nextOrder++);
        o.userId = a.userId;
        o.money = money;
        o.cpOrderId = p.get("cpOrderId");
        o.productId = p.get("productId");
        o.payChannel = p.get("payChannel");
        o.beanPackage = o.cpOrderId == null && "1".equals(p.get("payInside")) && bean(o.productId) != null;
        if (o.beanPackage && money != 100L * Long.parseLong(bean(o.productId).get("price"))) throw new Fail(31);
        for (String k : new String[]{"zoneId", "zoneName", "roleId", "roleName", "productName", "productDesc", "notifyUrl", "extension"}) {
            if (p.containsKey(k)) o.fields.put(k, p.get(k));
        }
        orders.put(o.orderId, o);
        log("order " + o.orderId + " created: " + money + " fen, channel " + o.payChannel + ", unpaid");
        return o;
    }

    private void payOrder(Map<String, String> p, Map<String, Object> r, String base) {
        Account a = session(p);
        String channel = need(p, "payChannel");
        Map<String, Object> data = new LinkedHashMap<>();
        if (!Arrays.asList("0", "1", "2", "11", "15").contains(channel)) throw new Fail(40);
        Order o;
        if (channel.equals("0")) {
            if (p.get("cpOrderId") == null && bean(p.get("productId")) != null) throw new Fail(29);
            BigDecimal cost = BigDecimal.valueOf(Long.parseLong(need(p, "money")), 2);
            if (a.blackBean.compareTo(cost) < 0) throw new Fail(28);
            o = createOrder(a, p);
            a.blackBean = a.blackBean.subtract(cost);
            o.state = 3;
            log("order " + o.orderId + " paid from balance");
        } else {
            o = createOrder(a, p);
            if (channel.equals("1") || channel.equals("15")) {   // 威富通：本后台向网关下单得到 token_id，SDK 拿它到网关支付
                o.fields.put("tokenId", hex(16));
                String tradeType = channel.equals("15") ? "pay.weixin.miniprogram" : config.getOrDefault("weiFuTongTradeType", "pay.weixin.wappay");
                data.put("tokenId", o.fields.get("tokenId"));
                data.put("tradeType", tradeType);
                if (tradeType.equals("pay.weixin.miniprogram")) {
                    data.put("appId", config.getOrDefault("wxAppId", ""));
                    data.put("miniProgramId", config.getOrDefault("miniProgramId", ""));
                }
            } else if (channel.equals("2")) {
                data.put("orderString", "out_trade_no=" + o.orderId + "&total_amount=" + BigDecimal.valueOf(o.money, 2)
                        + "&subject=" + o.fields.getOrDefault("productName", ""));
            } else {
                data.put("payInfo", base + "pay?orderId=" + o.orderId);
            }
        }
        r.put("orderId", o.orderId);
        r.put("payChannelData", data);
    }

    /**
     * 威富通支付网关（SDK 经代理到达，MainApplication.BASE_URL、PAY_QUERY_STAUTS）：按 token_id 找本后台的订单。
     * 下单给出收银台地址；查询时已支付为 201，否则 NOTPAY（只有测试的 markPaid 能让它已支付）
     */
    synchronized Map<String, Object> swiftpassGateway(boolean query, Map<String, String> p, String base) {
        String token = query ? p.get("uuid") : p.get("token_id");
        Order o = null;
        for (Order each : orders.values()) {
            if (token != null && token.equals(each.fields.get("tokenId"))) o = each;
        }
        Map<String, Object> r;
        if (o == null) {
            r = json("status", 400, "message", "token_id 无效");
        } else if (!query) {
            r = json("status", 0, "code_url", base + "pay?orderId=" + o.orderId, "code_img_url", base + "pay?orderId=" + o.orderId,
                    "out_trade_no", o.orderId, "money", o.money);
        } else if (o.state == 3) {
            r = json("status", 201, "trade_state", "SUCCESS", "out_trade_no", o.orderId, "money", o.money);
        } else {
            r = json("status", 0, "trade_state", "NOTPAY", "out_trade_no", o.orderId, "message", "订单未支付");
        }
        log("swiftpass gateway " + (query ? "query " : "order ") + new TreeMap<>(p) + " -> " + r.get("status"));
        return r;
    }

    private Order cpOrder(String cpOrderId) {
        Order found = null;
        for (Order o : orders.values()) {
            if (cpOrderId.equals(o.cpOrderId) && (found == null || o.state == 3)) found = o;
        }
        if (found == null) throw new Fail(30);
        return found;
    }

    private void payRole(Map<String, String> p) {
        Order o = orders.get(need(p, "platformOrderId"));
        if (o == null || !need(p, "cpOrderId").equals(o.cpOrderId)) throw new Fail(30);
        o.fields.put("originalRoleId", p.get("originalRoleId"));
        o.fields.put("originalRoleName", p.get("originalRoleName"));
    }

    private void blackBeanList(Map<String, Object> r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, String> b : beans) {
            list.add(json("id", b.get("id"), "price", Integer.valueOf(b.get("price")), "blackBean", Integer.valueOf(b.get("blackBean")),
                    "addBlackBean", Integer.valueOf(b.getOrDefault("addBlackBean", "0"))));
        }
        r.put("data", list);
    }

    private void awardPackages(Map<String, String> p, Map<String, Object> r) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> g : giftList(session(p), false)) {
            list.add(json("id", g.get("packageid"), "name", g.get("packagename"), "type", g.get("giftType"),
                    "userAwardInfos", json("status", g.get("status"))));
        }
        r.put("packageList", list);
    }

    private void myPackages(Map<String, String> p, Map<String, Object> r) {
        Account a = session(p);
        if (!need(p, "token").equals(a.token)) throw new Fail(25);
        r.put("packageList", giftList(a, true));
    }

    /** 礼包列表：status 1 可领取，2 已领取（cdkey 为已领的码），3 已领完 */
    private List<Map<String, Object>> giftList(Account a, boolean mine) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Gift g : gifts.values()) {
            if (mine != "my".equals(g.info.get("list"))) continue;
            List<String> got = g.claimed.getOrDefault(a.userId, new ArrayList<String>());
            boolean repeat = "1".equals(g.info.get("isRepeat"));
            int status = !got.isEmpty() && !repeat ? 2 : g.codes.isEmpty() ? 3 : 1;
            Map<String, Object> m = json("packageid", g.info.get("packageid"), "packagename", g.info.getOrDefault("packagename", ""),
                    "descs", g.info.getOrDefault("descs", ""), "status", status,
                    "appreceive", Integer.valueOf(g.info.getOrDefault("appreceive", "0")),
                    "giftType", Integer.valueOf(g.info.getOrDefault("giftType", "1")), "isRepeat", repeat ? 1 : 0,
                    "cdkey", String.join(",", got), "remainNum", g.codes.size(),
                    "maxNum", g.codes.size() + g.claimed.values().stream().mapToInt(List::size).sum());
            for (String k : new String[]{"startdate", "enddate"}) {
                if (g.info.containsKey(k)) m.put(k, Long.valueOf(g.info.get(k)));
            }
            for (String k : new String[]{"gameMoney", "bananacnt", "directionForUse"}) {
                if (g.info.containsKey(k)) m.put(k, g.info.get(k));
            }
            list.add(m);
        }
        return list;
    }

    private String attainGift(Map<String, String> p) {
        Account a = session(p);
        Gift g = gifts.get(need(p, "giftId"));
        if (g == null) throw new Fail(32);
        long now = System.currentTimeMillis();
        if (g.info.containsKey("enddate") && Long.parseLong(g.info.get("enddate")) < now) throw new Fail(36);
        if (g.info.containsKey("startdate") && Long.parseLong(g.info.get("startdate")) > now) throw new Fail(35);
        if ("1".equals(g.info.get("appreceive"))) throw new Fail(35, "请在平台App中领取该礼包");
        List<String> got = g.claimed.computeIfAbsent(a.userId, k -> new ArrayList<String>());
        if (!got.isEmpty() && !"1".equals(g.info.get("isRepeat"))) throw new Fail(34);
        if (g.codes.isEmpty()) throw new Fail(33);
        String code = g.codes.remove(0);
        got.add(code);
        return code;
    }

    synchronized void report(String path, Map<String, String> p) {
        String line = path + " " + new TreeMap<>(p);
        reports.add(line);
        log("report " + line);
    }

    // ---------------------------------------------------------------- 账号工具

    private Account newAccount(String name, String md5Upper) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.name = name;
        a.pwd = md5Upper == null ? null : hashPassword(md5Upper);
        accounts.put(a.userId, a);
        return a;
    }

    /** 按 userId、账号名、绑定手机号、token 查找（客户端在 userId 参数里发送这几种值） */
    Account lookup(String key) {
        if (key == null) return null;
        Account a = accounts.get(key);
        if (a != null) return a;
        for (Account o : accounts.values()) {
            if (key.equals(o.name)) return o;
        }
        for (Account o : accounts.values()) {
            if (key.equals(o.phone) || key.equals(o.token)) return o;
        }
        return null;
    }

    private Account find(String key) {
        Account a = lookup(key);
        if (a == null) throw new IllegalArgumentException("no account " + key);
        return a;
    }

    /** 需要登录的接口：账号存在且 token 有效 */
    Account session(Map<String, String> p) {
        Account a = lookup(need(p, "userId"));
        if (a == null) throw new Fail(24);
        if (a.token == null) throw new Fail(26);
        return a;
    }

    /** 登录账号：账号名或绑定的手机号 */
    private Account byName(String name) {
        for (Account a : accounts.values()) {
            if (name.equals(a.name) || name.equals(a.phone)) return a;
        }
        return null;
    }

    private Account boundTo(String phone) {
        for (Account a : accounts.values()) {
            if (phone.equals(a.phone)) return a;
        }
        return null;
    }

    private void checkPassword(Account a, String md5Upper) {
        if (a.pwd == null) throw new Fail(23);
        String[] saltHash = a.pwd.split(":");
        if (!saltHash[1].equals(sha256(saltHash[0] + md5Upper.toUpperCase()))) throw new Fail(23);
    }

    private String hashPassword(String md5Upper) {
        String salt = hex(8);
        return salt + ":" + sha256(salt + md5Upper);
    }

    private static String phoneKey(String area, String phone) {
        return (area == null || area.isEmpty() ? "86" : area) + "-" + phone;
    }

    private Map<String, String> bean(String productId) {
        for (Map<String, String> b : beans) {
            if (b.get("id").equals(productId)) return b;
        }
        return null;
    }

    /** 18 位身份证：校验码与出生日期都对时返回出生日期 */
    static LocalDate birthDate(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return null;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) return null;
        try {
            LocalDate d = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return d.isAfter(LocalDate.now()) ? null : d;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int age(Account a) {
        return Period.between(birthDate(a.idCard), LocalDate.now()).getYears();
    }

    // ---------------------------------------------------------------- 通用工具

    static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Fail(3);
        return v;
    }

    /** 启动数据里的值按 JSON 类型写出：整数、true/false、以 [ 或 { 开头的 JSON 原文，其余为字符串 */
    static Object typed(String v) {
        if (v.matches("-?\\d{1,18}")) return Long.valueOf(v);
        if (v.equals("true") || v.equals("false")) return Boolean.valueOf(v);
        if (v.startsWith("[") || v.startsWith("{") && !v.startsWith("{base}")) return new Raw(v);
        return v;
    }

    static final class Raw {
        final String text;

        Raw(String text) {
            this.text = text;
        }
    }

    static Map<String, Object> json(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    static String digest(String algorithm, String text) {
        try {
            return toHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256(String text) {
        return digest("SHA-256", text);
    }

    static String md5Upper(String text) {
        return digest("MD5", text).toUpperCase();
    }
}
