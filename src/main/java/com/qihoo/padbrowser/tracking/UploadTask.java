/*
 * Runs the daily upload check on a background thread, then reschedules through the reporter's
 * handler on the main thread. If uploadSuccess is still false afterwards, message 1 is posted one
 * hour later; this includes the case where the 24-hour gap has not yet passed. Otherwise the flag
 * is reset and message 0 waits uploadIntervalMs.
 */
package com.qihoo.padbrowser.tracking;

import android.os.AsyncTask;
import android.os.Message;
import android.text.format.DateUtils;

import com.qihoo.padbrowser.dialogs.Logger;

class UploadTask extends AsyncTask<Void, Void, Void>
{
  final HipReporter reporter;

  UploadTask(HipReporter reporter)
  {
    this.reporter = reporter;
  }

  @Override
  protected Void doInBackground(Void[] params)
  {
    if (System.currentTimeMillis() >= this.reporter.getNextUploadTime())
    {
      this.reporter.runUpload();
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result)
  {
    if (!this.reporter.uploadSuccess)
    {
      Message message = this.reporter.handler.obtainMessage(1);
      this.reporter.handler.sendMessageDelayed(message, DateUtils.HOUR_IN_MILLIS);
      Logger.logDebug(HipReporter.TAG, "retry  upload  hip");
      return;
    }
    this.reporter.uploadSuccess = false;
    this.reporter.handler.sendMessageDelayed(this.reporter.handler.obtainMessage(0), this.reporter.uploadIntervalMs);
    Logger.logDebug(HipReporter.TAG, "upload  hip success");
  }
}
