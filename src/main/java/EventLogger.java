/*
 * Appends one line of text to a file, creating the file if absent, and reports any write failure
 * on standard error instead of throwing.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class EventLogger {
    public static void logToFile(String path, String text) {
        try {
            Files.writeString(Paths.get(path), text + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("Failed to write " + path + ": " + e.getMessage());
        }
    }
}
