package com.base.event;

/**
 * Posted on the EventBus when the app comes to the foreground (true) or goes to the background
 * (false).
 */
public class AppForegroundEvent {

	private final boolean foreground;

	public AppForegroundEvent(boolean foreground) {
		this.foreground = foreground;
	}

	public boolean isForeground() {
		return foreground;
	}
}
