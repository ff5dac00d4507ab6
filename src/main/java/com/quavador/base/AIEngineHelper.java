package com.quavador.base;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files the speech engine works with: the app's files folder, and resources shipped in the assets.
 */
public class AIEngineHelper {

	public static File getFilesDir(Context context) {
		return context.getFilesDir();
	}

	/**
	 * Copies an asset into the files folder the first time and gives the copy's path; null when
	 * the app ships no such asset. The callers pass unzip false: the resource is used as it is.
	 */
	public static String extractResourceOnce(Context context, String name, boolean unzip) {
		File target = new File(getFilesDir(context), name);
		if (!target.exists()) {
			try {
				InputStream is = context.getAssets().open(name);
				OutputStream os = new FileOutputStream(target);
				byte[] buffer = new byte[4096];
				int length;
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
				os.close();
				is.close();
			} catch (IOException e) {
				target.delete();
				return null;
			}
		}
		return target.getAbsolutePath();
	}
}
