/*
 * Holds the settings of one promotion: a title, a frequency and a show mode, plus an optional
 * banner with an image URL, jump type and content. It can also carry an optional dialog with a
 * mode, content and force level. Apart from Dialog2.isForced, the types only store and return
 * values; every int starts at 0 and every object field starts as null.
 */
package com.talvinix.vvsdk.model;

import android.text.TextUtils;

public class PromoConfig {
    private String title;
    private int frequency = 0;
    private int showMode = 0;

    private Banner banner;
    private Dialog2 dialog;

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public int getShowMode() {
        return showMode;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public Dialog2 getDialog() {
        return dialog;
    }

    public void setDialog(Dialog2 dialog) {
        this.dialog = dialog;
    }

    public static class Dialog2 {
        private int mode;
        private String content;
        private int forceLevel;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setContent(String content) {
            this.content = content;
        }
        public String getContent() {
            return content;
        }
        public void setForceLevel(int forceLevel) {
            this.forceLevel = forceLevel;
        }

        public int getForceLevel() {
            return forceLevel;
        }

        /**
         * True only when mode is 1 and content is null or empty; forceLevel plays no part in the
         * result.
         */
        public boolean isForced(){
            return this.mode == 1 && TextUtils.isEmpty(content);
        }
    }

    public static class Banner {
        private String imageUrl;
        private int jumpType;
        private String content;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
        public void setJumpType(int jumpType) {
            this.jumpType = jumpType;
        }


        public int getJumpType() {
            return jumpType;
        }

        public void setContent(String content) {
            this.content = content;
        }
        public String getContent() {
            return content;
        }


    }
}
