/*
 * Holds the text fields and an icon resource id for one list entry; each constructor sets a
 * different subset, leaving iconID at 0 and description at null when they are not passed.
 */
package com.sysazo.animefans.pics.listView;

public class listStyle {

	private String make;
	private String order;
	private int iconID;
	private String description;
	private String condition;
	

	public listStyle(String make, String order, String condition) {
		this.make = make;
		this.order = order;
		this.condition = condition;
	}
	public listStyle(String make, String order, String condition,int iconID) {
		this.make = make;
		this.order = order;
		this.iconID = iconID;
		this.condition = condition;
	}
	public listStyle(String make, String order, String condition, String description, int Icon) {
		this.make = make;
		this.order = order;
		this.iconID = Icon;
		this.description = description;
		this.condition = condition;
	}
	public String getMake() {
		return make;
	}

	/**
	 * Returns the value the constructors store as order.
	 */
	public String getYear() {
		return order;
	}
	public int getIconID() {
		return iconID;
	}
	public String getCondition() {
		return condition;
	}
	

	/**
	 * Null unless the five-argument constructor was used.
	 */
	public String description() {
		return description;
	}
	

}
