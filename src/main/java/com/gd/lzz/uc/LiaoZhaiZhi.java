/*
 * Hosts the Cocos2d-x game activity and gives its Lua scripts static entry points for update
 * checks, native library swaps, the game SDK's login and payment, a notice service and app exit.
 * Most calls from the GL thread post a numbered message to one shared Handler, created on the UI
 * thread in onCreate, which shows dialogs or starts activities and services. Results go back to
 * Lua through Cocos2dxLuaJavaBridge on the GL thread. All methods share static state (the
 * activity, the update directory and stored Lua function ids), so onCreate has to run before any
 * of the static helpers. The update-file helpers read updatePath, which setUpdatePath fills in.
 */
package com.gd.lzz.uc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.jni.UCGameSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The activity doubles as the Java side of the Lua bridge: static methods here are called from
 * scripts, and the instance methods handle lifecycle, keys and wake lock.
 */
public class LiaoZhaiZhi extends Cocos2dxActivity {
	
	static final String TAG = "LiaoZhaiZhi";
	
	//handler
	public static final int MSG_REINSTALL_APK = 100;
	public static final int MSG_RESTART_APK = 101;
	public static final int MSG_RECEIVE_DATA = 200;
	public static final int MSG_DISCONNECT = 300;
	public static final int MSG_CONNECT_SUCCESS = 400;
	public static final int MSG_FOUND_DEVICE = 500;
	public static final int MSG_START_NOTICE_SERVICE = 600;
	public static final int MSG_INIT_SDK = 700;
	public static final int MSG_OPEN_BROWSER = 800;
	public static final int MSG_NETWORK_NOT_AVAILABLE = 900;
	public static final int MSG_TIP_NOT_WIFI = 1000;
	public static final int MSG_STORAGE_NOT_ENOUGH = 1100;
	public static final int MSG_TIP_UPDATE_FAILURE = 1200;
	
    /**
     * Built in initHandler on the thread that runs onCreate, so its handleMessage runs on the UI
     * thread even when the message is posted from the GL thread.
     */
    static Handler s_Handler;
    /**
     * Holds "<external storage>/<path>/updateRes/" once setUpdatePath runs; the crash log path,
     * the downloaded library and the downloaded apk are all derived from it.
     */
    static String updatePath = "";
    /**
     * Absolute path of the app-private "libs" directory, set in onCreate; checkSoFile writes the
     * replacement library there and loadSO looks there first.
     */
    static String romLibPath = "";
    /**
     * Set by openBrowser; once true, initSDK stops posting MSG_INIT_SDK.
     */
    static boolean needUpdateApkInBrowser = false;
    /**
     * The single running activity, used as context by every static method; it stays null until
     * onCreate runs.
     */
    private static Cocos2dxActivity s_Context = null;
    /**
     * Becomes true only in the init callback on code 0; dispatchKeyEvent uses it to choose between
     * its own exit dialog and the SDK's exit flow.
     */
    private static boolean mIsSdkInited = false;
    PowerManager.WakeLock mWakeLock;
    
    /**
     * Starts CrashHandler and passes it a log path built from updatePath, e.g.
     * "<ext>/game/updateRes/" becomes "<ext>/game/LZZ_Crash.log".
     */
    public static void onNativeCrashed() {
    	Intent intent = new Intent();
		intent.setClass(s_Context, CrashHandler.class);
		Bundle bundle=new Bundle();  
		String crashLogFilePath = updatePath.replace("updateRes/", "LZZ_Crash.log");
		bundle.putString("crashLogFilePath", crashLogFilePath);
		intent.putExtras(bundle);
		s_Context.startActivity(intent);
    }
    
    /**
     * Reads the whole "appconfig" asset and looks for the literal text "DEBUG":1. It does not
     * parse JSON, so any other spacing, such as "DEBUG": 1, does not match. A read failure returns
     * false.
     */
    public static boolean isDebugMode() {
    	
    	try {  
             InputStream is = s_Context.getAssets().open("appconfig");
             int size = is.available();
             byte[] buffer = new byte[size];
             is.read(buffer);
             is.close();
             String appconfigString = new String(buffer, "UTF-8");
             int debugIndex = appconfigString.indexOf("\"DEBUG\":1");
             if (debugIndex >= 0) {
            	 return true;
             }
         } catch (IOException e) {
           e.printStackTrace();
         }
    	return false;
    }    
    
