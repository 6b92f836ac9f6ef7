package com.obmerex.tianyibao;

import static com.obmerex.tianyibao.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.obmerex.tianyibao.activity.GetPasswordActivity;
import com.obmerex.tianyibao.activity.MainActivity;
import com.obmerex.tianyibao.activity.UserLoginActivity;
import com.obmerex.tianyibao.activity.UserRegisterActivity;
import com.obmerex.tianyibao.service.UpdateService;
import com.obmerex.tianyibao.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obmerex.tianyibao.http.HttpUtil;

/** Issue 3: start-up notice, version check, auto-login, login, register, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class StartupAndAccountTest extends AppTestSupport {
	private MyApplication splash() {
		return Robolectric.buildActivity(MyApplication.class).setup().get();
	}

	private Intent splashEnds(MyApplication splash) {
		waitFor(() -> splash.isFinishing());
		return nextIntent(splash);
	}

	private void noticeSeen() {
		prefs().edit().putInt("advert_content_notify", 1).commit();
	}

	private static boolean verifies(String email, String password) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("actType", "verify");
		p.put("loginUsername", email);
		p.put("loginPassword", StringUtil.md5(password));
		return new JSONObject(HttpUtil.httpPost("http://127.0.0.1:8080/api", p)).getInt("result") == 1;
	}

	@Test
	public void noticeShowsOncePerCode() throws Exception {
		MyApplication first = splash();
		Dialog notice = dialog();
		assertTrue(texts(notice.getWindow().getDecorView()).contains("天翼宝新版上线,欢迎使用!"));
		notice.findViewById(R.id.save_myknow).performClick();
		assertEquals(1, prefs().getInt("advert_content_notify", 0));
		assertEquals(UserLoginActivity.class.getName(), splashEnds(first).getComponent().getClassName());

		MyApplication second = splash();
		assertNull(dialog());
		assertEquals(UserLoginActivity.class.getName(), splashEnds(second).getComponent().getClassName());
	}

	@Test
	public void noticeClosedComesBack() throws Exception {
		MyApplication first = splash();
		dialog().findViewById(R.id.save_cancelbut).performClick();
		assertEquals(0, prefs().getInt("advert_content_notify", 0));
		assertEquals(UserLoginActivity.class.getName(), splashEnds(first).getComponent().getClassName());
		splash();
		assertNotNull(dialog());
	}

	@Test
	public void otherVersionPromptsUpdate() throws Exception {
		noticeSeen();
		server.versionCode = 2;
		MyApplication first = splash();
		AlertDialog prompt = (AlertDialog) dialog();
		assertEquals(first.getString(R.string.app_update_not_install), shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(UserLoginActivity.class.getName(), splashEnds(first).getComponent().getClassName());

		MyApplication second = splash();
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> second.isFinishing());
		assertEquals(UpdateService.class.getName(), shadowOf(second).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void autoLoginOpensMainWithReplyExtras() throws Exception {
		noticeSeen();
		prefs().edit().putString("autoLoginUsername", "test@189.cn").putString("autoLoginPassword", "123456").commit();
		Intent main = splashEnds(splash());
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("test@189.cn", main.getStringExtra("loginUsername"));
		assertEquals("123456", main.getStringExtra("loginPassword"));
		assertEquals("小张", main.getStringExtra("nick_name"));
		assertEquals("1001", main.getStringExtra("uid"));
		assertEquals("3501", main.getStringExtra("area_code"));
	}

	@Test
	public void refusedAutoLoginOpensLogin() throws Exception {
		noticeSeen();
		prefs().edit().putString("autoLoginUsername", "test@189.cn").putString("autoLoginPassword", "wrong1").commit();
		assertEquals(UserLoginActivity.class.getName(), splashEnds(splash()).getComponent().getClassName());
	}

	@Test
	public void loginChecksFieldsAndPassword() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		click(login, R.id.user_login);
		assertEquals("用户名或者密码不能为空", toast());

		type(login, R.id.login_username, "test@189.cn");
		type(login, R.id.login_password, "654321");
		click(login, R.id.user_login);
		waitFor(() -> "登陆失败,用户名或者密码错误!".equals(toast()));
		assertTrue(toastHasIcon());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginRemembersAccountAndOpensMain() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.login_username, "test@189.cn");
		type(login, R.id.login_password, "123456");
		click(login, R.id.auto_login);
		click(login, R.id.user_login);
		waitFor(() -> login.isFinishing());
		Intent main = nextIntent(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("小张", main.getStringExtra("nick_name"));
		assertEquals("1001", main.getStringExtra("uid"));
		assertEquals("test%40189.cn,123456;", prefs().getString("loginInfo", ""));
		assertEquals("test@189.cn", prefs().getString("autoLoginUsername", ""));

		UserLoginActivity again = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		assertEquals("test@189.cn", ((android.widget.AutoCompleteTextView) again.findViewById(R.id.login_username)).getAdapter().getItem(0));
		assertEquals("test@189.cn", ((android.widget.TextView) again.findViewById(R.id.login_username)).getText().toString());
		assertEquals("123456", ((android.widget.TextView) again.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void loginLinksToPasswordAndRegister() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.login_username, "li@163.com");
		click(login, R.id.get_password);
		Intent get = nextIntent(login);
		assertEquals(GetPasswordActivity.class.getName(), get.getComponent().getClassName());
		assertEquals("li@163.com", get.getStringExtra("email"));
		click(login, R.id.to_user_register);
		assertEquals(UserRegisterActivity.class.getName(), nextIntent(login).getComponent().getClassName());
	}

	private UserRegisterActivity fill(String name, String domain, String nick, String pwd, String pwd2) {
		UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		type(reg, R.id.input_username, name);
		type(reg, R.id.email_next, domain);
		type(reg, R.id.input_nicheng, nick);
		type(reg, R.id.input_password, pwd);
		type(reg, R.id.input_password_two, pwd2);
		type(reg, R.id.input_phone, "13900000000");
		return reg;
	}

	private String register(UserRegisterActivity reg) {
		click(reg, R.id.user_register);
		return toast();
	}

	@Test
	public void registerChecksInOrder() throws Exception {
		assertEquals("请输入用户名(邮箱)", register(fill("", "", "", "", "")));
		assertEquals("请输入邮箱后缀", register(fill("wang", "", "", "", "")));
		assertEquals("请输入格式正确的邮箱地址！", register(fill("wang", "189", "", "", "")));
		assertEquals("输入的邮箱地址长度不能超过50！", register(fill("w" + "a".repeat(45), "189.cn", "", "", "")));
		assertEquals("请输入昵称", register(fill("wang", "189.cn", "", "", "")));
		assertEquals("输入的昵称长度不能超过40！", register(fill("wang", "189.cn", "n".repeat(41), "", "")));
		assertEquals("密码长度为6-8位", register(fill("wang", "189.cn", "小王", "12345", "12345")));
		assertEquals("密码长度为6-8位", register(fill("wang", "189.cn", "小王", "123456789", "123456789")));
		assertEquals("您两次输入的密码不一致！", register(fill("wang", "189.cn", "小王", "123456", "123457")));
	}

	@Test
	public void registeredAccountLogsIn() throws Exception {
		UserRegisterActivity reg = fill("wang", "189.cn", "小王 二", "abc123", "abc123");
		assertEquals("注册成功", register(reg));
		Intent login = nextIntent(reg);
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("wang@189.cn", login.getStringExtra("registerUserName"));
		assertEquals("小王 二", server.tables.get("users").get(2).get("nick_name"));
		// the login screen the reply opens takes the new account in, under a uid no other user has
		UserLoginActivity in = Robolectric.buildActivity(UserLoginActivity.class, login).setup().get();
		type(in, R.id.login_password, "abc123");
		click(in, R.id.user_login);
		waitFor(() -> in.isFinishing());
		assertEquals("1003", nextIntent(in).getStringExtra("uid"));

		assertEquals("注册失败,用户名已经存在!", register(fill("wang", "189.cn", "另一个", "abc123", "abc123")));
		assertTrue(toastHasIcon());
	}

	@Test
	public void registerWithAutoLoginOpensMain() throws Exception {
		UserRegisterActivity reg = fill("zhao", "163.com", "小赵", "pa,s;123", "pa,s;123");
		click(reg, R.id.register_auto_login);
		register(reg);
		Intent main = nextIntent(reg);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("zhao@163.com", prefs().getString("autoLoginUsername", ""));
		// the login screen reads the remembered account back whole
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		assertEquals("zhao@163.com", ((android.widget.TextView) login.findViewById(R.id.login_username)).getText().toString());
		assertEquals("pa,s;123", ((android.widget.TextView) login.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void forgottenPasswordIsMailedAndLogsIn() throws Exception {
		GetPasswordActivity get = Robolectric.buildActivity(GetPasswordActivity.class).setup().get();
		click(get, R.id.getpassword_submit);
		assertEquals("用户名或者密码不能为空", toast());
		type(get, R.id.getpassword_email, "li@");
		click(get, R.id.getpassword_submit);
		assertEquals("请输入格式正确的邮箱地址！", toast());

		type(get, R.id.getpassword_email, "nobody@189.cn");
		click(get, R.id.getpassword_submit);
		waitFor(() -> "邮件发送失败".equals(toast()));
		assertTrue(toastHasIcon());

		type(get, R.id.getpassword_email, "li@163.com");
		click(get, R.id.getpassword_submit);
		waitFor(() -> get.isFinishing());
		assertEquals("邮件已发送，请到邮箱查看密码", toast());
		String mail = server.mails.get(0);
		String password = mail.substring(mail.lastIndexOf(' ') + 1);
		assertTrue(verifies("li@163.com", password));
		assertFalse(verifies("li@163.com", "abcdef"));
	}
}
