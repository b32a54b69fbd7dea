/*
 * Turns incoming live events into text and sends it to up to three places: the console, an
 * optional log file and every WebSocket client. Each on* method packs its values into a
 * placeholder map and calls output. Output stamps the date and time, renders the cli_format and
 * file_format templates from the format map, and takes the file path from the config map. After
 * construction, both maps are only read.
 */
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;

public class TikTokEventListener {
    private final Map<String, Object> config;
    private final Map<String, Object> format;
    private final WebSocketServerApp wsServer;

    public TikTokEventListener(Map<String, Object> config, Map<String, Object> format, WebSocketServerApp wsServer) {
        this.config = config;
        this.format = format;
        this.wsServer = wsServer;
    }

    /**
     * Walks format.events.<eventType>.<target>.text and replaces each $name with its value; with
     * text "$userinfo sent $amount $gift_name" and vars userinfo=bob, amount=3, gift_name=Rose, it
     * returns "bob sent 3 Rose". A missing level, a non-map value, a null text or a null value all
     * throw, and the catch returns the fallback string.
     */
    @SuppressWarnings("unchecked")
    private String formatEvent(String eventType, String target, Map<String, String> vars) {
        try {
            Map<String, Object> events = (Map<String, Object>) format.get("events");
            Map<String, Object> event = (Map<String, Object>) events.get(eventType);
            Map<String, Object> fmt = (Map<String, Object>) event.get(target);
            String text = (String) fmt.get("text");
            for (Map.Entry<String, String> entry : vars.entrySet()) {
                // A placeholder with no entry in vars stays in the text unchanged.
                text = text.replace("$" + entry.getKey(), entry.getValue());
            }
            return text;
        } catch (Exception e) {
            // Fallback: return a simple message if format is missing
            return "[Format error]";
        }
    }

    private void output(String eventType, Map<String, String> vars, String filePath) {
        // These are added to the caller's map, so both templates below see the same date and time;
        // the date prints as ISO year-month-day.
        vars.put("date", LocalDate.now().toString());
        // Dropping nanoseconds turns 14:05:09.123 into 14:05:09; when the seconds are zero,
        // LocalTime prints just 14:05.
        vars.put("time", LocalTime.now().withNano(0).toString());
        String cliMsg = formatEvent(eventType, "cli_format", vars);
        System.out.println(cliMsg);
        if (filePath != null && !filePath.isEmpty()) {
            // The file line is rendered separately from the console line, so the two templates can
            // differ.
            EventLogger.logToFile(filePath, formatEvent(eventType, "file_format", vars));
        }
        if (wsServer != null) {
            // Clients receive the console rendering, not the file one.
            wsServer.broadcastEvent(cliMsg);
        }
    }

    public void onFollow(String userInfo) {
        Map<String, String> vars = new HashMap<>();
        vars.put("userinfo", userInfo);
        // Each event key passed to output (follow, likes, shares, gifts, chat) must match a key
        // under events in both format.yml and config.yml; a mismatch gives "[Format error]" and no
        // file output.
        output("follow", vars, getOutputPath("follow"));
    }

    public void onLike(String userInfo, int amount) {
        Map<String, String> vars = new HashMap<>();
        vars.put("userinfo", userInfo);
        vars.put("amount", String.valueOf(amount));
        output("likes", vars, getOutputPath("likes"));
    }

    public void onShare(String userInfo) {
        Map<String, String> vars = new HashMap<>();
        vars.put("userinfo", userInfo);
        output("shares", vars, getOutputPath("shares"));
    }

    public void onGift(String userInfo, String giftName, int amount) {
        Map<String, String> vars = new HashMap<>();
        vars.put("userinfo", userInfo);
        vars.put("gift_name", giftName);
        vars.put("amount", String.valueOf(amount));
        output("gifts", vars, getOutputPath("gifts"));
    }

    public void onChat(String userInfo, String message) {
        Map<String, String> vars = new HashMap<>();
        vars.put("userinfo", userInfo);
        vars.put("msg", message);
        output("chat", vars, getOutputPath("chat"));
    }

    /**
     * Reads config.events.<eventType>.file_enable.output_path. A missing level, a non-map value or
     * a non-string path all end as null, which output treats as no file logging.
     */
    @SuppressWarnings("unchecked")
    private String getOutputPath(String eventType) {
        try {
            Map<String, Object> events = (Map<String, Object>) config.get("events");
            Map<String, Object> event = (Map<String, Object>) events.get(eventType);
            Map<String, Object> fileEnable = (Map<String, Object>) event.get("file_enable");
            if (fileEnable == null || !fileEnable.containsKey("output_path")) {
                return null;
            }
            return (String) fileEnable.get("output_path");
        } catch (Exception e) {
            return null;
        }
    }
}
