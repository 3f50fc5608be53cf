/*
 * Gives the server's integer codes for two organization settings a typed form, each enum mapping a
 * code both ways: getType for the code and a static lookup for the constant.
 */
package epic.mychart.android.library.messages;

/**
 * The organization's settings for the people who see a patient's messages: whether they are
 * shown, and whether messages are confidential.
 */
public final class GetMessageViewersResponse {
    /**
     * Never instantiated; the class only groups the two enums.
     */
    private GetMessageViewersResponse() {
    }

    public enum MessageViewerSetting {
        UNSPECIFIED(-1), HIDE(0), SHOW(1);

        private final int type;

        MessageViewerSetting(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Linear search over the constants: 1 gives SHOW, 0 gives HIDE, and any other code, such
         * as 7, falls back to UNSPECIFIED.
         */
        public static MessageViewerSetting toMessageViewerSetting(int type) {
            for (MessageViewerSetting setting : values()) {
                if (setting.type == type) {
                    return setting;
                }
            }
            return UNSPECIFIED;
        }
    }

    public enum ConfidentialitySetting {
        UNSPECIFIED(-1), OFF(0), ON(1);

        private final int type;

        ConfidentialitySetting(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Same search as above: 1 gives ON, 0 gives OFF, and an unknown code such as 2 gives
         * UNSPECIFIED.
         */
        public static ConfidentialitySetting toConfidentialitySetting(int type) {
            for (ConfidentialitySetting setting : values()) {
                if (setting.type == type) {
                    return setting;
                }
            }
            return UNSPECIFIED;
        }
    }
}
