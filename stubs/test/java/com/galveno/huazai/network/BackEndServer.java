/*
 * Stand-in for the app's back-end server (ApiService's host, setting huazai.api.url), on 127.0.0.1.
 * It keeps what requests stored and answers from it, in the JSON shapes of the app's result beans:
 *   POST api/huazai/userLogin {openid,Type,NickName}       creates or renames the user
 *   POST api/huazai/saveRecordInfo {openid,Rewardvalue,...} stores a reward record
 *   POST api/huazai/getUserInfo {openid}                    level and points from all records
 *   POST api/huazai/getClockIn {openid}                     this month's days with a login or record
 *   POST admin/work/message/add {workTitle,score,list,...}  a teacher stores a work (answers its id)
 *   POST admin/work/message/getList {openId}                every work, isRead for this openId
 *   POST admin/work/message/isRead {openId,workId,isRead}   stores the read mark
 *   POST config/qidong/{version} (body: the apk)            publishes a release
 *   GET  config/qidong/{version}                            the published version, its download URL
 *   GET  download/huazai-{version}.apk                      the published apk
 */
package com.galveno.huazai.network;

import com.galveno.huazai.app.LevelReward;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Every request goes through handle, which is synchronized, so the static maps change one request
 * at a time. The path chooses between update, the apk download, user and message, and any
 * RuntimeException from bad JSON or a missing key becomes a 400 carrying the exception text. start
 * has to run before the first publish, because update builds its download URLs from baseUrl. All
 * state sits in static fields for the whole JVM, and nothing here clears it between tests.
 */
public class BackEndServer {
    private static final Gson GSON = new Gson();

    private static HttpServer server;
    private static String baseUrl;

    private static final Map<String, JsonObject> users = new HashMap<>();
    private static final Map<String, Integer> rewards = new HashMap<>();
    private static final Map<String, TreeSet<LocalDate>> days = new HashMap<>();
    private static final List<JsonObject> works = new ArrayList<>();
    private static final Map<String, Set<Long>> readWorks = new HashMap<>();
    private static String version;
    private static byte[] apk;

