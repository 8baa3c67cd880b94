package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * SDK 后台服务替身（stand-in，不是真实服务器），只用 JDK（com.sun.net.httpserver），只监听 127.0.0.1。
 * SDK 不改代码，经 JVM 代理设置 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=端口 访问它：代理请求行里是完整 URL，
 * 这里按路径分发（完整 URL 与普通路径都可）。已签名接口先校验 appId 与 sign = md5(排序后的 k=v&… + appKey)，
 * 应答是带 state 的扁平 JSON；此外提供 H5 收银台与页面、下载文件、图片。
 * 启动：java -cp stubs/target/classes backend.BackendServer appId appKey port [启动数据文件]
 */
public class BackendServer extends BackendState {

    /** 需要签名的接口路径 */
    static final List<String> SIGNED = Arrays.asList("Api/SDKInit.do", "Api/AreaCode.do", "Api/UpdateUserProtocol.do",
            "Api/FastRegister.do", "Api/Register.do", "Api/SDKLogin.do", "Api/SDKLogout.do", "Api/SendMsg.do",
            "Api/SendMsgByIte2.do", "Api/BindMobile.do", "Api/UntieThePhone.do", "Api/VerifyOldPass.do", "Api/UpdatePwd.do",
            "Api/RealNameAuth.do", "Api/GetUserInfo.do", "Api/UpdateInfo.do", "Api/SyncData.do", "Api/HeartBeat.do",
            "appServer/HeartBeat.do", "Api/RechargeFront.do", "Api/PayOrder.do", "Api/GetOrderStatus.do",
            "Api/PayRoleInfoException.do", "Api/GetBlackBeanList.do", "Api/SDKNotice.do", "Api/SdkStartActivity.do",
            "Api/GiftListH5.do", "Api/GameGiftListNew.do", "sdk/getMyPackageList.do", "Api/AttainGiftKey.do", "sdk/saveLog.do");

    /** WebView 打开的 H5 页面（server-api.md §3） */
    static final List<String> PAGES = Arrays.asList("", "wallet/index", "service", "gift/index", "RegistraDialog",
            "sdkinfor/inforPage.do", "sdkmember/member.do", "sdkmore/more.do", "sdkactivity/activity.do",
            "sdk/vip/vip/index.html", "sdk/square/index.html", "sdk/welfare/welfare/index.html",
            "sdk/videoRoomList/videoRoomList/index.html");

    /** bramelio 支付插件的支付服务器（api/payment） */
    public final BramelioPayServer bramelio = new BramelioPayServer(this);
    private HttpServer http;
    private ExecutorService executor;
    private String base;

    public BackendServer(String appId, String appKey) {
        super(appId, appKey);
    }

