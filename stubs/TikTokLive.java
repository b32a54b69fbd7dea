/*
 * Blocks the caller until standard input ends, splitting each line into at most three words and
 * reporting and skipping any line whose event name, user, amount or gift is missing or unreadable.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Stand-in for the TikTok LIVE connection, which cannot be reached from this machine. It reads the
 * room's events from standard input, one a line, and hands each to the listener.
 */
public class TikTokLive {
    public static void connect(String username, TikTokEventListener listener) {
        System.out.println("Stand-in for the TikTok LIVE room of " + username + ". Type events, one a line:"
                + " follow <user> | like <user> <amount> | share <user> | gift <user> <amount> <gift name>"
                + " | chat <user> <message>");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isBlank()) {
                    continue;
                }
                try {
                    dispatch(line.trim().split("\\s+", 3), listener);
                } catch (RuntimeException e) {
                    System.err.println("Skipped unreadable event: " + line);
                }
            }
            System.out.println("Event input ended.");
        } catch (IOException e) {
            System.out.println("Event input closed: " + e.getMessage());
        }
    }

    private static void dispatch(String[] words, TikTokEventListener listener) {
        String user = words[1];
        switch (EventType.valueOf(words[0].toUpperCase())) {
            case FOLLOW -> listener.onFollow(user);
            case LIKE -> listener.onLike(user, Integer.parseInt(words[2]));
            case SHARE -> listener.onShare(user);
            case GIFT -> {
                String[] gift = words[2].split("\\s+", 2);
                listener.onGift(user, gift[1], Integer.parseInt(gift[0]));
            }
            case CHAT -> listener.onChat(user, words[2]);
        }
    }
}
