/*
 * Handler that turns the results of background update work into dialogs. handleMessage treats
 * msg.obj as an Object array. For what 10004 it passes a download id and a verification flag to
 * showVerifyResult. For what 10002 it passes an auto-update flag and a possibly null UpdateInfo to
 * handleServerInfo. The context must be an Activity whenever an update dialog is shown, because
 * handleServerInfo casts it.
 */
package com.qihoo.padbrowser.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qihoo.padbrowser.AppConfig;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.DialogFactory;
import com.qihoo.padbrowser.dialogs.Logger;
import com.qihoo.padbrowser.dialogs.ToastHelper;
import com.qihoo.padbrowser.download.DownloadController;
import com.qihoo.padbrowser.items.UpdateInfo;

public class UpdateHandler extends Handler{

	/**
	 * Package-visible so OpenDownloadListener can query the downloads provider and open the file
	 * through it.
	 */
	Context context;
	
	public UpdateHandler(Context context){
		this.context = context;
	}
	
	public void showVerifyResult(long downloadId, boolean bSuc) {
		Logger.logDebug("UpdaterHelper", " pass verifed :  " + bSuc);
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
	      .setTitle(R.string.updater_success_tips)
		  .setNegativeButton(R.string.cancel, null)
	      .setMessage(R.string.updater_success_content);
	    // On success, OK opens the verified download. On failure the message is replaced and the
	    // download is removed, so OK only closes the dialog.
	    if (bSuc) {
	      builder.setPositiveButton(R.string.ok, new OpenDownloadListener(this, downloadId));
	    } else {
	      builder.setPositiveButton(R.string.ok, null);
	      builder.setMessage(R.string.updater_fail_content);
	      long[] download = new long[] { downloadId };
	      DownloadController.getInstance().remove(download);
	    }
	    builder.show();
	}
	
	
	public void handleServerInfo(boolean autoUpdate, UpdateInfo result) {
	    // A manual check starts with the no-update dialog pending; the branches below decide
	    // whether it stays.
	    boolean bShowToast = !autoUpdate;
	    
	    // Only automatic checks stamp the check time, which isUpdateCheckDue compares by calendar
	    // day.
	    if(autoUpdate){
			UpdaterHelper.setUpdateDate(context, System.currentTimeMillis());
		}
	    
	    if (null != result) {
	    	Logger.logDebug("UpdaterHelper", "fetch server info success");
	    	// The md5 and url are stored before any dialog, so later package verification compares
	    	// against the md5 from this response.
	    	UpdaterHelper.setUpdateMd5(context, result.getMd5());
	    	UpdaterHelper.setUpdateUrl(context, result.getApkUrl());
    		//第一次冲出打开Dialog，如果超过三次，则开启静默升级
	    	if(result.needUpdate){
	    		// The prompt appears for a manual check, while fewer than three cancels are
	    		// recorded, or when the server is more than one version ahead. With installed 40,
	    		// server 42 always prompts, while server 41 prompts only under three cancels.
	    		if(!autoUpdate || UpdaterHelper.getUpdateCancelTime(context) < 3 || result.versionCode - AppConfig.getInstance().getVersionCode() > 1){
	    			Activity activity = (Activity)context;
					DialogFactory.createUpdateDialog(activity, result).show();
					bShowToast = false;
	    		} 	
	    	}else{
	    		//没有最新版本，点击弹出提示
	    		if(!autoUpdate){
	    			bShowToast=true;
	    		}else{
	    			bShowToast=false;
	    		}
	    	}
	    	
	    } else {
	    	//未检测到固定服务器版本
	    	if(!autoUpdate){
    			bShowToast=true;
    		}else{
    			bShowToast=false;
    		}
	    }
	    
	    
	    // Reached only for a manual check that found no newer version or got no server info.
	    if(bShowToast){
	      	DialogFactory.createTitledDialog(context, R.string.no_updater_version).show();
	    }

	  }
	  
	  @Override
	  public void handleMessage(Message msg) {
		// Cast before the switch, so every message sent here must carry an Object array or null,
		// including unhandled what values.
		Object[] results = (Object[]) msg.obj;
	    switch (msg.what) {
	    case 10004: //检查线程的验证结果
	      showVerifyResult(((Long)results[0]).longValue(), ((Boolean)results[1]).booleanValue());
	      break;
	    case 10002: //检查服务器是否取到
	    	// Any current ToastHelper toast is cancelled before the server result is handled.
	    	ToastHelper.getInstance().cancel();
	      handleServerInfo(((Boolean)results[0]).booleanValue(), (UpdateInfo)results[1]);
	      break;
	    default:
	      break;
	    }
	  }
}
