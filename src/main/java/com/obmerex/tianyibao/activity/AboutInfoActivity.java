/*
 * Shows an about screen without a title bar whose only action is a back button that closes it.
 */
package com.obmerex.tianyibao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.obmerex.tianyibao.R;

public class AboutInfoActivity extends Activity {
	ImageButton backImgBut = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutinfo);
		findViewById();
	}
	
	/**
	 * This no-argument overload does not hide the framework's findViewById(int), which it calls to
	 * wire the back button to finish.
	 */
	public void findViewById() {
		backImgBut = (ImageButton)findViewById(R.id.about_back);
		backImgBut.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				finish();
			}
		});
	}
}
