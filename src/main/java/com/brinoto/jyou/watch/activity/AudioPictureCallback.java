/*
 * Handles the JPEG bytes of a captured photo: writes them to a file named by timestamp in the
 * activity's photo directory, asks the media scanner to index it, and shows a small thumbnail on
 * the view-photo button. Afterwards it restarts the preview and re-enables the take-picture button
 * and the activity's capture flag, whether or not saving succeeded, so the next capture can start.
 */
package com.brinoto.jyou.watch.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.aceband.jyou.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 保存拍摄的照片并显示缩略图
 */
class AudioPictureCallback implements Camera.PictureCallback {
	final AudioCameraActivity activity;

	AudioPictureCallback(AudioCameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		/*
		 * This method is called when picture is taken. Saving image to
		 * gallery...
		 */
		File dir = activity.getPhotoDirectory();
		if (!dir.exists()) {
			dir.mkdir();
		}

		// Names have one-second resolution, so two pictures taken in the same second get the same
		// path, and the second write replaces the first.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = dateFormatter.format(new Date());
		activity.photoPath = dir.getPath() + File.separator + fileName + ".jpeg";

		File saveFile = new File(activity.photoPath);

		try {
			// save the picture
			FileOutputStream fos = new FileOutputStream(saveFile);
			try {
				fos.write(data);
				fos.flush();
			} finally {
				fos.close();
			}

			// scan the image so show up at the gallery instantly.
			activity.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
							+ saveFile)));

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 20 keeps the thumbnail's width and height a small fraction of the
			// photo's, so decoding does not need full-size bitmap memory.
			options.inSampleSize = 20; // decrease thumbnail size, avoid
										// OutOfMemoryError
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length,
					options);
			activity.lookPhotoButton.setImageBitmap(bm);

			activity.lookPhotoButton.setVisibility(View.VISIBLE);
			Toast.makeText(activity, activity.photoPath, Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			// Any failure while writing, scanning or decoding lands here; the button and flag
			// reset below still runs.
			Toast.makeText(activity, R.string.image_could_not_be_saved,
					Toast.LENGTH_SHORT).show();
		}

		// refresh camera to continue preview
		if (camera != null) {
			camera.startPreview();
		}

		activity.takePictureButton.setImageResource(R.drawable.take_pic);
		activity.takePictureButton.setEnabled(true);
		activity.canTakePicture = true;
	}
}
