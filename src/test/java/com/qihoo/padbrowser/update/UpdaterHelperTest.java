/*
 * Drives the update flow through the browser UI and UpdaterHelper: the manual check from settings,
 * the automatic check at start, the decline counter that stops automatic offers, the
 * once-per-calendar-day check date, and package checks by MD5, file name, package name and
 * signatures. UpdateService.setVersion sets the version, notes and package that the check finds.
 * Downloads go through the platform DownloadManager, and the download centre activity then shows
 * the result dialog. Helpers write small files beginning with "PK" into the cache directory and
 * tell Robolectric's package manager what each archive and the installed app contain.
 */
package com.qihoo.padbrowser.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.widget.TextView;

import com.qihoo.padbrowser.AppConfig;
import com.qihoo.padbrowser.BrowserActivity;
import com.qihoo.padbrowser.BrowserTestBase;
import com.qihoo.padbrowser.R;
import com.qihoo.padbrowser.dialogs.FileHasher;
import com.qihoo.padbrowser.download.ui.DownloadActivity;
import com.qihoo.padbrowser.items.UpdateInfo;
import com.qihoo.padbrowser.settings.MainSettingActivity;
import com.qihoo.padbrowser.stubs.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdaterHelperTest extends BrowserTestBase {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void checkByHandShowsNewVersion() throws Exception {
		// Marking today's check as done stops the start from running the automatic check, so the
		// dialog that appears comes from the button.
		UpdaterHelper.setUpdateDate(app, System.currentTimeMillis());
		File apk = packageFile("padbrowser-2.apk");
		UpdateService.setVersion(2, "1.6.0", "修复若干问题", apk);
		MainSettingActivity settings = openSettings(start());
		settings.findViewById(R.id.check_updater).performClick();
		// A toast with the checking text shows while the request runs.
		assertEquals(settings.getString(R.string.checking_updater), ShadowToast.getTextOfLatestToast());
		Dialog dialog = waitForDialog(null);
		assertEquals("1.6.0", text(dialog, R.id.dialog_title));
		assertEquals("修复若干问题", text(dialog, R.id.content));
		// The MD5 announced with the version is stored so the downloaded file can be checked
		// against it later.
		assertEquals(FileHasher.getFileMd5(apk.getPath()), UpdaterHelper.getUpdateMd5(app));
	}

	@Test
	public void noNewerVersionShowsNoticeByHandAndNothingDaily() throws Exception {
		// Version code 0 means no newer version is on offer.
		UpdateService.setVersion(0, null, null, null);
		BrowserActivity browser = start();
		// The check date is -1 until the daily check has run; once it is set, the check has
		// finished without showing any dialog.
		waitFor(() -> UpdaterHelper.getUpdateDate(app) != -1);
		assertNull(ShadowDialog.getLatestDialog());
		openSettings(browser).findViewById(R.id.check_updater).performClick();
		assertEquals(app.getString(R.string.no_updater_version), text(waitForDialog(null), R.id.dialog_title));
	}

	@Test
	public void installDownloadsVerifiesAndOpensPackage() throws Exception {
		File apk = packageFile("padbrowser-3.apk");
		UpdateService.setVersion(3, "1.7.0", "新版本", apk);
		// Starting with two declines shows that accepting the offer resets the count to 0.
		UpdaterHelper.setUpdateCancelTime(app, 2);
		BrowserActivity browser = start();
		Dialog offer = waitForDialog(null);
		offer.findViewById(R.id.button1).performClick();
		assertEquals(0, UpdaterHelper.getUpdateCancelTime(app));

		Intent centre = waitForCentre();
		// The download centre is opened with the download's id, and the id is used to find the
		// local file.
		long id = centre.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		String path = localFile(id);
		// The downloaded file matches the announced package byte for byte.
		assertEquals(FileHasher.getFileMd5(apk.getPath()), FileHasher.getFileMd5(path));
		// The archive is given the app's own package name and the same signatures as the installed
		// app, so verification passes.
		setArchive(path, app.getPackageName(), signatures("0a0b"));
		Robolectric.buildActivity(DownloadActivity.class, centre).setup();
		// The dialog waited for must differ from the offer, so this is the result dialog.
		AlertDialog result = (AlertDialog) waitForDialog(offer);
		assertEquals(app.getString(R.string.updater_success_content), shadowOf(result).getMessage());
		// The positive button starts the installer on the file, with the Android package MIME
		// type.
		result.getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent install = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void updateCheckIsDueOncePerCalendarDay() {
		// With no check date stored, a check is due.
		assertTrue(UpdaterHelper.isUpdateCheckDue(app));
		Calendar today = Calendar.getInstance();
		UpdaterHelper.setUpdateDate(app, today.getTimeInMillis());
		assertFalse(UpdaterHelper.isUpdateCheckDue(app));
		Calendar day = (Calendar) today.clone();
		day.add(Calendar.DAY_OF_YEAR, -1);
		UpdaterHelper.setUpdateDate(app, day.getTimeInMillis());
		assertTrue(UpdaterHelper.isUpdateCheckDue(app));
		day = (Calendar) today.clone();
		day.add(Calendar.YEAR, -1);
		// The same day of the year, one year earlier, is also due, so the comparison covers the
		// year as well as the day.
		day.set(Calendar.DAY_OF_YEAR, today.get(Calendar.DAY_OF_YEAR));
		UpdaterHelper.setUpdateDate(app, day.getTimeInMillis());
		assertTrue(UpdaterHelper.isUpdateCheckDue(app));
	}

	@Test
	public void autoCheckStopsOfferingAfterThreeDeclines() throws Exception {
		UpdaterHelper.setUpdateDate(app, System.currentTimeMillis());
		BrowserActivity browser = start();
		UpdateHandler handler = new UpdateHandler(browser);
		int local = AppConfig.getInstance().getVersionCode();
		// There are two declines already, and button2 declines once more, which makes three.
		UpdaterHelper.setUpdateCancelTime(app, 2);
		handler.handleServerInfo(true, info(local + 1));
		Dialog offer = ShadowDialog.getLatestDialog();
		offer.findViewById(R.id.button2).performClick();
		assertEquals(3, UpdaterHelper.getUpdateCancelTime(app));
		// At three declines an automatic check (first argument true) no longer offers the same
		// version, so the latest dialog is unchanged.
		handler.handleServerInfo(true, info(local + 1));
		assertSame(offer, ShadowDialog.getLatestDialog());
		// A manual check (false) still shows the version, despite the declines.
		handler.handleServerInfo(false, info(local + 1));
		Dialog byHand = ShadowDialog.getLatestDialog();
		assertNotSame(offer, byHand);
		// A version newer than the one declined is offered again, even by the automatic check.
		handler.handleServerInfo(true, info(local + 2));
		assertNotSame(byHand, ShadowDialog.getLatestDialog());
	}

	@Test
	public void packageMustMatchMd5PackageNameAndSignatures() throws Exception {
		File apk = packageFile("padbrowser-4.apk");
		String path = apk.getPath();
		// The stored MD5 is in upper case and still matches, so the comparison ignores case.
		UpdaterHelper.setUpdateMd5(app, FileHasher.getFileMd5(path).toUpperCase());
		setArchive(path, app.getPackageName(), signatures("0a0b"));
		assertTrue(UpdaterHelper.verifyUpgradePackage(app, path, 1));
		// A path with no file behind it fails.
		assertFalse(UpdaterHelper.verifyUpgradePackage(app, path + ".missing", 1));
		String zip = packageFile("padbrowser-4.zip").getPath();
		setArchive(zip, app.getPackageName(), signatures("0a0b"));
		// This file has the same content, package name and signatures but a ".zip" name, and it
		// still fails, so the file name is checked too.
		assertFalse(UpdaterHelper.verifyUpgradePackage(app, zip, 1));
		// A different package name fails.
		setArchive(path, "com.example.other", signatures("0a0b"));
		assertFalse(UpdaterHelper.verifyUpgradePackage(app, path, 1));
		// A signature that differs from the installed "0a0b" fails.
		setArchive(path, app.getPackageName(), new Signature[] {new Signature("0c0d")});
		assertFalse(UpdaterHelper.verifyUpgradePackage(app, path, 1));

		// A downloaded update whose MD5 is not the announced one is rejected and removed.
		UpdateService.setVersion(5, "1.8.0", "新版本", apk);
		start();
		Dialog offer = waitForDialog(null);
		offer.findViewById(R.id.button1).performClick();
		// The announced MD5 is replaced after the offer is accepted and before the download is
		// checked, so the downloaded file no longer matches.
		UpdaterHelper.setUpdateMd5(app, FileHasher.md5("another build"));
		Intent centre = waitForCentre();
		long id = centre.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		File download = new File(localFile(id));
		Robolectric.buildActivity(DownloadActivity.class, centre).setup();
		AlertDialog result = (AlertDialog) waitForDialog(offer);
		assertEquals(app.getString(R.string.updater_fail_content), shadowOf(result).getMessage());
		// The rejected file is deleted and its DownloadManager entry removed, so the query finds
		// no rows.
		assertFalse(download.exists());
		try (Cursor rows = downloads().query(new DownloadManager.Query().setFilterById(id))) {
			assertEquals(0, rows.getCount());
		}
	}

	/**
	 * Every call writes the same bytes, so all package files share one MD5. They begin with "PK",
	 * as zip archives do.
	 */
	private File packageFile(String name) throws IOException {
		File file = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("PK package".getBytes("UTF-8"));
		}
		return file;
	}

	/** The installed app's signatures; they are set here, as Robolectric's package has none. */
	private Signature[] signatures(String hex) {
		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		installed.signatures = new Signature[] {new Signature(hex)};
		// Returning a copy keeps the array given to setArchive apart from the installed one, which
		// later calls replace.
		return installed.signatures.clone();
	}

	/** What the platform reads from the archive at path; Robolectric cannot parse one, so it is told. */
	private void setArchive(String path, String packageName, Signature[] signatures) {
		PackageInfo archive = new PackageInfo();
		archive.packageName = packageName;
		archive.signatures = signatures;
		// The archive info is keyed by path, so a later call for the same path replaces it.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, archive);
	}

	/**
	 * The version name comes from the code, for example 5 gives "v5"; needUpdate is set so the
	 * handler treats the version as an update.
	 */
	private static UpdateInfo info(int versionCode) {
		UpdateInfo info = new UpdateInfo();
		info.versionName = "v" + versionCode;
		info.updateContent = "";
		info.versionCode = versionCode;
		info.needUpdate = true;
		return info;
	}

	private DownloadManager downloads() {
		return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	private String localFile(long id) {
		// The cursor must hold the row for id; otherwise the assertion fails before a column is
		// read.
		try (Cursor row = downloads().query(new DownloadManager.Query().setFilterById(id))) {
			assertTrue(row.moveToFirst());
			return row.getString(row.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_FILENAME));
		}
	}

	/** DownloadReceiver opens the download centre with the id once the update package is in. */
	private Intent waitForCentre() {
		// The one-element array lets the lambda hand back the intent it found. Each poll takes the
		// next started activity off the queue, so the first one to appear must be the download
		// centre.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(DownloadActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Opens the settings page from the main menu, as a user does. */
	private static MainSettingActivity openSettings(BrowserActivity browser) {
		menuItem(browser, R.id.setting);
		return follow(browser, MainSettingActivity.class).get();
	}

	/**
	 * Waits for a showing dialog that is not previous; with null, any showing dialog will do.
	 */
	private static Dialog waitForDialog(Dialog previous) {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
