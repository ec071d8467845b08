/*
 * Gives one lazily created helper whose register, unregister and post calls all forward to the
 * default greenrobot EventBus, so every subscriber and poster shares that single bus.
 */
package com.app.common;

public class EventBusHelper {
	private static EventBusHelper instance = null;

	synchronized public static EventBusHelper getInstance() {
		if (instance == null) {
			synchronized (EventBusHelper.class) {
				instance = new EventBusHelper();
			}
		}

		return instance;
	}

	public void register(Object subscriber) {
		de.greenrobot.event.EventBus.getDefault().register(subscriber);
	}

	public void unregister(Object subscriber) {
		de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
	}

	public void post(Object event) {
		de.greenrobot.event.EventBus.getDefault().post(event);
	}
}
