/*
 * Implements a registration screen that joins a username and an email suffix into one address,
 * checks the nickname, password, confirmation and phone fields, and posts the data to the URL in
 * R.string.http_url with actType "register". The register button listener runs every check in a
 * fixed order and stops at the first failure, showing a toast for it. The integer "result" field
 * of the JSON reply picks the outcome. On success it either saves the credentials to default
 * preferences and opens MainActivity, or opens UserLoginActivity. The password focus listeners
 * only give early warnings; the click handler repeats every check itself.
 */
package com.obmerex.tianyibao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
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

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserRegisterActivity extends AbstractActivity {
	
	Button userLicenseBt = null;
	
	Button registerBt = null;
	
	EditText usernameEt = null;
	
	EditText nichengEt = null;
	
	EditText passwordEt = null;
	
	EditText passwordTwo = null;
	
	EditText phoneEt = null;
	
	CheckBox autoLogin = null;
	
	/**
	 * Application context, used to build toasts, intents and the suffix adapter, so none of them
	 * holds a reference to this activity.
	 */
	Context context = null;
	
	/**
	 * Email suffix field, assigned at the end of findViewById(); the click listener reads it only
	 * when clicked, after setup has finished.
	 */
	AutoCompleteTextView emailNext = null;
	
	SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens and resizes the window when the
		// keyboard appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.user_register);
		context = this.getApplicationContext();
		
		// Must follow setContentView, because every lookup inside it resolves ids against the
		// inflated user_register layout.
		findViewById();
		usernameEt.requestFocus();
	}

	/**
	 * A no-argument overload, so each this.findViewById(R.id...) call inside still resolves to the
	 * framework's Activity.findViewById(int).
	 */
	public void findViewById() {
		usernameEt = (EditText) this.findViewById(R.id.input_username);
		nichengEt = (EditText) this.findViewById(R.id.input_nicheng);
		
		passwordEt = (EditText) this.findViewById(R.id.input_password);
		passwordEt.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			    // Acts only when the field loses focus, and warns only for non-empty text outside
			    // 6 to 8 characters: "12345" (5) warns, while an empty field stays silent until
			    // the register click.
			    if(!v.hasFocus()){
			    	String password = passwordEt.getText().toString();
			    	if(!StringUtil.isNull(password)&&(password.length()<6|| password.length()>8) ){
			    		Toast toast = Toast.makeText(context,R.string.register_password_hint, Toast.LENGTH_LONG);
			    		toast.setGravity(Gravity.CENTER, 0, 0);
			    		toast.show();
			    	}
			    }
				
			}
		});
		passwordTwo = (EditText) this.findViewById(R.id.input_password_two);
		passwordTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			    if(!v.hasFocus()){
			    	String pwd1 = passwordEt.getText().toString();
			    	String pwd2 = passwordTwo.getText().toString();
			    	// An empty confirmation is not flagged here; a mismatch is reported only once
			    	// something has been typed.
			    	if(!StringUtil.isNull(pwd2) && !pwd1.equals(pwd2) ){
			    		Toast toast = Toast.makeText(context,"您两次输入的密码不一致！", Toast.LENGTH_LONG);
			    		toast.setGravity(Gravity.CENTER, 0, 0);
			    		toast.show();
			    	}
			    }
			}
		});
		phoneEt = (EditText) this.findViewById(R.id.input_phone);
		
		autoLogin = (CheckBox) this.findViewById(R.id.register_auto_login);
		
		userLicenseBt = (Button) this.findViewById(R.id.user_license);
		// Shows the license text in a dialog whose only button closes it; nothing is recorded
		// about acceptance.
		View.OnClickListener userLicenseListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(v.getContext())
					.setTitle(R.string.register_user_license)
					.setMessage(R.string.user_license_content)
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
			}
		};
		userLicenseBt.setOnClickListener(userLicenseListener);
		
		registerBt = (Button) this.findViewById(R.id.user_register);
		
		View.OnClickListener registListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: local part, suffix, email format, length, nickname,
				// password length, confirmation. Only the first failure gets a toast.
				String sUsername = usernameEt.getText().toString();
				String emailNextText = emailNext.getText().toString();
				// 没输入用户名
				if(StringUtil.isNull(sUsername)) {
					Toast.makeText(context,"请输入"+UserRegisterActivity.this.getString(R.string.register_username_hint), Toast.LENGTH_LONG).show();
				// 没输入邮箱后缀
				} else if(StringUtil.isNull(emailNextText)) {
					Toast.makeText(context,"请输入邮箱后缀", Toast.LENGTH_LONG).show();
				} else {
					sUsername = sUsername + "@" +emailNextText;
					if(!StringUtil.isEmail(sUsername)) { //用户名（邮箱）				
						Toast toast = Toast.makeText(context,"请输入格式正确的邮箱地址！", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else {
						if(sUsername.length()>50){
							Toast toast = Toast.makeText(context,"输入的邮箱地址长度不能超过50！", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}
						
						String sNicheng = nichengEt.getText().toString();
						if(StringUtil.isNull(sNicheng)) {
							Toast.makeText(context,R.string.register_nicheng_hint, Toast.LENGTH_LONG).show();					
						} else if(sNicheng.length()>40) {
							Toast.makeText(context,"输入的昵称长度不能超过40！", Toast.LENGTH_LONG).show();		
						} else { 
							String sPassword = passwordEt.getText().toString();
							if(StringUtil.isNull(sPassword)) {
								Toast.makeText(context,R.string.register_password_hint, Toast.LENGTH_LONG).show();							
							}else if (sPassword.length()<6 || sPassword.length()>8) {
								Toast.makeText(context,R.string.register_password_hint, Toast.LENGTH_LONG).show();							
							} else{
								//判断两次密码是否一致
								String sPasswordTwo = passwordTwo.getText().toString();
								if(!sPassword.equals(sPasswordTwo) ){
						    		Toast toast = Toast.makeText(context,"您两次输入的密码不一致！", Toast.LENGTH_LONG);
						    		toast.setGravity(Gravity.CENTER, 0, 0);
						    		toast.show();
						    	} else {
									String sPhone = phoneEt.getText().toString();
									//参数部分
									String url = UserRegisterActivity.this.getString(R.string.http_url);
									Map<String, String> data = new HashMap<String, String>();
									data.put("actType", "register");
									data.put("loginUserName", sUsername);
									// Only the MD5 of the password is sent. The nickname is
									// URL-encoded, and the phone is sent as typed with no check.
									data.put("loginPassword", StringUtil.md5(sPassword));
									data.put("nickName", URLEncoder.encode(sNicheng));
									data.put("phone", sPhone);
									//注册结果处理
									int regRes = 0;
									if(NetworkCheckUtil.isNetworkAvailable(UserRegisterActivity.this)) {
										// The response text is parsed right here in the click
										// handler. Any exception from parsing or getInt is caught
										// and logged, leaving regRes at 0.
										String json = HttpUtil.httpPost(url, data);
										try {
											JSONObject jsonObject = new JSONObject(json);
											regRes = jsonObject.getInt("result"); 
										} catch (Exception e) {
											Log.e("tianyibao","用户注册失败："+e);
										} 
									} else {
										regRes =-1;
									}
									//注册成功的处理
									if(regRes==1){
										Toast.makeText(context, "注册成功", Toast.LENGTH_LONG).show();
										if(autoLogin.isChecked()) {
											String loginInfo = prefs.getString("loginInfo", "");
											prefs.edit().putString("autoLoginUsername", sUsername).commit();
											prefs.edit().putString("autoLoginPassword", sPassword).commit();	 
											loginInfo += URLEncoder.encode(sUsername)+","+URLEncoder.encode(sPassword)+";";
											prefs.edit().putString("loginInfo", loginInfo).commit();
											
											// MainActivity gets the new credentials and an empty
											// area_code.
											Intent intent = new Intent(context, MainActivity.class);
											intent.putExtra("loginUsername", sUsername);
											intent.putExtra("loginPassword", sPassword);
											intent.putExtra("area_code","");
											
											startActivity(intent);
										} else {
											// Without auto-login the login screen opens with
											// autoLogin false and the new username passed in as
											// registerUserName.
											Intent intent = new Intent(context, UserLoginActivity.class);
											intent.putExtra("autoLogin", false);
											intent.putExtra("registerUserName", sUsername);
											startActivity(intent);
										}
										// unRegListener runs before finish on success, as it does
										// on the back key.
										unRegListener();
										finish();
									} else {
										if(regRes==2) {
											Toast regMsg = Toast.makeText(context, "注册失败,用户名已经存在!", Toast.LENGTH_LONG);
											// Adding the icon at index 0 puts it before the
											// message text in the toast's layout. All three
											// failure branches build the same toast with different
											// text.
											LinearLayout toastView = (LinearLayout) regMsg.getView();
											ImageView errorIcon = new ImageView(getApplicationContext());
											errorIcon.setImageResource(R.drawable.del_pic);
											toastView.addView(errorIcon, 0);
											regMsg.show();
										} else if(regRes==-1) {
											Toast regMsg = Toast.makeText(context, "注册失败,网络连接错误!", Toast.LENGTH_LONG);
											LinearLayout toastView = (LinearLayout) regMsg.getView();
											ImageView errorIcon = new ImageView(getApplicationContext());
											errorIcon.setImageResource(R.drawable.del_pic);
											toastView.addView(errorIcon, 0);
											regMsg.show();
										}else{
											Toast regMsg = Toast.makeText(context, "注册失败", Toast.LENGTH_LONG);
											LinearLayout toastView = (LinearLayout) regMsg.getView();
											ImageView errorIcon = new ImageView(getApplicationContext());
											errorIcon.setImageResource(R.drawable.del_pic);
											toastView.addView(errorIcon, 0);
											regMsg.show();
										}
									}
						    	}
							}
						} 
					}
				}
			}
		};
		registerBt.setOnClickListener(registListener);	
		emailNext = (AutoCompleteTextView) this.findViewById(R.id.email_next);
		// Suffix suggestions from R.array.email_list appear after the first typed character.
		emailNext.setThreshold(1);
		String []emailList = this.getResources().getStringArray(
                 R.array.email_list);  
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                 context,
                 android.R.layout.simple_dropdown_item_1line, emailList);
        
        emailNext.setAdapter(adapter);
        
		
	}
	
	
	/**
	 * 刷新按钮事件处理
	 * @see com.obmerex.tianyibao.activity.AbstractActivity#refresh()
	 */
	@Override
	public void refresh() {

	}

	/**
	 *  收藏按钮事件处理
	 * @see com.obmerex.tianyibao.activity.AbstractActivity#favorite()
	 */
	@Override
	public void favorite() {

	}

	/**
	 * 删除按钮事件处理
	 * @see com.obmerex.tianyibao.activity.AbstractActivity#delete()
	 */
	@Override
	public void delete() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls unRegListener then finishes. The method returns false for every key, back
		// included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			unRegListener();
			finish();
		}
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the REFRESH and DELETE items. If a lookup throws, the error is logged and the menu
		// still goes to the superclass.
		try {
			/*隐藏菜单项*/
			menu.findItem(REFRESH).setVisible(false);
			menu.findItem(DELETE).setVisible(false);
		} catch (Exception e) {
			Log.e("tianyibao","隐藏按钮失败："+e);
		}
		return super.onPrepareOptionsMenu(menu);
	}

}
