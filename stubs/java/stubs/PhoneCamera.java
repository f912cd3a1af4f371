package stubs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the phone's camera hardware. Robolectric's ShadowCamera opens, previews and calls
 * the picture callbacks, but hands the JPEG callback an empty array and knows no camera until one
 * is added. This shadow (a test's @Config(shadows = PhoneCamera.class)) keeps ShadowCamera for the
 * rest; its takePicture encodes a real JPEG of the picture size and JPEG quality the app set in the
 * camera's parameters, of a frame the sensor draws from its own state (a gradient across the frame
 * whose blue level changes with each shot). install(context) gives the phone what a phone has: the
 * camera feature, a back (id 0, 90 degrees) and a front (id 1, 270 degrees) camera with the
 * capabilities the camera screens query.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
	@RealObject
	Camera realCamera;
	private int shots;

	public static void install(Context context) {
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = id == 0 ? 90 : 270;
			addCameraInfo(id, info);
			Camera camera = Camera.open(id);
			Camera.Parameters parameters = camera.getParameters();
			parameters.set("focus-mode-values", "auto,continuous-picture");
			parameters.set("flash-mode-values", "off,on");
			parameters.set("whitebalance-values", "auto");
			parameters.set("scene-mode-values", "auto,steadyphoto");
			parameters.set("effect-values", "none");
			parameters.set("antibanding-values", "auto");
			parameters.set("max-num-focus-areas", 1);
			parameters.set("max-num-metering-areas", 1);
			camera.release();
		}
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		// Both callbacks run at once on the calling thread, and the raw callback is never called.
		// On a device, the callbacks arrive later on the looper of the thread that opened the
		// camera, and the raw callback is called too, with null data when no raw buffer was added.
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(expose(), realCamera);
		}
	}

	private byte[] expose() {
		Camera.Parameters parameters = getParameters();
		Camera.Size size = parameters.getPictureSize();
		BufferedImage frame = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		shots++;
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				int level = 255 * (x + y) / (size.width + size.height);
				frame.setRGB(x, y, level << 16 | (255 - level) << 8 | (shots * 40 & 0xff));
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Iterator writers = ImageIO.getImageWritersByFormatName("jpeg");
			ImageWriter writer = (ImageWriter) writers.next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(parameters.getJpegQuality() / 100f);
			MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
			writer.setOutput(stream);
			writer.write(null, new IIOImage(frame, null, null), param);
			stream.close();
			writer.dispose();
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
