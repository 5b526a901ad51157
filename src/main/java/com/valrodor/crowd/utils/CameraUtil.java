/*
 * Hands picture taking, album picking and square cropping to the phone's own apps through
 * startActivityForResult, and converts bitmaps for display and upload. The caller passes or
 * receives a request code that tells its result handler which path ran. All working files sit in
 * one directory on external storage, which is created right before the camera or the crop writes
 * into it. The other methods are independent steps on a Bitmap: sampled decoding, Base64 in both
 * directions, JPEG re-encoding under a size limit, and a shrink and enlarge pair around a blur.
 */
package com.valrodor.crowd.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 拍照、相册选图、剪裁（都交给手机自带的应用）和图片转换。
 */
public class CameraUtil {

	/**
	 * Every File below shares this directory; it is not created here but by the mkdirs calls
	 * before the camera or the crop starts.
	 */
	private static final File dir = new File(Utils.getSDCardPath() + Constants.TEMPPATH);
	public static final File tempfile = new File(dir, "temp.jpg");// 拍照的原图
	public static final File head = new File(dir, "head.jpg");// 头像
	/**
	 * outfile is the same File object as head, so a crop written to outfile is what a later read
	 * of head returns.
	 */
	public static final File outfile = head;// MeActivity把拍的照片剪到这里，再按head读取上传
	public static final File ticket = new File(dir, "ticket.jpg");// 行程的票据
	public static final File self_1 = new File(dir, "self_1.jpg");// 手持身份证
	public static final File self_2 = new File(dir, "self_2.jpg");// 身份证正面
	/**
	 * small multiplies each side by 0.25 and big by 1 / 0.25 = 4, so a 400x400 bitmap becomes
	 * 100x100 and then 400x400 again with the detail lost.
	 */
	private static final float SCALE = 0.25f;// small/big的缩放比例

	static {
		// 这些文件以file://的Uri交给别的应用
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
	}

	/** 拍照（100）或相册（200） */
	public static void cameraDialog(Activity activity) {
		// Request code 100 marks a camera result and 200 an album result, so the caller's result
		// handler can tell the two apart.
		choose(activity, 100, 200);
	}

	/** 同上，第二张照片用101和201 */
	public static void cameraDialog1(Activity activity) {
		choose(activity, 101, 201);
	}

	/**
	 * which is the index of the tapped item: 0 is the camera and any other index is the album.
	 */
	private static void choose(final Activity activity, final int camera, final int album) {
		new AlertDialog.Builder(activity).setTitle("选择图片")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// The camera app writes the photo itself to EXTRA_OUTPUT, so the
							// directory has to exist before the intent starts; the album path
							// writes nothing.
							dir.mkdirs();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// With EXTRA_OUTPUT set, the full-size photo goes to tempfile instead
							// of coming back as a small thumbnail in the result intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempfile));
							start(activity, intent, camera);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK);
							// The picker returns the chosen image as a content Uri in the result
							// intent's data.
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							start(activity, intent, album);
						}
					}
				}).show();
	}

	/** 系统剪裁：把in剪成正方形写到out */
	public static void crop(Activity activity, Uri in, Uri out, int requestCode) {
		dir.mkdirs();
		// This action is not served on every phone; start turns a missing app into a message
		// instead of a crash.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(in, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect together with the 400x400 output gives a square picture whatever the shape
		// of the source.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		// With return-data false the crop comes back only through the file at out, not as a bitmap
		// inside the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		// The grants let the crop app read in and write out when they are content Uris.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		start(activity, intent, requestCode);
	}

	/**
	 * When no app handles the intent, only a toast is shown and no activity result arrives for the
	 * request code.
	 */
	private static void start(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Utils.showMessage(activity, "手机上没有可用的应用");
		}
	}

	/** 读文件，边长缩到800以内 */
	public static Bitmap getBitmap(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode fills in only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		// The sample is doubled until the longer side divided by it is at most 800; for 3000x2000,
		// 3000 and then 1500 are too large, 750 fits, so the sample is 4 and the bitmap is about
		// 750x500.
		while (Math.max(options.outWidth, options.outHeight) / sample > 800) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/** 读文件，原大小 */
	public static Bitmap getBitmap1(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** 图片的Base64（JPEG） */
	public static String BitmapChangeBase64Code(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 gives the largest JPEG, and NO_WRAP keeps the Base64 text on one line with
		// no line breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public static Bitmap base64ToBitmap(String base64) {
		// DEFAULT decoding also accepts text that contains line breaks.
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** 降低JPEG质量直到不超过100KB */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality drops by 10 per pass, from 100 down to 10, so there are at most nine re-encodes;
		// at quality 10 the loop stops even if the output is still over 100 KB.
		while (out.size() > 100 * 1024 && quality > 10) {
			// The buffer is cleared so that size() measures only the current attempt.
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// The pixel size stays the same; only the JPEG quality loss is carried into the decoded
		// bitmap.
		return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
	}

	/** 缩小（模糊前） */
	public static Bitmap small(Bitmap bitmap) {
		return scale(bitmap, SCALE);
	}

	/** 放大回去（模糊后） */
	public static Bitmap big(Bitmap bitmap) {
		return scale(bitmap, 1 / SCALE);
	}

	private static Bitmap scale(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Passing true filters while scaling, which smooths the result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
