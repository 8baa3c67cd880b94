package com.talvinix.vvsdk.model;

import java.util.List;

/**
 * 平台币充值额度列表
 */
public class BlackBeanList {
    private List<BlackBeanItem> items;

    public List<BlackBeanItem> getList() {
        return items;
    }

    public void setItems(List<BlackBeanItem> items) {
        this.items = items;
    }

    public static class BlackBeanItem {
        private String id;
        // 价格，单位元
        private int price;
        // 平台币数量
        private int number;
        // 赠送平台币数量
        private int addBlackBean;
        private boolean selected;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setAddBlackBean(int addBlackBean) {
            this.addBlackBean = addBlackBean;
        }

        // 到账平台币数量（含赠送）
        public int getTotalBlackBean() {
            return number + addBlackBean;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
