/*
 * Stand-in for two servers of the speech cloud, on 127.0.0.1, for the one account it knows
 * (APP_KEY with APP_SECRET):
 * - the wake-up audio upload (UploadWakeUpUtils, setting altemex.upload.url): POST /uc/m/v2/upload
 *   with the query K, UI, WakeupWord (URL-encoded), AC, Score, EngineVersion, Modelid, Signature
 *   (SHA-1 of K+UI+word+AC+secret+Score) and the PCM as body. It checks the signature, keeps
 *   "word,bytes,ok" (or "...,bad signature") in UPLOADS and answers {"returnCode":"uc_0000"} or
 *   "uc_0002";
 * - device activation (DeviceHttpUtils, AsrParams' device URL, setting altemex.device.url):
 *   POST /rest/v2/device/activate, form appKey, udid, timestamp (ms), memo, signature (SHA-1 of the
 *   other four and the secret, sorted). A good request gets {"returnCode":"dc_0000","result":
 *   {"token":T,"validTime":7200}}, T made from the udid and the time; a clock more than 5 minutes
 *   off gets "dc_0002", an unknown key or a wrong signature "dc_0001". ACTIVATIONS counts tokens
 *   issued.
 * start() sets the settings of both addresses, and of the account (altemex.app.key,
 * altemex.app.secret) that the voice service uses.
 */
package com.altemex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class SpeechCloudServer {
    public static final String APP_KEY = "huazai-robot-key";
    public static final String APP_SECRET = "huazai-robot-secret";
    public static final LinkedBlockingQueue<String> UPLOADS = new LinkedBlockingQueue<String>();
    public static final AtomicInteger ACTIVATIONS = new AtomicInteger();
    private static final String UPLOAD = "/uc/m/v2/upload";
    private static final String ACTIVATE = "/rest/v2/device/activate";
    private static HttpServer server;

    private SpeechCloudServer() {
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext(UPLOAD, SpeechCloudServer::upload);
            server.createContext(ACTIVATE, SpeechCloudServer::activate);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("altemex.upload.url", base + UPLOAD);
        System.setProperty("altemex.device.url", base + ACTIVATE);
        // the robot holds this account (the voice service reads these settings)
        System.setProperty("altemex.app.key", APP_KEY);
        System.setProperty("altemex.app.secret", APP_SECRET);
    }

    private static void upload(HttpExchange exchange) throws IOException {
        byte[] pcm = exchange.getRequestBody().readAllBytes();
        Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
        String word = URLDecoder.decode(q.getOrDefault("WakeupWord", ""), "UTF-8");
        boolean ok = APP_KEY.equals(q.get("K")) && pcm.length > 0 && sha1(q.get("K") + q.get("UI") + word
                + q.get("AC") + APP_SECRET + q.get("Score")).equals(q.get("Signature"));
        UPLOADS.add(word + "," + pcm.length + "," + (ok ? "ok" : "bad signature"));
        answer(exchange, "{\"returnCode\":\"" + (ok ? "uc_0000" : "uc_0002") + "\"}");
    }

    private static void activate(HttpExchange exchange) throws IOException {
        Map<String, String> f = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        List<String> signed = new ArrayList<String>();
        for (String key : new String[]{"appKey", "udid", "timestamp", "memo"}) {
            signed.add(f.getOrDefault(key, ""));
        }
        signed.add(APP_SECRET);
        Collections.sort(signed);
        String code = "dc_0001";
        String result = "";
        if (APP_KEY.equals(f.get("appKey")) && sha1(String.join("", signed)).equals(f.get("signature"))) {
            long timestamp = Long.parseLong(f.get("timestamp"));
            if (Math.abs(System.currentTimeMillis() - timestamp) > 5 * 60 * 1000) {
                code = "dc_0002";
            } else {
                code = "dc_0000";
                ACTIVATIONS.incrementAndGet();
                String token = sha1(f.get("udid") + ":" + timestamp).substring(0, 32).toLowerCase();
                result = ",\"result\":{\"token\":\"" + token + "\",\"validTime\":7200}";
            }
        }
        answer(exchange, "{\"returnCode\":\"" + code + "\"" + result + "}");
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The upper-case hex SHA-1 that the SDK's signatures use. */
    public static String sha1(String data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
