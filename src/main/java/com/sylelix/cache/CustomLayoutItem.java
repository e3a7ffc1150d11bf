package com.sylelix.cache;

import java.io.Serializable;

/**
 * One column of a CustomLayout: its property name and whether it is shown.
 */
public class CustomLayoutItem implements Serializable {

	private String name;

	private boolean display;

	public CustomLayoutItem(String name, boolean display) {
		this.name = name;
		this.display = display;
	}

	public String getName() {
		return name;
	}

	public boolean isDisplay() {
		return display;
	}
}
