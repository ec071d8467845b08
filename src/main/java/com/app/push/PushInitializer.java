/*
 * Starts the push SDK's PushManager with the application instance and its service class, then
 * registers the intent service that receives push callbacks.
 */
package com.app.push;

import com.app.LookApplication;
import com.app.service.GeTuiIntentService;
import com.app.service.GeTuiPushServer;
import com.igexin.sdk.PushManager;

public class PushInitializer {

	/**
	 * 初始化个推，SDK服务
	 */
	public static void init(){
		LookApplication context = LookApplication.getInstance();

		PushManager.getInstance().initialize(context, GeTuiPushServer.class);

		PushManager.getInstance().registerPushIntentService(context, GeTuiIntentService.class);

	}
}
