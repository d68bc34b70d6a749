// Stand-in for ML Kit's DownloadConditions: the conditions under which a model may be downloaded (nothing is downloaded here).
package com.google.mlkit.common.model;

public class DownloadConditions {

    private DownloadConditions() {
    }

    public static class Builder {

        public Builder requireWifi() {
            return this;
        }

        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
