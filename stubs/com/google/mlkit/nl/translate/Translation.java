// Stand-in for ML Kit's Translation client: no translation model can be had here, so no model downloads
// (except for the same language) and a translation returns the text as it is.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;

public final class Translation {

    private Translation() {
    }

    public static Translator getClient(TranslatorOptions options) {
        return new ModelessTranslator(options);
    }

    private static final class ModelessTranslator implements Translator {

        private final TranslatorOptions options;

        ModelessTranslator(TranslatorOptions options) {
            this.options = options;
        }

        private boolean sameLanguage() {
            return options.getSourceLanguage().equals(options.getTargetLanguage());
        }

        private Exception noModel() {
            return new IllegalStateException("No translation model for " + options.getSourceLanguage()
                    + " -> " + options.getTargetLanguage() + " is available");
        }

        @Override
        public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
            return sameLanguage() ? Tasks.forResult(null) : Tasks.forException(noModel());
        }

        @Override
        public Task<String> translate(String text) {
            return Tasks.forResult(text);
        }

        @Override
        public void close() {
        }
    }
}
