package com.telvivel.islamic.object;

/**
 * A row of the reader's popup menu: its label and its icon.
 */
public class MyMenuItem {
	private String name;
	private int resource;

	public MyMenuItem(String name, int resource) {
		this.name = name;
		this.resource = resource;
	}

	public String getName() {
		return name;
	}

	public int getResource() {
		return resource;
	}
}
