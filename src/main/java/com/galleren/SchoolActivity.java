/*
 * Serves as the base activity for the app's screens. It removes the title bar, colors the status
 * and navigation bars on Lollipop and later, and records app visibility in preferences on each
 * resume and pause. It also provides press-feedback touch listeners, turns an image-crop result
 * into a local broadcast of the cropped image's URI, and offers helpers to copy a file, download a
 * bitmap and save a bitmap as a JPEG.
 */
package com.galleren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galleren.utilities.SchoolPreferences;
import com.galleren.utilities.Utilities;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class SchoolActivity extends Activity {

    Activity thisActivity;
    boolean doubleclick = false;
    Handler mHandler;
    public static final String TEMP_PHOTO_FILE_NAME = ".temp_photo.jpg";
    String filePath = "";

    /**
     * Swaps an ImageView between two drawable resources: select while pressed, normal on release
     * or cancel.
     */
    public class OnImageTouchEvent implements View.OnTouchListener {
        int normal, select;

        public OnImageTouchEvent(int normal, int select) {
            this.normal = normal;
            this.select = select;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageView view = (ImageView) v;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                try {
                    view.setImageResource(select);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } else if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                try {
                    view.setImageResource(normal);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            // Returning false leaves the event unconsumed, so click listeners on the view still
            // fire.
            return false;
        }
    }

    /**
     * Press feedback for any view. Note that select is applied as a color value, while normal is
     * restored as a background resource id.
     */
    public class OnTouchEvent implements View.OnTouchListener {
        int normal, select;

        public OnTouchEvent(int normal, int select) {
            this.normal = normal;
            this.select = select;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(select);
            } else if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundResource(normal);
            }
            return false;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_translate);
        // When one app screen starts another, the old screen's onPause runs before the new one's
        // onResume. So the flag ends up true while moving between screens, and false only once
        // none is in front.
        SchoolPreferences.setAppVisibility(thisActivity,true);
        Utilities.logE("App visible");
    }

    @Override
    protected void onPause() {
        super.onPause();

        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_translate);
        SchoolPreferences.setAppVisibility(thisActivity,false);
        Utilities.logE("App gone");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set. Subclasses call
        // setContentView only after this super call returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        thisActivity = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar));
            window.setNavigationBarColor(getResources().getColor(R.color.statusbar));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the crop screen are handled here, and only successful ones produce a
        // broadcast.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                File dir = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                + File.separator + "GalleRen");
                if (!dir.exists()) {
                    dir.mkdir();
                }

                String timeStamp = String.valueOf(System.currentTimeMillis());

                String fileName = SchoolPreferences.getTeacherId(thisActivity);
                Utilities.logE("App visible" + result.getUri());
                Uri resultUri = result.getUri();
                Utilities.logE("App visible" + resultUri);




                String url=resultUri.toString();
                Utilities.logE("App visible" + url);

                // Hand the cropped image uri to the listening fragment
                Intent intent = new Intent("sorting_filter");
                intent.putExtra("message", url);
                LocalBroadcastManager.getInstance(thisActivity).sendBroadcast(intent);

            }
        }
    }

    /**
     * Copies src to dst in 1 KB chunks until read returns -1 at end of stream. Opening dst
     * truncates any existing file. The nested finally blocks close both streams even when a read
     * or write fails, and the IOException still reaches the caller.
     */
    public static void copyToFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        try {
            FileOutputStream outStream = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = inStream.read(buf)) > 0) {
                    outStream.write(buf, 0, len);
                }
            } finally {
                outStream.close();
            }
        } finally {
            inStream.close();
        }
    }

    /**
     * Downloads url on the calling thread and decodes the stream into a Bitmap through an 8 KB
     * buffer. It returns null if any exception occurs, or if decodeStream cannot decode the data
     * as an image.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedInputStream buf = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.connect();
            in = connection.getInputStream();
            buf = new BufferedInputStream(in, 8 * 1024);
            bitmap = BitmapFactory.decodeStream(buf);
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Writes bitmap as a JPEG at quality 50 and returns the file's absolute path. The folder is
     * one named after the app on shared external storage when it is mounted, otherwise the app's
     * own Pictures folder. The file is named after the current time in milliseconds, for example
     * 12345.jpg. Any exception, such as a null bitmap, makes the method return null.
     */
    String createFileFromBitmap(Bitmap bitmap) {
        try {
            File dir;
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                dir = new File(Environment.getExternalStorageDirectory(),
                        getResources().getString(R.string.app_name));
            } else {
                dir = thisActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }

            Long milliseconds = System.currentTimeMillis();
            String fileName = milliseconds + ".jpg";
            File photoFile = new File(dir, fileName);
            photoFile.getAbsoluteFile();
            photoFile.createNewFile();
            FileOutputStream out = new FileOutputStream(photoFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            } finally {
                out.close();
            }

            return photoFile.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A one-method callback for passing a string from an activity to a fragment.
     */
    public interface DataFromActivityToFragment {
        public void sendData(String data);
    }

}
