/*
 * Turns handler messages 0 and 1 into a new upload task on the reporter; any other message code is
 * ignored.
 */
package com.qihoo.padbrowser.tracking;

import android.os.Handler;
import android.os.Message;

class ReportHandler extends Handler
{
  final HipReporter reporter;

  ReportHandler(HipReporter reporter)
  {
    this.reporter = reporter;
  }

  @Override
  public void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 1:
      this.reporter.startUpload();
      return;
    case 0:
      this.reporter.startUpload();
      return;
    }
  }
}
