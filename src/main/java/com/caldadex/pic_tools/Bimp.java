/*
 * Loads a local image file as a Bitmap scaled down by a power of two, so that neither side exceeds
 * 1000 pixels. It reads only the bounds first, then decodes again with the chosen sample size. The
 * static fields are shared state that any class can reach.
 */
package com.caldadex.pic_tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Bimp {
	public static int max = 0;

	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();   //选择的图片的临时列表

	public static Bitmap revitionImageSize(String path) throws IOException {
		// Any path containing "http" anywhere returns null without opening a file.
		if (!path.contains("http")) {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
			in.available();
			// 得到图片的宽，高
			BitmapFactory.Options options = new BitmapFactory.Options();
			// In bounds-only mode decodeStream returns no pixels; it only fills outWidth and
			// outHeight.
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);

			in.close();

			int i = 0;
			// Shifts both sides right until each is at most 1000. For example, 4000x3000 gives
			// 2000x1500 at i=1 and 1000x750 at i=2, so i=2 and inSampleSize=4.
			while ((options.outWidth >> i >1000) || (options.outHeight >> i >1000)) {
				i++;
			}
			// A second stream is opened because the first one was read and closed during the
			// bounds pass.
			BufferedInputStream in2 = new BufferedInputStream(new FileInputStream(new File(path)));
			options.inSampleSize = 1 << i;

			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(in2, null, options);
			in2.close();

			return bitmap;
		} else {
			return null;
		}
	}
}
