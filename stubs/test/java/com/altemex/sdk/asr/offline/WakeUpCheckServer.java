/*
 * Stand-in for the online wake-up check server (OnlineWakeUpCheck's URL, setting
 * altemex.wakeup.check.url), on 127.0.0.1. POST /wakeup/m/v1/wakeup with the wake-up audio
 * (16 kHz 16-bit mono: the word with 500 ms before and after) and the headers appkey, udid,
 * userid, audiocodec, wakeupword, timestamp, score, signature (SHA-1 of the other seven sorted).
 * It answers {"ret":{"score":"S"}}, S being the share (0-100) of the word span that is speech,
 * found by the SDK's energy Vad; a wrong signature gets {"ret":null}.
 */
package com.altemex.sdk.asr.offline;

import com.altemex.sdk.asr.vad.Vad;
import com.altemex.stub.SpeechCloudServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WakeUpCheckServer {
    private static final String PATH = "/wakeup/m/v1/wakeup";
    private static final String[] SIGNED = {"appkey", "udid", "userid", "audiocodec", "wakeupword", "timestamp", "score"};

    private WakeUpCheckServer() {
    }

    public static synchronized void start() throws Exception {
        if (System.getProperty("altemex.wakeup.check.url", "").startsWith("http://127.0.0.1:")) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, WakeUpCheckServer::check);
        server.start();
        System.setProperty("altemex.wakeup.check.url", "http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }

    private static void check(HttpExchange exchange) throws IOException {
        byte[] pcm = exchange.getRequestBody().readAllBytes();
        List<String> signed = new ArrayList<String>();
        for (String header : SIGNED) {
            String value = exchange.getRequestHeaders().getFirst(header);
            signed.add(value == null ? "" : value);
        }
        Collections.sort(signed);
        String answer = "{\"ret\":null}";
        if (SpeechCloudServer.sha1(String.join("", signed)).equals(exchange.getRequestHeaders().getFirst("signature"))) {
            answer = "{\"ret\":{\"score\":\"" + speechShare(pcm) + "\"}}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static double speechShare(byte[] pcm) {
        Vad vad = new Vad(null);
        vad.setOption(0, 100);
        vad.setOption(1, 0);
        vad.setOption(2, Integer.MAX_VALUE);
        int startMs = -1;
        int speechMs = 0;
        for (int offset = 0, ms = 10; offset < pcm.length; offset += 320, ms += 10) {
            int result = vad.processData(pcm, offset, Math.min(320, pcm.length - offset));
            if (result < 0) {
                startMs = ms - 10;
            } else if (result > 0) {
                speechMs += ms - 100 - startMs;
                startMs = -1;
                vad.reset();
            }
        }
        if (startMs >= 0) {
            speechMs += pcm.length / 32 - startMs;
        }
        int wordMs = Math.max(pcm.length / 32 - 1000, 1);
        return Math.min(100, Math.round(1000.0 * speechMs / wordMs) / 10.0);
    }
}
