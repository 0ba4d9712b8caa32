// Stand-in for the Cocos2d-x engine's activity: the engine is not rebuilt here.
// A plain Activity; there is no GL thread, so runOnGLThread runs the Runnable at once.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
