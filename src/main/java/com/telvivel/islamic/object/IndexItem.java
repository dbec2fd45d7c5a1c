package com.telvivel.islamic.object;

/**
 * One entry of the book's index: its title image, the page where it starts and where it stops.
 */
public class IndexItem {
	private int id;
	private int resource;
	private int startPage;
	private int stopPage;
	private String name;

	public IndexItem(int id, int resource, int startPage, int stopPage, String name) {
		this.id = id;
		this.resource = resource;
		this.startPage = startPage;
		this.stopPage = stopPage;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public int getResource() {
		return resource;
	}

	public int getStartPage() {
		return startPage;
	}

	public int getStopPage() {
		return stopPage;
	}

	public String getName() {
		return name;
	}
}
