/*
 * Builds paths under primary external storage: its root, a hidden .needsgo folder inside it and an
 * obj subfolder of that; only strings are built and no folder is created.
 */
package com.galleren.utilities;

import android.os.Environment;

import java.io.File;

public class FileStorage {

	public static String getExternalSdCardPath() {
		File sdCard = null;
		sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		return sdCard.getAbsolutePath();
	}

	public static String getNeedsgoDirectory() {
		File sdCard = null;
		sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.needsgo");
		return sdCard.getAbsolutePath();
	}

	public static String getObjectPersistDirectory() {
		return getNeedsgoDirectory() + "/obj/";
	}

}
