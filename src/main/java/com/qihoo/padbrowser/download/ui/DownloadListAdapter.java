/*
 * Fills download list rows from a download-manager cursor and turns taps on a row's icon into
 * pause or resume calls. The constructor resolves the column indexes once and builds an
 * extension-to-icon map. bindView passes each row to bindCompletedItem for successful downloads,
 * or to bindRunningItem for any other status, and both read the cursor's current row. Each icon
 * carries a DownloadTag that copies the row's id and status, and onClick reads that tag later, so
 * a tap acts on the status shown at the last bind. newView builds rows through createItemView,
 * which makes this adapter the icon's click listener.
 */
package com.qihoo.padbrowser.download.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.AppUtils;
import com.qihoo.padbrowser.download.DownloadController;
import com.qihoo.padbrowser.tracking.EventKeys;
import com.qihoo.padbrowser.tracking.StatisticsManager;

import java.util.HashMap;

public class DownloadListAdapter extends CursorAdapter implements View.OnClickListener {

    private final DownloadActivity activity;
    private final int idColumn;
    private final int titleColumn;
    private final int statusColumn;
    private final int totalSizeColumn;
    private final int reasonColumn;
    private final int mediaTypeColumn;
    private final int localFilenameColumn;
    private int bytesSoFarColumn;
    /**
     * Replaced on every bindView, then read by bindItem, the bind helpers and statusToStringRes,
     * so those only give correct values while the cursor sits on the row being bound.
     */
    private Cursor cursor;

    private Resources resources;
    /**
     * Keys are lower-case extensions, values are drawable ids boxed as Integer. The map is a raw
     * HashMap, so reads cast back to Integer.
     */
    public HashMap iconByExt = new HashMap();

    public DownloadListAdapter(DownloadActivity activity, Cursor cursor)
    {
      // The third argument is CursorAdapter's autoRequery flag, so the list changes only when the
      // caller swaps or refreshes the cursor.
      super(activity, cursor, false);
      this.activity = activity;
      this.cursor = cursor;
      this.resources = this.activity.getResources();
      // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the cursor
      // must carry all eight columns under these exact names.
      this.idColumn = cursor.getColumnIndexOrThrow("_id");
      this.titleColumn = cursor.getColumnIndexOrThrow("title");
      this.statusColumn = cursor.getColumnIndexOrThrow("status");
      this.reasonColumn = cursor.getColumnIndexOrThrow("reason");
      this.totalSizeColumn = cursor.getColumnIndexOrThrow("total_size");
      this.bytesSoFarColumn = cursor.getColumnIndexOrThrow("bytes_so_far");
      this.mediaTypeColumn = cursor.getColumnIndexOrThrow("media_type");
      this.localFilenameColumn = cursor.getColumnIndexOrThrow("local_filename");
      initIconMap();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
      // The cursor is stored before binding so bindItem and its helpers read the same row; the
      // position only goes to the item.
      this.cursor = cursor;
      bindItem(view, cursor.getPosition());
    }