    /**
     * Deletes recursively, children first, because a directory can only be removed once it is
     * empty. A path that does not exist is ignored.
     */
    public static void DeleteFile(File file){ 
    	if(file.exists()){
    		if(file.isFile()){
    			file.delete();
    		}else if(file.isDirectory()){
     		   File files[] = file.listFiles(); 
     		   if(files != null && files.length != 0){
	         		for(File f : files){
	         			DeleteFile(f);
	         		}
	         		file.delete();
     		   }else{
     			  file.delete();
     		   }
    		}
		}
	}
    
    /**
     * Clears downloaded resources under updatePath/res, but keeps the top-level entries named
     * animations, effects and version along with everything inside them.
     */
    public static void removeUpdateResFiles() {
    	File file = new File(updatePath + "/res/");
    	if(file.exists()) {
    		File childFile[] = file.listFiles();
    		if(childFile != null) {
    			for(File f : childFile) {
    				if(!f.getName().equals("animations") 
    						&& !f.getName().equals("effects")
    						&& !f.getName().equals("version")) {
    					DeleteFile(f);
    				}
    			}
    		}
    	}
    }
    
    /**
     * Returns whether the active network reports itself available. On false it also posts
     * MSG_NETWORK_NOT_AVAILABLE, whose dialog exits the app, so callers only need the return value
     * to stop.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) s_Context.getSystemService( Context.CONNECTIVITY_SERVICE );
        boolean ret = false;
        if(cm != null && cm.getActiveNetworkInfo() != null) {
        	ret = cm.getActiveNetworkInfo().isAvailable();
        }
        if(!ret){
        	 Message msg = new Message();
        	 msg.what = MSG_NETWORK_NOT_AVAILABLE;
        	 if(s_Handler != null){
         	 	s_Handler.sendMessage(msg);
        	 }
        }  
        return ret; 
    }
    /**
     * Compares free bytes on external storage against the requested size. Free bytes are available
     * blocks times block size, e.g. 1000 × 4096 = 4,096,000. A request of 5,000,000 then posts the
     * storage dialog and returns false.
     */
    public static boolean isStoreageEnough(int needDownloadSize){
    	String sdcardPath=getStorageDirectory();
    	StatFs stat = new StatFs(sdcardPath);
    	long blockSize = stat.getBlockSize();  
    	long availableBlocks = stat.getAvailableBlocks();
    	long availableSize = availableBlocks * blockSize;
    	
    	Log.d(TAG, "isStoreageEnough== need:"+needDownloadSize+";  availableSize="+availableSize);
    	
    	boolean enough  = false;
    	if(availableSize < needDownloadSize){
    		Message msg = new Message();
       	 	msg.what = MSG_STORAGE_NOT_ENOUGH;
       	 	if(s_Handler != null){
        	 	s_Handler.sendMessage(msg);
       	 	}
    	}else{
    		enough = true;
    	}
    	return enough;
    }
    
