/*
 * Drives LiaoZhaiZhi through Robolectric and checks what its statics show, start, write or pass to
 * the bridge. start resets the statics, builds the activity, clears the recorded bridge calls,
 * sets a mobile network and points the update folder at lzz on external storage. The helpers carry
 * the dialog flow: dialog idles the main looper and returns the newest AlertDialog, click presses
 * one of its buttons and idles again, and exited checks that the app ended.
 */
package com.gd.lzz.uc;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.view.KeyEvent;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.jni.UCGameSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

// The Lua side is played by the test: it calls LiaoZhaiZhi's statics and reads what reached the bridge.
@RunWith(RobolectricTestRunner.class)
public class LiaoZhaiZhiTest {

	/**
	 * Rebuilt for each test in start; tests that need another launch build their own.
	 */
	ActivityController<LiaoZhaiZhi> controller;
	LiaoZhaiZhi activity;
	/**
	 * The folder that setUpdatePath("lzz") is expected to use; its parent holds LZZ_Crash.log.
	 */
	File updateRes = new File(Environment.getExternalStorageDirectory(), "lzz/updateRes");

	@Before
	public void start() throws Exception {
		// a new process: the statics as the class leaves them
		Field sdkInited = LiaoZhaiZhi.class.getDeclaredField("mIsSdkInited");
		sdkInited.setAccessible(true);
		sdkInited.set(null, false);
		LiaoZhaiZhi.needUpdateApkInBrowser = false;
		// Zero stands for no listener: with it, exitApp ends the process instead of calling Lua.
		LiaoZhaiZhi.setAppDestroyLuaListener(0);
		// Lua ids 1 (pause) and 2 (resume) are what the back-key tests expect to see as "1:null"
		// and "2:null".
		LiaoZhaiZhi.registerPauseAndResume(1, 2);
		// UCGameSDK is a singleton, so its float button and paid flag are reset by hand between
		// tests.
		UCGameSdk.destroyFloatButton();
		UCGameSDK.defaultSDK().setPaid(false);
		controller = Robolectric.buildActivity(LiaoZhaiZhi.class).setup();
		activity = controller.get();
		// Cleared after setup, so each test's list holds only its own calls.
		Cocos2dxLuaJavaBridge.calls.clear();
		// Online but not on Wi-Fi by default.
		network(ConnectivityManager.TYPE_MOBILE);
		LiaoZhaiZhi.setUpdatePath("lzz");
	}

