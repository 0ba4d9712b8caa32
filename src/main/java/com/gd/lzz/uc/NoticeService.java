/*
 * Posts up to four delayed notifications and then stops itself. onStartCommand reads the extras
 * leftTime1 to leftTime4 as seconds, schedules each positive one on mHandler and counts it in
 * mPendingNotices. notice posts one notification and counts down. onDestroy drops whatever is
 * still queued.
 */
package com.gd.lzz.uc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

public class NoticeService extends Service {

	Handler mHandler = new Handler();
	/**
	 * Notices scheduled but not yet posted; a second start command adds to the count left by the
	 * first.
	 */
	int mPendingNotices = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle bundle = intent == null ? null : intent.getExtras();
		// A missing key gives 0, so like zero or a negative value it schedules nothing. For
		// example, leftTime1=60 and leftTime3=120 fire notices 1 and 3 at 60 s and 120 s.
		for (int i = 1; i <= 4; i++) {
			int leftTime = bundle == null ? 0 : bundle.getInt("leftTime" + i);
			if (leftTime > 0) {
				final int noticeId = i;
				mPendingNotices++;
				mHandler.postDelayed(new Runnable() {
					public void run() {
						notice(noticeId);
					}
				}, leftTime * 1000L);
			}
		}
		if (mPendingNotices == 0) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	void notice(int noticeId) {
		Notification notification = new Notification.Builder(this)
			.setSmallIcon(getApplicationInfo().icon)
			.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
			.setContentText("时间到了，快回来继续游戏吧！")
			.setAutoCancel(true)
			.build();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The slot number is the notification id, so a later notice in the same slot replaces one
		// still shown.
		nm.notify(noticeId, notification);
		if (--mPendingNotices == 0) {
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		// Removes every queued Runnable, so a destroyed service posts nothing more.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