    /**
     * checkUpdateHandler is a Lua function id. When the active network is not Wi-Fi (or there is
     * none), it rides in msg.obj so that the "yes" button can call it to continue, and the method
     * returns false at once.
     */
    public static boolean isWifi(int checkUpdateHandler){
    	ConnectivityManager cm = (ConnectivityManager) s_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	boolean success = true;
         NetworkInfo networkInfo = cm.getActiveNetworkInfo();
         if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
        	 Message msg = new Message();
        	 msg.what = MSG_TIP_NOT_WIFI;
        	 msg.obj = checkUpdateHandler;
        	 if(s_Handler != null){
         	 	s_Handler.sendMessage(msg);
        	 }
        	 success = false;
         }
         return success;
    }
    
    /**
     * The code is boxed into msg.obj and unboxed in the MSG_TIP_UPDATE_FAILURE case, which turns
     * it into the dialog text.
     */
    public static void tipUpdateFailure(int errorCode){
   	 	Message msg = new Message();
   	 	msg.what = MSG_TIP_UPDATE_FAILURE;
   	 	msg.obj = errorCode;
   	 	if(s_Handler != null){
    	 	s_Handler.sendMessage(msg);
   	 	}
    }
     
    @SuppressLint("HandlerLeak")
	public void   initHandler(){
        // handleMessage runs on the UI thread, so every dialog, activity and service start for the
        // message codes happens here, not on the GL thread.
        s_Handler = new Handler() {
             public void handleMessage(Message msg) {
            	 super.handleMessage(msg);
            	 AlertDialog dlg = null;
            	 switch (msg.what) {
	            	 case MSG_REINSTALL_APK:
	            	 { // Install new version
	            		 // ACTION_VIEW with the package-archive MIME type hands the downloaded apk
	            		 // in msg.obj to the system installer.
	            		 Intent intent = new Intent(Intent.ACTION_VIEW);
		            	 String apkPath = (String) msg.obj;
		            	 File apkFile = new File(apkPath);
		            	 intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
		    			 s_Context.startActivity(intent);
	            	 }
	            	 break;
	            	 case MSG_RESTART_APK:
	            		 // Shown after checkSoFile swaps the native library; confirming exits the
	            		 // app so the new library is loaded on the next start.
	            		 dlg = new AlertDialog.Builder(s_Context)
	         			.setTitle("")
	         			.setMessage("资源更新完成，请重新启动游戏！")
	         			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	         				public void onClick(DialogInterface dialoginterface, int i) {
	         					exitApp();
	         				}
	         			})
	         			.show();
	            	 break;

	            	 case MSG_RECEIVE_DATA:
	            		 // msg.obj must be a String here; it is forwarded to the Lua receive
	            		 // handler.
	            		 btREceiveMsg((String)msg.obj);
	            	 break;
	            	 case MSG_DISCONNECT:
	            		 Log.d("BlueTooth", "bluetooth disconnect !!!!!!");
	            	 break;
	            	 case MSG_CONNECT_SUCCESS:
	            		 Toast.makeText(s_Context, "连接服务器成功！", Toast.LENGTH_SHORT).show();
	            	 break;
	            	 case MSG_FOUND_DEVICE:
	            		 Toast.makeText(s_Context, "找到设备:" + msg.obj, Toast.LENGTH_SHORT).show();
	            	 break; 
	            	 case MSG_START_NOTICE_SERVICE:
	            	 {
	            		 // Any running copy of the service is stopped first, so it restarts with
	            		 // the new timer extras.
	            		 Intent noticeServiceIntent = new Intent(LiaoZhaiZhi.this, NoticeService.class);
	            		 s_Context.stopService(noticeServiceIntent);
	            		 Bundle bundle = new Bundle();
	            		 @SuppressWarnings("unchecked")
						ArrayList<Integer> leftTimeArray = (ArrayList<Integer>) msg.obj;
	            		 // The four extras are added only when at least four values arrive;
	            		 // startNoticeService always sends exactly four.
	            		 if(leftTimeArray != null && leftTimeArray.size() >= 4){
	            			 bundle.putInt("leftTime1", leftTimeArray.get(0));
	            			 bundle.putInt("leftTime2", leftTimeArray.get(1));
	            			 bundle.putInt("leftTime3", leftTimeArray.get(2));
	            			 bundle.putInt("leftTime4", leftTimeArray.get(3));
	            			 noticeServiceIntent.putExtras(bundle);
	            		 }
	            		 s_Context.startService(noticeServiceIntent);
	            		 // The activity finishes and the process is killed right after the service
	            		 // is started, so this message also ends the game.
	            		 s_Context.finish();
	            		 android.os.Process.killProcess(android.os.Process.myPid());
	            	 }
	            	 break;
	            	 case MSG_INIT_SDK:
	            	 {
	 					// cp id, game id and server id are all passed as 0.
	 					GameParamInfo gpi = new GameParamInfo();
	 					gpi.setCpId(0);
	 					gpi.setGameId(0);
	 					gpi.setServerId(0); 
	 					gpi.setFeatureSwitch(new FeatureSwitch(true, false));
	 					try {
	 						UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
	 						UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_STANDARD);			
	 						// The SDK's debug flag comes from the appconfig asset (see
	 						// isDebugMode).
	 						boolean debugMode = isDebugMode();
	 						UCGameSDK.defaultSDK().initSDK(s_Context, UCLogLevel.DEBUG, debugMode, gpi, new UCCallbackListener<String>() {
	 							public void callback(int code, String data) {
	 								Log.d( TAG, "==============initSDK callback : code=" + code + "; data=" + data);
	 								// Only code 0 counts as success. It marks the SDK as
	 								// initialised and chains straight into login, and any other
	 								// code shows a dialog that exits the app.
	 								if(code == 0){
	 									mIsSdkInited = true;
	 									try {
	 										UCGameSDK.defaultSDK().login(s_Context, new UCCallbackListener<String>() {
	 											public void callback(int code, String data) {
	 												Log.d( TAG, "==============login callback : code=" + code + "; data=" + data);
	 												// On login success the float button is created and
	 												// shown at (100, 20). The session id is then passed
	 												// to the Lua global onSDKLoginSuccessCallBack on the
	 												// GL thread, and a failed float button does not
	 												// block that call.
	 												if(code == 0){
	 													try {
	 														UCGameSDK.defaultSDK().createFloatButton(s_Context, new UCCallbackListener<String>() {
	 															public void callback(int code, String data) {}});
	 														UCGameSDK.defaultSDK().showFloatButton(s_Context, 100.0, 20.0, true);
	 													} catch (UCCallbackListenerNullException e) {
	 														e.printStackTrace();
	 													} catch (UCFloatButtonCreateException e) {
	 														e.printStackTrace();
	 													}
	 													final String sid = UCGameSDK.defaultSDK().getSid();
	 													s_Context.runOnGLThread(new Runnable() {
			                                	               @Override
			                                	               public void run() {
			                                	                       Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSDKLoginSuccessCallBack",sid);
			                                	               }
			                                    		  });
	 												}
	 											}
	 										});
	 									} catch (UCCallbackListenerNullException e) {
	 										e.printStackTrace();
	 									}
	 								} else {
	 									new AlertDialog.Builder(s_Context).setMessage("SDK初始化失败，请检查网络！")
	 											.setPositiveButton("确定", new DialogInterface.OnClickListener(){
		         									public void onClick(
		         											DialogInterface dialoginterface,
		         											int i) { 
	 													exitApp();
		         									}}).show();
	 								}
	 							}
	 						});
	 					} catch (Exception e) {
	 						System.out.println("SDK初始化失败！");
	 						e.printStackTrace();
	 					}
	            	 }
	            	 break;
	            	 case MSG_OPEN_BROWSER:
	            		 // Both answers end in exitApp; "yes" first opens the URL in an external
	            		 // viewer.
	            		 final String browserUrl = (String) msg.obj;
	            		 Log.d(TAG, "openBrowser - " + browserUrl);
	            		 dlg = new AlertDialog.Builder(s_Context)
	            			.setTitle("")
		         			.setMessage("本次更新需要下载最新游戏包，是否前往下载?")
		         			.setPositiveButton("是", new DialogInterface.OnClickListener() {
		         				public void onClick(DialogInterface dialoginterface, int i) {
		         					Intent intent = new Intent();      
		         				    intent.setAction(Intent.ACTION_VIEW);      
		         				    intent.setData(Uri.parse(browserUrl));    
		         				    s_Context.startActivity(intent);    
		         				    exitApp();
		         				}
		         			})
		         			.setNegativeButton("否", new DialogInterface.OnClickListener() {
		         				
		         				public void onClick(DialogInterface dialoginterface, int i) {
		         					
		         					exitApp();
		         				}
		         			})
		         			.show();  
	            	 break;
	            	 case MSG_NETWORK_NOT_AVAILABLE:
	         			dlg = new AlertDialog.Builder(s_Context)
	         			.setTitle("")
	         			.setMessage("当前网络不可用，请检查网络!")
	         			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	         				public void onClick(DialogInterface dialoginterface, int i) {
	         					exitApp();
	         				}
	         			})
	         			.show();
	            	 break;
	            	 case MSG_TIP_NOT_WIFI:
	            	 {
	            		 // On "yes" the stored Lua continuation runs on the GL thread and the
	            		 // dialog simply closes; on "no" the app exits.
	            		 final int checkUpdateHandler = (Integer)msg.obj;
		            	 dlg = new AlertDialog.Builder(s_Context)
		         			.setTitle("")
		         			.setMessage("您的wifi网络没有打开,本次更新需要消耗流量,是否还要继续?")
		         			.setPositiveButton("是", new DialogInterface.OnClickListener() {
		         				public void onClick(DialogInterface dialoginterface, int i) {
		         						s_Context.runOnGLThread(new Runnable() {
											public void run() {
												Log.d(TAG, "Cocos2dxLuaJavaBridge.callLuaFunctionWithString(checkUpdateHandler  ---- " + checkUpdateHandler);
												Cocos2dxLuaJavaBridge.callLuaFunctionWithString(checkUpdateHandler, null);
											}
										});
		         				}
		         			})
		         			.setNegativeButton("否", new DialogInterface.OnClickListener() {
		         				public void onClick(DialogInterface dialoginterface, int i) {
		         					exitApp();
		         				}
		         			})
		         			.show();
	            	 }
	       			break;
	            	 case MSG_STORAGE_NOT_ENOUGH:
		         			dlg = new AlertDialog.Builder(s_Context)
		         			.setTitle("")
		         			.setMessage("存储空间不足!")
		         			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		         				public void onClick(DialogInterface dialoginterface, int i) {
		         					exitApp();
		         				}
		         			})
		         			.show();
	            		break;
	            	 case MSG_TIP_UPDATE_FAILURE:
	            	 {
	            		 // Codes 0, 1 and 3 have messages; any other code leaves the message
	            		 // empty. Confirming starts CrashHandler before exiting.
	            		 int errorCode = (Integer)msg.obj;
	            		 String reason = "";
	            		 switch(errorCode){
	            		 case 0: reason = "创建文件失败！";break;
	            		 case 1: reason = "网络异常！";break;
	            		 case 3: reason = "文件解压失败！";break;
	            		 }
	            		
	            		 dlg = new AlertDialog.Builder(s_Context)
		         			.setTitle("资源更新失败")
		         			.setMessage(reason)
		         			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		         				public void onClick(DialogInterface dialoginterface, int i) {
		         					onNativeCrashed();
		         					exitApp();
		         				}
		         			})
		         			.show();
	            	 }
        			 break;
         		}
            	 
            	 // Dialogs built above can only be closed through their buttons: back and outside
            	 // touches are ignored.
            	 if(dlg != null){
     				dlg.setCancelable(false);
     				dlg.setCanceledOnTouchOutside(false); 
            	 }
             }
        };
     }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	// The screen-bright wake lock is taken before anything else, and onPause/onResume later
    	// release and re-take it.
    	PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
    	mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST"); 
		mWakeLock.acquire();
    	// The static context, romLibPath and handler are set, and the native library is loaded,
    	// before the superclass onCreate runs.
    	s_Context = LiaoZhaiZhi.this;
    	romLibPath = getApplicationContext().getDir("libs", MODE_PRIVATE).getAbsolutePath();
		initHandler();
		loadSO();
		
		super.onCreate(savedInstanceState);
		
        UCGameSdk.setCurrentActivity(this);
        
        // The previous default handler is kept so that uncaught exceptions are logged here and
        // then still reach it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(
        	    new Thread.UncaughtExceptionHandler()
        	    {
        	      @Override
        	      public void uncaughtException (Thread t, Throwable e)
        	      {
        	        Log.e(TAG, "<<<<====uncaughtException====>>>>");
        	        e.printStackTrace();
        	        if(defaultHandler != null){
        	        	defaultHandler.uncaughtException(t, e);
        	        }
        	      }
        	    });
        
    }
    
   /**
    * Root of external storage; isStoreageEnough measures free space there.
    */
   static String getStorageDirectory(){
       return Environment.getExternalStorageDirectory().getPath();
   }
   /**
    * Example: path "game" gives "<ext>/game/updateRes/". The directory is created if missing. If
    * it already exists, a leftover LiaoZhaiZhi.apk is deleted so checkAPKFile only sees a freshly
    * downloaded one.
    */
   static void setUpdatePath(String path){
	   updatePath = Environment.getExternalStorageDirectory().getPath() + "/" + path + "/updateRes/";
	   File file = new File(updatePath);
	   if(!file.exists()){
		   file.mkdirs();
	   }else{
		   File apkFile = new File(updatePath + "LiaoZhaiZhi.apk");
		   if(apkFile.exists()){
			   apkFile.delete();
		   }
	   }
   }
   
   /**
    * Lua function ids stored by registerPauseAndResume; until it is called they hold 0.
    */
   static private int mPauseFuncId;
   static private int mResumeFuncId;
   
   
   static void registerPauseAndResume(int pauseFuncId,int resumeFuncId){
	   mPauseFuncId = pauseFuncId;  
	   mResumeFuncId = resumeFuncId;
   }
   
   /**
    * Runs the Lua pause function on the GL thread; called on every back-key release.
    */
   static void pauseGame(){
	   s_Context.runOnGLThread(new Runnable() {
           @Override
           public void run() {
                   Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mPauseFuncId,null);
           }
        });
   }
   
   /**
    * Runs the Lua resume function on the GL thread, e.g. when the exit dialog is dismissed.
    */
   static void resumeGame(){  
	   s_Context.runOnGLThread(new Runnable() {
           @Override
           public void run() {
                   Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mResumeFuncId,null);
           }
        });
   }  
   
   /**
    * Reacts only to the release of the back key, and pauses the game first. The event is passed on
    * to the superclass in every case.
    */
   public boolean dispatchKeyEvent(KeyEvent event) {
       if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
	    	pauseGame(); 
			// once the SDK is inited, the SDK handles the exit
	    	if(!mIsSdkInited){
		    	AlertDialog dlg = new AlertDialog.Builder(s_Context).setTitle("")
	 			.setMessage("确定要狠心退出游戏吗？")
	 			.setPositiveButton("是", new DialogInterface.OnClickListener() {
	 				public void onClick(DialogInterface dialoginterface, int i) {
	 					exitApp();
	 				}
	 			})
	 			.setNegativeButton("否", new DialogInterface.OnClickListener() {
	 				
	 				public void onClick(DialogInterface dialoginterface, int i) {
	 					// ignore click, dialog closes by itself.
	 				}
	 			})
	 			.show();
		    	dlg.setCancelable(false);
		    	dlg.setCanceledOnTouchOutside(false);
		    	// Dismissal covers both buttons, so saying "no" resumes the game. Choosing "yes"
		    	// also dismisses, but exitApp runs first.
		    	dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						resumeGame();
					}
				});
	    	}else{
	    		// Only two callback codes are acted on: -703 resumes the game, and -702 destroys
	    		// the float button and exits. Every other code leaves the game paused.
	    		UCGameSDK.defaultSDK().exitSDK(s_Context, new UCCallbackListener<String>() {
					public void callback(int code, String data) {
						if (-703 == code) {
							resumeGame();
						}
						// 退出SDK
						if (-702 == code) {
							Log.e("UCGameSDK", "退出SDK");
							UCGameSdk.destroyFloatButton();
							exitApp();
						}
					}
				});
	    		
	    	}
       }
        return super.dispatchKeyEvent(event);
    }
   
   /**
    * If Lua registered a destroy listener (non-zero id), only that function is called on the GL
    * thread and the activity is not finished here. Otherwise the activity finishes and the process
    * is killed.
    */
   public static void exitApp(){
	   if(mAppDestroyLuaListener != 0){ 
		   s_Context.runOnGLThread(new Runnable() {
	           @Override
	           public void run() {
	                   Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mAppDestroyLuaListener,null);
	           }
	        });
	   }else{
	   		s_Context.finish();
	   		android.os.Process.killProcess(android.os.Process.myPid());
	   }
   }
   
   /**
    * Prefers a libgame.so placed in the private libs directory by checkSoFile, and falls back to
    * the bundled "game" library.
    */
   private void loadSO(){
	   File dir = getDir("libs", MODE_PRIVATE);
       File soFile = new File(dir,"libgame.so");
       if(soFile.exists()){
	   		System.load(soFile.getAbsolutePath());
       }else{
	    	System.loadLibrary("game");
       }
   }
   
   /**
    * Copies updatePath/libgame.so in 1444-byte chunks to "<romLibPath>/libgame.so.tmp", renames it
    * over the live name, deletes the download and posts MSG_RESTART_APK. It returns true only if
    * every step succeeds, and any exception leaves it false.
    */
   static boolean  checkSoFile(){
	   boolean updated = false;
		String path = updatePath+"libgame.so";
		String romSoFilePath = romLibPath+"/libgame.so";
	   File soFile = new File(path);
	   File tmpSoFile = new File(romSoFilePath + ".tmp");
	   if(soFile.exists()){
		   InputStream inStream = null;
		   FileOutputStream fs = null;
	    	try { 
				inStream = new FileInputStream(path);
				fs = new FileOutputStream(tmpSoFile);
				byte[] buffer = new byte[1444];  
				int byteread = 0; 
				while (( byteread = inStream.read(buffer)) != -1) {  
					fs.write(buffer, 0, byteread);  
				}  
				inStream.close();
				fs.close();
				// replace the loaded library whole, never rewrite it in place
				if(!tmpSoFile.renameTo(new File(romSoFilePath))){
					throw new IOException("rename " + tmpSoFile + " failed");
				}
				soFile.delete();
				Message msg = new Message();
       	 	 	msg.what = MSG_RESTART_APK;
       	 		if(s_Handler != null){
       	 			s_Handler.sendMessage(msg);
       	 		}
				updated = true;
	        } catch (Exception e) {  
	            System.out.println("复制单个文件操作出错");  
	            e.printStackTrace();  
	        } finally {
	        	try {
	        		// Streams already closed in the try are closed again here; that covers the
	        		// exception path as well.
	        		if(inStream != null) inStream.close();
	        		if(fs != null) fs.close();
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        	}
	        }
	   }
	   return updated;
   }
   
   /**
    * Returns true when a downloaded LiaoZhaiZhi.apk is present in updatePath, after posting
    * MSG_REINSTALL_APK with its path for the installer.
    */
   static boolean  checkAPKFile(){
	   boolean found = false;
		String path = updatePath+"LiaoZhaiZhi.apk";
		File apkFile = new File(path);
		if(apkFile.exists()){
			Message msg = new Message();
   	 		msg.what = MSG_REINSTALL_APK;
   	 		msg.obj = path;
   	 		if(s_Handler != null){
   	 			s_Handler.sendMessage(msg);
   	 		}
   	 		found = true;
	   }
	   return found;
   }

   /**
    * Stays 0 until Lua registers a listener, and exitApp treats 0 as "none registered".
    */
   static private int mAppDestroyLuaListener;
   static void setAppDestroyLuaListener(int appDestroyLuaListener){
	   mAppDestroyLuaListener = appDestroyLuaListener;
   }
    
   /**
    * Packs the four timer values in order into msg.obj; the handler stores them as leftTime1 to
    * leftTime4 extras for NoticeService.
    */
   static void startNoticeService(int leftTime1,int leftTime2,int leftTime3,int leftTime4){
	   Log.d(TAG,"startNoticeService - " 
			   		+ leftTime1 + ", " 
			   		+ leftTime2 + ", "
			   		+ leftTime3 + ", "
			   		+ leftTime4 );
	   Message msg = new Message();
	   msg.what = MSG_START_NOTICE_SERVICE;
	   ArrayList<Integer> leftTimeArray = new ArrayList<Integer>();
	   leftTimeArray.add(leftTime1);
	   leftTimeArray.add(leftTime2);
	   leftTimeArray.add(leftTime3);
	   leftTimeArray.add(leftTime4);
	   msg.obj = leftTimeArray;
	   if(s_Handler != null){
		   s_Handler.sendMessage(msg);
	   }
   }
  
   /**
    * Does nothing once openBrowser has flagged an apk update. Otherwise it posts MSG_INIT_SDK so
    * that initialisation and login run on the UI thread.
    */
   static void initSDK(){
	  if(!needUpdateApkInBrowser){
		s_Context.runOnGLThread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = MSG_INIT_SDK;
				if(s_Handler != null){
					s_Handler.sendMessage(msg);
   				}
			}
		});
	  }
   }
   
   /**
    * orderId travels as the payment's custom info, and the server id 0 and a fixed role name are
    * sent with it. Only statusCode 0 with a non-null OrderInfo is looked at, and then only logged;
    * other statuses are ignored.
    */
   static void payForOrder(final String orderId,final int amount,final int roleId){
	   Log.d(TAG, "payForOrder ====>>>> orderId=" + orderId + ", amount=" + amount + ", roleId=" + roleId);
	   PaymentInfo pInfo = new PaymentInfo();
       pInfo.setCustomInfo(orderId);//自定义信息：订单号
       pInfo.setServerId(0);
       pInfo.setRoleId(roleId + "");//用户角色Id
       pInfo.setRoleName("roleName");
       pInfo.setAmount(amount);//支付金额
      try { 
		UCGameSDK.defaultSDK().pay(s_Context, pInfo, new  UCCallbackListener<OrderInfo>() {
		          public void callback(int statusCode,OrderInfo orderInfo) {
		        	Log.d(TAG, "payForOrder::callback ====>>>> statusCode : " + statusCode);
									if (statusCode == 0) {                                               // 支付成功
										if(null==orderInfo){
											return ;
										}
										String orderId = orderInfo.getOrderId();                         // 取得该次支付的订单号
										float amount = orderInfo.getOrderAmount();                     // 取得该次支付的金额
										int payWay = orderInfo.getPayWay();                              // 取得该次支付所使用的支付方式
										String payWayName = orderInfo.getPayWayName();                   // 取得该次支付所使用的支付方式名称
										Log.d(TAG, "orderId:"+orderId+", amount:"+amount+", payWay:"+payWay+", payWayName:"+payWayName);
									}
								  }
						});
      } catch (UCCallbackListenerNullException e) {
			System.out.println("支付失败！");
			e.printStackTrace();
      }
   }
   
   /**
    * The flag is set before the message is posted, so initSDK is suppressed even if it is called
    * while the dialog is still open.
    */
   static void openBrowser(String url){
	   needUpdateApkInBrowser = true;
	   Message msg = new Message();
	   msg.what = MSG_OPEN_BROWSER;
	   msg.obj = url;
	   if(s_Handler != null){
		   s_Handler.sendMessage(msg);
	   }
   }
   
   @Override
   protected void onPause() {  
       super.onPause(); 

       // Set to null after release so that onResume knows to create and acquire a new lock.
       if(mWakeLock != null){
          mWakeLock.release();
          mWakeLock = null;
       }
      
}
   @Override
   protected void onResume() {                        
       super.onResume();           
       // Acquires only when the lock is null. The first onResume after onCreate finds the lock
       // from onCreate still held and does not take it twice.
       if(mWakeLock == null){
    	  PowerManager pm = (PowerManager) LiaoZhaiZhi.this.getSystemService(Context.POWER_SERVICE);
          mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST"); 
          mWakeLock.acquire();
       }
   }
   
   @Override
   protected void onDestroy() {    
       super.onDestroy();

       if(mWakeLock != null){
          mWakeLock.release();
       }
   }
   
   static void beClient(){	   
	   Log.d("BlueTooth", "==== beClient ====");
   }
   
   static void beServer(){
	   Log.d("BlueTooth", "==== beServer ====");

   }
   
   /**
    * Lua function id used by btREceiveMsg; it holds 0 until setReceivedMsgHandler is called.
    */
   static private int mReceiveMsgHandler;
   static void setReceivedMsgHandler(int receiveMsgHandler){
	   mReceiveMsgHandler = receiveMsgHandler;
   }
   
   static void connectToServer(String serverAddress){
	   Log.d("BlueTooth", "==== connectToServer ====");

   }
   
   static void btSendMessage(String msg){
   }
   
   /**
    * Runs on the UI thread from MSG_RECEIVE_DATA and hands the text to the Lua receive handler on
    * the GL thread.
    */
   static void btREceiveMsg(final String msg){
      s_Context.runOnGLThread(new Runnable() {
         @Override
         public void run() {
                 Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mReceiveMsgHandler,msg);
         }
      });
  }
}
