/*
 * Exposes one fixed file in the app's private files folder through a content URI, so another app
 * can write into it by file descriptor and the app can later read or remove it. Every method
 * ignores the URI it receives. openFile and delete act on the file from photoFile, and getType
 * answers JPEG. Query and insert return null, and update reports no rows.
 */
package com.galleren;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the camera's temporary photo (SchoolActivity.TEMP_PHOTO_FILE_NAME in the app's files
 * folder) when there is no external storage: the camera writes through CONTENT_URI, the crop step
 * then reads the file.
 */
public class InternalStorageContentProvider extends ContentProvider {

    public static Uri CONTENT_URI = Uri.parse("content://com.galleren.internal/");

    @Override
    public boolean onCreate() {
        return true;
    }

    private File photoFile() {
        return new File(getContext().getFilesDir(), SchoolActivity.TEMP_PHOTO_FILE_NAME);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A missing file is created empty, so a writer gets a descriptor instead of an error. An
        // IOException from creating it is rethrown as FileNotFoundException, the only checked
        // exception openFile may declare.
        File file = photoFile();
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
        // parseMode turns the caller's mode string, such as "r", "w" or "rw", into open flags. A
        // mode string it does not know makes it throw IllegalArgumentException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports one row when the file was removed, and zero when it did not exist or could not
        // be deleted.
        return photoFile().delete() ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
