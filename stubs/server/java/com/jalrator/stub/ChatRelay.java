/*
 * Stand-in for the live chat relay (wss on the chat hosts of stubs/server/hosts, 127.0.0.2:443),
 * with the Backend's certificate. A connection joins the room of its query (bh, room, reconnect);
 * one made to the broadcaster's host (ws.streamhost.example) is the room's host. It answers an
 * empty heartbeat with {"type":"ping"} and sends {"data":{"type":N,"count":M,...}}, M being the
 * room's viewers (each user once):
 * 1 a viewer joined (user connect/mc/tx, to the room; not for a reconnect=1 connection), 8 the
 * host (user mc/tx/bh/activity, to the room when the host comes, to a viewer who joins later),
 * 2 a chat line (msg, the client's WsMessage, to every member, sender included), 3 the count
 * after someone leaves ({"user_exit":-1}, a close handshake or a dropped connection), 9 to an
 * earlier connection of the same user when that user joins the room anew (reconnect=0), which is
 * then closed.
 */
package com.jalrator.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ChatRelay extends WebSocketServer {
    static final String HOST_SERVER = "ws.streamhost.example";

    static class Member {
        String room, bh;
        boolean host;
    }

    private final LiveApi api;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    ChatRelay(LiveApi api) throws Exception {
        super(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 2}), 443));
        this.api = api;
        setReuseAddr(true);
        setConnectionLostTimeout(0);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(Backend.sslContext()));
    }

    void open() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS) || failure != null) {
            throw new IllegalStateException("chat relay did not start", failure);
        }
    }

    void close() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    private synchronized List<WebSocket> members(String room) {
        List<WebSocket> list = new ArrayList<>();
        for (WebSocket c : getConnections()) {
            Member m = c.getAttachment();
            if (m != null && c.isOpen() && m.room.equals(room)) list.add(c);
        }
        return list;
    }

    /** The room's viewers, each user once however many connections it has. */
    private int viewers(String room) {
        Set<String> users = new HashSet<>();
        for (WebSocket c : members(room)) {
            Member m = c.getAttachment();
            if (!m.host) users.add(m.bh);
        }
        return users.size();
    }

    private String frame(String room, int type, String key, Object value) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("count", viewers(room));
        if (key != null) data.add(key, Backend.GSON.toJsonTree(value));
        JsonObject top = new JsonObject();
        top.add("data", data);
        return top.toString();
    }

    private void toRoom(String room, String text) {
        for (WebSocket c : members(room)) if (c.isOpen()) c.send(text);
    }

    private Map<String, Object> user(Member m) {
        JsonObject p = api.profile(m.bh);
        Map<String, Object> u = new HashMap<>();
        u.put("mc", p == null ? "游客" : p.get("mx").getAsString());
        u.put("tx", p == null ? "" : p.get("tx").getAsString());
        return u;
    }

    private String hostFrame(Member host) {
        Map<String, Object> u = user(host);
        u.put("bh", host.bh);
        u.put("activity", new ArrayList<>());
        return frame(host.room, 8, "user", u);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Map<String, String> q = query(handshake.getResourceDescriptor());
        Member m = new Member();
        m.room = q.getOrDefault("room", "");
        m.bh = q.getOrDefault("bh", "");
        String hostHeader = handshake.getFieldValue("Host");
        m.host = hostHeader != null && hostHeader.split(":")[0].equals(HOST_SERVER);
        if ("0".equals(q.get("reconnect"))) {
            for (WebSocket c : members(m.room)) {
                Member old = c.getAttachment();
                if (old.bh.equals(m.bh) && old.host == m.host) {
                    c.setAttachment(null);
                    c.send(frame(m.room, 9, null, null));
                    c.close();
                }
            }
        }
        conn.setAttachment(m);
        if (m.host) {
            toRoom(m.room, hostFrame(m));
            return;
        }
        if (!"1".equals(q.get("reconnect"))) {
            Map<String, Object> u = user(m);
            u.put("connect", "进入直播间");
            toRoom(m.room, frame(m.room, 1, "user", u));
        }
        for (WebSocket c : members(m.room)) {
            Member other = c.getAttachment();
            if (other.host) conn.send(hostFrame(other));
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Member m = conn.getAttachment();
        if (m == null) return;
        if (message.isEmpty()) {
            conn.send("{\"type\":\"ping\"}");
            return;
        }
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        if (json.has("user_exit")) {
            leave(conn);
        } else if (json.has("imType")) {
            toRoom(m.room, frame(m.room, 2, "msg", json));
        }
    }

    /** A notice of the given type (a mute or unmute, 11 to 13 and 21 to 24) to the room. */
    public void notice(String room, int type) {
        toRoom(room, frame(room, type, null, null));
    }

    private void leave(WebSocket conn) {
        Member m = conn.getAttachment();
        if (m == null) return;
        conn.setAttachment(null);
        toRoom(m.room, frame(m.room, 3, null, null));
    }

    /** A member leaves as its close handshake starts: the relay's reply may wait in the TLS layer. */
    @Override
    public void onClosing(WebSocket conn, int code, String reason, boolean remote) {
        leave(conn);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        leave(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    private static Map<String, String> query(String resource) {
        Map<String, String> q = new HashMap<>();
        String raw = URI.create(resource).getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
