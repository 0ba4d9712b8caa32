// Stand-in for the game platform's sign-in and payment SDK, which is not rebuilt here.
// It keeps the current activity; destroyFloatButton takes the float button away.
package cn.uc.gamesdk.jni;

import android.app.Activity;

import cn.uc.gamesdk.UCGameSDK;

public class UCGameSdk {

	public static Activity currentActivity;

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public static void destroyFloatButton() {
		UCGameSDK.defaultSDK().floatButtonCreated = false;
		UCGameSDK.defaultSDK().floatButtonShown = false;
	}
}
