/*
 * Lets the user edit a microblog post and send it through the Weibo singleton, binding or
 * unbinding an account first if needed. onCreate builds default text from the title and url extras
 * when no text is given. It shows the bind or the unbind button depending on whether Weibo holds
 * an access token. A text watcher calls estimateText on each edit to show how many of 140
 * characters remain. Sharing without a token sends the current text to MicroblogAuthActivity and
 * closes this screen.
 */
package com.obmerex.tianyibao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obmerex.tianyibao.R;
import com.weibo.net.ShareActivity;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

public class ShareToMicroblog extends AbstractActivity {
	/**
	 * Limit passed to estimateText, counted in Java chars of the text.
	 */
	static final int textMaxLength = 140;
	EditText shareContent = null;
	TextView userLoginInfo = null;
	Button shareButton = null;
	Button bangdingButton = null;
	Button nobangdingButton = null;
	ImageButton backImgBut = null;
	SharedPreferences prefs;
	String microblog_userId = "";
	String microblog_userKey = "";
	String microblog_userSecret = "";
	String text = "";
	String url = "";
	String title = "";
	/**
	 * Only changes the label wording in estimateText; sharing and unbinding check the Weibo token
	 * directly.
	 */
	boolean isBind=false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		setContentView(R.layout.sharetomicroblog);

		findViewById();

		Intent i = getIntent();
		Bundle bundle = i.getExtras();

		title = bundle.getString("title");
		url = bundle.getString("url");
		text = bundle.getString("text");

		// When no text is passed, the default is the hashtag prefix, then the title in angle
		// brackets, then the url.
		if (text == null || text.equals("")) {
			text = "#天翼宝#发现好文章:<" + title + ">" + url;
		}
		shareContent.setText(text);

		microblog_userId = prefs.getString("microblog_userId", "");
		Log.d("ShareToMicroblog", microblog_userId);
		
		// Binding state comes from the token in the Weibo singleton, not from the microblog_userId
		// preference read above.
		if (Weibo.getInstance().getAccessToken()==null){
			isBind=false;
			estimateText(text, textMaxLength);
			bangdingButton.setVisibility(View.VISIBLE);
			nobangdingButton.setVisibility(View.GONE);
		}else{
			isBind=true;
			estimateText(text, textMaxLength);
			nobangdingButton.setVisibility(View.VISIBLE);
			bangdingButton.setVisibility(View.GONE);
		}
	}

	public void findViewById() {
		shareContent = (EditText) findViewById(R.id.edit_postmessage);
		userLoginInfo = (TextView) findViewById(R.id.microblogLogin);
		shareButton = (Button) findViewById(R.id.do_postmicroblog_button);
		bangdingButton = (Button) findViewById(R.id.bangding_button);
		nobangdingButton = (Button) findViewById(R.id.nobangding_button);
		backImgBut = (ImageButton) findViewById(R.id.weibo_goback);

		backImgBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unRegListener();
				finish();
			}
		});

		shareContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recounts the whole field after every change, so pasted or deleted text updates
				// the label at once.
				estimateText(shareContent.getText().toString(), textMaxLength);
			}
		});

		View.OnClickListener shareListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The token is checked at click time because the unbind button can clear it after
				// onCreate.
				if (Weibo.getInstance().getAccessToken()==null){
					Intent intent = new Intent(ShareToMicroblog.this,
							MicroblogAuthActivity.class);
					intent.putExtra("text", shareContent.getText().toString());
					startActivity(intent);	
					unRegListener();
					finish();
				}else{
					// If share2weibo throws, the trace is printed and ShareActivity is not
					// started.
					try {
						share2weibo(shareContent.getText().toString(), "");
						Intent i = new Intent(ShareToMicroblog.this,
								ShareActivity.class);
						startActivity(i);											
					} catch (WeiboException e) {
						e.printStackTrace();
					}	
				}
			}

		};
		shareButton.setOnClickListener(shareListener);
		
		
		View.OnClickListener bangdingListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Weibo.getInstance().getAccessToken()==null){
					Intent intent = new Intent(ShareToMicroblog.this,
							MicroblogAuthActivity.class);
					intent.putExtra("text", shareContent.getText().toString());
					startActivity(intent);	
					unRegListener();
					finish();
				}				
			}
		};
		bangdingButton.setOnClickListener(bangdingListener);
		
		View.OnClickListener nobangdingListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Weibo.getInstance().getAccessToken()!=null){
					// Clearing the singleton's token affects every screen that reads
					// Weibo.getInstance(), not just this one.
					Weibo.getInstance().setAccessToken(null);
					nobangdingButton.setVisibility(View.GONE);
					bangdingButton.setVisibility(View.VISIBLE);
					isBind=false;
					estimateText(shareContent.getText().toString(), textMaxLength);		
				}	
			}
		};
		nobangdingButton.setOnClickListener(nobangdingListener);
	
	}

	/**
	 * The remaining count is maxLength minus the char count. At exactly the limit it is 0, which
	 * takes the overflow branch and shows 0 in red. For example, 150 chars shows 10 over in red,
	 * and 100 chars shows 40 remaining.
	 */
	public void estimateText(String str, int maxLength) {
		char[] chars = str.toCharArray();
		if(isBind){
			if ((maxLength - chars.length) > 0) {
				userLoginInfo
						.setText("已绑定账号 还可以输入:" + (maxLength - chars.length) + "个字");
			} else {
				userLoginInfo.setText(Html.fromHtml("已绑定账号 内容已超过:"
						+ "<font color=\"red\">" + (chars.length - maxLength)
						+ "</font>个字"));
			}
		}else{
			if ((maxLength - chars.length) > 0) {
				userLoginInfo
						.setText("未绑定账号 还可以输入:" + (maxLength - chars.length) + "个字");
			} else {
				userLoginInfo.setText(Html.fromHtml("未绑定账号 内容已超过:"
						+ "<font color=\"red\">" + (chars.length - maxLength)
						+ "</font>个字"));
			}
		}
	}
	
	private void share2weibo(String content,String picPath) throws WeiboException{
		Weibo weibo=Weibo.getInstance();		
		// Token and secret come from the current access token, so it must be non-null here, as
		// shareListener checks before calling.
		weibo.share2weibo(this, weibo.getAccessToken().getToken(), weibo.getAccessToken().getSecret(), content,picPath);	
	}

	// 不显示按钮
	public void favorite() {
	}

	public void refresh() {
	}

	public void delete() {
	}
	
	@Override
	public void userLogOff() {
		super.userLogOff();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the REFRESH and DELETE items; a failure is logged and the menu is still prepared.
		try {
			menu.findItem(REFRESH).setVisible(false);
			menu.findItem(DELETE).setVisible(false);
		} catch (Exception e) {
			Log.e("tianyibao", "隐藏按钮失败：" + e);
		}

		return super.onPrepareOptionsMenu(menu);
	}
}
