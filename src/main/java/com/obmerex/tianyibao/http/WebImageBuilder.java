/*
 * Two static picture helpers. getBytes reads a stream to its end into a byte array in 4096-byte
 * chunks. computeSampleSize turns the bounds that BitmapFactory reported in options into a
 * power-of-two sample size.
 */
package com.obmerex.tianyibao.http;

import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 网络图片工具: reads a stream into bytes and works out the decode sample size of a picture.
 */
public class WebImageBuilder {

	public static byte[] getBytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * The power of two that brings the picture within maxNumOfPixels pixels and keeps its shorter
	 * side at least minSideLength; -1 leaves either bound unset.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// Worked example: a 1000 x 800 picture with maxNumOfPixels 100000 gives sqrt(8) = 2.83,
		// rounded up to 3. With minSideLength -1 the upper bound is 128, so initialSize is 3 and
		// the loop rounds it up to 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initialSize;
		// When the two bounds conflict, the pixel limit wins over the shortest-side limit.
		if (upperBound < lowerBound) {
			initialSize = lowerBound;
		} else if (maxNumOfPixels == -1 && minSideLength == -1) {
			initialSize = 1;
		} else if (minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		int sampleSize = 1;
		while (sampleSize < initialSize) {
			sampleSize <<= 1;
		}
		return sampleSize;
	}
}
