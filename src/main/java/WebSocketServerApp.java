/*
 * Runs a WebSocket server on the given port that tracks open client connections and pushes event
 * text to all of them. The library calls the on* methods on its own threads, while the listener
 * calls broadcastEvent. The connection set is therefore shared across threads and guarded by its
 * own lock.
 */
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class WebSocketServerApp extends WebSocketServer {
    /**
     * Filled by onOpen and emptied by onClose; the synchronized wrapper makes each add and remove
     * take the set's lock.
     */
    private final Set<WebSocket> connections = Collections.synchronizedSet(new HashSet<>());

    public WebSocketServerApp(int port) {
        // An InetSocketAddress built from only a port uses the wildcard address, so the server
        // listens on all local interfaces.
        super(new InetSocketAddress(port));
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        connections.add(conn);
        System.out.println("WebSocket client connected: " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        connections.remove(conn);
        System.out.println("WebSocket client disconnected: " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // Client messages are only logged, and nothing is sent back.
        System.out.println("Received from client: " + message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("WebSocket error: " + ex.getMessage());
    }

    @Override
    public void onStart() {
        System.out.println("WebSocket server started on " + getAddress());
    }

    public void broadcastEvent(String event) {
        // Iterating a synchronized set requires holding its lock
        synchronized (connections) {
            // Because the lock is held for the whole loop, onOpen and onClose wait until every
            // send has been called, and a client that connects meanwhile misses this event.
            for (WebSocket conn : connections) {
                conn.send(event);
            }
        }
    }
}
