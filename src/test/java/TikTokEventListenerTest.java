/*
 * Calls TikTokEventListener directly with plain maps for config and format and null for its third
 * argument, so no server is involved. The first test gives every event its own log file and checks
 * console and file lines against the shipped format. The second checks empty or absent output
 * paths and missing templates.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TikTokEventListenerTest extends OutputCapturingTest {
    @Test
    void shippedFormatFillsEveryPlaceholderOnConsoleAndInAppendedLogFiles() throws Exception {
        Path dir = Files.createTempDirectory(Path.of("."), "logs");
        Map<String, Object> events = new HashMap<>();
        // Each key's file path sits at events.<key>.file_enable.output_path, the shape the
        // listener reads.
        for (String key : List.of("follow", "likes", "shares", "gifts", "chat")) {
            events.put(key, Map.of("file_enable", Map.of("output_path", dir.resolve(key + ".log").toString())));
        }
        Map<String, Object> format = FormatLoader.loadFormat(SHIPPED_FORMAT.toString());
        TikTokEventListener listener = new TikTokEventListener(Map.of("events", events), format, null);
        listener.onFollow("@a");
        listener.onLike("@a", 7);
        listener.onShare("@a");
        listener.onGift("@a", "Rose", 5);
        listener.onChat("@a", "hi");
        // A second gift shows that files are appended to: gifts.log must hold two lines, the last
        // one for @b.
        listener.onGift("@b", "Lion", 1);

        List<String> console = out.toString().lines().toList();
        assertEquals(6, console.size());
        // A $ left anywhere after the user name makes the match fail.
        console.forEach(line -> assertTrue(line.matches("\\[[\\d:]+\\] @[ab][^$]*"), line));
        for (String key : events.keySet()) {
            List<String> lines = Files.readAllLines(dir.resolve(key + ".log"));
            assertEquals(key.equals("gifts") ? 2 : 1, lines.size(), key);
            // File lines begin with today's ISO date and a plain time, unlike the bracketed time
            // on the console.
            lines.forEach(line -> assertTrue(line.matches(LocalDate.now() + " [\\d:]+ @[ab][^$]*"), line));
        }
        assertTrue(Files.readAllLines(dir.resolve("gifts.log")).get(1).endsWith("@b sent 1 x Lion"));
    }

    @Test
    void noOutputPathWritesNoFileAndAMissingFormatGivesFormatError() {
        // Comparing the working directory before and after shows that no log file was created.
        Set<String> before = Set.of(new File(".").list());
        Map<String, Object> config = Map.of("events", Map.of(
                "follow", Map.of("file_enable", Map.of("output_path", "")),
                "likes", Map.of("file_enable", Map.of())));
        // The format's events map is empty, so each event prints [Format error] instead.
        TikTokEventListener listener = new TikTokEventListener(config, Map.of("events", Map.of()), null);
        listener.onFollow("@a");
        listener.onLike("@a", 1);
        assertEquals("[Format error]\n[Format error]\n", out.toString());
        assertEquals(before, Set.of(new File(".").list()));
    }
}
