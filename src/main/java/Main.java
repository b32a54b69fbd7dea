/*
 * Starts the program by making sure config.yml exists, creating it from console answers if not,
 * then loading it and format.yml. It then starts the WebSocket server and hands TikTokLive.connect
 * a listener wired to both maps and the server. Setup has to finish before loading, because
 * loading reads the file that setup writes. Any failure while loading or starting is printed, and
 * main then returns.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Scanner;

public class Main {
    public static void main(String[] args) {
        File configFile = new File("config.yml");
        if (!configFile.exists()) {
            System.out.println("No config.yml found. Starting first-time setup...");
            firstTimeSetup();
        }
        try {
            // If setup could not write the file, opening it here throws an IOException, which the
            // catch below reports.
            Map<String, Object> config = ConfigLoader.loadConfig("config.yml");
            Map<String, Object> format = FormatLoader.loadFormat("format.yml");
            // A missing key gives 3000, but the cast needs an integer YAML value; a quoted port
            // such as '3000' loads as a String, so the cast throws ClassCastException and lands in
            // the catch.
            int port = (Integer) config.getOrDefault("websocket_port", 3000);
            WebSocketServerApp wsServer = new WebSocketServerApp(port);
            // The server is started before connecting, so it already exists when the listener
            // begins broadcasting events.
            wsServer.start();
            System.out.println("WebSocket server running on port " + port);
            TikTokLive.connect((String) config.get("TIKTOK_USERNAME"), new TikTokEventListener(config, format, wsServer));
        } catch (Exception e) {
            System.err.println("Failed to load config or start server: " + e.getMessage());
        }
    }

    private static void firstTimeSetup() {
        try (Scanner scanner = new Scanner(System.in)) {
            String username;
            do {
                System.out.print("Enter the TikTok username to follow (include @): ");
                username = scanner.nextLine();
            } while (!username.startsWith("@"));
            System.out.print("Enter websocket port (default 3000): ");
            String portInput = scanner.nextLine();
            int port = 3000;
            // A blank answer keeps 3000, and a non-numeric answer such as "abc" also keeps 3000
            // after a notice.
            if (!portInput.isBlank()) {
                try {
                    port = Integer.parseInt(portInput);
                } catch (NumberFormatException e) {
                    System.out.println("Invalid port. Using default 3000.");
                }
            }
            // The username is single-quoted because a YAML plain scalar may not start with @, and
            // the port is left unquoted so it loads as an Integer for main's cast; for example,
            // @example and 8080 give TIKTOK_USERNAME: '@example' and then websocket_port: 8080.
            String config = "TIKTOK_USERNAME: '" + username + "'\nwebsocket_port: " + port + "\n";
            try {
                Files.writeString(Paths.get("config.yml"), config);
                System.out.println("config.yml created. Please edit it for more options as needed.");
            } catch (IOException e) {
                System.err.println("Failed to write config.yml: " + e.getMessage());
            }
        }
    }
}
