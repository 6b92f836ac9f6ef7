/*
 * Manages a local image cache under Constant.PHOTO_TEMP_DIR: it creates the folder with a
 * ".nomedia" marker, downloads an image by URL into a file named after the URL's last path
 * segment, prunes files older than 30 days, and decodes cached files at reduced size.
 * downloadBitmap calls createPhotoTempFolder before writing, and deleteExpireImage uses
 * beyondOneMonth for its age test. All methods are static and share only that directory constant.
 * Failures are reported as a false or null return rather than thrown.
 */
package com.obmerex.tianyibao.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.obmerex.tianyibao.http.WebImageBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class PictUtil {
	
	/**
	 * 创建用于缓存图片的目录
	 */
	public static boolean createPhotoTempFolder(){
		String tempDir = Constant.PHOTO_TEMP_DIR;
		File photoTempDir = new File(tempDir);
		// The marker path is the folder path with ".nomedia" appended directly, as is each cached
		// file's path in downloadBitmap, so it lands inside the folder only when PHOTO_TEMP_DIR
		// ends in a separator.
		File photoTempNoMediaDir = new File(tempDir + ".nomedia");
		boolean success = false;
		if (FileUtils.isSDCardMounted()) {
			// The marker is made only when the folder itself is new; an existing folder returns
			// true at once without checking it, and an unmounted card leaves the result false.
			if (!photoTempDir.exists()) {
				success = photoTempDir.mkdirs();
				if (success) {
					if (!photoTempNoMediaDir.exists()) {
						success = photoTempNoMediaDir.mkdirs();
					}else{
						if(!photoTempNoMediaDir.isDirectory())
						{
							success = photoTempNoMediaDir.mkdirs();
						}
					}
				}
			}else{
				success = true;
			}
		}
		return success;
	}
	
	/**
	 * 删除过期的缓存图片
	 */
	public static boolean deleteExpireImage(){
		Log.d("PicUtil", "delete expire file");
		String dirPath = Constant.PHOTO_TEMP_DIR;
		boolean success = false;
		try {
			File dirFile = new File(dirPath);

			// A missing folder leaves success false; an existing one returns true even when empty,
			// and the results of the individual deletes are ignored.
			if (dirFile.isDirectory()) {
				String[] fileList = dirFile.list();
				if (fileList != null && fileList.length > 0) {
					long curTime = (new Date()).getTime();//当前时间
					File delFile;
					long lastModTime ;//文件最后修改时间
					for (int i = 0; i < fileList.length; i++) {
						//文件路径加文件名,比如/A/B.txt
						delFile = new File(dirPath + File.separator + fileList[i]);
						lastModTime = delFile.lastModified();//获得文件最后修改时间
						if(beyondOneMonth(lastModTime,curTime))//文件修改时间距离现在时间大于30天
						{
							delFile.delete();
						}
					}
				}
				success = true;
			}
		} catch (Exception e) {
			Log.d("PicUtil", "delete file exception");
			e.printStackTrace();
		}
		return success;
	}
	/**
	 * 判断文件是否超过30天
	 * @param lastModTime
	 * @param curTime
	 * @return
	 */
	public static boolean beyondOneMonth(long lastModTime,long curTime)
	 {
		// Elapsed whole days come from integer division, so 30 days 23 hours gives 30 and the file
		// is kept, while 31 days returns true. A modification time in the future gives a negative
		// difference and never counts as expired. oneDay is 86,400,000, which fits in an int.
		long oneDay = 1000*60*60*24;//一天
		return !((curTime-lastModTime)/oneDay<=30);
	 }

	/**
	 * 根据图片URL下载图片文件到本地
	 * @param icon_url
	 * @return
	 */
	public static boolean downloadBitmap(String icon_url){
		HttpURLConnection conn = null;
		FileOutputStream fos = null;
		InputStream inputStream = null;
		String tmpDir = Constant.PHOTO_TEMP_DIR;
		boolean success = true;
		try {
			int slashIndex = icon_url.lastIndexOf("/");
			// The cache name is the text after the last slash, so a query string stays in it:
			// ".../img/a.png?v=2" is cached as "a.png?v=2".
			String iconName = icon_url.substring(slashIndex + 1);
			String iconCacheFullPath = tmpDir + iconName;//根据图片URL下载图片文件到本地的完整路径
			File iconCache = new File(iconCacheFullPath);
			boolean mustDownload = true;//判断图片是否需要重新下载
			// A non-empty cached file is reused and true is returned with no network call. A
			// zero-length one, such as an earlier failed download leaves behind, is deleted and
			// fetched again.
			if (iconCache.exists()) {
				FileInputStream fis = new FileInputStream(iconCache);
				if (fis.available() > 0) {
					mustDownload = false;
				} else {
					iconCache.delete();
				}
				fis.close();
			}
			if (mustDownload) {
				if (FileUtils.isSDCardMounted())
				{
					//创建图片缓存文件夹
					createPhotoTempFolder();
				}
				// The empty file exists before any bytes arrive, so a failure during the fetch
				// leaves it at zero length for the check above to clear on the next call.
				iconCache.createNewFile();
				URL url = new URL(icon_url);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.connect();
				inputStream = conn.getInputStream();
				// The whole response body is held in memory before the cache file is opened for
				// writing.
				byte[] dataBuff = WebImageBuilder.getBytes(inputStream);
				fos = new FileOutputStream(iconCache);
				fos.write(dataBuff, 0, dataBuff.length);
				fos.flush();
				fos.close();
				inputStream.close();
				conn.disconnect();
			}
		} catch (MalformedURLException e) {
			success = false;
			e.printStackTrace();
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}finally{
			// Closing again here releases the streams when an exception cut the normal path short.
			try{
				if(fos!=null){
					fos.close();
				}
                if(inputStream != null)
                {
                	inputStream.close();
                }
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}
	

	
	
	/**
	 * 则从Tmp资源目录里面读图
	 * @param file_path
	 * @return
	 */
	public static Bitmap readTempDirImg(String file_path) {
		// The decoded image is capped near 6400 pixels, 80 x 80.
		return readTempDirImg(file_path, 80, 80);
	}
	
	
	/**
	 * 则从Tmp资源目录里面读图
	 * @param file_path
	 * @return
	 */
	public static Bitmap readTempDirImg(String file_path ,int width,int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bitmap = null;
		try {
			File file = new File( file_path);
			// The first pass reads only the dimensions, so the sample size can cap the decoded
			// image near width * height pixels. A missing file returns null.
			opts.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(file);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			opts.inSampleSize = WebImageBuilder.computeSampleSize(opts, -1,
					width * height);			
			opts.inJustDecodeBounds = false;
			// RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			in = new FileInputStream(file);
			// Decoding returns null when the file's data is not a readable image.
			bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
		
	/**
	 * 计算缩放后的图片高度
	 * @param src_height
	 * @param src_width
	 * @param dest_min_width
	 * @return
	 */
	public static int computePicHeightSize(int src_height, int src_width, int dest_min_width)
	{
		// The ratio is source width over target width, and it multiplies the source height. For
		// example, a 600-wide, 400-high image with dest_min_width 300 gives 2.0 and a height of
		// 800; the cast truncates any fraction. A zero dest_min_width makes the ratio infinite,
		// which the cast clamps to Integer.MAX_VALUE for a positive height.
		double scaleVal = ((double) src_width) / dest_min_width;
		int heightVal = (int)(src_height * scaleVal);
		return heightVal;
	}
}
