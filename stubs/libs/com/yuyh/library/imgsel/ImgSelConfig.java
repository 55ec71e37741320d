// Stand-in for imgsel's ImgSelConfig: the image picker's settings, made through its Builder.
package com.yuyh.library.imgsel;

import android.content.Context;
import android.graphics.Color;

/**
 * Not Serializable here, unlike the library's config, which travels to the picker inside the
 * Intent.
 */
public class ImgSelConfig {
    final ImageLoader loader;
    boolean multiSelect;
    int maxNum = 9;
    String title = "图片";
    int titleColor = Color.WHITE;
    int titleBgColor = Color.DKGRAY;
    int btnBgColor = Color.WHITE;
    int btnTextColor = Color.BLACK;
    int statusBarColor = Color.DKGRAY;
    int backResId;

    private ImgSelConfig(ImageLoader loader) {
        this.loader = loader;
    }

    public static class Builder {
        private final ImgSelConfig config;

        public Builder(Context context, ImageLoader loader) {
            config = new ImgSelConfig(loader);
        }

        public Builder multiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        /** Kept for the callers; the picker starts with nothing chosen either way. */
        public Builder rememberSelected(boolean rememberSelected) {
            return this;
        }

        public Builder btnBgColor(int color) {
            config.btnBgColor = color;
            return this;
        }

        public Builder btnTextColor(int color) {
            config.btnTextColor = color;
            return this;
        }

        public Builder statusBarColor(int color) {
            config.statusBarColor = color;
            return this;
        }

        public Builder backResId(int backResId) {
            config.backResId = backResId;
            return this;
        }

        public Builder title(String title) {
            config.title = title;
            return this;
        }

        public Builder titleColor(int color) {
            config.titleColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            config.titleBgColor = color;
            return this;
        }

        /** Kept for the callers; the picker returns the image as it is, uncropped. */
        public Builder needCrop(boolean needCrop) {
            return this;
        }

        /** Kept for the callers; the picker offers no camera entry. */
        public Builder needCamera(boolean needCamera) {
            return this;
        }

        public Builder maxNum(int maxNum) {
            config.maxNum = maxNum;
            return this;
        }

        public ImgSelConfig build() {
            return config;
        }
    }
}
