package com.bramelio.plugin.manager.channel;

/**
 * 各支付渠道在当前设备上是否可用
 */
public class ChannelManager {

    private static final ChannelManager instance = new ChannelManager();

    private boolean alipayAvailable = true;
    private boolean baiduPayAvailable = true;
    private boolean qqPayAvailable = true;
    private boolean unionPayAvailable = true;

    public static ChannelManager getInstance() {
        return instance;
    }

    public void setAlipayAvailable(boolean available) {
        this.alipayAvailable = available;
    }

    public void setBaiduPayAvailable(boolean available) {
        this.baiduPayAvailable = available;
    }

    public void setQqPayAvailable(boolean available) {
        this.qqPayAvailable = available;
    }

    public void setUnionPayAvailable(boolean available) {
        this.unionPayAvailable = available;
    }
}
