/*
 * Handles one upload image, upload.jpg, in an Upload folder under the app's private files
 * directory: createUploadImage makes the folder if missing and returns the path without creating
 * the file.
 */
package com.galleren.utilities;

import android.app.Activity;

import java.io.File;

public class FileUtils {

	public static File createUploadImage(Activity activity)
	{
		File UploadImageDir = new File(activity.getFilesDir(), "Upload");
		if(!UploadImageDir.exists())
			UploadImageDir.mkdirs();
		return new File(UploadImageDir,"upload.jpg");
	}
	
	public static File getUploadImage(Activity activity)
	{
		return new File(activity.getFilesDir(), "Upload/upload.jpg");
	}
	
	public static void deleteUploadImage(Activity activity)
	{
		File UploadImageDir = new File(activity.getFilesDir(), "Upload");
		if(UploadImageDir.exists())
			UploadImageDir.delete();
	}
	
}
