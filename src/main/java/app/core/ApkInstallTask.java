/*
 * Hands a downloaded APK to the system installer, with the path chosen by mode. Both paths clear a
 * MainHandler flag, stop after MainHandler.reset() when the shared cancelled flag is set, and show
 * a failure status when the file is null. Mode 0 also checks that the APK parses, carries this
 * app's package name and has the installed app's signature digests. A file that fails this check
 * is deleted and reported. A file that passes, or any file in other modes, is recorded as a
 * pending install before the installer is launched.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.elvetix.bt.R;

import java.io.File;
import java.util.Set;

/**
 * A mode of 0 runs the signature check. Any other value installs without it.
 */
public final class ApkInstallTask implements Runnable {
	public final int mode;
	public final File apkFile;
	public final Context context;

	public ApkInstallTask(File apkFile, Context context, int mode) {
		this.mode = mode;
		this.apkFile = apkFile;
		this.context = context;
	}

	@Override
	public void run() {
		switch (mode) {
			case 0: {
				File file = apkFile;
				Context context = this.context;
				// Cleared before any early exit, so cancel and failure paths also leave it false.
				MainHandler.inProgress = false;
				// On cancel, only reset() runs: no status message and no install.
				if (MainHandler.cancelled.get()) {
					MainHandler.reset();
					break;
				}
				if (file == null) {
					String string = context.getString(R.string.download_failed);
					UtilsKt.checkNotNullParam("getString(...)", string);
					MainHandler.showStatus(string);
					break;
				} else {
					// Verify the downloaded APK matches our package and signing
					// cert before handing it to the installer.
					boolean verified = false;
					SharedPreferences sharedPreferences = InstallerHelper.prefs;
					try {
						PackageManager pm = context.getPackageManager();
						// The same flags are used for both the archive lookup and the
						// installed-package lookup, so the two digest sets come from the same kind
						// of data.
						int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
								? PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_SIGNATURES
								: PackageManager.GET_SIGNATURES;

						PackageInfo downloaded = pm.getPackageArchiveInfo(
								file.getAbsolutePath(), flags);
						// getPackageArchiveInfo returns null for a file it cannot parse, and
						// verified stays false.
						if (downloaded == null) {
							Log.w("UpdateChecker", "Sideload: cannot parse APK");
						} else if (!UtilsKt.areEqual(
								downloaded.packageName, context.getPackageName())) {
							// An APK for a different package is rejected here, and verified stays
							// false.
							Log.w("UpdateChecker", "Sideload rejected: packageName="
									+ downloaded.packageName);
						} else {
							Set downloadedSigs = InstallerHelper.getSignatureDigests(downloaded);
							PackageInfo installed = pm.getPackageInfo(
									context.getPackageName(), flags);
							UtilsKt.checkNotNull(installed);
							Set installedSigs = InstallerHelper.getSignatureDigests(installed);

							// Two empty sets would compare equal, so an empty set on either side
							// is rejected rather than passed.
							if (downloadedSigs.isEmpty() || installedSigs.isEmpty()) {
								Log.w("UpdateChecker",
										"Sideload rejected: missing signature data"
										+ " (apk=" + downloadedSigs.size()
										+ ", installed=" + installedSigs.size() + ")");
								verified = false;
							} else {
								// Set equality ignores order but needs the same members: {A}
								// against {A, B} fails.
								verified = downloadedSigs.equals(installedSigs);
								if (!verified)
									Log.w("UpdateChecker",
											"Sideload rejected: signing cert mismatch");
							}
						}
					} catch (Exception e) {
						// Any exception, including a failed installed-package lookup, counts as a
						// rejection.
						Log.e("UpdateChecker", "Sideload signature check failed", e);
						verified = false;
					}
					// A rejected file is deleted and the installer is never launched.
					if (!verified) {
						file.delete();
						String msg = context.getString(
								R.string.settings_about_sideload_sig_mismatch);
						UtilsKt.checkNotNullParam("getString(...)", msg);
						MainHandler.showStatus(msg);
						Toast.makeText(context,
								R.string.settings_about_sideload_sig_mismatch,
								Toast.LENGTH_LONG).show();
						break;
					}
					SharedPreferences sharedPreferences2 = InstallerHelper.prefs;
					InstallerHelper.recordPendingInstall(context, file, "");
					String string2 = context.getString(R.string.download_installing);
					UtilsKt.checkNotNullParam("getString(...)", string2);
					MainHandler.showStatus(string2);
					InstallerHelper.launchInstaller(context, file);
					break;
				}
			}
			default: {
				File file2 = apkFile;
				Context context2 = this.context;
				// This branch clears active, while mode 0 clears inProgress.
				MainHandler.active = false;
				if (MainHandler.cancelled.get()) {
					MainHandler.reset();
				} else if (file2 != null) {
					SharedPreferences sharedPreferences3 = InstallerHelper.prefs;
					InstallerHelper.recordPendingInstall(context2, file2, "");
					String string3 = context2.getString(R.string.download_installing);
					UtilsKt.checkNotNullParam("getString(...)", string3);
					MainHandler.showStatus(string3);
					InstallerHelper.launchInstaller(context2, file2);
				} else {
					String string4 = context2.getString(R.string.download_failed);
					UtilsKt.checkNotNullParam("getString(...)", string4);
					MainHandler.showStatus(string4);
				}
				break;
			}
		}
	}
}
