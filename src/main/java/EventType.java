/**
 * Names the five kinds of live event, from follows to chat messages.
 */
public enum EventType {
    FOLLOW,
    LIKE,
    SHARE,
    GIFT,
    CHAT
}
