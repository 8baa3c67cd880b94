package backend;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

/**
 * bramelio 支付插件（com.bramelio.plugin）的支付服务器替身（stand-in，不是真实服务器），只用 JDK；{@link BackendServer}
 * 在 api/payment 上把请求交给它（插件经 NativeUtils 替身得到 plugin_phone.server + /api/payment）。
 * 它有自己的 2048 位 RSA 密钥对，公钥（{@link #publicKey()}）就是 plugin_phone.rsak：插件用它按 RSA/ECB/PKCS1Padding
 * 分块加密明文报文 funcode=…&k=v&…（Base64），这里用私钥解密；应答是 k=v&…&signature=…，signature 为其余非空字段按 key
 * 排序后 k=v&… 串的 SHA1withRSA 签名（私钥签，Base64），插件用同一公钥验签。值不做 URL 编码（插件不解码），只有 responseMsg 编码。
 * 接口：B001 下单（nowPayOrderNo、orderSysReserveSign），B002 取支付凭证（payVoucher），SK001 预签名支付（tn、appId、
 * mhtOrderNo、respOutputType），SK003 查询交易结果（tradeStatus：A001 已支付，A004 已受理未支付）；失败为 responseCode=A002
 * 与 responseMsg。订单一直未支付，只有测试调用 {@link #markPaid} 才已支付。
 */
public class BramelioPayServer {

    /** 本服务的微信小程序原始 ID（小程序支付凭证里的 miniOriginalId） */
    static final String MINI_PROGRAM = "gh_0bramelio";

    static final class Order {
        String appId, mhtOrderNo, nowPayOrderNo, reserveSign, amount, channel, outputType, subAppId;
        boolean paid;
    }

    private final BackendState backend;
    private final KeyPair keys;
    private PrivateKey signer;
    private final Map<String, Order> orders = new LinkedHashMap<>();   // mhtOrderNo -> 订单
    private long nextOrder = 1;