    /**
     * Precondition: this.cursor is already on the row for position. Views that are not a
     * DownloadItem are left as they are.
     */
    public void bindItem(View view, int position)
    {
        if (view instanceof DownloadItem)
        {
          long downloadId = this.cursor.getLong(this.idColumn);
    
          int status = this.cursor.getInt(this.statusColumn);
          DownloadItem item = (DownloadItem)view;
          item.setDownloadInfo(downloadId, position, this.cursor.getString(this.localFilenameColumn), this.cursor.getString(this.mediaTypeColumn), status);
          
    
          // The tag copies id and status from the item right after setDownloadInfo, so onClick
          // never needs the cursor, which has moved on by then.
          DownloadTag tag = new DownloadTag(this);
          tag.downloadId = item.getDownloadId();
          tag.status = item.getStatus();
          item.getDownloadIcon().setTag(tag);
          
          String title = this.cursor.getString(this.titleColumn);
          // An empty title is shown as the missing-title string.
          if (title.isEmpty())
             title = this.resources.getString(R.string.missing_title);
          item.getDownloadTitle().setText(title);
          
          // statusToStringRes throws for any status outside the five it handles, so binding such a
          // row throws as well.
          String statusText = this.resources.getString(statusToStringRes(status));
          // Only STATUS_SUCCESSFUL counts as completed. Pending, running, paused and failed rows
          // all get the running layout with a progress bar.
          if (status == DownloadManager.STATUS_SUCCESSFUL){
            bindCompletedItem(item,statusText);
          }else{
            bindRunningItem(item,statusText);
          }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
      return createItemView();
    }

    private void bindCompletedItem(DownloadItem item, CharSequence statusText) {
        setIconForFile(item);
        ProgressBar progress = item.getProgressBar();
        progress.setVisibility(View.INVISIBLE);
        // The extension comes from the title column, not from the local filename.
        String extension = AppUtils.getFileExtension(this.cursor.getString(this.titleColumn));
        long total_size = this.cursor.getLong(this.totalSizeColumn);
        // The text is the upper-cased extension, three spaces, then the formatted total size.
        StringBuffer sbf = new StringBuffer(extension.toUpperCase()).append("   ");
        sbf.append(formatSize(total_size));
        item.setDownloadText(sbf.toString());
        item.getDownloadPersent().setVisibility(View.GONE);
        Button downloadbtn = item.getDownloadBtn();
        downloadbtn.setVisibility(View.VISIBLE);
        // The extension is compared case-insensitively, so "APK" also gets the install label; any
        // other extension, empty included, gets the open label.
        if ("apk".equals(extension.toLowerCase()))
          downloadbtn.setText(R.string.download_install);
        else
          downloadbtn.setText(R.string.download_open);
    }

    public View createItemView() {
        DownloadItem item = (DownloadItem)LayoutInflater.from(this.activity).inflate(R.layout.download_list_item, null);
        ImageView downloadIcon = item.getDownloadIcon();
        downloadIcon.setOnClickListener(this);
        return item;
    }

    /**
     * A negative size, such as the -1 a download manager reports before the total is known, gives
     * an empty string instead of a number.
     */
    public String formatSize(long size) {
        String result = "";
        if (size >= 0L)
            result = Formatter.formatFileSize(this.activity, size);
        return result;
    }

    /**
     * Returns null when the total is zero or negative. Integer division truncates: total 200 and
     * current 51 give 5100 / 200 = 25.
     */
    public String formatPercent(long total, long current) {
        if (total <= 0L)
            return null;
        int value = (int) (100L * current / total);
        return this.activity.getString(R.string.download_percent, Integer.valueOf(value));
    }

    /**
     * Pending and running share one string. A paused row is split by its reason column:
     * queued-for-wifi gets its own string, and every other reason reads as paused.
     */
    private int statusToStringRes(int status) {
    	switch (status) {
        case DownloadManager.STATUS_PENDING:
        	return R.string.download_running;
        case DownloadManager.STATUS_RUNNING:
        	return R.string.download_running;
        case DownloadManager.STATUS_PAUSED:
        	switch (this.cursor.getInt(this.reasonColumn)) {
        		case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
        			return R.string.download_queued;
    	    	default:
    	    		return R.string.download_paused;
        	}
        case DownloadManager.STATUS_SUCCESSFUL:
        	return R.string.download_success;
        case DownloadManager.STATUS_FAILED:
        	return R.string.download_error;
    	default:
    		throw new IllegalStateException("Unknown status: " + cursor.getInt(statusColumn));
        }
    }

    /**
     * The icon shows what a tap will do: pause while running, start while paused, queued for
     * pending. Failed rows keep the completed icon, and onClick does nothing for them.
     */
    private void bindRunningItem(DownloadItem downloadItem, CharSequence statusText) {
        ImageView downloadIcon = downloadItem.getDownloadIcon();
        int downloadIconRes = R.drawable.ic_complete_download;
        switch (downloadItem.getStatus()) {
        case DownloadManager.STATUS_PENDING:
            downloadIconRes = R.drawable.ic_queued_download;
            break;
        case DownloadManager.STATUS_RUNNING:
            downloadIconRes = R.drawable.ic_pause_download;
            break;
        case DownloadManager.STATUS_PAUSED:
            downloadIconRes = R.drawable.ic_start_download;
            break;
        }
        downloadIcon.setImageResource(downloadIconRes);
        ProgressBar progressBar = downloadItem.getProgressBar();
        progressBar.setVisibility(View.VISIBLE);
        long totalSize = this.cursor.getLong(this.totalSizeColumn);
        long bytesSoFar = this.cursor.getLong(this.bytesSoFarColumn);
        // With an unknown total of -1, formatSize returns an empty string, so the text ends in " /
        // )".
        StringBuffer formatted = new StringBuffer(statusText).append("   (").append(formatSize(bytesSoFar)).append(" / ").append(formatSize(totalSize)).append(")");
        downloadItem.setDownloadText(formatted.toString());
        // In kilobytes, so that sizes past 2 GB still fit an int.
        downloadItem.setProgress((int)(bytesSoFar >> 10), (int)(totalSize >> 10));
        TextView downloadPersent = downloadItem.getDownloadPersent();
        downloadPersent.setVisibility(View.VISIBLE);
        downloadPersent.setText(formatPercent(totalSize, bytesSoFar));
        downloadItem.getDownloadBtn().setVisibility(View.GONE);
    }

    /**
     * The extension is looked up in lower case. An empty or unmapped extension falls back to the
     * generic completed icon.
     */
    private void setIconForFile(DownloadItem item)
    {
      String extension = AppUtils.getFileExtension(this.cursor.getString(this.titleColumn));
      if ((!TextUtils.isEmpty(extension)) && (this.iconByExt.containsKey(extension.toLowerCase())))
      {
        item.getDownloadIcon().setImageResource(((Integer)this.iconByExt.get(extension.toLowerCase())).intValue());
        return;
      }
      item.getDownloadIcon().setImageResource(R.drawable.ic_complete_download);
    }

    @Override
    public void onClick(View view) {
        // Only views carrying a DownloadTag act. Running rows pause and paused rows resume, each
        // recording one statistics event; every other status is ignored.
        Object tag = view.getTag();
        if (tag instanceof DownloadTag) {
            DownloadTag downloadTag = (DownloadTag)view.getTag();
            long downloadId = downloadTag.downloadId;
            switch (downloadTag.status) {
            case DownloadManager.STATUS_RUNNING:
                DownloadController.getInstance().pause(downloadId);
                StatisticsManager.getInstance().record(EventKeys.DOWNLOAD_PAUSE, 1);
                break;
            case DownloadManager.STATUS_PAUSED:
                DownloadController.getInstance().resume(downloadId);
                StatisticsManager.getInstance().record(EventKeys.DOWNLOAD_RESUME, 1);
                break;
            }
        }
    }

    /**
     * The lists are lower case because setIconForFile lower-cases the extension before the lookup.
     */
    public static final String[] IMAGE_EXTS = {"jpg", "png", "jpeg", "bmp", "gif"};
    public static final String[] PDF_EXTS = {"pdf"};
    public static final String[] APK_EXTS = {"apk"};
    public static final String[] TXT_EXTS = {"txt"};

    /**
     * Maps every extension in each group to that group's icon. No extension appears in two groups,
     * so no put overwrites another.
     */
    private void initIconMap()
    {
      String[] extensions = APK_EXTS;
      int count = extensions.length;
      int j;
  
      for (j = 0; j < count; j++)
        this.iconByExt.put(extensions[j], Integer.valueOf(R.drawable.ic_download_apk));
  
      extensions = IMAGE_EXTS;
      count = extensions.length;
  
      for (j = 0; j < count; j++)
        this.iconByExt.put(extensions[j], Integer.valueOf(R.drawable.ic_download_picture));
  
      extensions = PDF_EXTS;
      count = extensions.length;
  
      for (j = 0; j < count; j++)
        this.iconByExt.put(extensions[j], Integer.valueOf(R.drawable.ic_download_pdf));
  
      extensions = TXT_EXTS;
      count = extensions.length;
  
      for (j = 0; j < count; j++)
        this.iconByExt.put(extensions[j], Integer.valueOf(R.drawable.ic_download_txt));
    }
}
