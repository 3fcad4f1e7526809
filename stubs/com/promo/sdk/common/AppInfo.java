/*
 * Stand-in for the promo SDK's AppInfo (the SDK is not served): one app of the maker's catalogue,
 * as com.ixnotro.AppCatalog reads it from the app list.
 */
package com.promo.sdk.common;

public class AppInfo {
	private final int id;
	private final String packageName;
	private final String title;
	private final String slogan;
	private final String iconUrl;

	public AppInfo(int id, String packageName, String title, String slogan, String iconUrl) {
		this.id = id;
		this.packageName = packageName;
		this.title = title;
		this.slogan = slogan;
		this.iconUrl = iconUrl;
	}

	public int getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getTitle() {
		return title;
	}

	public String getSlogan() {
		return slogan;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