	/**
	 * A negative type means no active network; any other type becomes a connected NetworkInfo of
	 * that type.
	 */
	void network(int type) {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	static AlertDialog dialog() {
		// Dialogs can come from posted work, so the looper runs first; gives null if no dialog has
		// been shown.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(int button) {
		dialog().getButton(button).performClick();
		// Idles again so the work the button's listener posts runs before the test checks its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	boolean exited() {
		// Exiting the app counts as both finishing the activity and killing this process; either
		// alone does not count.
		return activity.isFinishing() && ShadowProcess.wasKilled(Process.myPid());
	}

	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static String loadedLibraries() throws IOException {
		// Each loaded native library appears in the process map with its full path, which tells
		// which copy of libgame.so was loaded.
		return new String(Files.readAllBytes(Paths.get("/proc/self/maps")));
	}

	@Test
	public void startHoldsWakeLockWhileShownAndLoadsGame() throws IOException {
		// resume takes a new wake lock, so it is fetched again after controller.resume.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		// Before any update, libgame.so comes from java.library.path; romLibPath is the private
		// libs folder that an update goes into.
		assertEquals(activity.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath(), LiaoZhaiZhi.romLibPath);
		assertTrue(loadedLibraries().contains(System.getProperty("java.library.path") + "/libgame.so"));
		assertSame(activity, UCGameSdk.currentActivity);
		controller.pause();
		assertFalse(wakeLock.isHeld());
		controller.resume();
		wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		controller.destroy();
		assertFalse(wakeLock.isHeld());

		// an uncaught exception still reaches the handler that was there before, which ends the app
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handed = new Throwable[1];
		// Set before the second launch so the activity's handler finds this one as the handler it
		// passes crashes on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
		Robolectric.buildActivity(LiaoZhaiZhi.class).setup();
		RuntimeException crash = new RuntimeException();
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		// Restored before the assert, so a failure does not leave the test handler in place.
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertSame(crash, handed[0]);
	}

	@Test
	public void crashReportShowsLogBesideUpdateFolder() throws IOException {
		// The log sits beside updateRes, in its parent folder.
		Files.write(new File(updateRes.getParentFile(), "LZZ_Crash.log").toPath(), "SIGSEGV in game".getBytes());
		LiaoZhaiZhi.onNativeCrashed();
		// The intent that onNativeCrashed started is used again to build CrashHandler.
		Intent report = shadowOf(activity).getNextStartedActivity();
		CrashHandler crashHandler = Robolectric.buildActivity(CrashHandler.class, report).setup().get();
		assertEquals("SIGSEGV in game", message());
		click(BUTTON_POSITIVE);
		assertTrue(crashHandler.isFinishing());

		// With the log gone, the read fails and the dialog falls back to its default text.
		new File(updateRes.getParentFile(), "LZZ_Crash.log").delete();
		Robolectric.buildActivity(CrashHandler.class, report).setup();
		assertEquals("没有崩溃日志！", message());
	}

	@Test
	public void debugFlagComesFromAppconfig() {
		assertTrue(LiaoZhaiZhi.isDebugMode());
	}

	@Test
	public void updateFolderDropsStaleApkAndKeepsOnlyLastingResources() throws IOException {
		assertTrue(updateRes.isDirectory());
		File apk = new File(updateRes, "LiaoZhaiZhi.apk");
		apk.createNewFile();
		File res = new File(updateRes, "res");
		// Three folders that should survive, a folder that should go, and a loose file that should
		// also go.
		for (String name : new String[] { "animations/a.png", "effects/e.mp3", "version/v", "scripts/main.lua", "x.png" }) {
			new File(res, name).getParentFile().mkdirs();
			new File(res, name).createNewFile();
		}
		// A second setUpdatePath is expected to delete a leftover apk.
		LiaoZhaiZhi.setUpdatePath("lzz");
		assertFalse(apk.exists());
		LiaoZhaiZhi.removeUpdateResFiles();
		String[] kept = res.list();
		Arrays.sort(kept);
		assertEquals(asList("animations", "effects", "version"), asList(kept));
	}

	@Test
	public void noNetworkShowsDialogThatExits() {
		assertTrue(LiaoZhaiZhi.isNetworkAvailable());
		assertNull(dialog());
		network(-1);
		// The check itself shows the exit dialog when offline, and the click answers it.
		assertFalse(LiaoZhaiZhi.isNetworkAvailable());
		click(BUTTON_POSITIVE);
		assertTrue(exited());
	}

	@Test
	public void shortStorageShowsDialogThatExits() {
		// 10 free and 10 available blocks: the check passes at exactly 10 blocks and fails one
		// byte over.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		assertTrue(LiaoZhaiZhi.isStoreageEnough(10 * ShadowStatFs.BLOCK_SIZE));
		assertNull(dialog());
		assertFalse(LiaoZhaiZhi.isStoreageEnough(10 * ShadowStatFs.BLOCK_SIZE + 1));
		assertEquals("存储空间不足!", message());
		click(BUTTON_POSITIVE);
		assertTrue(exited());
	}

	@Test
	public void offWifiAsksBeforeUpdating() {
		// On mobile data, isWifi returns false and asks. Continuing calls Lua function 5 with no
		// value; declining exits.
		assertFalse(LiaoZhaiZhi.isWifi(5));
		click(BUTTON_POSITIVE);
		assertEquals(asList("5:null"), Cocos2dxLuaJavaBridge.calls);
		assertFalse(activity.isFinishing());
		LiaoZhaiZhi.isWifi(5);
		click(BUTTON_NEGATIVE);
		assertTrue(exited());

		network(ConnectivityManager.TYPE_WIFI);
		assertTrue(LiaoZhaiZhi.isWifi(5));
	}

	@Test
	public void updateFailureTellsReasonThenOpensCrashReportAndExits() {
		// Code 3 picks one reason text. After the click, the crash report opens on the log beside
		// the update folder and the app exits.
		LiaoZhaiZhi.tipUpdateFailure(3);
		assertEquals("文件解压失败！", message());
		click(BUTTON_POSITIVE);
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals(CrashHandler.class.getName(), report.getComponent().getClassName());
		assertEquals(new File(updateRes.getParentFile(), "LZZ_Crash.log").getPath(), report.getStringExtra("crashLogFilePath"));
		assertTrue(exited());
	}

	@Test
	public void updatedLibraryIsLoadedOnNextStart() throws IOException {
		assertFalse(LiaoZhaiZhi.checkSoFile());
		File loaded = new File(LiaoZhaiZhi.romLibPath, "libgame.so");
		Files.write(loaded.toPath(), "loaded".getBytes());
		// Held open like a mapped library: if checkSoFile wrote into this file in place, the bytes
		// read later would change.
		InputStream mapped = new FileInputStream(loaded);
		// A real library is placed as the update so the next launch can load it.
		Files.copy(Paths.get(System.getProperty("java.library.path"), "libgame.so"), new File(updateRes, "libgame.so").toPath());
		assertTrue(LiaoZhaiZhi.checkSoFile());
		assertEquals("the loaded copy is replaced, not rewritten", "loaded", new String(mapped.readAllBytes()));
		mapped.close();
		assertFalse(new File(updateRes, "libgame.so").exists());
		assertEquals("资源更新完成，请重新启动游戏！", message());
		click(BUTTON_POSITIVE);
		assertTrue(exited());

		Robolectric.buildActivity(LiaoZhaiZhi.class).setup();
		// The relaunch is expected to load the copy in romLibPath ahead of the packaged one.
		assertTrue(loadedLibraries().contains(LiaoZhaiZhi.romLibPath + "/libgame.so"));
	}

	@Test
	public void updatedPackageGoesToInstaller() throws IOException {
		assertFalse(LiaoZhaiZhi.checkAPKFile());
		File apk = new File(updateRes, "LiaoZhaiZhi.apk");
		apk.createNewFile();
		assertTrue(LiaoZhaiZhi.checkAPKFile());
		// The installer is started from posted work, so the looper is idled before looking.
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void newPackageOpensBrowserAndKeepsSdkDown() {
		// Confirming opens the URL and exits; declining starts nothing.
		LiaoZhaiZhi.openBrowser("http://localhost/LiaoZhaiZhi.apk");
		click(BUTTON_POSITIVE);
		assertEquals("http://localhost/LiaoZhaiZhi.apk", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(exited());
		LiaoZhaiZhi.openBrowser("http://localhost/LiaoZhaiZhi.apk");
		click(BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// After the browser path, initSDK is expected to do nothing, so no sign-in reaches Lua.
		LiaoZhaiZhi.initSDK();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
	}

	@Test
	public void pauseAndResumeCallLua() {
		LiaoZhaiZhi.pauseGame();
		LiaoZhaiZhi.resumeGame();
		assertEquals(asList("1:null", "2:null"), Cocos2dxLuaJavaBridge.calls);
	}

	@Test
	public void backBeforeSignInAsksToExit() {
		// Before sign-in, back shows the app's own exit dialog. Declining leaves Lua with a pause
		// call and then a resume call.
		back();
		click(BUTTON_NEGATIVE);
		assertEquals(asList("1:null", "2:null"), Cocos2dxLuaJavaBridge.calls);
		assertFalse(activity.isFinishing());
		back();
		click(BUTTON_POSITIVE);
		assertTrue(exited());
	}

	@Test
	public void backAfterSignInAsksTheSdk() {
		// After sign-in, back goes to exitSDK, whose positive button continues the game and whose
		// negative button exits.
		LiaoZhaiZhi.initSDK();
		shadowOf(Looper.getMainLooper()).idle();
		Cocos2dxLuaJavaBridge.calls.clear();
		back();
		click(BUTTON_POSITIVE);
		assertEquals(asList("1:null", "2:null"), Cocos2dxLuaJavaBridge.calls);
		assertFalse(activity.isFinishing());
		back();
		click(BUTTON_NEGATIVE);
		// Exiting through the SDK takes the float button down.
		assertFalse(UCGameSDK.defaultSDK().floatButtonShown);
		assertTrue(exited());
	}

	@Test
	public void exitGoesToLuaListenerOrEndsProcess() {
		// A nonzero listener gets the exit as a Lua call, and the activity stays.
		LiaoZhaiZhi.setAppDestroyLuaListener(9);
		LiaoZhaiZhi.exitApp();
		assertEquals(asList("9:null"), Cocos2dxLuaJavaBridge.calls);
		assertFalse(activity.isFinishing());
		LiaoZhaiZhi.setAppDestroyLuaListener(0);
		LiaoZhaiZhi.exitApp();
		assertTrue(exited());
	}

	@Test
	public void noticesArePostedAsTheirTimesRunOut() {
		// Delays of 60, 0, 120 and -1 seconds: only slots 1 and 3 should fire. The app exits once
		// the service is started.
		LiaoZhaiZhi.startNoticeService(60, 0, 120, -1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent notices = shadowOf(activity).getNextStartedService();
		assertEquals(120, notices.getIntExtra("leftTime3", 0));
		assertTrue(exited());

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager shadowNm = shadowOf(nm);
		ServiceController<NoticeService> service = Robolectric.buildService(NoticeService.class, notices).create().startCommand(0, 1);
		// Nothing before 60 s; at 60 s notice id 1 appears, titled with the app label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(0, shadowNm.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("LiaoZhaiZhi", shadowOf(shadowNm.getNotification(1)).getContentTitle());
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		// By 660 s the second notice (id 3) has fired and the service has stopped itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		assertEquals(2, shadowNm.size());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		nm.cancelAll();
		// Destroying right after the start drops the queued notices, so none appear later.
		Robolectric.buildService(NoticeService.class, notices).create().startCommand(0, 1).destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		assertEquals(0, shadowNm.size());
	}

	@Test
	public void signInCallsLuaWithSessionIdAndShowsFloatButton() {
		LiaoZhaiZhi.initSDK();
		shadowOf(Looper.getMainLooper()).idle();
		// Sign-in calls the Lua global onSDKLoginSuccessCallBack with the session id the SDK
		// handed out.
		assertEquals(asList("onSDKLoginSuccessCallBack:" + UCGameSDK.defaultSDK().getSid()), Cocos2dxLuaJavaBridge.calls);
		assertTrue(UCGameSDK.defaultSDK().floatButtonShown);
	}

	@Test
	public void sdkThatCannotStartShowsDialogThatExits() {
		// Offline, SDK init fails, so the app shows its error dialog and never signs in.
		network(-1);
		LiaoZhaiZhi.initSDK();
		assertEquals("SDK初始化失败，请检查网络！", message());
		click(BUTTON_POSITIVE);
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
		assertTrue(exited());
	}

	@Test
	public void paymentAnswerIsLogged() {
		// Unpaid, the SDK answers -500 and the status is logged; paid, the order fields are logged
		// under TAG.
		LiaoZhaiZhi.payForOrder("order-7", 600, 3);
		assertEquals("payForOrder::callback ====>>>> statusCode : -500", lastLog());
		UCGameSDK.defaultSDK().setPaid(true);
		LiaoZhaiZhi.payForOrder("order-7", 600, 3);
		assertEquals("orderId:order-7, amount:600.0, payWay:0, payWayName:stand-in", lastLog());
	}

	static String lastLog() {
		// The newest entry under the activity's tag; fails if nothing was logged.
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(LiaoZhaiZhi.TAG);
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void peerMessageReachesLuaHandler() {
		LiaoZhaiZhi.setReceivedMsgHandler(4);
		// A message on the activity's static handler passes its text to the Lua handler registered
		// as 4.
		LiaoZhaiZhi.s_Handler.obtainMessage(LiaoZhaiZhi.MSG_RECEIVE_DATA, "hello").sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asList("4:hello"), Cocos2dxLuaJavaBridge.calls);
	}
}
