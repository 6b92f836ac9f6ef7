/*
 * Runs an app self-update. On creation, a background thread fetches release-notes text. The UI
 * thread then shows those notes and, if the user accepts, starts a second thread that downloads
 * the package to external storage while reporting progress, then offers to open the package
 * installer. Worker threads never touch dialogs; they post message codes to mHandler, which
 * handles them on the UI thread. sb, total and count are shared between the threads and the
 * handler, and preferences record the offered version plus a flag for whether installation is
 * still pending.
 */
package com.obmerex.tianyibao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.service.UpdateService;
import com.obmerex.tianyibao.util.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateActivity extends Activity {

	private static String TAG = "UpdateActivity";

	public static String updateURL = "";
	private static String updateContentURL = "";
	private ProgressDialog download;
	protected static final int GUI_STOP_NOTIFIER = 0x108; // 程序已经停止
	protected static final int GUI_THREADING_NOTIFIER = 0x109; // 程序正在运行
	protected static final int GUI_ERROR_NOTIFIER = 0x110; // 程序发生错误
	protected static final int GUI_IO_NOTIFIER = 0x111; // 程序I/O错误
	protected static final int GUI_INTERRUPTED_NOTIFIER = 0x112; // 下载线程中断
	protected static final int GUI_PROGRESS_NOTIFIER = 0x113; // 下载进度
	protected static final int GUI_UPDATE_CONTENT_NOTIFIER = 0x114; // 更新内容
	private long total, newVersion; // 文件总大小, 最新版本
	private int count = 0; // 当前已下载大小
	private Handler mHandler;
	/**
	 * Fixed when the activity is constructed; the download writes here and install() opens this
	 * same file, so both must agree on the path.
	 */
	private String apkFile = Environment.getExternalStorageDirectory()
			+ "/tianyibao.apk"; // 动态获取路径
	private DownThread downThread;
	private UpdateContent updateContent;
	/**
	 * Filled by UpdateContent on its thread and read by download() only after
	 * GUI_UPDATE_CONTENT_NOTIFIER arrives, which is posted after the whole body has been appended.
	 */
	private StringBuffer sb = null; // 储存下载的更新内容信息
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateURL = UpdateActivity.this.getString(R.string.updateURL);
		updateContentURL = UpdateActivity.this.getString(R.string.updateContentURL);
		Log.v(TAG, "UpdateActivity onCreate");
		// Created before either worker thread starts, since both post to it; every dialog change
		// goes through here so it runs on the UI thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GUI_STOP_NOTIFIER: // 下载完成
					download.dismiss();
					// A completed download stores the offered version with the install flag false,
					// whereas the decline and cancel paths store it with the flag true.
					prefs.edit().putLong(Constant.KEY_LATEST_VERSION, newVersion).commit();
					prefs.edit().putBoolean(Constant.KEY_LATEST_VERSION_INSTALL, false).commit();
					new AlertDialog.Builder(UpdateActivity.this).setCancelable(false).setTitle(R.string.app_update_title).setMessage(R.string.button_update_finish)
							.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									install();
								}
							}).setNegativeButton(R.string.menu_exit, // 显示取消按钮
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											stopService();
										}
									}).show();
					break;
				case GUI_UPDATE_CONTENT_NOTIFIER:
					download();
					break;
				case GUI_THREADING_NOTIFIER: // update progress bar
					download.setProgress(count);
					break;
				case GUI_ERROR_NOTIFIER:
				// Both failure codes show the same exit dialog; the null check covers the progress
				// dialog not yet having been created.
				case GUI_IO_NOTIFIER: {
					if (download != null) {
						download.dismiss();
					}
					new AlertDialog.Builder(UpdateActivity.this).setCancelable(false).setMessage(
							R.string.app_update_error).setPositiveButton(
							R.string.menu_exit, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									stopService();
								}
							}).show();
					break;
				}
				case GUI_INTERRUPTED_NOTIFIER:
					download.dismiss();
					new AlertDialog.Builder(UpdateActivity.this).setCancelable(false).setMessage(
							R.string.app_update_cancel).setPositiveButton(
							R.string.menu_exit, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									stopService();
									prefs.edit().putLong(Constant.KEY_LATEST_VERSION, newVersion).commit();
									prefs.edit().putBoolean(Constant.KEY_LATEST_VERSION_INSTALL, true).commit();
								}
							}).show();
					break;
				// Sent before the first chunk so the bar's maximum is set before progress updates;
				// an unknown length arrives here as -1 from getContentLength.
				case GUI_PROGRESS_NOTIFIER:
					download.setMax((int) total);
					download.setProgress(0);
					break;
				}
			}
		};
		// Defaults to 0 when the launching intent carries no version extra.
		newVersion = getIntent().getLongExtra(Constant.VERSION, 0);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Allocated before the fetch thread starts, because that thread appends to it immediately.
		sb = new StringBuffer(); // 准备存储更新信息
		updateContent = new UpdateContent();
		updateContent.start();
	}

	/**
	 * uninstall apk
	 */
	private void uninstall() {
		Uri packageURI = Uri.parse("package:com.obmerex.tianyibao");
		Log.d(TAG, "Unintall com.obmerex.tianyibao");
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivity(uninstallIntent);
	}

	/**
	 * 核心部分 安装新版本
	 */
	private void install() {
		Log.d(TAG, "Intall ecc.android");
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(apkFile)),
				"application/vnd.android.package-archive");
		startActivity(i);
		// The activity closes right after handing the file to the installer.
		finish();
	}

	private void download() {
		// Created now but only started when the user confirms, so the progress dialog's cancel
		// button already holds a reference to it.
		downThread = new DownThread();

		new AlertDialog.Builder(this).setTitle(R.string.app_update_title).setCancelable(false).setMessage(sb.toString())
				.setPositiveButton(R.string.button_update_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								download = new ProgressDialog(UpdateActivity.this);
								download.setMessage(UpdateActivity.this.getString(R.string.app_update_warn));
								download.setCancelable(false);
								download.setIndeterminate(false);
								download.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								download.setButton(UpdateActivity.this.getString(R.string.button_update_no),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Only raises the flag; the download loop checks it
												// after its next read returns, so cancellation takes
												// effect on the following chunk.
												downThread.setCancel(true); // 设置中断

											}

										});
								download.show();
								downThread.start();

							}
						}).setNegativeButton(R.string.button_update_no, // 显示取消按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								stopService();
								prefs.edit().putLong(Constant.KEY_LATEST_VERSION, newVersion).commit();
								prefs.edit().putBoolean(Constant.KEY_LATEST_VERSION_INSTALL, true).commit();
							}
						}).show();

	}

	/** 停止服务 **/
	private void stopService() {
		// Stops UpdateService, returns to UserLoginActivity and finishes this activity; every exit
		// path of the update flow ends here.
		Intent stop = new Intent(UpdateActivity.this, UpdateService.class);
		stopService(stop);

		Intent intent = new Intent(UpdateActivity.this, UserLoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		prefs = null;
		Log.v(TAG, "onDestroy");
	}

	/** 获取更新内容 **/
	class UpdateContent extends Thread {
		@Override
		public void run() {
			BufferedReader reader;
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(updateContentURL);
			try {
				HttpResponse response = client.execute(get);
				// The tip text is appended before the status check, so a non-200 reply leaves the
				// tip in sb but posts no message and leads to stopService().
				sb.append(getString(R.string.app_update_tip));
				if (response.getStatusLine().getStatusCode() != 200)
					throw new IOException("StatusCode!=200");
				HttpEntity entity = response.getEntity();
				// The release notes are decoded as GBK and read line by line, each line prefixed
				// with a newline.
				reader = new BufferedReader(new InputStreamReader(entity.getContent(), "GBK"));
				if (reader != null) {
					String s = reader.readLine();
					while (s != null) {
						sb.append("\n" + s); // 逐行读取, 显示更新文本
						s = reader.readLine();
					}
					mHandler.sendEmptyMessage(GUI_UPDATE_CONTENT_NOTIFIER);
					reader.close();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				stopService();
			} catch (IOException e) {
				e.printStackTrace();
				stopService();
			}

		}
	}

	/** 
	 * 获取版本更新信息
	 * 联网->下载->弹出安装框
	 */
	class DownThread extends Thread {
		// 定义下载任务是否已取消,默认是未取消
		private volatile boolean cancel = false;
		private File file;

		// 设置下载任务的取消状态
		private void setCancel(boolean cancel) {
			this.cancel = cancel;
		}

		@Override
		public void run() {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(updateURL);
			InputStream is = null;

			try {
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() != 200) {
					throw new IOException("StatusCode!=200");
				}
				HttpEntity entity = response.getEntity();
				// getContentLength yields -1 when the server sends no length; that case is
				// accepted as complete at the end of the loop.
				total = entity.getContentLength();
				mHandler.sendEmptyMessage(GUI_PROGRESS_NOTIFIER);
				is = entity.getContent();
				if (is != null) {
					file = new File(apkFile);
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					// Each 1024-byte read posts one progress message, so a 1 MB file posts about
					// 1024 updates.
					byte[] buf = new byte[1024];
					int ch = -1;
					while ((ch = is.read(buf)) != -1) {
						// 取消就抛出中断异常
						if (cancel) {
							// Thrown deliberately so cancellation lands in the
							// InterruptedException handler, which deletes the partial file and
							// shows the cancel dialog.
							throw new InterruptedException();
						}
						count += ch;
						fileOutputStream.write(buf, 0, ch);
						mHandler.sendEmptyMessage(GUI_THREADING_NOTIFIER);
					}
					// Completion is signalled only when the byte count matches the length (e.g.
					// total 2048 and count 2048) or the length was unknown; otherwise no finish
					// message is sent.
					if (count == total || total < 0) {
						mHandler.sendEmptyMessage(GUI_STOP_NOTIFIER);
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(GUI_ERROR_NOTIFIER);
				// Each failure path deletes the partly written file, so the installer never
				// receives a truncated package.
				if (file != null && file.exists()) {
					file.delete();
				}
			} catch (IOException e) {
				if (file != null && file.exists()) {
					file.delete();
				}
				e.printStackTrace();
				mHandler.sendEmptyMessage(GUI_IO_NOTIFIER);
			} catch (InterruptedException e) {
				e.printStackTrace();
				if (file != null && file.exists()) {
					file.delete();
				}
				mHandler.sendEmptyMessage(GUI_INTERRUPTED_NOTIFIER);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
