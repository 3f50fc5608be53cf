/*
 * Each subclass puts off producing its string until getText receives a Context. The same object
 * can therefore be created without a Context and read later in the current language.
 */
package epic.mychart.android.library.customobjects;

import android.content.Context;

/**
 * A text shown on screen that is worked out when it is shown, in the screen's language: a string
 * resource (with its format arguments), a plain text, or a text a provider builds.
 */
public abstract class LocalizedText {
    public abstract String getText(Context context);

    /**
     * Resolves a string resource and fills its placeholders from the arguments kept at
     * construction.
     */
    public static class ResourceText extends LocalizedText {
        private final int resId;
        private final Object[] formatArgs;

        public ResourceText(int resId, Object... formatArgs) {
            this.resId = resId;
            this.formatArgs = formatArgs;
        }

        @Override
        public String getText(Context context) {
            // Resolved on every call, so a language change between calls shows in the next result.
            return context.getString(resId, formatArgs);
        }
    }

    /**
     * Returns its text unchanged, whatever the Context.
     */
    public static class PlainText extends LocalizedText {
        private final String text;

        public PlainText(String text) {
            this.text = text;
        }

        @Override
        public String getText(Context context) {
            return text;
        }
    }

    /**
     * Delegates entirely to the provider, which receives the Context and may build any text.
     */
    public static class DynamicText extends LocalizedText {
        public interface Provider {
            String provide(Context context);
        }

        private final Provider provider;

        public DynamicText(Provider provider) {
            this.provider = provider;
        }

        @Override
        public String getText(Context context) {
            return provider.provide(context);
        }
    }
}
