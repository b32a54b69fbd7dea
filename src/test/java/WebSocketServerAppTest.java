/*
 * Takes one client through connecting, sending text, receiving a broadcast and closing, against a
 * server on a free port, and checks progress through printed lines and the client's queue.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.WebSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class WebSocketServerAppTest extends OutputCapturingTest {
    @Test
    void clientConnectsSendsReceivesBroadcastAndLeaves() throws Exception {
        WebSocketServerApp server = new WebSocketServerApp(freePort());
        server.start();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocket client = connect(server.getPort(), received);
        client.sendText("hello", true).join();
        // The server prints what it receives, so seeing this line confirms delivery.
        awaitOutput("Received from client: hello");
        server.broadcastEvent("event");
        assertEquals("event", received.poll(5, TimeUnit.SECONDS));
        client.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
        awaitOutput("WebSocket client disconnected");
        server.broadcastEvent("after leaving"); // throws if the client that left were still in the set
        server.stop();
    }
}
