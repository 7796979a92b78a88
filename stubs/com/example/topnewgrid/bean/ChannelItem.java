// Stand-in for ChannelItem of the copied "TopNewGrid" channel-editor sample (com.example.topnewgrid.bean),
// which no registry serves: one tab ("channel") of the main screen, with the members the app calls.
package com.example.topnewgrid.bean;

import java.io.Serializable;

public class ChannelItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final String name;
	private final int orderId;
	private final int selected;

	public ChannelItem(int id, String name, int orderId, int selected) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
	}

	public String getName() {
		return name;
	}
}