    BramelioPayServer(BackendState backend) {
        this.backend = backend;
        try {
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
            rsa.initialize(2048);   // 插件按 2048 位密钥分块（RsaEncryptor）
            keys = rsa.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        signer = keys.getPrivate();
    }

    /** 公钥（X.509，Base64）：plugin_phone.rsak */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** 测试把商户订单（mhtOrderNo）标记为已支付；只有测试自己调用 */
    public synchronized boolean markPaid(String mhtOrderNo) {
        Order o = orders.get(mhtOrderNo);
        if (o == null || o.paid) return false;
        o.paid = true;
        backend.log("bramelio order " + mhtOrderNo + " paid");
        return true;
    }

    /** 之后的应答用该私钥签名（如同别的服务器的应答） */
    public synchronized void signWith(PrivateKey key) {
        signer = key;
    }

    /** 一个请求（Base64 的加密报文）的应答报文 */
    synchronized String answer(byte[] body, String host) {
        Map<String, String> p = new TreeMap<>(), r = new TreeMap<>();
        try {
            p = parse(decrypt(body));
            backend.record("api/payment", p, host);
            r.put("funcode", p.get("funcode"));
            Order o;
            switch (String.valueOf(p.get("funcode"))) {
                case "B001":
                    o = order(p);
                    r.put("nowPayOrderNo", o.nowPayOrderNo);
                    r.put("orderSysReserveSign", o.reserveSign);
                    break;
                case "B002":
                    o = null;
                    for (Order each : orders.values()) {
                        if (each.nowPayOrderNo.equals(p.get("nowPayOrderNo")) && each.reserveSign.equals(p.get("orderSysReserveSign"))) o = each;
                    }
                    if (o == null) throw new IllegalArgumentException("订单不存在");
                    o.channel = need(p, "payChannelType");
                    r.put("payVoucher", voucher(o));
                    break;
                case "SK001":
                    o = order(p);
                    r.put("tn", voucher(o));
                    r.put("appId", o.appId);
                    r.put("mhtOrderNo", o.mhtOrderNo);
                    r.put("respOutputType", o.outputType);
                    break;
                case "SK003":
                    o = orders.get(p.get("mhtOrderNo"));
                    if (o == null) throw new IllegalArgumentException("订单不存在");
                    r.put("mhtOrderNo", o.mhtOrderNo);
                    r.put("tradeStatus", o.paid ? "A001" : "A004");
                    break;
                default:
                    throw new IllegalArgumentException("不支持的接口");
            }
            r.put("responseCode", "A001");
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            r.put("responseCode", "A002");
            r.put("responseMsg", encode(e instanceof IllegalArgumentException ? e.getMessage() : "报文解密失败"));
        }
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> e : r.entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) content.append(content.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        backend.log("bramelio " + p + " -> " + content);
        try {
            Signature sha1 = Signature.getInstance("SHA1withRSA");
            sha1.initSign(signer);
            sha1.update(content.toString().getBytes(StandardCharsets.UTF_8));
            return content + "&errorCode=&signature=" + Base64.getEncoder().encodeToString(sha1.sign());   // 空字段照发，不参与签名
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 下单或预签名支付：按商户订单号建单（同一订单号再来时沿用，金额须一致） */
    private Order order(Map<String, String> p) {
        String no = need(p, "mhtOrderNo"), amount = need(p, "mhtOrderAmt");
        if (!amount.matches("[1-9][0-9]{0,9}")) throw new IllegalArgumentException("mhtOrderAmt 错误");
        Order o = orders.get(no);
        if (o == null) {
            o = new Order();
            o.mhtOrderNo = no;
            o.amount = amount;
            o.nowPayOrderNo = String.format("%d%06d", System.currentTimeMillis(), nextOrder++);
            o.reserveSign = backend.hex(16);
            orders.put(no, o);
        } else if (!o.amount.equals(amount)) {
            throw new IllegalArgumentException("订单号重复");
        }
        o.appId = need(p, "appId");
        o.channel = p.getOrDefault("payChannelType", "");
        o.outputType = p.getOrDefault("outputType", "0");
        o.subAppId = p.get("mhtSubAppId");
        return o;
    }

    /** 该订单在其渠道的支付凭证（插件交给渠道 App；值里不能有 &） */
    private String voucher(Order o) {
        switch (o.channel) {
            case "12":   // 支付宝订单串
                return "biz_content=" + encode("{\"out_trade_no\":\"" + o.mhtOrderNo + "\",\"total_amount\":\""
                        + new BigDecimal(o.amount).movePointLeft(2) + "\"}");
            case "20":   // 银联交易流水号
                return o.nowPayOrderNo;
            case "25":   // QQ 钱包
                return "mqqwallet://pay?tokenId=" + o.nowPayOrderNo;
            case "13":
                if (Arrays.asList("0", "1", "2").contains(o.outputType)) return "weixin://wap/pay?prepayid=" + o.nowPayOrderNo;
                // 其余输出类型与微信插件：小程序支付凭证
            case "1310":
                return "{\"wxAppId\":\"" + need(o.subAppId, "mhtSubAppId") + "\",\"prepayId\":\"" + o.nowPayOrderNo + "\",\"sign\":\""
                        + BackendState.digest("SHA-1", o.nowPayOrderNo + o.reserveSign) + "\",\"miniOriginalId\":\"" + MINI_PROGRAM + "\"}";
            default:
                throw new IllegalArgumentException("不支持的支付渠道 " + o.channel);
        }
    }

    private String decrypt(byte[] body) throws GeneralSecurityException {
        byte[] data = Base64.getMimeDecoder().decode(body);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 256) {
            byte[] block = cipher.doFinal(data, i, Math.min(256, data.length - i));
            out.write(block, 0, block.length);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** 插件的报文格式：k=v&k=v，值不解码 */
    private static Map<String, String> parse(String message) {
        Map<String, String> m = new TreeMap<>();
        for (String pair : message.trim().split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(pair.substring(0, i), pair.substring(i + 1));
        }
        return m;
    }

    private static String need(Map<String, String> p, String key) {
        return need(p.get(key), key);
    }

    private static String need(String value, String key) {
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("缺少 " + key);
        return value;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
