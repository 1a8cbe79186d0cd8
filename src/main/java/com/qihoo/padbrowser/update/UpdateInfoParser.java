/*
 * Builds an UpdateInfo from the server's update JSON, reading five required fields and deriving
 * needUpdate from the version code. A missing or mistyped field makes it return null instead of a
 * partly filled object.
 */
package com.qihoo.padbrowser.update;

import com.qihoo.padbrowser.items.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoParser {
	public static UpdateInfo parseUpdateInfo(JSONObject json){
          UpdateInfo info = null;
		try {
		      info = new UpdateInfo();
		      info.versionName = json.getString("version_name");  //更新的版本名称
		      info.apkUrl = json.getString("apk");  //更新的版本下载链接
		      info.versionCode = json.getInt("version_code");  //更新的版本code
		      info.updateContent = json.getString("update_content");  //更新的版本内容
		      info.md5 = json.getString("md5");  //更新包的MD5
		      info.needUpdate = VersionChecker.isNewerVersion(info.versionCode);
		}catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}
		
		return info;
		
	}
}
