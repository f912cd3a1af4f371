/*
 * Saves a captured JPEG to a file named by timestamp in the activity's save directory, has the
 * media scanner index it, and shows a downsampled thumbnail on the album button. The thumbnail is
 * kept in the activity so the previous one can be recycled before it is replaced. The capture flag
 * is set again and the preview restarted after every attempt, successful or not.
 */
package com.brinoto.jyou.watch.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class CameraPictureCallback implements Camera.PictureCallback {
	
	final CameraActivity activity;
	
	CameraPictureCallback(CameraActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        /*
         * This method is called when picture is taken. Saving image to gallery...
         */
        File dir = activity.getSaveDirectory();
        
        if (!dir.exists()) {
            dir.mkdir();
        }

        // Locale.US keeps the digits in the name ASCII whatever the device locale. Names repeat
        // within one second, and a repeat overwrites the earlier file.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String fileName = dateFormatter.format(new Date());

        activity.filePath = dir.getPath() + File.separator + fileName + ".jpeg";

        File saveFile = new File(activity.filePath);

        try {
            FileOutputStream fos = new FileOutputStream(saveFile);
            try {
                fos.write(data);
                fos.flush();
            } finally {
                fos.close();
            }
            
            // scan the image so show up at the gallery instantly.
            activity.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + saveFile)));
            
            // Recycling the previous thumbnail frees its pixel memory before the next decode.
            if (activity.lastBitmap != null) {
                activity.lastBitmap.recycle();
            }
            
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 20; // decrease thumbnail size, avoid OutOfMemoryError
            activity.lastBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            
            activity.albumButton.setImageBitmap(activity.lastBitmap);
            Toast.makeText(activity, "New Image saved:" + activity.filePath,
                            Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Image could not be saved.", Toast.LENGTH_SHORT).show();
        }
        
        // Set after both the success and the failure path so a failed save does not block further
        // captures.
        activity.canCapture = true;
        
        // refresh camera to continue preview
        if (camera != null) {
            camera.startPreview();
        }
    }
}
