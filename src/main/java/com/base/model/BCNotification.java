package com.base.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A notification shown by {@link com.base.widget.NotificationDialog}: title, message and the texts
 * of its buttons. Type 1 may only be closed by a button.
 */
public class BCNotification implements Serializable {

	private static final long serialVersionUID = -1155007880480590140L;

	private String notifTitle;
	private String notifMessage;
	private int notifType;
	private String notifActionName;
	private ArrayList<String> listButtonText;

	public String getNotifTitle() {
		return notifTitle;
	}

	public void setNotifTitle(String notifTitle) {
		this.notifTitle = notifTitle;
	}

	public String getNotifMessage() {
		return notifMessage;
	}

	public void setNotifMessage(String notifMessage) {
		this.notifMessage = notifMessage;
	}

	public int getNotifType() {
		return notifType;
	}

	public String getNotifActionName() {
		return notifActionName;
	}

	public ArrayList<String> getListButtonText() {
		return listButtonText;
	}

	public void setListButtonText(ArrayList<String> listButtonText) {
		this.listButtonText = listButtonText;
	}
}
