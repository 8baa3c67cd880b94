/*
 * Mutable holder for a banner's display data: icon and link addresses, a title and subtitle,
 * width, height, duration and a count. Callers fill it through setters and read it back through
 * getters, with no checks, and unset fields stay null or 0.
 */
package com.talvinix.vvsdk.model;

public class BannerInfo {

	private String iconUrl;
	private String title;
	private String subtitle;
	private int count;
	private String linkUrl;
	private int height;
	private int width;
	/**
	 * Width, height, duration and count all start at 0 until set, and nothing in this class fixes
	 * their units or ranges.
	 */
	private int duration;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
