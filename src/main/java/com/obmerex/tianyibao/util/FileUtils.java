/*
 * Static helpers that report whether external storage is mounted writable or read-only, and that
 * build time-stamped image file names.
 */
package com.obmerex.tianyibao.util;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

	/**
	 * 返回外部存储器是否挂载
	 * 
	 * @return 返回外部存储器是否挂载
	 */
	public static boolean isSDCardMounted() {
		// This is true only for a read-write mount, because a read-only mount reports a separate
		// state.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 返回外部存储器是否是只读
	 * 
	 * @return 返回外部存储器是否是只读
	 */
	public static boolean isSDCardMountedReadOnly() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
	}

	/**
	 * 根据当前时间生成文件名
	 * 
	 * @param extensionName
	 *            文件扩展名
	 * @return 文件名
	 */
	public static String getPhotoFileName(String extensionName) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		// Adds a dot only when the extension lacks one, so "jpg" and ".jpg" both give IMG_ plus a
		// 14-digit local timestamp plus ".jpg". Two calls within the same second produce the same
		// name.
		return dateFormat.format(date) + (extensionName.startsWith(".") ? "" : ".") + extensionName;
	}
}
