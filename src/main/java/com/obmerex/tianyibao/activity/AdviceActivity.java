/*
 * Shows a form for submitting a news item with a title, writer, content, memo and an optional
 * image, and uploads it as a multipart POST. A text watcher keeps the content at 300 trimmed
 * characters or fewer through canCommit. The image path is kept in filePath, which the camera
 * button, onActivityResult and the delete button set or clear. On a valid submit, the click
 * listener stores trimmed copies of the fields. CommitTask then reads those copies and filePath
 * off the UI thread, calls postMultipart and shows a toast for the server's reply.
 */
package com.obmerex.tianyibao.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.http.HttpUtil;
import com.obmerex.tianyibao.util.FileUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AdviceActivity extends AbstractActivity {

	ImageView goBackView = null;
	private EditText txtTitle;
	private EditText txtWriter;
	private EditText txtContent;
	private EditText txtMemo;
	private TextView txtContentSize;
	private TextView txtFlagMes;
	private ImageView btnCommit;
	
	private ImageView btnImage;
	private LinearLayout imgLayout = null;
	private TextView txtImageName;
	private ImageView btnImageDel;
	/**
	 * Set again by the text watcher on every content change; when it is false, a submit with all
	 * fields filled does nothing.
	 */
	private boolean canCommit = true;
	private String userName = "";// 登陆用户
	private ProgressDialog progressBar;
	/**
	 * Trimmed snapshots taken on the UI thread by the submit listener just before CommitTask
	 * starts; doInBackground reads these instead of the views.
	 */
	String newsTitle;
	String newsWriter;
	String newsContent;
	SharedPreferences prefs;
	/**
	 * An empty string means no image is attached, and postMultipart then writes no file part.
	 */
	private String filePath = "";
	/**
	 * Taken from the "reporterId" intent extra and sent as user_id without URL encoding.
	 */
	private String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		setContentView(R.layout.advice_layout);

		goBackView = (ImageView) this.findViewById(R.id.news_back_id);
		txtTitle = (EditText) findViewById(R.id.news_title);
		txtWriter = (EditText) findViewById(R.id.news_writer);
		txtContent = (EditText) findViewById(R.id.news_content);
		txtMemo = (EditText) findViewById(R.id.news_memo);
		btnCommit = (ImageView) findViewById(R.id.btnSubmit);// 提交
		btnImage = (ImageView) findViewById(R.id.btnImage);
		txtContentSize = (TextView) findViewById(R.id.txtContentSize);
		txtFlagMes = (TextView) findViewById(R.id.txtFlagMes);
		imgLayout = (LinearLayout) findViewById(R.id.image_name_layout);
		txtImageName = (TextView) findViewById(R.id.image_name);
		btnImageDel = (ImageView) findViewById(R.id.btnImageDel);
		// 初始化progressBar
		progressBar = new ProgressDialog(this);
		progressBar.setMessage("请稍候...");
		txtContent.addTextChangedListener(txtAdviceTextChanged);// 文本输入数字动态监控
		btnCommit.setOnClickListener(commitClickListener);// 提交监听
		btnImage.setOnClickListener(btnImageClickListener);
		goBackView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				unRegListener(); // 注销事件
				AdviceActivity.this.finish();
			}
		});
		btnImageDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the path here is what keeps the next upload from carrying the removed
				// image.
				filePath = "";
				txtImageName.setText("");
				imgLayout.setVisibility(View.GONE);
			}
		});
		// 传递用户名信息
		Intent i = getIntent();
		userName = i.getStringExtra("loginUsername");
		userId = i.getStringExtra("reporterId");
		// A writer name passed in the intent wins; the saved login info is read only when the
		// extra is absent.
		if (userName != null) {
			txtWriter.setText(userName);
		} else {
			// loginInfo holds entries split by ";" with URL-encoded fields split by ","; the first field of
			// the last entry becomes the writer. For example "a,1;b,2" gives "b", and "" gives an
			// empty writer.
			String userInfo = prefs.getString("loginInfo", "");
			if (userInfo != null) {
				String[] users = userInfo.split(";");
				String userTemp = "";
				if (users != null && users.length > 0) {
					String[] info = users[users.length - 1].split(",");
					if (info != null && info.length > 0) {
						userTemp = URLDecoder.decode(info[0]);
					}
				}
				txtWriter.setText(userTemp);
			}
		}
	}

	/**
	 * 提交成功后要处理的动作
	 */
	private void commitSuccess() {
		Toast.makeText(AdviceActivity.this, "您的文章已经提交！", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 提交失败后要处理的状态
	 */
	private void commitFail() {
		Toast.makeText(AdviceActivity.this, "对不起，提交失败！", Toast.LENGTH_SHORT).show();
	}

	TextWatcher txtAdviceTextChanged = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Trimming means surrounding whitespace does not count; for example, 305 trimmed
			// characters give left = -5, so the counter shows "已超过" and a red 5, and submitting is
			// blocked.
			int inputLength = txtContent.getText().toString().trim().length();
			int left = 300 - inputLength;
			if (left < 0) {
				txtFlagMes.setText("已超过");
				txtContentSize.setText(String.valueOf(-left));
				txtContentSize.setTextColor(Color.RED);
				canCommit = false;
			} else {
				txtFlagMes.setText("还能输入");
				txtContentSize.setText(String.valueOf(left));
				txtContentSize.setTextColor(Color.BLUE);
				canCommit = true;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	OnClickListener btnImageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 选择照片来源
			if (FileUtils.isSDCardMounted()) {
				choosePhotoSource();
			} else {
				Toast.makeText(AdviceActivity.this, "请确认SD卡可用！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	// 提交资讯
	OnClickListener commitClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 首先要响应文本输入控件的某种变化改变canCommit的值
			newsTitle = txtTitle.getText().toString().trim();
			newsWriter = txtWriter.getText().toString().trim();
			newsContent = txtContent.getText().toString().trim();

			// The checks run in this order and only the first empty field is reported; an
			// over-length content shows no toast because the counter already shows the overflow.
			if (newsTitle.equals("")) {
				Toast.makeText(AdviceActivity.this, "请输入新闻标题！",
						Toast.LENGTH_SHORT).show();
			} else if (newsWriter.equals("")) {
				Toast.makeText(AdviceActivity.this, "请输入您的名字！",
						Toast.LENGTH_SHORT).show();
			} else if (newsContent.equals("")) {
				Toast.makeText(AdviceActivity.this, "请输入新闻内容！",
						Toast.LENGTH_SHORT).show();
			} else if (canCommit) {
				// The string argument is ignored by doInBackground.
				new CommitTask().execute("");
			}
		}
	};

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {// 函数在每次打开OPTION_MENU菜单时被调用
		try {
			// The refresh and delete items are hidden each time the menu opens; a missing item only
			// logs an error.
			menu.findItem(REFRESH).setVisible(false);
			menu.findItem(DELETE).setVisible(false);
		} catch (Exception e) {
			Log.e("pingtan", "隐藏按钮失败：" + e);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void delete() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Listeners are released and the activity is finished before the key is still passed on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.unRegListener(); // 注销事件
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	class CommitTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown only if it is not already visible, and onPostExecute dismisses
			// it.
			if (!progressBar.isShowing()) {
				progressBar.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// 提交资讯
			Map<String,Object> nvps = new HashMap<String, Object>();
			// Text fields are URL-encoded before they go into the form, so the server receives
			// percent-encoded values, while user_id and the fixed area_id "0" are sent as they
			// are.
			nvps.put("news_title", URLEncoder.encode(newsTitle));
			nvps.put("news_writer", URLEncoder.encode(newsWriter));
			nvps.put("news_pic_alt", URLEncoder.encode(txtMemo.getText().toString()));
			nvps.put("news_content", URLEncoder.encode(newsContent));
			nvps.put("user_id", userId);
			nvps.put("area_id", "0");

			// The image field name is passed as an empty string, and filePath decides whether a
			// file part is written at all.
			return postMultipart(getString(R.string.uploadURL), nvps, filePath, "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a reply of exactly "0" counts as success; "-1" from postMultipart and any
			// other server text are treated as failure.
			if (result != null && result.equals("0")) {
				commitSuccess();
			} else {
				commitFail();
			}
			// The dialog is dismissed after the toast on both the success and failure paths.
			progressBar.dismiss();
		}
	}

	/**
	 * Request codes compared in onActivityResult; choosePhotoSource launches only CASE_CAMERA and
	 * PHOTO_PICKED_WITH_DATA.
	 */
	static final int CASE_IMAGE = 1;
	static final int CASE_CAMERA = 2;
	static final int PHOTO_PICKED_WITH_DATA = 3;

	private void choosePhotoSource() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.choise_dialog, null);
		// The dialog is shown first and its window content is then replaced with the custom
		// layout, so the buttons are looked up on the dialog afterwards.
		final AlertDialog dialog = new AlertDialog.Builder(this).show();
		dialog.getWindow().setContentView(layout);
		// 拍照按钮
		Button btnCamera = (Button) dialog.findViewById(R.id.btnCamera);
		btnCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (FileUtils.isSDCardMounted()) {
					if (FileUtils.isSDCardMountedReadOnly()) {
						Toast.makeText(AdviceActivity.this, "请确认SD卡可写入！",
								Toast.LENGTH_SHORT).show();
					} else {
						// The target folder is storage/DCIM/Camera/ when that folder exists;
						// otherwise the buffer is reset to storage/pingtan/, which is created if
						// missing, and the generated jpg name is appended to whichever folder was
						// chosen.
						StringBuffer buf = new StringBuffer();
						buf.append(Environment.getExternalStorageDirectory())
								.append(File.separator).append("DCIM")
								.append(File.separator).append("Camera")
								.append(File.separator);
						File file = new File(buf.toString());
						if (!file.exists()) {// 如果不存在
							buf.setLength(0);
							buf.append(Environment.getExternalStorageDirectory())
									.append(File.separator).append("pingtan")
									.append(File.separator);
							File file1 = new File(buf.toString());
							if (!file1.exists()) {// 如果不存在
								file1.mkdir();// 创建目录
							}
						}
						buf.append(FileUtils.getPhotoFileName("jpg"));
						// The path is stored before the camera starts because the capture writes
						// to EXTRA_OUTPUT, and the CASE_CAMERA result branch reads this field
						// instead of anything in the returned intent.
						filePath = buf.toString();
						Log.d("===path==", filePath);
						Uri outputFileUri = Uri.fromFile(new File(filePath));
						Intent intent = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
						startActivityForResult(intent, CASE_CAMERA);
						dialog.cancel();
					}
				} else {
					Toast.makeText(AdviceActivity.this, "请确认SD卡可用！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button btnPhoto = (Button) dialog.findViewById(R.id.btnPhoto);
		btnPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker returns a content Uri, which onActivityResult turns into a file path
				// through the media store.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType("image/*");
		        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
				dialog.cancel();
			}
		});
		Button btnQuit = (Button) dialog.findViewById(R.id.btnQuit);
		btnQuit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == CASE_IMAGE) {
				// The path comes from the "file_path" extra of the returned intent; only the part
				// after the last separator is shown, for example "/sdcard/DCIM/Camera/a.jpg" shows
				// "a.jpg".
				filePath = data.getStringExtra("file_path");
				String name = filePath;
				int ix = filePath.lastIndexOf(File.separator);
				if (ix != -1) {
					name = name.substring(ix + 1);
				}
				txtImageName.setText(name);
				imgLayout.setVisibility(View.VISIBLE);
			} else if (requestCode == CASE_CAMERA) {
				// The name comes from the path stored before the camera launched, since this
				// result brings no path of its own.
				String name = filePath;
				int ix = filePath.lastIndexOf(File.separator);
				if (ix != -1) {
					name = name.substring(ix + 1);
				}
				txtImageName.setText(name);
				imgLayout.setVisibility(View.VISIBLE);
			}else if(requestCode == PHOTO_PICKED_WITH_DATA){
				// The Uri is queried for the DATA column, which holds the image's file path.
				Uri uri = data.getData();
				String[] proj = {MediaStore.Images.Media.DATA};
				// 查询多媒体数据库
				Cursor cursor = managedQuery(uri, proj, null, null, null); 
				// 获得图片路径所在列的索引值
				int column_index = cursor  
				.getColumnIndex(MediaStore.Images.Media.DATA); 
				//将光标移至开头 ，这个很重要，不小心很容易引起越界
				cursor.moveToFirst(); 
				// 最后根据索引值获取图片路径
				String img_path = column_index == -1 ? null : cursor.getString(column_index); 
				// 取不到文件路径的图片不能上传，保留原来的选择
				if (img_path == null) return;
				filePath = img_path;
				Log.d("filePath", filePath);
				String name = img_path;
				int ix = img_path.lastIndexOf(File.separator);
				if (ix != -1) {
					name = name.substring(ix + 1);
				}
				txtImageName.setText(name);
				imgLayout.setVisibility(View.VISIBLE);
			} else {
				// An OK result with any other request code drops the attached image.
				filePath = "";
			}
		} else {
			// A cancelled capture clears the path because it was already set to a file the camera
			// never wrote; a cancelled gallery pick keeps the earlier choice.
			if (requestCode == CASE_CAMERA) {
				filePath = "";
			}
		}
	}
	/**
	 * 提交资讯
	 * @param urlString 上传地址
	 * @param params 表单参数
	 * @param imagePath 图片文件路径
	 * @param img 图片字段名
	 * @return 服务器返回内容，失败时为"-1"
	 */
	public String postMultipart(String urlString, Map<String,Object> params, String imagePath, String img) {
		// The value stays "-1" when the URL is empty, when the status is not 200 and when an
		// exception is caught.
		String result = "-1";
		String end = "\r\n";
		String MULTIPART_FORM_DATA = "multipart/form-data";
		String BOUNDARY = "---------7d4a6d158c9";
		String imageName = "";
		DataOutputStream dos = null;
		InputStream is = null;
		if (!imagePath.equals("")) {
			// The file name sent in the part header is the text after the last "/", and the whole
			// path is used when there is none.
			imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
		}
		if (!urlString.equals("")) {
			try {
				URL url = new URL(urlString);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// 允许输入输出流
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				// Connecting and reading each time out after 6000 ms, and the resulting exception
				// turns into "-1".
				conn.setConnectTimeout(6000);
				conn.setReadTimeout(6000);
				// 使用POST方法
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
						+ "; boundary=" + BOUNDARY);

				StringBuilder sb = new StringBuilder();

				// Each parameter becomes one part: the boundary line, a Content-Disposition header
				// naming the field, a blank line, the value, then CRLF; for example, news_title
				// gives "--" + BOUNDARY, then name="news_title", then the encoded title.
				for (Map.Entry<String, Object> entry : params.entrySet()) {

					sb.append("--");

					sb.append(BOUNDARY);

					sb.append("\r\n");

					sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");

					// 参数的值
					sb.append(entry.getValue());

					sb.append("\r\n");

				}

				// This boundary line opens the next part, which is the file part when an image
				// path is set; the closing delimiter is written later.
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				try {
					dos = new DataOutputStream(conn.getOutputStream());
					// The text parts are converted with the platform default charset; the
					// URL-encoded values are plain ASCII either way.
					dos.write(sb.toString().getBytes());
					if (!imagePath.equals("") && !imagePath.equals(null)) {
						dos.writeBytes("Content-Disposition: form-data; name="
								+ "\"" + img + "\"; filename=\"" + imageName
								+ "\"" + "\r\n");
						dos.writeBytes("Content-Type: image/jpg\r\n\r\n");
						FileInputStream fis = new FileInputStream(imagePath);
						int count = -1;
						// 设置每次写入1024bytes
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];
						// The file is copied in 1024-byte chunks until read returns -1, so the
						// part carries the file's bytes exactly.
						while (true) {
							count = fis.read(buffer);
							if (count == -1)
								break;
							dos.write(buffer, 0, count);
						}

						dos.writeBytes(end);
						fis.close();
					}

					// The closing delimiter, "--" + BOUNDARY + "--", ends the multipart body after
					// the optional file part.
					dos.writeBytes("--" + BOUNDARY + "--\r\n");
					// 刷新
					dos.flush();

					// 发送请求，并接收返回数据
					int serverResponseCode = conn.getResponseCode();
					// The response body is read only for status 200; any other status leaves
					// result at "-1" without throwing.
					if (serverResponseCode == 200) {
						is = conn.getInputStream();
						result = HttpUtil.convertStreamToString(is);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(">>>>>>>>>>>", e.toString());
					result = "-1";
				} finally {
					// Both streams are closed here whether the upload succeeded or not; errors
					// while closing are only printed and do not change the result.
					try {
						if (dos != null) {
							dos.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e(">>>>>>>>>>>", e.toString());
				result = "-1";
			}
		}
		return result;
	}
	

}
