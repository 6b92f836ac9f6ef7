/*
 * Runs the startup screen: it reads the saved login and makes sure the local news database is
 * present. When the network is up, it shows a server announcement, checks the server's version
 * code, and then plays a short frame animation before trying an automatic login. The steps chain
 * through callbacks: onCreate either shows advertDialog, whose buttons call upgrade, or calls
 * upgrade directly, and upgrade either schedules runnable or waits on an update dialog whose
 * decline button schedules it. runnable ends the chain by opening MainActivity or
 * UserLoginActivity and finishing this screen, while without a network the chain is skipped and
 * the login screen opens at once.
 */
package com.obmerex.tianyibao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.tianyibao.activity.MainActivity;
import com.obmerex.tianyibao.activity.UserLoginActivity;
import com.obmerex.tianyibao.db.DBUtils;
import com.obmerex.tianyibao.db.NewsSQLiteOpenHelper;
import com.obmerex.tianyibao.http.HttpUtil;
import com.obmerex.tianyibao.service.UpdateImgService;
import com.obmerex.tianyibao.service.UpdateService;
import com.obmerex.tianyibao.util.Constant;
import com.obmerex.tianyibao.util.NetworkCheckUtil;
import com.obmerex.tianyibao.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Activity {
	Context context = null;
	SharedPreferences prefs;
	/**
	 * Every animation step and the final login are delayed through this handler, so onDestroy can
	 * cancel whatever is still pending.
	 */
	private Handler handler = new Handler();
	String autoLoginUsername = "";
	String autoLoginPassword = "";
	String nickName = "";
	String uid = "";
	/**
	 * Announcement code read from the server in onCreate, kept as a field so the advertDialog
	 * button can store it once the user acknowledges it.
	 */
	int code = 0;
	private static final String PACKAGE_NAME = "com.obmerex.tianyibao";
	/**
	 * Stays -1 when the server's version code cannot be read, which upgrade treats as no known
	 * update.
	 */
	int newVersion = -1;
	int currentVersion = 0;
	int [] loadingimg = {R.drawable.loading1,R.drawable.loading2,R.drawable.loading3,R.drawable.loading4,R.drawable.loading5,
			R.drawable.loading6,R.drawable.loading7};
	ImageView loadingImgView = null;
	/**
	 * count limits the animation to nine frames; len is the next index into loadingimg and starts
	 * at 1, so the first frame shown is loading2.
	 */
	int count = 1;
	int len = 1;
	Runnable runnable=new Runnable(){
        @Override
        public void run() {
        	// Each pass shows one frame and reposts itself after 200 ms; with count running 1 to 9
        	// the indices shown are 1 to 6, then 0, 1, 2, and the tenth pass does the login
        	// instead.
        	if(count < 10){
        		Log.d("count", String.valueOf(count));
        		loadingImgView.setImageResource(loadingimg[len++]);
        		if(len == 7){
        			len = 0;
        		}
        		count++;
        		handler.postDelayed(this, 200);
        	}else{
        		//自动登录处理，设定值为上次成功登录的密码
    	    	String area_code = "";
    			int result = 0;
    			// Auto login is tried only when both saved values are non-empty; userLogOff in
    			// AbstractActivity blanks them, which sends the next start straight to the login
    			// screen.
    			if(!StringUtil.isNull(autoLoginUsername) && 
    			   !StringUtil.isNull(autoLoginPassword)){
    				String url = getString(R.string.http_url);
    				Map<String, String> params = new HashMap<String, String>();
    				params.put("loginUsername", autoLoginUsername);
    				// The server receives the MD5 of the saved password, while the plain value
    				// itself is handed on to MainActivity below.
    				params.put("loginPassword", StringUtil.md5(autoLoginPassword));    
    				params.put("actType", "verify");
    				String json = HttpUtil.httpPost(url, params);
    				try{
    	    			JSONObject jsonObject = new JSONObject(json);
    	    			result = jsonObject.getInt("result");  
    	    			if (jsonObject.has("area_code")) {
    	    				area_code = jsonObject.getString("area_code");
    	    			}
    	    			if (jsonObject.has("nick_name")) {
    	    				nickName = jsonObject.getString("nick_name");
    	    			}
    	    			if (jsonObject.has("uid")) {
    	    				uid = jsonObject.getString("uid");
    	    			}
    	    		}catch(JSONException je){
    	    			Log.d("tianyibao", "从json["+json+"]取自动登录验证数据出错：" + je);
    	    		}
    				if(result == 1){
    					Intent mainIntent = new Intent(context, MainActivity.class);
    					mainIntent.putExtra("loginUsername", autoLoginUsername);
    					mainIntent.putExtra("loginPassword", autoLoginPassword);
    					mainIntent.putExtra("area_code", area_code);
    					mainIntent.putExtra("nick_name", nickName);
    					mainIntent.putExtra("uid", uid);
    					startActivity(mainIntent);    	 
    				}else{
    					Intent loginIntent = new Intent(MyApplication.this, UserLoginActivity.class);
    					startActivity(loginIntent);
    				}
    			}else{
    				Intent loginIntent = new Intent(MyApplication.this, UserLoginActivity.class);
    				startActivity(loginIntent);
    			}
        		// Finishing removes the splash from the back stack, so Back from the next screen
        		// does not return here.
        		MyApplication.this.finish();
        		handler.removeCallbacks(runnable); 
        	 }
        }

	};

    /** 离开启动画面后不再登录或打开主界面 */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	handler.removeCallbacks(runnable);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading);
        loadingImgView = (ImageView)findViewById(R.id.loading_img);
        context = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        autoLoginUsername = prefs.getString("autoLoginUsername", "");
        autoLoginPassword = prefs.getString("autoLoginPassword", "");
        
        //判断是否存新闻的数据库文件
        createDataBase(context);
        
        //获取当前已安装的版本号
        try{
    		PackageInfo pinfo = getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
        	currentVersion = pinfo.versionCode;
        	Log.d("tianyibao", "current version:" + currentVersion);
        	prefs = PreferenceManager.getDefaultSharedPreferences(this);
        	
        	/*更新公告显示代码*/
        	if (NetworkCheckUtil.isNetworkAvailable(MyApplication.this)) {
        		String title = "";
        		String content = "";
        		// currCode is the last announcement code the user acknowledged; a stored value of
        		// another type makes getInt throw, which is ignored and leaves 0.
        		int currCode = 0;
        		try{
        			currCode = prefs.getInt("advert_content_notify", 0);
        		}catch(Exception e){}
        		// The announcement is read as GBK-encoded JSON with title, content and code
        		// fields; any failure is logged and leaves the empty defaults.
        		String json = HttpUtil.httpGet(getString(R.string.advertContentURL), "GBK");
        		try{
        			JSONObject jsonObject = new JSONObject(json);
        			title = jsonObject.getString("title");
        			content = jsonObject.getString("content");
        			code = jsonObject.getInt("code");
        		}catch(Exception e){
        			Log.e("tianyibao", "取提醒内容失败："+e);
        		}
    			// The dialog appears only for new non-empty content: with 3 stored and code 4 from
    			// the server it shows, and once acknowledged 4 is stored so the same notice is
    			// skipped next time.
    			if(content != null && !content.equals("") && code > currCode){
    				advertDialog(title,content);
    			}else{
    				upgrade();
    			}
    		}else{
    			// Without a network, the version check and auto login are skipped entirely.
    			Toast.makeText(this, "网络连接错误", Toast.LENGTH_LONG).show();
    			Intent intent = new Intent(this, UserLoginActivity.class);
    			startActivity(intent);
    			finish();
    		}
    	} catch (PackageManager.NameNotFoundException e) {
    		Log.e("tianyibao", ""+e);
    	}
    }
    
    public void createDataBase(Context context){
    	String dbName = "tianyibao_news.db";
    	boolean tag = DBUtils.dbExist(dbName, context);
    	if(!tag){
    		Log.d("tianyibao", "create local database");
    		NewsSQLiteOpenHelper dbHelper = new NewsSQLiteOpenHelper(context);
    	}
    }
    
    private void upgrade(){
    	String url = getString(R.string.http_url);
		Map<String, String> data = new HashMap<String, String>();
		data.put("actType", "versionCode");
		data.put("application", "tianyibao");
		String json = HttpUtil.httpPost(url,data);
		
		try{
			JSONObject jsonObject = new JSONObject(json);
			// Any parse failure, including a missing versionCode key, resets newVersion to -1.
			newVersion = jsonObject.getInt("versionCode");
		}catch(Exception e){
			Log.e("tianyibao", "取最新版本号失败："+e);
			newVersion = -1;
		}
		
		if (newVersion != -1) {
			// Any difference from the installed code, higher or lower, offers the update; with 5
			// installed, a server value of either 6 or 4 shows the dialog.
			if (currentVersion != newVersion) {
				new AlertDialog.Builder(MyApplication.this)
						.setTitle(R.string.app_update_title).setCancelable(false).setMessage(
								R.string.app_update_not_install).setPositiveButton(
								R.string.button_update_ok,  
								new DialogInterface.OnClickListener() {  
			            public void onClick(DialogInterface dialog, int which) {
		            		Intent update = new Intent(MyApplication.this, UpdateService.class);  
		            		// Accepting hands off to UpdateService and closes the splash without
		            		// ever running the login step.
		            		startService(update); 
		            		finish();
			            }
		            	}).setNegativeButton(R.string.button_update_no,
							    new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {  
					            	// Declining records the flag under
					            	// Constant.KEY_LATEST_VERSION_INSTALL and resumes the normal
					            	// animation-then-login path.
					            	prefs.edit().putBoolean(Constant.KEY_LATEST_VERSION_INSTALL, true).commit();
			                		Log.d("tianyibao", "no update");
			            			handler.postDelayed(runnable, 200);
					            }  
					    }).show();
				// Returning here means UpdateImgService is started only when no update dialog was
				// needed.
				return;
			}else{
				handler.postDelayed(runnable, 200);
			}
		} else {
			handler.postDelayed(runnable, 200);
		}
		
        //无需升级时，更新图片库
        Intent update = new Intent(this, UpdateImgService.class);  
        startService(update);
    }
    
    private void advertDialog(String title,final String content){
    	//renew dlg  
        View layout = getLayoutInflater().inflate(R.layout.slogan_dialog, null);  
        // The dialog is shown first and its window content replaced afterwards, so the views below
        // are found through the dialog's window.
        final AlertDialog dialog = new AlertDialog.Builder(this).show();
        dialog.getWindow().setContentView(layout);
        TextView titleView = (TextView) dialog.findViewById(R.id.save_title);
        TextView contentView = (TextView) dialog.findViewById(R.id.dialog_content);
        Button btnIknow = (Button) dialog.findViewById(R.id.save_myknow);
        Button btnCancel = (Button) dialog.findViewById(R.id.save_cancelbut);
        // An empty title keeps whatever text the slogan_dialog layout supplies.
        if(title != null && !title.equals("")){
        	titleView.setText(title);
        }
        contentView.setText(content);
        btnIknow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	// Only this button saves the code; cancel leaves the stored value alone, so the
            	// same announcement appears again on the next start.
            	prefs.edit().putInt("advert_content_notify", code).commit();
        		dialog.dismiss();
        		upgrade();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
        		dialog.dismiss();
        		upgrade();
            }
        });
    }
}
