/*
 * Maps the server's numeric stream status to an enum value, and falls back to Undefined for any
 * code it doesn't know.
 */
package epic.mychart.android.library.telemedicine;

/**
 * Where the patient's video stream of a visit is: waiting in the waiting room, streaming in the
 * visit, or stopped.
 */
public enum VideoStreamStatus {
    Undefined(-1), Waiting(1), Streaming(2), Stopped(3);

    private final int value;

    VideoStreamStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans the values in order. For example, 2 gives Streaming, while 0 or 4 give Undefined.
     */
    public static VideoStreamStatus getEnum(int value) {
        for (VideoStreamStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return Undefined;
    }

    public static VideoStreamStatus getEnum(String value) {
        try {
            // Whitespace is trimmed first, so " 3 " gives Stopped. A null or text such as "x"
            // lands in the catch and gives Undefined.
            return getEnum(Integer.parseInt(value.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return Undefined;
        }
    }
}
