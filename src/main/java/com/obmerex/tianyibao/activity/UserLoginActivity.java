/*
 * Runs the login screen: it restores earlier successful logins from default SharedPreferences and
 * fills the username autocomplete and password from the most recent one. On login it posts the
 * credentials to the server on a worker thread, and on success it rewrites the stored list and
 * opens MainActivity. The stored list is a single "loginInfo" string of URL-encoded
 * "user,password;" entries. setLoginInfo parses it into infoMap, and setLastLoginToLast reorders
 * it so the latest login stays last. The worker thread writes result, areaId, nickName and uid,
 * then posts a Runnable to the main-thread handler, which reads them to choose between
 * MainActivity and an error toast.
 */
package com.obmerex.tianyibao.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.http.HttpUtil;
import com.obmerex.tianyibao.util.NetworkCheckUtil;
import com.obmerex.tianyibao.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends AbstractActivity{
	
	Button registerButton = null;
    Button loginButton = null;
    AutoCompleteTextView usernameActv = null;
    EditText passwordEt = null;
    TextView getPassword = null;
    CheckBox autoCheckbox = null;
    SharedPreferences prefs;
    Context context = null;
    /**
     * Filled by setLoginInfo in stored order and used as the autocomplete suggestions.
     */
    String [] loginUsers = null;
    /**
     * Set from the final stored entry, which is the most recent successful login.
     */
    String lastLoginUsername = "";
    String lastLoginPassword = "";
    String autoLoginUsername = "";
    String autoLoginPassword = "";
    String registerUserName = "";
    String nickName = "";
        
    String loginInfo = "";
    String uid = "";
    /**
     * Read from the "autoLogin" extra; when true the auto-login checkbox starts checked.
     */
    boolean registerIsAutoLogin = false;
    
    ProgressDialog pDialog=null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);        
        this.context = this.getApplication();
		
		prefs=PreferenceManager.getDefaultSharedPreferences(this); 
        autoLoginUsername=prefs.getString("autoLoginUsername", "");
        autoLoginPassword=prefs.getString("autoLoginPassword", "");
        Intent i=this.getIntent();
        // Extras exist only when the starting screen supplied them, so both fields keep their
        // defaults otherwise.
        if(i.getExtras() != null){
	        registerIsAutoLogin = i.getExtras().getBoolean("autoLogin");
	        registerUserName = i.getExtras().getString("registerUserName");
        }
        
        loginInfo = prefs.getString("loginInfo", "");
        // stored entries contain plaintext passwords, so only note that they were read
        Log.d("UserLoginActivity","loginInfo loaded");
        if(loginInfo == null){
        	loginInfo = "";
        }
        
        	// findViewById() must run after setContentView, and the listener below needs
        	// getPassword, which it assigns.
        	setContentView(R.layout.user_login);
        	findViewById();   
        	usernameActv.requestFocus();
        
        getPassword.setText(Html.fromHtml("<u>忘记密码</u>")); 
        getPassword.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Recolours the link before leaving and passes whatever is typed in the username
				// field as the "email" extra.
				getPassword.setText(Html.fromHtml("<u><font color=\"#FF5151\">忘记密码</font></u>"));
				Intent i = new Intent(context,GetPasswordActivity.class);
				i.putExtra("email", usernameActv.getText().toString());
				startActivity(i);
			}        	
        });
    }
	
    /**
     * Parses the stored logins first so loginUsers and the last-login fields are set before the
     * widgets are filled, then binds the views and listeners.
     */
    public void findViewById(){
		infoMap = this.setLoginInfo(loginInfo);    	
    	loginButton = (Button)findViewById(R.id.user_login);
    	OnClickListener loginListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				String sUsername = usernameActv.getText().toString();
		    	String sPassword = passwordEt.getText().toString();
		    	
		    	// Empty fields only show a toast; no request is started.
		    	if(StringUtil.isNull(sUsername) || StringUtil.isNull(sPassword)){
		    		Toast.makeText(context,
		    				"用户名或者密码不能为空",
		    				Toast.LENGTH_LONG).show();
		    	}else{
		    		loadProgressDialog(sUsername, sPassword);
		    	}				
			}};
    	loginButton.setOnClickListener(loginListener);	
    	
    	registerButton = (Button)findViewById(R.id.to_user_register);
    	OnClickListener registerListener = new OnClickListener(){
    		public void onClick(View v) {
    			Intent intent = new Intent(UserLoginActivity.this,UserRegisterActivity.class);
    			startActivity(intent);
    		} 		
    	};
    	registerButton.setOnClickListener(registerListener);
    	
		usernameActv = (AutoCompleteTextView)findViewById(R.id.login_username);
		// With no stored logins the adapter is not set, and lastLoginUsername and
		// lastLoginPassword stay empty.
		if(loginUsers != null && loginUsers.length > 0){
    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,  
                    android.R.layout.simple_dropdown_item_1line, loginUsers);
    		usernameActv.setAdapter(adapter);
    		usernameActv.setText(lastLoginUsername);
    	}	
		
		passwordEt = (EditText)findViewById(R.id.login_password);
		passwordEt.setText(lastLoginPassword);
		
		getPassword = (TextView)findViewById(R.id.get_password);
		
		autoCheckbox = (CheckBox)findViewById(R.id.auto_login);
		if(registerIsAutoLogin){
			autoCheckbox.setChecked(true);
		}
		
		// A username handed over from registration replaces the prefilled last login and clears
		// the password, so the user types the new account's password.
		if(registerUserName != null && !registerUserName.equals("")){
			usernameActv.setText(registerUserName);
			passwordEt.setText("");
		}
    }
    
    /**
     * Maps each decoded username to its decoded password; the login thread uses it to choose
     * between appending and reordering.
     */
    Map infoMap = null;
    /**
     * 1 means the server accepted, -1 means no network, and 0 means any other failure; the worker
     * thread writes it and the posted Runnable reads it.
     */
    int result = 0;
    String areaId = "";
    /**
     * Example: "alice,p1;bob,p2;" gives loginUsers {"alice","bob"}, the map {alice=p1, bob=p2},
     * and bob/p2 as the last login.
     */
    public Map setLoginInfo(String loginInfo){
    	Map userMap = new HashMap();
    	if(loginInfo == null || loginInfo.equals("")){
    		return userMap;
    	}
    	// split drops the trailing empty string after the final ';', so a well-formed list gives
    	// exactly one element per entry.
    	String [] loginInfos = loginInfo.split(";");
    	if(loginInfos.length > 0){
        	loginUsers = new String[loginInfos.length];   
        	for(int i = 0;i < loginInfos.length;i ++){
        		String [] users = loginInfos[i].split(",");
        		//用户名和密码存时已编码，逗号分号不会打乱拼串
        		users[0] = URLDecoder.decode(users[0]);
        		users[1] = URLDecoder.decode(users[1]);
        		if(i == loginInfos.length - 1){
        			lastLoginUsername = users[0];
        			lastLoginPassword = users[1];
        		}
        		// A repeated username overwrites its earlier map value, while loginUsers still
        		// keeps one slot per entry.
        		userMap.put(users[0],users[1]);
        		loginUsers[i] = users[0];
        	}
    	}
    	return userMap;
    }
    
    /**
     * Prefixing both strings with ';' makes a match start only at an entry boundary, so "ob,2;"
     * does not match inside "bob,2;". The prefixed index then equals the entry's start in info.
     * Example: info "a,1;b,2;" and userInfo "a,1;" give index 0 and the result "b,2;a,1;". An
     * entry that is not found is simply appended.
     */
    public String setLastLoginToLast(String info,String userInfo){
    	int index = (";"+info).indexOf(";"+userInfo);
    	String s = "";
    	if(index == -1){
    		s = info+userInfo;
    	}else{
    		s = info.substring(0,index)+info.substring(index+userInfo.length());
    		s = s + userInfo;
    	}
    	Log.d("setLastLoginToLast","login entry moved to end");
    	return s;
    }
    
    @Override
    public void refresh() {
    	
    }

    @Override
    public void favorite() {
    	
    }

    @Override
    public void delete() {
    	
    }
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// findItem returns null for an id absent from this menu, and the resulting
		// NullPointerException is caught here.
		try{
			menu.findItem(REFRESH).setVisible(false);
			menu.findItem(DELETE).setVisible(false);
		}catch(Exception e){
			Log.e("tianyibao", "隐藏按钮失败："+e);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
    /**
     * Created on the main thread while the activity is constructed, so Runnables posted to it run
     * on the UI thread.
     */
    private Handler mHandler = new android.os.Handler();
	
	public void loadProgressDialog(String username,String password){
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("正在登陆...");
		pDialog.show();
		final String sUsername = username;
		final String sPassword = password;
		
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				// Reset so a previous attempt's outcome cannot carry over.
				result = 0;
				if(NetworkCheckUtil.isNetworkAvailable(UserLoginActivity.this)){
					try{
				
					String url = getString(R.string.http_url);
					Map<String,String> params = new HashMap<String,String>();
					params.put("loginUsername", sUsername);
					// Only the MD5 of the password is sent; the plain password is what gets stored
					// and passed to MainActivity.
					params.put("loginPassword", StringUtil.md5(sPassword));
					params.put("actType", "verify");
					
					String json = HttpUtil.httpPost(url, params);
					try { 
			            JSONObject jsonObject = new JSONObject(json);
			            // getInt throws when "result" is missing, and the catch turns that into 0;
			            // the optional fields keep their earlier values when absent.
			            result = jsonObject.getInt("result");
			            if(jsonObject.has("area_code")){
			            	areaId = jsonObject.getString("area_code");
			            }
			            if(jsonObject.has("nick_name")){
			            	nickName=jsonObject.getString("nick_name");
			            }
			            if(jsonObject.has("uid")){
			            	uid=jsonObject.getString("uid");
			            }
			         } catch (JSONException je) {
			        	Log.d("tianyibao","从json["+json+"]取登录验证数据出错："+je);
			            result = 0;
			         }
					
					if(result == 1){
						// Encoded the same way setLoginInfo decodes it and terminated by ';', so
						// appending keeps the list format.
						String entry = URLEncoder.encode(sUsername)+","+URLEncoder.encode(sPassword)+";";
						// A known username is moved to the end so the next setLoginInfo picks it
						// as the last login; a new one is appended.
						if(!infoMap.containsKey(sUsername)){
						loginInfo += entry;
						}else{
							loginInfo = setLastLoginToLast(loginInfo,entry);
						}
						prefs.edit().putString("loginInfo", loginInfo).commit();
						
						// Auto-login values are written only when the box is checked; leaving it
						// unchecked does not clear earlier saved values.
						if(autoCheckbox.isChecked()){						
							autoLoginUsername=sUsername;
							autoLoginPassword=sPassword;
							
							prefs.edit().putString("autoLoginUsername", autoLoginUsername).commit();
							prefs.edit().putString("autoLoginPassword", autoLoginPassword).commit();
						}	
					}
					}catch(Exception ex){
						result = 0;
						Log.e("tianyibao->userlog", ex.toString());
					}
				}else{
					result = -1;
				}
				
				// Starting activities and showing toasts happen on the main thread, so the outcome
				// is handed to mHandler.
				mHandler.post(new Runnable(){
					public void run(){
						if(result == 1){
							Intent intent = new Intent(context,MainActivity.class);
				    		intent.putExtra("loginUsername", sUsername);	
				    		intent.putExtra("loginPassword", sPassword);
				    		intent.putExtra("nick_name", nickName);
				    		intent.putExtra("area_code", areaId);
				    		intent.putExtra("uid", uid);
				    		startActivity(intent);
				    		unRegListener();    		
				    		finish();
						}else if(result == -1){
							Toast toast = Toast.makeText(context,
		    				"登陆失败,网络连接错误!",
		    				Toast.LENGTH_LONG);
							// Casts the toast's view to LinearLayout and inserts an error icon at
							// index 0, before the text.
							LinearLayout toastView = (LinearLayout) toast.getView();
						    ImageView errorIcon = new ImageView(getApplicationContext());
						    errorIcon.setImageResource(R.drawable.del_pic);
						    toastView.addView(errorIcon, 0);
						    toast.show();
						}else{
							Toast toast = Toast.makeText(context,
		    				"登陆失败,用户名或者密码错误!",
		    				Toast.LENGTH_LONG);
							LinearLayout toastView = (LinearLayout) toast.getView();
						    ImageView errorIcon = new ImageView(getApplicationContext());
						    errorIcon.setImageResource(R.drawable.del_pic);
						    toastView.addView(errorIcon, 0);
						    toast.show();
						}
						
					}
				});
				pDialog.dismiss();		
			}});
		t.start();		
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// The back key calls systemExit(), and every key returns false from this method.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.systemExit();
		}
		return false;	
	}
}
