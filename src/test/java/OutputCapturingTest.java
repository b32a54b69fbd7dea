/*
 * Redirects System.out and System.err into one buffer for every test and restores them afterwards.
 * Helpers poll that buffer for printed markers to know when the server has started or accepted a
 * client.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;

import org.junit.jupiter.api.AfterEach;

/**
 * Base of the tests, which run in target/run (see the pom): standard output and standard error go into
 * out during each test.
 */
abstract class OutputCapturingTest {
    /**
     * Read from the directory named by the basedir property, not the working directory, so tests
     * reach the shipped file even after deleting their working copy.
     */
    static final Path SHIPPED_FORMAT = Path.of(System.getProperty("basedir"), "format.yml");
    private static final PrintStream OUT = System.out;
    private static final PrintStream ERR = System.err;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * JUnit makes a new instance per test method by default, so each test starts with an empty
     * buffer.
     */
    OutputCapturingTest() {
        // Auto-flush puts println output into out at once, which polling from other threads relies
        // on.
        PrintStream stream = new PrintStream(out, true);
        System.setOut(stream);
        System.setErr(stream);
    }

    @AfterEach
    void restoreOutput() {
        System.setOut(OUT);
        System.setErr(ERR);
    }

    void awaitOutput(String text) throws InterruptedException {
        // Up to 100 checks 50 ms apart, about 5 seconds, before the assertion fails and names the
        // text.
        for (int i = 0; i < 100 && !out.toString().contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(out.toString().contains(text), text);
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port, which is released again when the socket closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Connects a client once the server has started and the client is in its set; its texts go to received. */
    WebSocket connect(int port, BlockingQueue<String> received) throws InterruptedException {
        awaitOutput("WebSocket server started");
        WebSocket client = HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://localhost:" + port), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
                        received.add(data.toString());
                        // Asks for the next message; without it, no text after the first would
                        // arrive.
                        ws.request(1);
                        return null;
                    }
                }).join();
        awaitOutput("WebSocket client connected");
        return client;
    }
}
