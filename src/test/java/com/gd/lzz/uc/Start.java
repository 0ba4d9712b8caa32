package com.gd.lzz.uc;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// The start: Robolectric launches LiaoZhaiZhi as Android does, its Log on the console.
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		// The launcher intent comes from the app's manifest, so the activity starts as from the
		// home screen.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage("com.gd.lzz.uc");
		Robolectric.buildActivity(LiaoZhaiZhi.class, launch).setup();
	}
}
