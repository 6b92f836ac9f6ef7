/*
 * Fetches one finance data page from the server and shows it as HTML in a WebView. onCreate reads
 * the id and data_table extras and creates the main-thread Handler. onStart then runs BackTask,
 * which messages the handler to show the progress dialog and posts the request. It then sends the
 * reply's text field back to be loaded into the WebView, after which the dialog is dismissed.
 */
package com.obmerex.tianyibao.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShowFinanceDatasActivity extends AbstractActivity {
	/**
	 * Message codes for BackTask: HANDLER_AGO shows the dialog, HANDLER_AFTER loads the text and
	 * dismisses it.
	 */
	private static final int HANDLER_AGO = 0;
	private static final int HANDLER_AFTER = 1;
	private ProgressDialog progressBar;
	private ImageButton imageBut = null;
	private WebView webView = null;
	String sId="";
	String dataTable="";
	String httpUrl="";
	Handler h=null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_finance_datas);	
		findViewById();
		setEvents();
		
		progressBar=new ProgressDialog(this);
		progressBar.setMessage("请稍候...");
		
		Intent intent= getIntent();
		sId=intent.getStringExtra("id");
		dataTable=intent.getStringExtra("data_table");
		httpUrl=this.getString(R.string.http_url);
		
		// Created in onCreate, which runs before onStart, so h exists when BackTask starts
		// sending.
		h=new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_AGO:
					progressBar.show();
					break;
				case HANDLER_AFTER:					
					Bundle bun = msg.getData();
					// The body is loaded as UTF-8 HTML with an empty base URL.
					ShowFinanceDatasActivity.this.webView.loadDataWithBaseURL(
							"", bun.getString("text"), "text/html",
							"UTF-8", "");
					progressBar.dismiss();
					break;
				}
			}
		};
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
			// Runs on every onStart, so the data is fetched again whenever the activity comes back
			// to the foreground.
			new BackTask().start();

	}
	
	private void findViewById() {
		imageBut = (ImageButton) findViewById(R.id.goback_financedata);
		webView = (WebView) findViewById(R.id.financedata_cont);
	}
	
	private void setEvents() {
		imageBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				unRegListener();
				ShowFinanceDatasActivity.this.finish();
			}
		});
		
	}
	
	// 后台查询财经数据，完成后交给页面显示
	class BackTask extends Thread{
		public void run(){
			h.sendEmptyMessage(HANDLER_AGO);
			
			String text="";
			Bundle data = new Bundle();
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("actType","showFinanceDatas");
			params.put("id",sId);
			params.put("data_table",dataTable);
			
			String json = HttpUtil.httpPost(httpUrl, params);
			// A null reply, or one without a text field, leaves text empty, so the page is blanked
			// and the dialog still dismissed.
			if (json != null) {
				try { 
					JSONObject jsonObject = new JSONObject(json);
					text = jsonObject.getString("text");
					
				}catch(Exception ex){
					Log.d("tianyibao","查询财经数据["+dataTable+"]失败,err="+ex);					
				}
			}

			Message mes = new Message();
			mes.what = HANDLER_AFTER;
			data.putString("text", text);
			mes.setData(data);
			h.sendMessage(mes);
		}
	}

	public void refresh() {
		
	}

	public void delete() {
		
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			menu.findItem(REFRESH).setVisible(false);
			menu.findItem(DELETE).setVisible(false);
		} catch (Exception e) {
			Log.e("tianyibao", "隐藏按钮失败："+e);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
}
