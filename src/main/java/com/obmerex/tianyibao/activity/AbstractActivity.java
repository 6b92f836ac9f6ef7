/*
 * Base for screens that share a title-less window, the default preferences, a refresh and delete
 * options menu, and a broadcast-driven way to close the whole app. onCreate registers an
 * ExitListenerReceiver for each instance, so a single exit broadcast from systemExit finishes
 * every such activity still alive. Menu selections are routed to the refresh and delete methods
 * each subclass must supply.
 */
package com.obmerex.tianyibao.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.obmerex.tianyibao.R;

public abstract class AbstractActivity extends Activity {
	private ExitListenerReceiver exitReceiver = null;
	SharedPreferences prefs;
	public static final int REFRESH = 0x04;
	public static final int DELETE = 0x06;
	/**
	 * Each row holds an item id, its title and a drawable resource id, all as strings that
	 * onCreateOptionsMenu parses back into integers.
	 */
	public static final String [][] menuList = {
		{String.valueOf(REFRESH),"刷新",String.valueOf(R.drawable.ic_menu_refresh)},
		{String.valueOf(DELETE),"删除",String.valueOf(R.drawable.ic_menu_delete)}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		RegListener();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        for(int i = 0; i < menuList.length; i++){
        	try{
        		// A row that fails to parse or load is logged and skipped, so the other items are
        		// still added.
        		menu.add(0, Integer.parseInt(menuList[i][0]), 0, menuList[i][1]);
            	menu.findItem(Integer.parseInt(menuList[i][0])).setIcon(getResources().getDrawable(Integer.parseInt(menuList[i][2])));
        	}catch(Exception e){
        		Log.e("tianyibao", "生成按钮失败："+e);
        	}
        }
        return true;
	}
	
	public abstract void refresh();
	public abstract void delete();
	
	public boolean onOptionsItemSelected(MenuItem item) {
    	// The ids match the first column of menuList, so REFRESH calls refresh and DELETE calls
    	// delete; other ids only reach the superclass.
    	switch(item.getItemId()){
    		case REFRESH:
    			refresh();
    			break;
    		case DELETE:
    			delete();
    			break;
    	}
		return super.onOptionsItemSelected(item);
    }

	public void aboutInfo() {
        Intent aboutinfoIntent = new Intent(getApplicationContext(), AboutInfoActivity.class);
        startActivity(aboutinfoIntent);
	}
    
	public void userLogOff(){
		// Blanking both keys stops MyApplication from trying an automatic login on the next start.
		prefs.edit().putString("autoLoginUsername", "").commit();
		prefs.edit().putString("autoLoginPassword", "").commit();
		Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void favorite(){
		Intent intent = new Intent(getApplicationContext(), MyCollectActivity.class);
		startActivity(intent);
	}

	void systemExit() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("退出程序").setMessage("是否退出程序")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
			    		Log.d("android_version", "Product Model: " + android.os.Build.MODEL + "," +
			    				android.os.Build.VERSION.SDK + "," +
			    				android.os.Build.VERSION.RELEASE);
			    		// The action string must equal the one RegListener registers, otherwise no
			    		// open activity would receive it.
			    		Intent exit = new Intent(getPackageName()+".ExitListenerReceiver");
			    		String rele = android.os.Build.VERSION.RELEASE;
			    		try{
			    			String[] reles = rele.split("\\.");
			    			if(reles != null){
				    			if(reles.length > 1){
			    					// Release "2.1" gives 2 and 1 and takes the restartPackage
			    					// branch; "2.2", "4.0.3" and also "1.6", whose minor part is
			    					// at least 2, broadcast instead, as does a release with no dot
			    					// or one that fails to parse.
			    					if(Integer.parseInt(reles[0]) > 2 || Integer.parseInt(reles[1]) >= 2){
			    						sendBroadcast(exit);
			    					}else{
			    						ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE); 
			    						am.restartPackage(getPackageName());
			    					}
				    			}else{
				    				sendBroadcast(exit);
				    			}
			    			}else{
			    				sendBroadcast(exit);
			    			}
			    		}catch(Exception e){
			    			Log.e("ecc_android", "判断Android版本失败："+e);
			    			sendBroadcast(exit);
			    		}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}
	
	class ExitListenerReceiver extends BroadcastReceiver {
		/**
		 * The context passed in is cast to Activity and finished, which relies on it being the
		 * activity that registered this receiver.
		 */
		public void onReceive(Context context, Intent intent) {
			((Activity) context).finish();
		}
	}
	
	public void RegListener() {
		exitReceiver = new ExitListenerReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(getPackageName() + "." + "ExitListenerReceiver"); 
		registerReceiver(exitReceiver, intentfilter);
	}
	
	public void unRegListener() {
		if (exitReceiver != null){
			unregisterReceiver(exitReceiver); 
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{   
		try{
			// The delete item is hidden each time the menu is prepared, so only refresh is shown
			// unless a subclass overrides this.
			menu.findItem(DELETE).setVisible(false);
		}catch(Exception e){
			Log.e("tianyibao", "隐藏按钮失败："+e);
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
