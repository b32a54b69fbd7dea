/*
 * Drives Main end to end through standard input, captured output and the config.yml and format.yml
 * files of the working directory, which each test sets up itself. It covers the first-run setup
 * prompts, startup failure on bad files, and the live relaying of typed events to a WebSocket
 * client and the console.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class MainTest extends OutputCapturingTest {
    private static final Path CONFIG = Path.of("config.yml");
    private static final Path FORMAT = Path.of("format.yml");

    private static void run(String input) {
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        Main.main(new String[0]);
    }

    private static void copyShippedFormat() throws IOException {
        Files.copy(SHIPPED_FORMAT, FORMAT, StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    void firstTimeSetupAsksAgainWithoutAtAndWritesConfigWithDefaultPort() throws Exception {
        Files.deleteIfExists(FORMAT); // so the start after setup fails and opens no port
        // Both an empty answer and a non-numeric one must fall back to port 3000.
        for (String port : new String[] {"", "not-a-port"}) {
            Files.deleteIfExists(CONFIG);
            // The bare 'alice' lacks the @, so the username is asked for again and '@alice' is
            // taken; the last line answers the port prompt.
            run("alice\n@alice\n" + port + "\n");
            assertEquals("TIKTOK_USERNAME: '@alice'\nwebsocket_port: 3000\n", Files.readString(CONFIG));
        }
        // Two runs, each asking twice because 'alice' is rejected, give 4 prompts.
        assertEquals(4, Pattern.compile("username to follow").matcher(out.toString()).results().count());
        assertTrue(out.toString().contains("Invalid port. Using default 3000."));
    }

    @Test
    void startReportsABadFileAndOpensNoPort() throws Exception {
        // Nothing holds this port, so the closing connect check fails only if no server bound it.
        int port = freePort();
        copyShippedFormat();
        Files.writeString(CONFIG, "- not a mapping\n");
        run("");
        assertTrue(out.toString().startsWith("Failed to load config or start server: "), out.toString());
        out.reset();
        Files.writeString(CONFIG, "websocket_port: " + port + "\n");
        // The config is now valid, so the error must name the missing format.yml.
        Files.delete(FORMAT);
        run("");
        assertTrue(out.toString().startsWith("Failed to load config or start server: format.yml"), out.toString());
        assertThrows(IOException.class, () -> new Socket("localhost", port).close());
    }

    @Test
    void startsAndRelaysTypedEventsToConsoleAndWebSocketClientInOrder() throws Exception {
        int port = freePort();
        copyShippedFormat();
        Files.writeString(CONFIG, "TIKTOK_USERNAME: '@room'\nwebsocket_port: " + port + "\n");
        PipedOutputStream typed = new PipedOutputStream();
        // A pipe lets events be typed after the client has connected, and Main blocks while
        // reading it, so Main runs on its own thread.
        System.setIn(new PipedInputStream(typed));
        Thread main = new Thread(() -> Main.main(new String[0]));
        main.start();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocket client = connect(port, received);
        typed.write("follow @a\nlike @a 7\nshare @a\ngift @bob 5 Rose Bud\nchat @a hi there\n".getBytes());
        // Closing the pipe ends the input so Main can return.
        typed.close();
        main.join(10000);
        for (String text : new String[] {"@a followed", "@a sent 7 likes", "@a shared the LIVE",
                "@bob sent 5 x Rose Bud", "@a: hi there"}) {
            String message = received.poll(5, TimeUnit.SECONDS);
            // A relayed line is a bracketed time of digits and colons, a space, then the event
            // text, and the same line must also reach the console.
            assertTrue(message.matches("\\[[\\d:]+\\] " + Pattern.quote(text)), message);
            assertTrue(out.toString().contains(message + "\n"));
        }
        client.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
    }
}
