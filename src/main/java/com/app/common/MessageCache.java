/*
 * Holds the latest Message for each user id in one static map for the whole process; put
 * overwrites an id's earlier entry and clear empties everything.
 */
package com.app.common;

import android.text.TextUtils;

import com.app.entity.model.Message;

import java.util.HashMap;
import java.util.Map;

public class MessageCache {
	private static Map<String, Message> messages;

	static {
		messages = new HashMap<String, Message>();
	}

	public static void put(String userId, Message message) {
		// Empty ids, null messages and id "1" are dropped.
		if (TextUtils.isEmpty(userId) || message == null || "1".equals(userId)) {
			return;
		}

		if (messages.containsKey(userId)) {
			messages.remove(userId);
		}

		try {
			messages.put(userId, message);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// 内存溢出时清空全部缓存
			MessageCache.clear();
		}
	}

	public static void clear() {
		messages.clear();
	}
}
