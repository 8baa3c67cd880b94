/*
 * Models a list of platform activities, each pairing a start-up image with a link and a sort
 * value. An entry counts as usable only when both its resolved image address and its link pass
 * Validator.isHttpUrl. A relative image path is first prefixed with AppConfig.getCdnServer().
 */
package com.talvinix.vvsdk.model;

import android.text.TextUtils;

import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.util.Validator;

import java.util.List;

public class ActivityConfig {
    private List<PlatformActivity> activities;

    public List<PlatformActivity> getActivities() {
        return activities;
    }

    public void setActivities(List<PlatformActivity> activities) {
        this.activities = activities;
    }

    public static class PlatformActivity {
        private String id;
        private String startUpImg;
        private String link;
        private int sort;

        /**
         * Checks the resolved image URL rather than the raw startUpImg, so a relative path can
         * still pass once the CDN prefix is added.
         */
        public boolean isValid() {
            return Validator.isHttpUrl(getFullImageUrl())
                    && Validator.isHttpUrl(link);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public String getFullImageUrl(){
            // Empty values and anything starting with http come back unchanged. Any other value is
            // simply appended to the CDN server, so "/a.png" becomes getCdnServer() + "/a.png"
            // with no separator added or removed.
            if(TextUtils.isEmpty(startUpImg) || startUpImg.startsWith("http")) {
                return startUpImg;
            }
            return AppConfig.getCdnServer() + startUpImg;
        }

        public void setStartUpImg(String startUpImg) {
            this.startUpImg = startUpImg;
        }

        @Override
        public String toString() {
            return "PlatformActivity{" +
                    "id='" + id + '\'' +
                    ", startUpImg='" + startUpImg + '\'' +
                    '}';
        }
    }
}
