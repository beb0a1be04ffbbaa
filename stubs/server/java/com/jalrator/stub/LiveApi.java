/*
 * Stand-in for the live service's back end: the chat switch (imConfig.php), the live rooms
 * (zbMsg.php: start, stop, is-live, viewer count), the viewer counters (addLiveClick.php), the
 * users' names and avatars (getMrs.php, from stubs/server/data/live_users.json) and the course
 * access check (get_power20190305.php), all computed from the rooms kept here; and the chat relay
 * (ChatRelay), started and stopped with the Backend. Signatures (md5hash) are not checked.
 */
package com.jalrator.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LiveApi {
    /** One live room, by its id (the apps' fid / KeyValue). */
    public static class Room {
        public volatile boolean live;
        public volatile String hostBh;
        public int viewers, clicks;
    }

    public final Map<String, Room> rooms = new ConcurrentHashMap<>();
    /** imConfig.php's isLinkIM: 1 turns the live chat on. */
    public volatile int isLinkIM = 1;
    public final ChatRelay relay;
    private final JsonObject users;

    private LiveApi() throws Exception {
        users = JsonParser.parseString(Backend.data("live_users.json")).getAsJsonObject();
        relay = new ChatRelay(this);
    }

    static LiveApi register(Backend b) throws Exception {
        LiveApi api = new LiveApi();
        b.route("/mykh/imConfig.php", r -> Backend.Reply.json(200, Map.of("isLinkIM", api.isLinkIM)));
        b.route("/myxsApi/zbMsg.php", api::zbMsg);
        b.route("/myxsApi/addLiveClick.php", api::click);
        b.route("/myxsApi/getMrs.php", api::user);
        b.route("/api/getMrs.php", api::user);
        // the course players ask the same path; live rooms are asked with rtype 直播
        Backend.Handler course = b.handler("/myxsApi2019/get_power20190305.php");
        b.route("/myxsApi2019/get_power20190305.php",
                r -> course == null || "直播".equals(r.get("rtype")) ? api.power(r) : course.handle(r));
        api.relay.open();
        return api;
    }

    void stop() {
        relay.close();
    }

    public Room room(String id) {
        return rooms.computeIfAbsent(id, k -> new Room());
    }

    /** The user's chat name and avatar, or null for one the service doesn't know. */
    JsonObject profile(String bh) {
        return bh != null && users.has(bh) ? users.getAsJsonObject(bh) : null;
    }

    private static Backend.Reply answer(int status, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("msg", msg);
        if (data != null) body.put("data", data);
        return Backend.Reply.json(200, body);
    }

    private Backend.Reply zbMsg(Backend.Request r) {
        Room room = room(r.get("KeyValue"));
        switch (r.get("ktype")) {
            case "start_zb":
                room.hostBh = r.get("bh");
                room.live = true;
                return answer(1, "started", null);
            case "stop_zb":
                room.live = false;
                return answer(1, "stopped", null);
            case "get_zb_isOK":
                return answer(1, "ok", Map.of("isOK", room.live ? "1" : "0"));
            case "zb_renshu":
                return count(room, r.get("type"));
            default:
                return answer(0, "unknown ktype", null);
        }
    }

    private Backend.Reply click(Backend.Request r) {
        Room room = room(r.get("KeyValue"));
        if ("zb_renshu".equals(r.get("ktype"))) return count(room, r.get("type"));
        if ("get_renshu".equals(r.get("ktype"))) return answer(1, "ok", Map.of("renshu", String.valueOf(room.viewers)));
        return answer(0, "unknown ktype", null);
    }

    private static synchronized Backend.Reply count(Room room, String type) {
        if ("jia".equals(type)) room.viewers++;
        else if ("jian".equals(type)) room.viewers = Math.max(0, room.viewers - 1);
        else return answer(0, "type is jia or jian", null);
        return answer(1, "ok", Map.of("renshu", String.valueOf(room.viewers)));
    }

    private Backend.Reply user(Backend.Request r) {
        JsonObject user = profile(r.get("bh"));
        return user == null ? answer(0, "no such user", null)
                : answer(1, "ok", Map.of("tx", user.get("tx").getAsString(), "mx", user.get("mx").getAsString()));
    }

    private Backend.Reply power(Backend.Request r) {
        Room room = room(r.get("KeyValue"));
        synchronized (room) {
            room.clicks++;
        }
        return answer(1, "ok", Map.of("power", room.live ? "1" : "0", "clicks", room.clicks));
    }
}
