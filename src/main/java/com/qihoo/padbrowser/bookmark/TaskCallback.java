package com.qihoo.padbrowser.bookmark;

/**
 * The callback interface that will invoke when onPreExecute
 * and onPostExecute of an AsyncTask is invoked
 * 
 */
public interface TaskCallback {
	/**
	 * Invoke when the task is start
	 */
	public void onStart();
	
	/**
	 * Invoke when the task is end
	 */
	public void onResult(int arg);
}
