/*
 * File cache under files/ACache that survives app restarts. Each key maps to a file named by its
 * hashCode. put writes a PNG to a .tmp file and then renames it, and getAsBitmap reads only the
 * final name.
 */
package com.valrodor.crowd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 存在手机上的文件缓存（应用的files目录下），退出应用后还在。图片以PNG保存。
 */
public class ACacheUtils {

	private final File cacheDir;

	private ACacheUtils(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static ACacheUtils get(Context context) {
		// Each call makes a new instance, and the constructor creates the folder if it is missing.
		return new ACacheUtils(new File(context.getFilesDir(), "ACache"));
	}

	/** 保存图片；null不保存 */
	public void put(String key, Bitmap value) {
		if (value == null) {
			return;
		}
		File tmp = new File(cacheDir, key.hashCode() + ".tmp");
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				// PNG is lossless, so the quality value of 100 has no effect.
				value.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			// 写完再改名，读的时候不会读到一半的文件
			tmp.renameTo(newFile(key));
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write removes the partial .tmp file, leaving any earlier image in place.
			tmp.delete();
		}
	}

	/** 没有缓存时返回null */
	public Bitmap getAsBitmap(String key) {
		File file = newFile(key);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void remove(String key) {
		newFile(key).delete();
	}

	private File newFile(String key) {
		// The name is the key's hashCode; for example, the key "a" gives the file "97".
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}
}