    /** 在 127.0.0.1 上启动；port 为 0 时用空闲端口 */
    public synchronized BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** 本服务地址，以 / 结尾 */
    public String url() {
        return base;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: BackendServer appId appKey port [seed file: one 'kind k=v&k=v' per line]");
            System.exit(2);
        }
        BackendServer server = new BackendServer(args[0], args[1]);
        if (args.length > 3) {
            for (String line : Files.readAllLines(Paths.get(args[3]), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    String[] kindForm = line.split("\\s+", 2);
                    server.seed(kindForm[0], parseForm(kindForm.length > 1 ? kindForm[1] : ""));
                }
            }
        }
        server.start(Integer.parseInt(args[2]));
        System.out.println("backend stand-in for app " + args[0] + " at " + server.url()
                + " (run the SDK with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + " -Dplugin_phone.server="
                + server.url().replaceFirst("/$", "") + " -Dplugin_phone.rsak=" + server.bramelio.publicKey() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            path = path == null ? "" : path.replaceFirst("^/+", "");
            if (path.equals("api/payment")) {   // 加密报文，不是表单
                send(ex, 200, "text/plain;charset=utf-8", bramelio.answer(readAll(ex.getRequestBody()),
                        ex.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                p.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            for (String rest = path; ; rest = rest.substring(rest.indexOf('/') + 1)) {
                if (serve(ex, rest, p)) return;   // 基地址可带路径前缀：逐段去掉前缀再试
                if (rest.indexOf('/') < 0 || rest.indexOf('/') == rest.length() - 1) break;
            }
            log(ex.getRequestMethod() + " " + path + " -> 404");
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private boolean serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        if (SIGNED.contains(path)) {
            Map<String, Object> r;
            try {
                checkSign(p);
                record(path, p, ex.getRequestHeaders().getFirst("Host"));
                r = answer(path, p, base);
            } catch (Fail f) {
                r = json("state", f.state, "message", f.getMessage());
            } catch (NumberFormatException e) {
                r = json("state", 3, "message", MESSAGES.get(3));
            }
            log("POST " + path + " " + new TreeMap<>(p) + " -> " + r.get("state") + (r.containsKey("message") ? " " + r.get("message") : ""));
            send(ex, 200, "application/json;charset=utf-8", toJson(r).getBytes(StandardCharsets.UTF_8), null);
        } else if (path.equals("sdklog/sdkLogData.do") || path.equals("sdklog/sdkPageData.do")) {
            p.put("host", ex.getRequestHeaders().getFirst("Host"));   // 统计发往的主机（经代理时是 SDK 所请求的主机）
            report(path, p);
            send(ex, 200, "application/json;charset=utf-8", "{\"state\":1}".getBytes(StandardCharsets.UTF_8), null);
        } else if (path.equals("Api/DownloadGame.do")) {
            log("GET " + path + " " + p);
            send(ex, 302, "text/plain", new byte[0], base + "files/platform-" + need(p, "gameId") + ".apk");
        } else if (path.startsWith("files/")) {
            String file = files.get(path.substring(6));
            byte[] body = file != null ? Files.readAllBytes(Paths.get(file)) : download(path.substring(6));
            send(ex, 200, "application/vnd.android.package-archive", body, null);
        } else if (path.startsWith("img/")) {
            report(path, p);
            send(ex, 200, "image/png", image(path), null);
        } else if (path.equals("pay") && p.containsKey("token_id") || path.equals("pay/query")) {
            send(ex, 200, "application/json;charset=utf-8", toJson(swiftpassGateway(path.equals("pay/query"), p, base)).getBytes(StandardCharsets.UTF_8), null);
        } else if (path.equals("pay")) {
            payPage(ex, p);
        } else if (PAGES.contains(path) || path.startsWith("agree/") && path.endsWith(".html")) {
            send(ex, 200, "text/html;charset=utf-8", page(path, p).getBytes(StandardCharsets.UTF_8), null);
        } else {
            return false;
        }
        return true;
    }

    private void checkSign(Map<String, String> p) {
        String sign = p.remove("sign");
        if (!appId.equals(p.get("appId"))) throw new Fail(15);
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getValue().isEmpty()) joined.append(joined.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        if (sign == null || !sign.equalsIgnoreCase(digest("MD5", joined + appKey))) throw new Fail(101);
    }

    // ---------------------------------------------------------------- 页面、下载、图片

    /** H5 收银台：按查询参数为已登录用户建单（未支付），再显示该订单；测试把它标为已支付后跳到 sqsdk://pay/success */
    private synchronized void payPage(HttpExchange ex, Map<String, String> p) throws IOException {
        String html;
        Order o = orders.get(p.get("orderId"));
        try {
            if (o == null) {
                Account a = lookup(p.get("userId"));
                if (a == null || a.token == null || !a.token.equals(p.get("token"))) throw new Fail(26);
                if (p.containsKey("orderExtends")) {
                    StringBuilder joined = new StringBuilder();
                    for (String k : new TreeMap<>(p).keySet()) {
                        if (Arrays.asList("money", "productId", "roleId", "sdkVersion", "userId").contains(k) && !p.get(k).isEmpty())
                            joined.append(joined.length() > 0 ? "&" : "").append(k).append('=').append(p.get(k));
                    }
                    if (!p.get("orderExtends").equalsIgnoreCase(digest("MD5", joined + appKey))) throw new Fail(101);
                }
                p.remove("payChannel");
                o = createOrder(a, p);   // H5PayParams: cpOrderId、money、productId、zoneId、roleId…
                send(ex, 302, "text/plain", new byte[0], base + "pay?orderId=" + o.orderId);
                return;
            }
            String done = "11".equals(o.payChannel) ? base : "sqsdk://pay/success";
            html = "<h1>收银台</h1><p>订单 " + o.orderId + "，金额 " + BigDecimal.valueOf(o.money, 2) + " 元</p>" + (o.state == 3
                    ? "<p>已支付</p><script>location.href='" + done + "'</script>"
                    : "<p>等待支付</p><meta http-equiv=\"refresh\" content=\"3\"><a href=\"sqsdk://pay/cancel\">取消</a>");
        } catch (Fail f) {
            html = "<h1>收银台</h1><p>" + f.getMessage() + "</p><a href=\"sqsdk://pay/failure\">返回</a>";
        }
        send(ex, 200, "text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>pay</title></head><body>"
                + html + "</body></html>").getBytes(StandardCharsets.UTF_8), null);
    }

    /** 其余 H5 页面：页面名，已登录时加上账号与余额 */
    private synchronized String page(String path, Map<String, String> p) {
        StringBuilder s = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(path)
                .append("</title></head><body><h1>").append(path.isEmpty() ? "VV" : path).append("</h1>");
        Account a = lookup(p.get("userId"));
        if (a != null && a.token != null && a.token.equals(p.get("token"))) {
            s.append("<p>账号 ").append(a.name).append("，").append(p.getOrDefault("platformCoinName", "平台币")).append(" ")
                    .append(a.blackBean.toPlainString()).append("</p>");
        }
        return s.append("</body></html>").toString();
    }

    /** 没有指定文件时的下载文件：一个 zip 包（APK 的容器格式），内含说明 */
    private static byte[] download(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("stand-in download " + name + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode() | 0x404040).getRGB();
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- 编解码

    static Map<String, String> parseForm(String form) {
        Map<String, String> m = new LinkedHashMap<>();
        if (form == null) return m;
        try {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    private String toJson(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        if (v instanceof Raw) return ((Raw) v).text.replace("{base}", base);
        StringBuilder s = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                s.append(s.length() > 0 ? "," : "").append(toJson(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
            }
            return "{" + s + "}";
        }
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) s.append(s.length() > 0 ? "," : "").append(toJson(o));
            return "[" + s + "]";
        }
        for (char c : v.toString().replace("{base}", base).toCharArray()) {
            if (c == '"' || c == '\\') s.append('\\').append(c);
            else if (c < 0x20) s.append(String.format("\\u%04x", (int) c));
            else s.append(c);
        }
        return "\"" + s + "\"";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, String location) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (location != null) ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
