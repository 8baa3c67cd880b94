package com.talvinix.vvsdk.model;

import java.util.List;

/**
 * 奖励礼包分组列表
 */
public class ChannelSectionList {
    private int sortType;
    private List<ChannelSection> sections;

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public List<ChannelSection> getSections() {
        return sections;
    }

    public void setSections(List<ChannelSection> sections) {
        this.sections = sections;
    }

    public static class ChannelSection {
        private String name;
        private String desc;
        private int sortOrder;
        private List<ChannelItem> items;

        public void setName(String name) {
            this.name = name;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        public List<ChannelItem> getItems() {
            return items;
        }

        public void setItems(List<ChannelItem> items) {
            this.items = items;
        }

        public static class ChannelItem {
            // 领取状态，1 为可领取
            private int id;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }
        }
    }
}
