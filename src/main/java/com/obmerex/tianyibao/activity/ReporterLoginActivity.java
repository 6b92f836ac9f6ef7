/*
 * Signs a reporter in against the server and keeps a history of successful logins in default
 * shared preferences. onCreate reads the saved history and the auto-login pair. findViewById
 * parses the history into the username dropdown and wires the buttons. A login click passes the
 * typed fields to loadProgressDialog, which checks the network and posts the credentials on a
 * worker thread. It stores the outcome in the shared field result, then posts back to the main
 * thread, which opens AdviceActivity and returns RESULT_OK on success or shows an error toast
 * otherwise.
 */
package com.obmerex.tianyibao.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.http.HttpUtil;
import com.obmerex.tianyibao.util.NetworkCheckUtil;
import com.obmerex.tianyibao.util.StringUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReporterLoginActivity extends AbstractActivity {
	Button butCancel = null; // 取消按钮
	Button loginButton = null; // 登陆按钮
	AutoCompleteTextView usernameActv = null;
	EditText passwordEt = null;
	CheckBox autoCheckbox = null;
	Context context = null;
	SharedPreferences prefs;
	/**
	 * Usernames from the saved history in stored order; stays null when the history is empty,
	 * which leaves the username field without a dropdown.
	 */
	String[] loginUsers = null;
	/**
	 * Set by setLoginInfo from the last history entry, the most recent successful login, and
	 * copied into the fields by findViewById.
	 */
	String lastLoginUsername = "";
	String lastLoginPassword = "";
	String autoLoginUsername = "";
	String autoLoginPassword = "";
	String userId = "";
	/**
	 * Saved history of URL-encoded "user,password;" entries; extended after each successful login
	 * and written back under reporterLoginInfo.
	 */
	String loginInfo = "";
	ProgressDialog pDialog = null;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * login worker run there and may touch views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Username to password map parsed once from the history; only used to decide whether a new
	 * login is appended or moved to the end.
	 */
	Map infoMap = null;
	/**
	 * Outcome shared between the worker thread and the posted runnable: 1 success, -1 no network,
	 * 0 any other failure.
	 */
	int result = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 默认隐藏软键盘，弹出时调整布局大小
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		this.context = getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		autoLoginUsername = prefs.getString("reporterAutoLoginUsername", "");
		autoLoginPassword = prefs.getString("reporterAutoLoginPassword", "");
		loginInfo = prefs.getString("reporterLoginInfo", "");
		if (loginInfo == null) {
			loginInfo = "";
		}

		setContentView(R.layout.reporter_login);

		// Must run before the auto-login block: it creates the widgets and attaches the login
		// listener that performClick triggers.
		findViewById();

		// The saved pair is written only after a successful login with the checkbox ticked, so
		// both being present means the user chose auto-login.
		if (!StringUtil.isNull(autoLoginUsername)
				&& !StringUtil.isNull(autoLoginPassword)) {
			autoCheckbox.setChecked(true);
			usernameActv.setText(autoLoginUsername);
			passwordEt.setText(autoLoginPassword);
			// Takes the same path as a tap, so the login runs on a worker thread with the progress
			// dialog shown.
			loginButton.performClick();
		}

	}

	public void findViewById() {
		// Parsed first so loginUsers and the last username and password are ready for the adapter
		// and fields below.
		infoMap = setLoginInfo(loginInfo);

		loginButton = (Button) findViewById(R.id.user_login);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				String sUsername = usernameActv.getText().toString();
				String sPassword = passwordEt.getText().toString();

				if (StringUtil.isNull(sUsername)
						|| StringUtil.isNull(sPassword)) {
					Toast.makeText(context, "用户名或者密码不能为空",
							Toast.LENGTH_LONG).show();
				} else {
					loadProgressDialog(sUsername, sPassword);
					
				}
			}
		};
		loginButton.setOnClickListener(listener);

		butCancel = (Button) findViewById(R.id.to_cancel);
		View.OnClickListener cancelListener = new View.OnClickListener() {
			public void onClick(View v) {
				unRegListener();
				finish();
				setResult(RESULT_CANCELED);
			}
		};
		butCancel.setOnClickListener(cancelListener);

		usernameActv = (AutoCompleteTextView) findViewById(R.id.login_username);
		// The username is restored only when history exists; the password line below runs either
		// way, with an empty value when there is none.
		if (loginUsers != null && loginUsers.length > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, loginUsers);
			usernameActv.setAdapter(adapter);
			usernameActv.setText(lastLoginUsername);
		}

		passwordEt = (EditText) findViewById(R.id.login_password);
		passwordEt.setText(lastLoginPassword);

		autoCheckbox = (CheckBox) findViewById(R.id.auto_login);

	}

	/********************************************************************
	 * 详    述：根据记入的登陆信息转换为用户名，密码的Map
	 * 参    数：loginInfo  从配置文件中读取的用户名及密码的拼串登陆信息
	 * 返    回：用户名，密码的Map
	 *********************************************************************/
	public Map setLoginInfo(String loginInfo) {
		Map userMap = new HashMap();
		// Null or empty input returns an empty map and leaves loginUsers null.
		if (loginInfo == null || loginInfo.equals("")) {
			return userMap;
		}

		// Example: "alice,p1;bob,p2;" splits into two entries, since split drops the trailing
		// empty piece. That gives loginUsers {alice, bob}, bob/p2 as the last login, and the map
		// alice→p1, bob→p2.
		String[] loginInfos = loginInfo.split(";");
		// A string made only of separators, such as ";", splits to an empty array and also returns
		// an empty map.
		if (loginInfos.length > 0) {
			loginUsers = new String[loginInfos.length];
			for (int i = 0; i < loginInfos.length; i++) {
				String[] users = loginInfos[i].split(",");
				//用户名和密码存时已编码，逗号分号不会打乱拼串
				users[0] = URLDecoder.decode(users[0]);
				users[1] = URLDecoder.decode(users[1]);
				if (i == loginInfos.length - 1) {
					lastLoginUsername = users[0];
					lastLoginPassword = users[1];
				}
				userMap.put(users[0], users[1]);
				loginUsers[i] = users[0];
			}

		} else {
			return userMap;
		}

		return userMap;
	}

	/********************************************************************
	 * 详    述：将历史登陆成功的信息置于尾部
	 * 参    数：info  从配置文件中读取的用户名及密码的拼串登陆信息
	 *          userInfo   本次登陆成功的用户信息
	 * 返    回：新的用户信息拼串
	 *********************************************************************/
	public String setLastLoginToLast(String info,String userInfo){
		String s=info;
		
		// Prefixing both sides with ";" makes a match start at an entry boundary, and the index in
		// the prefixed string equals the entry's start in info. A match needs the same encoded
		// username and password; otherwise the entry is appended.
		int index=(";"+info).indexOf(";"+userInfo);
		if(index==-1)
			s=new StringBuilder(info).append(userInfo).toString();
		
		else{
			// Cuts the entry out and re-appends it: info "a,1;b,2;" with userInfo "a,1;" gives
			// index 0, then "b,2;", then "b,2;a,1;".
			s=new StringBuilder(info.substring(0, index)).append(info.substring(userInfo.length()+index)).toString();
			s=new StringBuilder(s).append(userInfo).toString();}
		Log.d("setLastLoginToLast", "登录信息已更新");		
		return s;
	}
	
	// 不显示按钮
	public void favorite() {
	}

	public void refresh() {
	}

	public void delete() {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// A failure such as a missing item is logged, and the menu is still prepared by the
		// superclass.
		try {
			menu.findItem(REFRESH).setVisible(false);
			menu.findItem(DELETE).setVisible(false);
		} catch (Exception e) {
			Log.e("tianyibao", "隐藏按钮失败：" + e);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/********************************************************************
	 * 详    述：加载处理进度条
	 * 参    数：sUsername:登陆名;sPassword:登陆口令
	 * 返    回：无
	 *********************************************************************/
	public void loadProgressDialog(final String sUsername,
			final String sPassword) {
		// Shown on the main thread before the worker starts; the worker dismisses it after posting
		// the result.
		pDialog = new ProgressDialog(ReporterLoginActivity.this);
		pDialog.setMessage("正在登陆...");
		pDialog.show();

		new Thread(new Runnable() {
			public void run() {

				// Reset on each attempt so an earlier success or network error does not carry
				// over.
				result = 0;

				if(NetworkCheckUtil.isNetworkAvailable(ReporterLoginActivity.this)){
					try {
						String url = getString(R.string.http_url);
						Map<String, String> params = new HashMap<String, String>();
						// The username is URL-encoded, and the password is sent as the value of
						// StringUtil.md5SixteenBit, not as typed.
						params.put("loginUsername",
								URLEncoder.encode(sUsername));
						params.put("loginPassword",
								StringUtil.md5SixteenBit(sPassword));
						params.put("actType", "reporterverify");

						// The "result" field of the JSON reply decides the outcome; user_id is
						// optional, and when it is missing userId keeps its earlier value.
						String json = HttpUtil.httpPost(url, params);
						try {
							JSONObject jsonObject = new JSONObject(json);
							result = jsonObject.getInt("result");
							if (jsonObject.has("user_id")) {
								userId = jsonObject.getString("user_id");
							}
						} catch (JSONException je) {
							Log.d("tianyibao", "从json["+json+"]取登录验证数据出错："+je);
							// An unparsable reply counts as a credentials failure, so the user
							// sees the wrong-password toast.
							result = 0;
						}

						if (result == 1) {
							// Both parts are URL-encoded so a comma or semicolon in them cannot
							// break the format that setLoginInfo splits.
							String entry = URLEncoder.encode(sUsername) + "," + URLEncoder.encode(sPassword) + ";";
							// A user already in the history is moved to the end rather than added
							// again.
							if (!infoMap.containsKey(sUsername)) {
								loginInfo += entry;
							} else {
								loginInfo = setLastLoginToLast(loginInfo,entry);
							}
							prefs.edit()
									.putString("reporterLoginInfo", loginInfo)
									.commit();

							// 如果选择了自动登录则记录到配置文件中
							if (autoCheckbox.isChecked()) {
								autoLoginUsername = sUsername;
								autoLoginPassword = sPassword;
								prefs.edit()
										.putString("reporterAutoLoginUsername",
												autoLoginUsername).commit();
								prefs.edit()
										.putString("reporterAutoLoginPassword",
												autoLoginPassword).commit();
							}
						}

					} catch (Exception ex) {
						// Any exception in the request or in storing leaves result 0, which is
						// shown as the credentials error.
						result = 0;
						Log.e("tianyibao->userlog", ex.toString());
					}
				} else {
					result = -1;
				}

				// 回到主线程处理登陆结果
				mHandler.post(new Runnable() {

					public void run() {
						if (result == 1) {
							// The credentials and the server user id go to AdviceActivity; the
							// caller gets RESULT_OK with reporter and reporterId before this
							// screen finishes.
							Intent intent = new Intent(context,
									AdviceActivity.class);
							intent.putExtra("loginUsername", sUsername);
							intent.putExtra("loginPassword", sPassword);
							intent.putExtra("reporterId", userId);
							startActivity(intent);																								
							Intent i=new Intent();
							i.putExtra("reporter", sUsername);
							i.putExtra("reporterId", userId);					
							ReporterLoginActivity.this.setResult(RESULT_OK,i);
							
							unRegListener();
							finish();
						} else if (result == -1) {
							Toast toast = Toast.makeText(context, "登陆失败,网络连接错误!",
									Toast.LENGTH_LONG);

							// Puts the error icon in front of the toast text by adding it at index
							// 0 of the toast's view, cast to LinearLayout.
							LinearLayout toastView = (LinearLayout) toast
									.getView();
							ImageView errorIcon = new ImageView(
									getApplicationContext());
							errorIcon
									.setImageResource(R.drawable.del_pic);
							toastView.addView(errorIcon, 0);
							toast.show();
							setResult(RESULT_CANCELED);
						} else {
							Toast toast = Toast.makeText(context,
									"登陆失败,用户名或者密码错误!", Toast.LENGTH_LONG);

							LinearLayout toastView = (LinearLayout) toast
									.getView();
							ImageView errorIcon = new ImageView(
									getApplicationContext());
							errorIcon
									.setImageResource(R.drawable.del_pic);
							toastView.addView(errorIcon, 0);
							toast.show();
							setResult(RESULT_CANCELED);
						}
					}
				});

				pDialog.dismiss();
			}
		}).start();
	}
	
	/**
	 * Back finishes with RESULT_CANCELED; false is returned for every key, back included.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			unRegListener();
			finish();
			setResult(RESULT_CANCELED);
		}
		return false;
	}
}
