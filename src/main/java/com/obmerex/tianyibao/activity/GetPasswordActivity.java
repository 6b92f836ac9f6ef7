/*
 * Runs a password-recovery screen. It prefills the email field from an optional "email" extra,
 * checks the address on submit, and then sends it as the themail query parameter to the URL in the
 * getPasswordURL string resource on a background thread. The reply's integer "result" field is
 * kept in a shared field and read back on the main thread through mHandler. A result of 1 shows a
 * success toast and closes the screen; any other value shows an error toast. Cancel, Back and
 * success each call unRegListener before finish.
 */
package com.obmerex.tianyibao.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.http.HttpUtil;
import com.obmerex.tianyibao.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class GetPasswordActivity extends AbstractActivity {

	/**
	 * Created on the main thread with the activity, so runnables posted to it run on the UI
	 * thread, where toasts and finish are used.
	 */
	private Handler mHandler = new Handler();
	
	Button submitButton =null;
	Button cancelButton = null;
	EditText emailEt = null;
	ProgressDialog pDialog = null;
	Context context = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplication();
		setContentView(R.layout.getpassword);
		// Must follow setContentView, or the view lookups return null and setting listeners fails.
		findViewById();
		//获取参数
		Intent i =getIntent();
		
		// Prefills only when extras exist; the field stays as the layout set it otherwise.
		if(i.getExtras()!=null){
			emailEt.setText(i.getExtras().getString("email"));
		}
		
	}
	/**
	 * Overloads the framework findViewById(int); the calls inside pass an id, so they reach the
	 * framework version.
	 */
	public void findViewById(){
		submitButton = (Button) findViewById(R.id.getpassword_submit);
		cancelButton = (Button) findViewById(R.id.getpassword_cancel);
		emailEt = (EditText) findViewById(R.id.getpassword_email);
		View.OnClickListener submitListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//提交找回密码请求
				String sEmail = emailEt.getText().toString();
				if(StringUtil.isNull(sEmail)){
					Toast.makeText(context, "用户名或者密码不能为空", Toast.LENGTH_LONG).show();
				}
				else if(!StringUtil.isEmail(sEmail)){
					Toast toast = Toast.makeText(context, "请输入格式正确的邮箱地址！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else{
					loadProgressDialog(sEmail);
				}
				
			}
		};
		submitButton.setOnClickListener(submitListener);
		

		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				unRegListener();
				GetPasswordActivity.this.finish();
			}
		});
	}

	//重写actiivty中的menu按钮
	@Override
	public void refresh() {}
	
	@Override
	public void favorite() {}
	
	@Override
	public void delete() {}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try{
			menu.findItem(REFRESH).setVisible(false);
			menu.findItem(DELETE).setVisible(false);
		}catch(Exception e){
			Log.e("tianyibao", "隐藏按钮失败："+e);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Written by the worker thread and read in the posted runnable; it is reset to 0 at the start
	 * of each run.
	 */
	int result = 0;
	public void loadProgressDialog(String sEmail){
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在发送邮件...");
		pDialog.show();
		
		final String email  = sEmail;
		new Thread(new Runnable() {

			
			@Override
			public void run() {
				result = 0;
				try{
					String url = getString(R.string.getPasswordURL);
					String json = HttpUtil.httpGet(url+"?themail="+URLEncoder.encode(email, "UTF-8"));
					Log.d("====email=====", json);
					try{
						
						JSONObject jsonObject = new JSONObject(json);
	            		// Non-JSON text or a missing integer result throws JSONException, leaving
	            		// result at 0, which counts as failure.
	            		result = jsonObject.getInt("result");
					}catch(JSONException je){
						Log.d("tianyibao","从json["+json+"]取发送邮件结果出错："+je);
					}
				}catch(Exception e){
					result = 0;
				}
		        // Dismissed for both outcomes before the result is shown.
		        pDialog.dismiss();
		        mHandler.post(new Runnable() {

					@Override
					public void run() {
						if(result == 1){
							Toast.makeText(context, "邮件已发送，请到邮箱查看密码", Toast.LENGTH_SHORT).show(); 					
							unRegListener();
							GetPasswordActivity.this.finish();	
						}else{
							Toast toast = Toast.makeText(context, "邮件发送失败", Toast.LENGTH_LONG);
							// Puts the icon before the toast's default content, which requires
							// getView to return a LinearLayout.
							LinearLayout toastView = (LinearLayout) toast.getView();   
							ImageView errorIcon = new ImageView(getApplicationContext());
							errorIcon.setImageResource(R.drawable.del_pic);
							toastView.addView(errorIcon, 0);
							toast.show();
						}
					}

		        });
			}
		}).start();
	}


	//主动控制键盘
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				unRegListener();
				GetPasswordActivity.this.finish();
				break;
		}
		// Returning false reports every key, Back included, as not consumed.
		return false;
	}
}