    /**
     * Starts the server once per JVM and points huazai.api.url at it; returns that base URL.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", BackEndServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        System.setProperty("huazai.api.url", baseUrl);
        return baseUrl;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] request = exchange.getRequestBody().readAllBytes();
        boolean post = "POST".equals(exchange.getRequestMethod());
        try {
            if (path.startsWith("config/qidong/")) {
                String asked = path.substring("config/qidong/".length());
                if (post) {
                    version = asked;
                    apk = request;
                }
                json(exchange, update(asked));
            } else if (path.equals("download/huazai-" + version + ".apk")) {
                reply(exchange, 200, "application/vnd.android.package-archive", apk);
            } else if (post && path.startsWith("api/huazai/")) {
                JsonObject body = GSON.fromJson(new String(request, StandardCharsets.UTF_8), JsonObject.class);
                String openid = body.get("openid").getAsString();
                json(exchange, user(path.substring("api/huazai/".length()), openid, body));
            } else if (post && path.startsWith("admin/work/message/")) {
                JsonObject body = GSON.fromJson(new String(request, StandardCharsets.UTF_8), JsonObject.class);
                json(exchange, message(path.substring("admin/work/message/".length()), body));
            } else {
                reply(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            // not JSON, or a key missing
            reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject user(String call, String openid, JsonObject body) {
        JsonObject out = new JsonObject();
        JsonObject user = users.get(openid);
        if (call.equals("userLogin")) {
            if (user == null) {
                user = new JsonObject();
                user.addProperty("ID", users.size() + 1);
                user.addProperty("Account", String.format("%06d", users.size() + 1));
                users.put(openid, user);
            }
            user.add("NickName", body.get("NickName"));
            user.add("Type", body.get("Type"));
            days.computeIfAbsent(openid, k -> new TreeSet<>()).add(LocalDate.now());
            out.addProperty("OpenId", openid);
        } else if (call.equals("saveRecordInfo")) {
            rewards.merge(openid, body.get("Rewardvalue").getAsInt(), Integer::sum);
            days.computeIfAbsent(openid, k -> new TreeSet<>()).add(LocalDate.now());
        } else if (user == null) {
            return status(out, API, 1, "no user " + openid);
        } else if (call.equals("getUserInfo")) {
            // Level 1 needs 50 points to rise; the points above each threshold carry over.
            int level = 1;
            int points = rewards.getOrDefault(openid, 0);
            while (points >= LevelReward.getRequireRewardToUpgrade(level)) {
                points -= LevelReward.getRequireRewardToUpgrade(level);
                level++;
            }
            out.addProperty("CurReward", points);
            out.addProperty("CurLevel", level);
            out.addProperty("CurNeedReward", LevelReward.getRequireRewardToUpgrade(level));
            out.add("Account", user.get("Account"));
            out.add("NickName", user.get("NickName"));
        } else if (call.equals("getClockIn")) {
            out.add("Data", clockIn(openid, user));
        } else {
            return status(out, API, 2, "no call " + call);
        }
        return status(out, API, 0, "");
    }

    private static JsonObject clockIn(String openid, JsonObject user) {
        LocalDate today = LocalDate.now();
        TreeSet<LocalDate> userDays = days.getOrDefault(openid, new TreeSet<>());
        JsonArray month = new JsonArray();
        int inMonth = 0;
        for (int d = 1; d <= today.lengthOfMonth(); d++) {
            boolean in = userDays.contains(today.withDayOfMonth(d));
            month.add(in);
            inMonth += in ? 1 : 0;
        }
        int continued = 0;
        // The streak counts back from today, or from yesterday when today has no entry, so a
        // streak that ended yesterday still counts; the first day without an entry stops it.
        for (LocalDate d = userDays.contains(today) ? today : today.minusDays(1); userDays.contains(d); d = d.minusDays(1)) {
            continued++;
        }
        JsonObject data = new JsonObject();
        data.add("ID", user.get("ID"));
        data.addProperty("OpenID", openid);
        data.addProperty("SearchId", openid + "-" + today.toString().substring(0, 7));
        data.addProperty("Time", today.toString());
        // Blank cells before day 1 in a week starting on Sunday.
        data.addProperty("FirstDay", today.withDayOfMonth(1).getDayOfWeek().getValue() % 7);
        data.addProperty("ClockInDays", inMonth);
        data.addProperty("ClockInContinueDays", continued);
        data.add("MonthData", month);
        return data;
    }

    private static JsonObject message(String call, JsonObject body) {
        JsonObject out = new JsonObject();
        if (call.equals("add")) {
            body.addProperty("id", works.size() + 1);
            works.add(body);
            out.add("data", body.get("id"));
        } else if (call.equals("getList")) {
            Set<Long> read = readWorks.getOrDefault(body.get("openId").getAsString(), new HashSet<>());
            JsonArray list = new JsonArray();
            for (JsonObject work : works) {
                JsonObject copy = work.deepCopy();
                copy.addProperty("isRead", read.contains(work.get("id").getAsLong()));
                list.add(copy);
            }
            out.add("data", list);
        } else if (call.equals("isRead")) {
            long id = body.get("workId").getAsLong();
            if (id < 1 || id > works.size()) {
                return status(out, ADMIN, 1, "no work " + id);
            }
            Set<Long> read = readWorks.computeIfAbsent(body.get("openId").getAsString(), k -> new HashSet<>());
            if (body.get("isRead").getAsBoolean()) {
                read.add(id);
            } else {
                read.remove(id);
            }
        } else {
            return status(out, ADMIN, 2, "no call " + call);
        }
        return status(out, ADMIN, 0, "成功");
    }

    /** The keys of the result code and message: api/huazai/... and admin/... answer differently. */
    private static final String[] API = {"ErrCode", "ErrMsg"};
    private static final String[] ADMIN = {"code", "msg"};

    private static JsonObject status(JsonObject out, String[] keys, int code, String msg) {
        out.addProperty(keys[0], code);
        out.addProperty(keys[1], msg);
        return out;
    }

    private static JsonObject update(String asked) {
        JsonObject response = new JsonObject();
        String current = version == null ? asked : version;
        response.addProperty("versions", current);
        // Before any publish, the asked version comes back as current and update is false; after a
        // publish, update is true only when the asked version differs from the published one.
        response.addProperty("update", !current.equals(asked));
        if (version != null) {
            String url = baseUrl + "download/huazai-" + version + ".apk";
            response.addProperty("wgtUrl", url);
            response.addProperty("pkgUrl", url);
        }
        JsonObject out = new JsonObject();
        out.add("response", response);
        return out;
    }

    private static void json(HttpExchange exchange, JsonElement json) throws IOException {
        reply(exchange, 200, "application/json;charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
