package com.jalrator.com.onlineplay;

import com.jalrator.com.Wait;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Another member of a live room on the stand-in chat relay: the host or a viewer. */
class ChatPeer extends WebSocketClient {
    final List<String> got = new ArrayList<>();
    private final CountDownLatch first = new CountDownLatch(1);

    ChatPeer(String host, String bh, String room) throws Exception {
        super(URI.create("wss://" + host + "/?bh=" + bh + "&room=" + room + "&reconnect=0&device=1&platform=myxs&type=mrs"));
        // Every member gets a frame on joining; the relay's TLS (Java-WebSocket's SSLSocketChannel2)
        // at times leaves a new connection stuck, so such a connection is made again.
        for (int attempt = 0; ; attempt++) {
            if ((attempt == 0 ? connectBlocking() : reconnectBlocking()) && first.await(3, TimeUnit.SECONDS)) return;
            if (attempt == 2) throw new AssertionError("peer did not connect");
        }
    }

    /** Sends a chat line as the apps do. */
    void say(String type, String content) throws Exception {
        send(new JSONObject().put("imType", type).put("imContent", content).put("imUserName", "peer").toString());
    }

    /** Waits for a frame holding the text. */
    String await(String text) {
        Wait.until("relay frame with " + text, () -> find(text) != null);
        return find(text);
    }

    synchronized String find(String text) {
        for (String s : got) if (s.contains(text)) return s;
        return null;
    }

    @Override
    public synchronized void onMessage(String message) {
        got.add(message);
        first.countDown();
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
