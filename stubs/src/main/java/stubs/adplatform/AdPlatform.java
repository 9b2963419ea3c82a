// STAND-IN for the ad platform's servers, used by the tests and the example; not the real platform.
package stubs.adplatform;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the ad platform's servers (ad server of both protocols, cloud config, log collector,
 * HTTP-DNS, tracking and win/loss URLs, material, template and APK hosts). It is not the real
 * platform: it builds each answer from the request and from the ads of {@code stubs/ads.json}, keyed
 * by position id, and serves the files of {@code stubs/data/}. The SDK reaches it when the system
 * property {@code klevin.server} holds its base URL. Every request is recorded for the tests.
 *
 * <p>Standalone: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=stubs.adplatform.AdPlatform -Dexec.args=8765}
 */
public final class AdPlatform {
    /** The code the SDK maps to "ad unit error" (AdErrorCode.SSP_ADUNIT_EXCEPTION). */
    public static final int UNKNOWN_POSITION = 1111;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** One request as it arrived. */
    public static final class Hit {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;

        Hit(String method, String path, String query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : "?" + query);
        }
    }

    private final HttpServer server;
    private final Path root;
    private final JsonObject ads;
    private final List<Hit> hits = Collections.synchronizedList(new ArrayList<>());
    private final List<MessageNano> logReports = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> configs = new ConcurrentHashMap<>();

    private AdPlatform(int port, Path root) throws IOException {
        this.root = root;
        this.ads = JsonParser.parseString(read(root.resolve("ads.json"))).getAsJsonObject();
        // One app, one cloud config: each SDK generation reads the keys it knows.
        String config = read(root.resolve("data/AdConfig.json"));
        configs.put("2.0.0.21", config);
        configs.put("2.11.0.4", config);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given port (0: a free one), serving the files under {@code stubs/}. */
    public static AdPlatform start(int port) throws IOException {
        Path root = Paths.get("stubs");
        if (!Files.isDirectory(root)) root = Paths.get(System.getProperty("user.dir"), "..", "stubs");
        return new AdPlatform(port, root);
    }

    public static void main(String[] args) throws IOException {
        AdPlatform platform = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("ad platform stand-in at " + platform.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the SDK at this server: the one setting that replaces every server URL's host. */
    public AdPlatform install() {
        System.setProperty("klevin.server", baseUrl());
        return this;
    }

    /**
     * The setting stays on this closed address, so an SDK call still under way fails on this
     * machine instead of going to the server address that the code names.
     */
    public void stop() {
        server.stop(0);
    }

    /** Replaces the cloud config served to the SDK version {@code sdkVer}. */
    public void setConfig(String sdkVer, String conf) {
        configs.put(sdkVer, conf);
    }

    public List<Hit> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    /** The requests whose path starts with {@code prefix}. */
    public List<Hit> hits(String prefix) {
        List<Hit> found = new ArrayList<>();
        for (Hit hit : hits()) {
            if (hit.path.startsWith(prefix)) found.add(hit);
        }
        return found;
    }

    /** The log-report requests received, decoded. */
    public List<MessageNano> logReports() {
        synchronized (logReports) {
            return new ArrayList<>(logReports);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            byte[] body = readAll(exchange.getRequestBody());
            hits.add(new Hit(exchange.getRequestMethod(), path, uri.getRawQuery(), body));
            if (path.equals("/v2/ssp/get/ads") || path.equals("/v2/ssp/get_ads_comp")) {
                send(exchange, 200, "application/x-protobuf",
                        MessageNano.toByteArray(answerAds(body, path.endsWith("comp"))));
            } else if (path.equals("/api/ad_conf/read")) {
                send(exchange, 200, "application/json", answerConfig(uri.getRawQuery()));
            } else if (path.startsWith("/api/v1/sdk/log_report")) {
                send(exchange, 200, "application/x-protobuf", answerLogs(body, path.endsWith("comp")));
            } else if (path.equals("/d")) {
                send(exchange, 200, "text/plain", answerDns(uri.getRawQuery()));
            } else if (path.startsWith("/data/")) {
                // An ad's own copy of a material, "<posId>-<file>", is the shared file's content.
                Path file = root.resolve(path.substring(1)).normalize();
                String name = file.getFileName().toString();
                if (!Files.exists(file) && name.indexOf('-') > 0) {
                    file = file.resolveSibling(name.substring(name.indexOf('-') + 1));
                }
                serveFile(exchange, file);
            } else {
                // Tracking pings, win/loss notices, landing pages: recorded and acknowledged.
                send(exchange, 200, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Both ad protocols share field numbers, so one answer serves both; the older client reads the
     * fields it knows. One PosAd per requested position, with adCount ads of that position's entry.
     */
    private Sspservice.SspResponseComp answerAds(byte[] body, boolean comp) throws IOException {
        Sspservice.SspRequestComp request = Sspservice.SspRequestComp.parseFrom(body);
        Sspservice.SspResponseComp response = new Sspservice.SspResponseComp();
        response.requestId = request.requestId;
        response.posAd = new Sspservice.PosAd[request.position.length];
        for (int i = 0; i < request.position.length; i++) {
            Sspservice.Position position = request.position[i];
            Sspservice.PosAd posAd = new Sspservice.PosAd();
            posAd.posId = position.posId;
            JsonElement entry = ads.get(String.valueOf(position.posId));
            if (entry == null) {
                posAd.code = UNKNOWN_POSITION;
                posAd.errMsg = "unknown position " + position.posId;
            } else {
                posAd.ad = new Sspservice.Ad[Math.max(1, position.adCount)];
                for (int n = 0; n < posAd.ad.length; n++) {
                    posAd.ad[n] = buildAd(position.posId, n, entry.getAsJsonObject());
                }
            }
            response.posAd[i] = posAd;
        }
        // The whole request fails only when none of its positions is known.
        boolean filled = false;
        for (Sspservice.PosAd posAd : response.posAd) filled |= posAd.code == 0;
        if (!filled) {
            response.code = UNKNOWN_POSITION;
            response.errMsg = "no known position";
        }
        if (comp) response.ticket = UUID.nameUUIDFromBytes(request.requestId.getBytes(StandardCharsets.UTF_8)).toString();
        return response;
    }

    private Sspservice.Ad buildAd(long posId, int n, JsonObject entry) {
        String base = baseUrl();
        Sspservice.Ad ad = new Sspservice.Ad();
        Sspservice.Adm adm = new Sspservice.Adm();
        adm.template = entry.get("template").getAsLong();
        JsonObject creative = JsonParser.parseString(entry.get("creative").toString().replace("{server}", base)).getAsJsonObject();
        // A playable's bundle comes with its MD5, which the SDK checks before unpacking it.
        if (creative.has("compression")) {
            JsonObject compression = creative.getAsJsonObject("compression");
            compression.addProperty("md5", md5Of(compression.get("url").getAsString()));
        }
        adm.creativeContent = creative.toString();
        adm.landingPage = string(entry, "landingPage");
        adm.deepLinkUrl = string(entry, "deepLinkUrl");
        adm.downloadUrl = string(entry, "downloadUrl");
        adm.apkMd5 = md5Of(string(entry, "downloadUrl"));
        adm.appName = string(entry, "appName");
        adm.appIconUrl = string(entry, "appIconUrl");
        adm.packageName = string(entry, "packageName");
        ad.adm = adm;
        String track = base + "/track/" + posId + "/" + n + "/";
        Sspservice.Tracking tracking = new Sspservice.Tracking();
        boolean reward = adm.template == 102 || adm.template == 103 || adm.template == 301 || adm.template == 302;
        tracking.impTrackUrls = new String[]{track + "imp?net={NETWORK}&t={CLIENT_TIME}&e={IMP_EVENT_TYPE}"
                + (reward ? "&trigger={AD_REWARD_TRIGGER}" : "")};
        tracking.clickTrackUrls = new String[]{track + "click?e={CLICK_EVENT_TYPE}"};
        tracking.downloadTrackUrls = new String[]{track + "download?e={DOWNLOAD_EVENT_TYPE}"};
        tracking.installTrackUrls = new String[]{track + "install?e={INSTALL_EVENT_TYPE}"};
        tracking.closeTrackUrls = new String[]{track + "close?e={SKIP_EVENT_TYPE}&remain={AD_VIDEO_REMAIN}"};
        tracking.playTrackUrls = new String[]{track + "play?e={PLAY_EVENT_TYPE}"};
        tracking.impEndTrackUrls = new String[]{track + "impend?e={IMP_EVENT_TYPE}&dur={IMP_DURATION}&play={PLAY_DURATION}"};
        tracking.jumpResultTrackUrls = new String[]{track + "jump?result=__JUMP_RESULT__"};
        ad.tracking = tracking;
        Sspservice.VideoExt video = new Sspservice.VideoExt();
        video.startTrackUrls = new String[]{track + "video/start"};
        video.completeTrackUrls = new String[]{track + "video/complete"};
        video.rewardTrackUrls = new String[]{track + "video/reward"};
        ad.videoExt = video;
        if (entry.has("price")) ad.price = entry.get("price").getAsInt();
        ad.nurl = base + "/win/" + posId + "?code=_WIN_CODE_&price=_WINNER_BID_PRICE_&adn=_ADN_ID_";
        return ad;
    }

    /** The MD5 of a file that this server serves, as the ad server states it for an APK or a bundle. */
    private String md5Of(String url) {
        String prefix = baseUrl() + "/data/";
        if (!url.startsWith(prefix)) return "";
        try {
            Path file = root.resolve("data").resolve(url.substring(prefix.length()));
            String name = file.getFileName().toString();
            if (!Files.exists(file) && name.indexOf('-') > 0) {
                file = file.resolveSibling(name.substring(name.indexOf('-') + 1));
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    private String string(JsonObject entry, String key) {
        return entry.has(key) ? entry.get(key).getAsString().replace("{server}", baseUrl()) : "";
    }

    /** The later SDK receives its config Base64-encoded, the earlier one as plain JSON. */
    private byte[] answerConfig(String query) {
        String sdkVer = "";
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("sdk_ver=")) sdkVer = pair.substring(8);
        }
        // URLs in the config data (templates) point at this server.
        String conf = configs.containsKey(sdkVer) ? configs.get(sdkVer).replace("{server}", baseUrl()) : null;
        JsonObject answer = new JsonObject();
        if (conf == null) {
            answer.addProperty("code", 1);
            answer.addProperty("msg", "no config for sdk " + sdkVer);
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("match_rule", "default");
            data.addProperty("confName", "klevin-" + sdkVer);
            data.addProperty("conf", sdkVer.startsWith("2.0.")
                    ? conf : Base64.getEncoder().encodeToString(conf.getBytes(StandardCharsets.UTF_8)));
            answer.addProperty("code", 0);
            answer.addProperty("msg", "ok");
            answer.add("data", data);
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * HTTP-DNS: the IPv4 addresses the JDK resolves for the name {@code dn}, separated by ';', or
     * nothing where it resolves to none.
     */
    private static byte[] answerDns(String query) {
        List<String> ips = new ArrayList<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            if (!pair.startsWith("dn=")) continue;
            try {
                for (InetAddress address : InetAddress.getAllByName(URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8))) {
                    if (address instanceof Inet4Address) ips.add(address.getHostAddress());
                }
            } catch (UnknownHostException e) {
                // No address: an empty answer.
            }
        }
        return String.join(";", ips).getBytes(StandardCharsets.UTF_8);
    }

    private byte[] answerLogs(byte[] body, boolean comp) throws IOException {
        if (comp) {
            logReports.add(Logreport.SDKReportLogCgiReqComp.parseFrom(body));
            Logreport.SDKReportLogCgiResponseComp response = new Logreport.SDKReportLogCgiResponseComp();
            response.logLevel = -2;
            response.uploadNum = -1;
            response.intervalTime = -1;
            return MessageNano.toByteArray(response);
        }
        logReports.add(Logreport.SDKReportLogCgiReq.parseFrom(body));
        Logreport.SDKReportLogCgiResponse response = new Logreport.SDKReportLogCgiResponse();
        response.logLevel = -2;
        response.uploadNum = -1;
        response.intervalTime = -1;
        return MessageNano.toByteArray(response);
    }

    /** Serves a file, honouring a {@code Range: bytes=s-e} header as the download engines send it. */
    private void serveFile(HttpExchange exchange, Path file) throws IOException {
        if (!file.startsWith(root.resolve("data")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(file);
        String type = Files.probeContentType(file);
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            send(exchange, 200, type, data);
            return;
        }
        long start;
        long end;
        if (m.group(1).isEmpty()) {
            start = Math.max(0, data.length - Long.parseLong(m.group(2)));
            end = data.length - 1;
        } else {
            start = Long.parseLong(m.group(1));
            end = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
        }
        if (start >= data.length || start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(data, (int) start, part, 0, part.length);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(exchange, 206, type, part);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
}
