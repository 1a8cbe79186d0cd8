/*
 * Keeps one SQLite bookmark database per user in the app's private "bookmark" directory and keeps
 * it in step with a remote server. syncDb sends the last known server md5 and parses the
 * line-based reply: code 0 writes the inflated body to a temp file that replaces the local
 * database, code 1 creates an empty schema and uploads it, and code 2 checks whether the local
 * file still matches the saved local md5. uploadDb sends the database deflated behind a 4-byte
 * little-endian length prefix, and on success records the md5 and clears the pending flag.
 * Per-user server md5, local md5 and pending flag live in the "bookmark_session_manager"
 * preferences. init must run before any other instance method, since it sets the context and
 * handler they use.
 */
package com.qihoo.padbrowser.bookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.padbrowser.ActivityListenerHub;
import com.qihoo.padbrowser.dialogs.AlipayRequestFactory;
import com.qihoo.padbrowser.dialogs.Destroyable;
import com.qihoo.padbrowser.dialogs.FileHasher;
import com.qihoo.padbrowser.dialogs.Logger;
import com.qihoo.padbrowser.dialogs.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Lazy singleton; release closes the cached database and drops the instance, so the next
 * getInstance returns a fresh object that needs init again.
 */
public class BookmarkSessionManager implements Destroyable {

    /**
     * Set only by init; every preference, file and request method reads it, so calling them first
     * throws NullPointerException.
     */
    private Context context;
    /**
     * The one connection cached by getDatabase; closeDatabase closes it before the file is
     * uploaded or replaced.
     */
    private SQLiteDatabase database = null;
    private static BookmarkSessionManager instance;
    private Handler handler;

    private BookmarkSessionManager() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static final synchronized BookmarkSessionManager getInstance() {
        if (instance == null) {
            instance = new BookmarkSessionManager();
        }
        return instance;
    }

    /**
     * Reads the header, then branches on the first line's result=N prefix. Only code 0 reads a
     * second line and then inflates the rest of the stream into out, which inflateTo closes. Code
     * 2 takes its md5 from preferences, any other recognised code leaves serverMd5 null, and an
     * unknown prefix gives -100. A header with too few lines makes nextToken throw
     * NoSuchElementException, which syncDb catches.
     */
    private final DownloadResult parseDownloadResponse(String userName, InputStream in,
            OutputStream out) throws Exception {

        DownloadResult downloadResult = new DownloadResult();

        String result = readHeader(in);

        StringTokenizer tokenizer = new StringTokenizer(result, "\n");
        String line = tokenizer.nextToken();

        if (!line.startsWith("result=0")) {
            downloadResult.serverMd5 = null;

            if (line.startsWith("result=2")) {
                // No body follows code 2, so the previously saved server md5 is kept as the
                // current one.
                downloadResult.serverMd5 = getMd5(context, userName, true);
                downloadResult.resultCode = 2;
                Logger.logDebug("downloadDb", "download online db 服务器文件存在，且last_server_md5和server_md5一致，不需要下载");
            } else if (line.startsWith("result=3")) {
                downloadResult.resultCode = 3;
                Logger.logDebug("downloadDb", "download online db 服务器文件不存在，且用户是旧版收藏用户");
            } else if (line.startsWith("result=4")) {

                downloadResult.resultCode = 4;
                Logger.logDebug("downloadDb", "download online db 服务器在维护");

            } else if (line.startsWith("result=1")) {
                Logger.logDebug("downloadDb", "download online db 服务器文件不存在（在论坛注册的用户，以前没有用过收藏，从新版收藏浏览器首次登录");
                downloadResult.resultCode = 1;
            } else if (line.startsWith("result=-2")) {
                Logger.logDebug("downloadDb", "download online db 用户TQ串校验错误");
                downloadResult.resultCode = -2;
            } else if (line.startsWith("result=-1")) {
                Logger.logDebug("downloadDb", "download online db 服务器错误（数据库错误）");
                downloadResult.resultCode = -1;
            } else {
                downloadResult.resultCode = -100;
            }
        } else {

            Logger.logDebug("downloadDb", "download online db 下载成功");

            line = tokenizer.nextToken();
            // Drops the first 11 characters of the trimmed line. For example, "server_md5="
            // followed by the hash yields the hash, since that prefix is 11 characters long.
            downloadResult.serverMd5 = line.trim().substring(11);

            downloadResult.resultCode = 0;
            // The stream is positioned just past the header's blank line, so the body starts at
            // the 4-byte length prefix that inflateTo skips.
            CompressUtils.inflateTo(in, out);
        }

        return downloadResult;
    }

