/*
 * Describes the payment channels offered for one pay type. Each PayChannel uses ChannelChecks to
 * decide whether its type is usable in the current build, and sorts against other channels by its
 * rank in PRIORITY and then by start time. split expands a channel that holds several
 * comma-separated codes into extra entries, cloning it through copy. compareTo delegates to
 * compareByPriority, so sorting a list of channels orders them by rank and then puts the later
 * start time first.
 */
package com.talvinix.vvsdk.model;

import android.support.annotation.NonNull;

import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayChannelList {
    private int payType;
    private List<PayChannel> channels;

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public List<PayChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<PayChannel> channels) {
        this.channels = channels;
    }

    public static class PayChannel implements Cloneable,Comparable {
        private String name;
        private String codes;
        private String description;
        private String badge;
        private int type;
        private int enabled;
        private String labelText;
        private String altLabelText;
        private long startTime;
        private long endTime;
        private int finishedCount;
        private int total;
        private String extraInfo;
        private int subStatus;

        // channel type -> sort priority, lower comes first
        public static final Map<Integer, Integer> PRIORITY = new HashMap<>();
        static {
            // Type 8 ranks ahead of type 1, and type 3 ranks after types 4 and 5. Types not listed
            // here, such as 6, have no rank.
            PRIORITY.put(8, 0);
            PRIORITY.put(1, 1);
            PRIORITY.put(2, 2);
            PRIORITY.put(4, 3);
            PRIORITY.put(5, 4);
            PRIORITY.put(3, 5);
            PRIORITY.put(7, 6);
            PRIORITY.put(101, 7);
            PRIORITY.put(201, 8);
        }

        // types 7, 101 and 201 depend on the channel build
        public boolean isAvailable() {
            // && binds tighter than ||, so each ChannelChecks call guards only its own type. Types
            // 1, 2, 3, 4, 5 and 8 are available in every build.
            return type == 1 ||
                    type == 2 ||
                    type == 3 ||
                    type == 4 ||
                    type == 5 ||
                    type == 7 && ChannelChecks.isNotTwsdk() ||
                    type == 101 && !ChannelChecks.isTwsdk()||
                    type == 201 && !ChannelChecks.isTwsdk()||
                            type == 8;
        }

        /**
         * Only type 3 with flag 1 can have sub-channels. subStatus 2 qualifies even with a single
         * code, while subStatus 3 qualifies only when codes contains a comma, as in "a,b".
         */
        public boolean hasSubChannels(){
            if(type != 3 || flag != 1) {
                return false;
            }
            if(subStatus == 2 || (subStatus == 3 && codes.contains(","))) {
                return true;
            }
            return false;
        }

        private int flag;

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setLabelText(String labelText) {
            this.labelText = labelText;
        }

        public void setAltLabelText(String altLabelText) {
            this.altLabelText = altLabelText;
        }

        public boolean isEnabled() {
            return enabled == 1;
        }

        public void setEnabled(int enabled) {

            this.enabled = enabled;
        }

        public String getCodes() {
            return codes;
        }

        public void setCodes(String codes) {
            this.codes = codes;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getBadge() {
            return badge;
        }

        public void setBadge(String badge) {
            this.badge = badge;
        }

        public String getDisplayText() {
            if(type == 3) {
                return labelText;
            }else if(type == 5) {
                return altLabelText;
            }else if(type == 4) {
                return "VIP可领取";
            }
            return "";
        }

        public int getSubStatus() {
            return subStatus;
        }

        public void setSubStatus(int subStatus) {
            this.subStatus = subStatus;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setFinishedCount(int finishedCount) {
            this.finishedCount = finishedCount;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public void setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
        }

        /**
         * Returns a percentage, so 3 finished out of 8 gives 37.5. A total of 0 returns 0 instead
         * of the Infinity or NaN that double division would produce.
         */
        public double getProgress() {
            if(total == 0) {
                return 0;
            }
            return finishedCount * 100.0 / total;
        }

        public String getTimeLimitText(){
            // If either timestamp is 0 there is no time limit. Otherwise only the end time is
            // shown, formatted with DateUtils.DEFAULT_PATTERN.
            if(startTime == 0 || endTime == 0){
                return "无时间限制";
            }
            return DateUtils.format(new Date(endTime), DateUtils.DEFAULT_PATTERN);
        }

        /**
         * The lower PRIORITY rank sorts first. Equal ranks fall back to startTime, with the later
         * start first: start times 200 and 100 give -1 for the channel starting at 200. A channel
         * whose own type has no rank returns 0.
         */
        public int compareByPriority(@NonNull PayChannel payType) {
            if(payType == null) {
                //与自己相等，保持位置不变
                return 0;
            }
            if(PRIORITY.get(type) == null) {
                return 0;
            }
            if(PRIORITY.get(type) < PRIORITY.get(payType.type)) {
                return -1;
            }else if(PRIORITY.get(type) > PRIORITY.get(payType.type)) {
                return 1;
            }
            //优先级相等，再根据开始时间排
            if(startTime == payType.startTime) {
                return 0;
            }
            return startTime > payType.startTime ? -1 : 1;
        }

        /**
         * Object.clone gives a shallow copy, and name, description and badge are then given new
         * String instances. codes stays shared until split assigns each copy its own value.
         */
        protected PayChannel copy() throws CloneNotSupportedException {
            PayChannel channel = (PayChannel)super.clone();
            channel.name = new String(name);
            channel.description = new String(description);
            channel.badge = new String(badge);
            channel.badge = new String(badge);
            return channel;
        }

        public boolean isThirdParty(){
            return this.type == 101 || this.type == 201;
        }

        /**
         * Changes this channel: it keeps only the first code, and each further code becomes a copy
         * with subStatus 2. If this channel has subStatus 2, one more copy is added with codes
         * null and subStatus 1. For example, type 3, flag 1, subStatus 3 and codes "a,b,c" leave
         * this channel with "a" and return copies holding "b" and "c". The returned list never
         * includes this channel. When nothing is split, the result is the immutable
         * Collections.emptyList(), so callers must not add to it.
         */
        public List<PayChannel> split(){
            if(!hasSubChannels()) {
                return Collections.emptyList();
            }
            List<PayChannel> list = new ArrayList<>();

            try {
                String[] array = codes.split(",");
                this.codes = array[0];
                if(array.length > 1) {
                    for (int i = 1; i < array.length; i++) {
                        PayChannel channel = copy();
                        channel.setSubStatus(2);
                        channel.codes = array[i];
                        list.add(channel);
                    }
                }
                if(subStatus == 2){
                    PayChannel channel = copy();
                    channel.codes = null;
                    channel.setSubStatus(1);
                    list.add(channel);
                }
                return list;
            }catch (CloneNotSupportedException e){
                e.printStackTrace();
                return Collections.emptyList();
            }catch (Exception e){
                e.printStackTrace();
                return Collections.emptyList();
            }
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return copy();
        }

        /**
         * Casts the argument, so comparing against anything other than a PayChannel throws
         * ClassCastException.
         */
        @Override
        public int compareTo(@NonNull Object another) {
            return compareByPriority((PayChannel) another);
        }
    }
}
