/*
 * Saves and restores the promo state on disk: the sesame_promo_lib.db database is copied into the
 * app files directory, and picture files are moved between the pic_origin and pic_backup
 * directories. backupPromoResources copies the database out, then moves pictures into pic_backup.
 * revertPromoResources resets the stored update time to "0", copies the saved database back and
 * moves pictures into pic_origin.
 */
package com.zalvanex.lib.tool;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helper class for back up original promo manifest config.
 */
public class PromoBackupTool {

	private Context mContext;
	private static PromoBackupTool sInstance;

	/**
	 * Lazily creates one instance; the context from the first call is kept.
	 */
	public static PromoBackupTool getInstance(Context context) {
		if (null == sInstance) {
			sInstance = new PromoBackupTool(context);
		}
		return sInstance;
	}

	private PromoBackupTool(Context context) {
		mContext = context;
	}

	/**
	 * Backup existing promo configurations.
	 * 
	 */
	public void backupPromoResources() {
		backupDatabase();
		backupPhotos();
	}

	/**
	 * Revert all promo configurations from the backup.
	 * 
	 */
	public void revertPromoResources() {
		// Set last update time string to default value.
		ConfigManager.getInstance(mContext).saveUpdatedTime("0");
		revertDatabase();
		revertPictures();
	}

	private void backupDatabase() {
		// The copy goes to the files directory under the same name and overwrites any earlier
		// backup; it runs only when the live database file exists.
		File dbFile = mContext.getDatabasePath("sesame_promo_lib.db");
		if (dbFile.exists() && dbFile.isFile()) {
			try {
				FileInputStream inputStream = new FileInputStream(dbFile);
				FileOutputStream outputStream = new FileOutputStream(
						mContext.getFilesDir().getAbsolutePath() + "/"
								+ "sesame_promo_lib.db");
				int byteCount = 0;
				byte[] buffers = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1 at end of stream; any exception
				// is printed and the copy stops there.
				while ((byteCount = inputStream.read(buffers)) != -1) {
					outputStream.write(buffers, 0, byteCount);
				}
				outputStream.flush();
				outputStream.close();
				inputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void revertDatabase() {
		File backupFile = new File(mContext.getFilesDir().getAbsolutePath()
				+ "/" + "sesame_promo_lib.db");
		File dbFile = mContext.getDatabasePath("sesame_promo_lib.db");
		// Runs only when the live database exists, then overwrites it with the backup's bytes.
		if (dbFile.exists() && dbFile.isFile()) {
			try {
				FileInputStream inputStream = new FileInputStream(backupFile);
				FileOutputStream outputStream = new FileOutputStream(dbFile);
				int byteCount = 0;
				byte[] buffers = new byte[1024];
				while ((byteCount = inputStream.read(buffers)) != -1) {
					outputStream.write(buffers, 0, byteCount);
				}
				outputStream.flush();
				outputStream.close();
				inputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void backupPhotos() {
		File oriDir = new File(mContext.getFilesDir(), "pic_origin");
		// A missing pic_origin is created empty and nothing is moved.
		if (!oriDir.exists()) {
			oriDir.mkdirs();
		} else {
			File[] allPics = oriDir.listFiles();
			renameFile(allPics, "pic_backup");
		}
	}
	
	private void revertPictures() {
		File backUpDir = new File(mContext.getFilesDir(), "pic_backup");
		if (!backUpDir.exists()) {
			backUpDir.mkdirs();
		} else {
			File[] allPics = backUpDir.listFiles();
			renameFile(allPics, "pic_origin");
		}
	}

	/**
	 * A null list, which listFiles returns for a non-directory or unreadable path, moves nothing.
	 * Only regular files are moved, keeping their names; subdirectories stay behind.
	 */
	private void renameFile(File[] files, String desDirName) {
		if (null == files) {
			return;
		}
		File desDir = new File(mContext.getFilesDir(), desDirName);
		if (desDir.exists()) {
			desDir.delete();
		}
		desDir.mkdirs();
		for (File file : files) {
			if (file.exists() && file.isFile()) {
				file.renameTo(new File(desDir, file.getName()));
			}
		}
	}
}