    /**
     * With server true this reads "<user>.md5", otherwise "<user>.md5.local"; it returns null when
     * the key is absent.
     */
    private final String getMd5(Context context, String userName, boolean server) {

        String key = userName + ".md5";
        if (server)
            return context.getSharedPreferences("bookmark_session_manager", Context.MODE_PRIVATE)
                    .getString(key, null);
        return context.getSharedPreferences("bookmark_session_manager", Context.MODE_PRIVATE).getString(
                key + ".local", null);

    }

    /**
     * Hashes the same prefixed deflate payload that uploadDb builds, so the result compares with
     * the local md5 saved after an upload. It returns "" if any step throws.
     */
    private String computeFileMd5(File file) {
        String md5 = "";
        try {
            int sourceLen = (int) file.length();

            // The low byte comes first; a 4096-byte file gives {0, 16, 0, 0}.
            int[] lengthBytes = CompressUtils.splitInt(sourceLen);

            byte[] compressed = CompressUtils.deflate(new FileInputStream(file));

            byte[] data = new byte[compressed.length + 4];
            data[0] = (byte) lengthBytes[0];
            data[1] = (byte) lengthBytes[1];
            data[2] = (byte) lengthBytes[2];
            data[3] = (byte) lengthBytes[3];
            System.arraycopy(compressed, 0, data, 4, compressed.length);
            md5 = CompressUtils.md5(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return md5;

    }

    // 读取响应头，直到遇到连续两个换行为止
    private final String readHeader(InputStream in) throws Exception {

        // After a CR or LF byte, the loop ends only when the next bytes complete a two-byte break
        // made of different characters followed by another break pair. "\r\n\r\n" ends it after
        // four bytes, while "\n\n" does not. End of stream returns whatever was read.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.setLength(0);

        while (true) {
            int i = in.read();
            if (i == -1)
                break;
            stringBuilder.append((char) i);

            if ((i != 10) && (i != 13))
                continue;

            int j = in.read();
            stringBuilder.append((char) j);

            if (((j == 10) || (j == 13)) && (i != j)) {
                int k = in.read();
                stringBuilder.append((char) k);

                if ((k == 10) || (k == 13)) {
                    int l = in.read();
                    if ((l == 13) || (l == 10)) {
                        stringBuilder.append((char) l);
                        break;
                    }
                    // A third break character followed by a byte that is not a break is treated as
                    // a malformed header.
                    throw new Exception("expecting two char line feed");

                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Does nothing if the file exists; otherwise it creates tb_misc with db_version 1 and an empty
     * tb_fav.
     */
    private void createDatabase(Context context, String user) {
        if (getDbFile(context, user).exists()) {
            return;
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(BookmarkSessionManager.getInstance().getDbFile(context, user),
                null);

        String cmd = "CREATE TABLE [tb_misc] ([key] varchar(64) PRIMARY KEY, [value] varchar(128) default 0,[reserved] int DEFAULT 0)";
        db.execSQL(cmd);

        cmd = "insert into tb_misc('key', 'value') values('db_version', '1');";
        db.execSQL(cmd);

        cmd = "CREATE TABLE [tb_fav] ([id] INTEGER PRIMARY KEY AUTOINCREMENT,[parent_id] int default 0,[is_folder] tinyint check(is_folder in (0,1)),"
                +
                "[title] varchar(256),[url] varchar(1024),[pos] int default 0,[create_time] bigint,[last_modify_time] bigint default 0,"
                +
                "[is_best] tinyint default 0,[reserved] int default 0)";
        db.execSQL(cmd);
        db.close();
    }

    /**
     * A null serverMd5 removes the server key. localMd5 is written only when non-empty, so an
     * empty value keeps the old local md5.
     */
    private final void saveMd5(Context context, String userName, String serverMd5,
            String localMd5) {

        String key = userName + ".md5";

        SharedPreferences.Editor editor = context.getSharedPreferences("bookmark_session_manager",
                Context.MODE_PRIVATE).edit();
        if (serverMd5 == null) {
            editor.remove(key);
        } else {
            editor.putString(key, serverMd5);
        }

        editor.commit();
        if (!TextUtils.isEmpty(localMd5)) {
            editor.putString(key + ".local", localMd5).commit();
        }
    }

    /**
     * Deletes any leftover temp file so each download starts from an empty file named after the
     * database with ".tmp" added.
     */
    private final File getTempFile(Context context, String user) {
        File localFile = new File(context.getDir("bookmark", Context.MODE_PRIVATE), getDbFileName(user)
                + ".tmp");
        if (localFile.exists()) {
            localFile.delete();
        }
        return localFile;
    }

    private final void closeDatabase() {
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
        }
    }

    private final File getDbFile(Context context, String user) {
        return new File(context.getDir("bookmark", Context.MODE_PRIVATE), getDbFileName(user));
    }

    /**
     * The file name embeds FileHasher.md5 of the user name, giving each user a separate file.
     */
    private final String getDbFileName(String user) {
        return String.format("demo_online_bookmark.%s.db", FileHasher.md5(user));
    }

    /**
     * Sets the pending flag first, so syncDb's code-2 check keeps the saved md5 while an upload is
     * queued. Removing earlier message 1 folds repeated calls within the delay into one upload
     * that uses the latest arguments. The delay is in milliseconds.
     */
    public final void scheduleUploadDelayed(int delaytime, String username, String tq, String qid) {
        setPending(username, true);
        handler.removeMessages(1);
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("tq", tq);
        bundle.putString("qid", qid);

        handler.sendMessageDelayed(Message.obtain(handler, 1, bundle), delaytime);
    }

    public void init(Context c) {
        ActivityListenerHub.getInstance().register(this);
        this.context = c;
        // The no-argument Handler constructor binds to the calling thread's Looper, so init must
        // run on a thread that has one.
        handler = new BookmarkHandler(this);
        AccountManager.getInstance().init(c);
    }

    public final void scheduleUpload(String user, String tq, String qid) {
        // 60000 ms, so uploads run one minute after the last change is scheduled.
        scheduleUploadDelayed(60000, user, tq, qid);
    }

    /**
     * Stored under "<user>.pending"; isPending reads it and defaults to false.
     */
    public final void setPending(String userName, boolean pending) {
        SharedPreferences.Editor editor = context.getSharedPreferences("bookmark_session_manager",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(userName + ".pending", pending);
        editor.commit();
    }

    public final boolean isPending(String userName) {
        String key = userName + ".pending";
        return context.getSharedPreferences("bookmark_session_manager", Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    /**
     * Returns -101 when anything throws or the reply matches no known prefix. Codes 0 and 2 both
     * save the new md5 and clear the pending flag.
     */
    public int uploadDb(String userName, String tq, String qid) {

        // Closes the cached connection so nothing writes to the file while it is read and
        // compressed.
        closeDatabase();

        int resultCode = -101;

        String localMd5Temp = null;

        try {

            File localFile = getDbFile(context, userName);

            byte[] data = null;
            // The uncompressed size goes both into the prefix and into the filesize parameter.
            int sourceLen = (int) localFile.length();
            int[] lengthBytes = CompressUtils.splitInt(sourceLen);

            byte[] compressed = CompressUtils.deflate(new FileInputStream(localFile));

            data = new byte[compressed.length + 4];
            data[0] = (byte) lengthBytes[0];
            data[1] = (byte) lengthBytes[1];
            data[2] = (byte) lengthBytes[2];
            data[3] = (byte) lengthBytes[3];
            System.arraycopy(compressed, 0, data, 4, compressed.length);

            // The prefixed payload is written to ".favtmp.db", and that File is what the request
            // sends as "data".
            File trueFile = new File(context.getDir("bookmark", Context.MODE_PRIVATE), "." + "favtmp" + ".db");
            FileOutputStream out = new FileOutputStream(trueFile);
            out.write(data);
            out.close();

            String last_server_md5 = getMd5(context, userName, true);
            // Hashed over the prefixed payload, so it equals what computeFileMd5 returns for the
            // same file.
            String localMd5 = CompressUtils.md5(data);

            localMd5Temp = localMd5;
            // An empty hash becomes null so that success does not save it.
            if (TextUtils.isEmpty(localMd5Temp)) {
                localMd5Temp = null;
            }
            String mUrl = String.format(
                    "https://profile.sync.example/upload.php?filetype=2&filesize=%d&favcount=%d&pid=APP_PID&cf=8",
                    new Object[] { Integer.valueOf(sourceLen), Integer.valueOf(0) });
            if (TextUtils.isEmpty(last_server_md5)) {
                last_server_md5 = "";
            }

            if (TextUtils.isEmpty(localMd5)) {
                localMd5 = "";
            }

            HashMap<String, Object> mValues = new HashMap<String, Object>();
            mValues.put("local_md5", localMd5);
            mValues.put("last_server_md5", last_server_md5);
            mValues.put("t", tq);
            mValues.put("qid", qid);
            mValues.put("mid", "");
            mValues.put("data", trueFile);
            InputStream in = null;

            in = AlipayRequestFactory.request(context, mUrl, mValues, null);
            String result = AlipayRequestFactory.readResponse(in, true);
            if (result.startsWith("result=-3")) {
                resultCode = -3;
                Logger.logDebug("upload", "upload online db local/server md5校验错误");

            } else if (result.startsWith("result=-2")) {
                resultCode = -2;
                Logger.logDebug("upload", "upload online db TQ串校验错误");
            } else if (result.startsWith("result=-1")) {
                Logger.logDebug("upload", "upload online db 服务器错误（数据库错误");
                resultCode = -1;
            } else if (result.startsWith("result=0")) {
                Logger.logDebug("upload", "upload online db 上传成功");
                resultCode = 0;
            } else if (result.startsWith("result=1")) {
                Logger.logDebug("upload", "upload online db 上传失败，last_server_md5和server_md5相同，但上传文件和local_md5校验不通过");
                resultCode = 1;
            } else if (result.startsWith("result=2")) {
                Logger.logDebug("upload",
                        "upload online db T上传冲突，last_server_md5和server_md5不同（说明服务器文件被其他节点修改过了）产生冲突。但还是要保存数据");
                resultCode = 2;
            } else if (result.startsWith("result=3")) {
                Logger.logDebug("upload", "upload online db 不需要上传，当last_server_md=server_md5=local_md5");
                resultCode = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Code 2, the conflict case, is still stored as current, as its log text says the data is
        // kept. The uploaded hash becomes both the server md5 and the local md5.
        if (resultCode == 2 || resultCode == 0) {

            if (!TextUtils.isEmpty(localMd5Temp)) {
                saveMd5(context, userName, localMd5Temp, localMd5Temp);
            }
            setPending(userName, false);
        }

        return resultCode;
    }

    /**
     * Reuses the cached connection only if it is open and points at this user's file; otherwise it
     * closes that connection and opens the user's file. Without CREATE_IF_NECESSARY, opening fails
     * unless createDatabase or a download has already made the file.
     */
    public SQLiteDatabase getDatabase(String user) {
        if (database != null && database.isOpen() && database.getPath().equals(getDbFile(context, user).getPath())) {
            return database;
        }
        closeDatabase();
        database = SQLiteDatabase.openDatabase(getDbFile(context, user).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        // 将日志模式设为 DELETE
        String pragmaResult = DatabaseUtils.stringForQuery(database, "PRAGMA journal_mode=DELETE", null);
        // A failed journal-mode change is only logged; the connection is still returned.
        if (!pragmaResult.equalsIgnoreCase("DELETE")) {
            Logger.logError("BookmarkSessionManager", "setting journal_mode to DELETE failed for db: "
                    + database.getPath() + " (on pragma set journal_mode, sqlite returned:" + pragmaResult);
        }

        return database;
    }

    /**
     * Returns the parsed result code, or -101 when the request or parse throws, when replacing the
     * file fails, or in the reset paths of code 2.
     */
    public int syncDb(String userName, String tq, String qid) {
        InputStream inputStream = null;

        String result = getMd5(context, userName, true);
        if (TextUtils.isEmpty(result)) {
            // With no stored server md5, "nomd5" is sent as last_server_md5.
            result = "nomd5";
        }
        HashMap<String, Object> mValues = new HashMap<String, Object>();
        mValues.put("last_server_md5", result);
        mValues.put("t", tq);
        mValues.put("qid", qid);
        mValues.put("mid", "");

        FileOutputStream fileOutputStream = null;
        int resultCode = -101;
        File tempFile = getTempFile(context, userName);
        DownloadResult downloadResult = null;
        try {
            inputStream = AlipayRequestFactory.request(context,
                    "https://profile.sync.example/download.php?filetype=2&pid=APP_PID&cf=8", mValues, null);

            fileOutputStream = new FileOutputStream(tempFile);

            downloadResult = parseDownloadResponse(userName, inputStream, fileOutputStream);

            if (downloadResult == null)
                return resultCode;

            if (downloadResult.resultCode == 0) {
                // The cached connection must be closed before its file is deleted and replaced.
                closeDatabase();

                File localFile = getDbFile(context, userName);
                // Delete then rename; on failure this returns -101 and leaves the downloaded temp
                // file in place.
                if ((localFile.exists()) && (!localFile.delete())) {
                    return resultCode;
                }

                if (!tempFile.renameTo(localFile)) {
                    return resultCode;
                }

                // The local md5 is recomputed by deflating the new file here, not taken from the
                // received bytes.
                saveMd5(context, userName, downloadResult.serverMd5, computeFileMd5(localFile));
            } else {
                if (2 == downloadResult.resultCode) {

                    File localFile = getDbFile(context, userName);
                    // With no local file, both md5s become "nomd5", which later syncs send as
                    // last_server_md5.
                    if (!localFile.exists()) {
                        saveMd5(context, userName, "nomd5", "nomd5");
                        return resultCode;
                    }

                    // 本地文件已被修改且没有待上传的记录时，清除保存的校验值
                    if (!isPending(userName)
                            && !computeFileMd5(localFile).equalsIgnoreCase(getMd5(context, userName, false))) {
                        // Returns -101 instead of 2 after resetting both md5s.
                        saveMd5(context, userName, "nomd5", "nomd5");
                        return resultCode;
                    }

                } else if (1 == downloadResult.resultCode) {

                    // Code 1 means the server has no file. An empty database is created if needed
                    // and uploaded; uploadDb's result is ignored, so this still returns 1.
                    createDatabase(context, userName);
                    uploadDb(userName, tq, qid);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            StreamUtils.close(inputStream);
            StreamUtils.close(fileOutputStream);
        }

        return downloadResult == null ? resultCode : downloadResult.resultCode;
    }

    @Override
    public void release() {
        // Clears the static instance; this object's context and handler remain but are no longer
        // reachable through getInstance.
        closeDatabase();
        instance = null;
    }

}
