/*
 * Wraps every insert, update and delete in a SQLite transaction on the subclass's helper database.
 * It then notifies observers of the URIs queued by observeUri. applyBatch runs a whole operation
 * list in one transaction and sets a thread-local flag. Single calls made by those operations see
 * the flag and run inside the batch transaction instead of opening their own. Subclasses supply
 * the helper and the actual SQL through createHelper and the three Internal methods, which work on
 * the shared database field. onCreate must run first because it creates the helper and the
 * observed set.
 */
package com.qihoo.padbrowser.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class TransactionProvider extends ContentProvider {

    private SQLiteOpenHelper dbHelper;

    /**
     * Pending notification URIs. Access is synchronized on the set, and notifyObservers drains it.
     */
    private Set<Uri> observedUris;

    /**
     * True only on a thread that is inside applyBatch. A value never set on a thread reads as
     * false.
     */
    private final ThreadLocal<Boolean> applyingBatch = new ThreadLocal<Boolean>();

    protected SQLiteDatabase database;

    /**
     * Copies and clears the pending set under the lock, then notifies outside it. Each URI is
     * notified once per drain, whatever value is passed. With the default isSyncToNetwork, the
     * sync flag given to notifyChange is false.
     */
    protected void notifyObservers(boolean syncToNetwork) {
        Set<Uri> uris = null;
        synchronized (observedUris) {
          uris = new HashSet<Uri>(observedUris);
          observedUris.clear();
        }
        ContentResolver resolver = getContext().getContentResolver();
        for (Uri u : uris) {
          resolver.notifyChange(u, null, !syncToNetwork && isSyncToNetwork(u));
        }
      }

    /**
     * Any exception, including the 500-operation limit, leaves the transaction unmarked, so
     * endTransaction rolls everything back. The finally block clears the flag and still notifies.
     * Each operation receives the results array so that it can reference earlier results.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList operations)
        throws OperationApplicationException {

      database = dbHelper.getWritableDatabase();
      database.beginTransaction();
      boolean needNotify = false;
      try {
        applyingBatch.set(true);
        final int size = operations.size();
        final ContentProviderResult[] results = new ContentProviderResult[size];
        int opCount = 0;
        int yieldCount = 0;
        for (int i = 0; i < size; i++) {
          // The counter rises before the check, so the 500th operation since the last yield point
          // throws. A yield-allowed operation after the first resets the count to zero after being
          // counted.
          if (++opCount >= 500) {
            throw new OperationApplicationException(
                "Too many content provider operations between yield points. "
                    + "The maximum number of operations per yield point is "
                    + 500, yieldCount);
          }
          final ContentProviderOperation operation =
                (ContentProviderOperation) operations.get(i);
          final Uri uri = operation.getUri();
          if (!needNotify && isNotifyRequired(uri)) {
            needNotify = true;
          }
          if ((i > 0) && operation.isYieldAllowed()) {
              opCount = 0;
              // Lets other threads take the database lock if they are waiting, with a 4000 ms
              // sleep after the yield. The transaction continues afterwards.
              if (database.yieldIfContendedSafely(4000L)) {
                yieldCount++;
              }
          }
          results[i] = operation.apply(this, results, i);
        }
        database.setTransactionSuccessful();
        return results;
      } finally {
        applyingBatch.set(false);
        database.endTransaction();
        notifyObservers(needNotify);
      }
    }

    /**
     * Calls insertInternal directly in one transaction and yields between rows. It returns
     * values.length whatever each insert produced. The applyingBatch flag is not set here.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final int bulkTaskCnt = values.length;
        boolean needNotify = isNotifyRequired(uri);
        database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
          for (int i = 0; i < bulkTaskCnt; i++) {
            insertInternal(uri, values[i], needNotify);
            database.yieldIfContendedSafely();
          }
          database.setTransactionSuccessful();
        } finally {
          database.endTransaction();
        }
        notifyObservers(needNotify);
        return bulkTaskCnt;
    }


    public abstract int updateInternal(Uri uri, ContentValues values, String selection,
        String[] selectionArgs, boolean notifyChange);

    /**
     * Outside a batch, runs in its own transaction and notifies afterwards. Inside a batch, it
     * joins the batch transaction, and notification waits for applyBatch's finally block. delete
     * and insert follow the same pattern.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int rowsUpdated = 0;
        boolean needNotify = isNotifyRequired(uri);
        if (!isApplyingBatch()) {
          database = dbHelper.getWritableDatabase();
          database.beginTransaction();
          try {
            rowsUpdated = updateInternal(uri, values, selection,
                selectionArgs, needNotify);
            database.setTransactionSuccessful();
          } finally {
            database.endTransaction();
          }
          notifyObservers(needNotify);
        } else {
          rowsUpdated = updateInternal(uri, values, selection,
              selectionArgs, needNotify);
        }
        return rowsUpdated;
    }

    public abstract int deleteInternal(Uri uri, String selection,
        String[] selectionArgs, boolean notifyChange);

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        boolean needNotify = isNotifyRequired(uri);
        if (!isApplyingBatch()) {
          database = dbHelper.getWritableDatabase();
          database.beginTransaction();
          try {
            rowsDeleted = deleteInternal(uri, selection,
                selectionArgs, needNotify);
            database.setTransactionSuccessful();
          } finally {
            database.endTransaction();
          }
          notifyObservers(needNotify);
        } else {
          rowsDeleted = deleteInternal(uri, selection,
              selectionArgs, needNotify);
        }
        return rowsDeleted;
     }

    public abstract Uri insertInternal(Uri uri, ContentValues values, boolean notifyChange);

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean needNotify = isNotifyRequired(uri);
        Uri result = null;
        if (!isApplyingBatch()) {
          database = dbHelper.getWritableDatabase();
          database.beginTransaction();
          try {
            result = insertInternal(uri, values, needNotify);
            database.setTransactionSuccessful();
          } finally {
            database.endTransaction();
          }
          notifyObservers(needNotify);
        } else {
          result = insertInternal(uri, values, needNotify);
        }
        return result;
    }

    /**
     * Called once from onCreate. The helper it returns backs every write path.
     */
    public abstract SQLiteOpenHelper createHelper(Context context);

    @Override
    public boolean onCreate() {
        dbHelper = createHelper(getContext());
        observedUris = new HashSet<Uri>();

        return true;
    }

    protected void observeUri(Uri uri) {
        synchronized (observedUris) {
          observedUris.add(uri);
        }
      }

    /**
     * Subclasses can override this to choose the sync flag per URI. The default returns false.
     */
    protected boolean isSyncToNetwork(Uri uri) {
        return false;
      }
    
    /**
     * Its result is passed to the Internal methods as notifyChange and to notifyObservers. The
     * default returns false.
     */
    public boolean isNotifyRequired(Uri uri) {
        return false;
      }
    private boolean isApplyingBatch() {
        return (applyingBatch.get() == null)
            ? false : applyingBatch.get().booleanValue();
      }
}
