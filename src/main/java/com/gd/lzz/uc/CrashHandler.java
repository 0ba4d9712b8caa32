/*
 * Shows a crash log, read from the file named by the crashLogFilePath extra, in a dialog that only
 * its one button can close, and that button finishes the activity.
 */
package com.gd.lzz.uc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CrashHandler extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String crashLogFilePath = getIntent().getStringExtra("crashLogFilePath");
		String crashLog = "没有崩溃日志！";
		// If the file is missing or cannot be read, the IOException leaves crashLog at its default
		// text, and the dialog shows that instead.
		try {
			InputStream is = new FileInputStream(crashLogFilePath);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			crashLog = new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		AlertDialog dlg = new AlertDialog.Builder(this)
			.setTitle("游戏崩溃日志")
			.setMessage(crashLog)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialoginterface, int i) {
					finish();
				}
			})
			.show();
		// Back and outside taps are turned off, so the button is the only way out.
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
	}
}
