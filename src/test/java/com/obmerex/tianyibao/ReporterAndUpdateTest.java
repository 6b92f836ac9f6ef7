package com.obmerex.tianyibao;

import static com.obmerex.tianyibao.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TabHost;
import android.widget.TextView;

import com.obmerex.tianyibao.activity.AdviceActivity;
import com.obmerex.tianyibao.activity.MainActivity;
import com.obmerex.tianyibao.activity.ReporterLoginActivity;
import com.obmerex.tianyibao.activity.UpdateActivity;
import com.obmerex.tianyibao.activity.UserLoginActivity;
import com.obmerex.tianyibao.service.UpdateImgService;
import com.obmerex.tianyibao.service.UpdateService;
import com.obmerex.tianyibao.util.Constant;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 7: reporter login and story upload, self-update, image cache clean-up. */
@RunWith(RobolectricTestRunner.class)
public class ReporterAndUpdateTest extends AppTestSupport {
	/**
	 * The device's media store: it answers a picked picture's path, and takes note of a file a
	 * camera is to write.
	 */
	public static class Gallery extends ContentProvider {
		/**
		 * Shared by all instances and tests. query returns it as the picture's file path, and when
		 * it is null the form takes no image.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row holding the DATA column, whatever the uri or selection, so any picked media
			// uri resolves to path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			// Turns the path passed as arg into a file Uri under EXTRA_STREAM.
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Fills the reporter login form and submits. The answer arrives later, so callers wait for its
	 * toast or for the screen to finish.
	 */
	static ReporterLoginActivity reporterLogin(String name, String password, boolean auto) {
		ReporterLoginActivity login = Robolectric.buildActivity(ReporterLoginActivity.class).setup().get();
		type(login, R.id.login_username, name);
		type(login, R.id.login_password, password);
		if (auto) {
			click(login, R.id.auto_login);
		}
		click(login, R.id.user_login);
		return login;
	}

	@Test
	public void reporterLoginOpensTheFormAndRemembersTheAccount() throws Exception {
		ReporterLoginActivity empty = Robolectric.buildActivity(ReporterLoginActivity.class).setup().get();
		click(empty, R.id.user_login);
		assertEquals("用户名或者密码不能为空", toast());

		reporterLogin("记者一", "000000", false);
		// A wrong password gives the failure toast, with an icon.
		waitFor(() -> "登陆失败,用户名或者密码错误!".equals(toast()));
		assertTrue(toastHasIcon());

		ReporterLoginActivity login = reporterLogin("记者一", "654321", true);
		// With auto login ticked, a good login finishes the screen and opens the form with
		// reporter id 501. It returns RESULT_OK with the name, and saves the account as the
		// URL-encoded name, a comma, the password and a semicolon.
		waitFor(() -> login.isFinishing());
		Intent form = nextIntent(login);
		assertEquals(AdviceActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("501", form.getStringExtra("reporterId"));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("记者一", shadowOf(login).getResultIntent().getStringExtra("reporter"));
		assertEquals(java.net.URLEncoder.encode("记者一") + ",654321;", prefs().getString("reporterLoginInfo", ""));

		// A fresh login screen finds the saved account and goes to the form on its own.
		ReporterLoginActivity again = Robolectric.buildActivity(ReporterLoginActivity.class).setup().get();
		waitFor(() -> again.isFinishing());
		assertEquals("501", nextIntent(again).getStringExtra("reporterId"));
	}

	@Test
	public void mainScreenGoesStraightToTheFormOnceTheReporterIsIn() throws Exception {
		MainActivity main = MainScreenTest.openMain();
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(4);
		// The live row is found by its title on the fifth tab, so the test does not depend on row
		// order.
		int live = MainScreenTest.titles(main, R.id.more_list).indexOf("现场直播");
		MainScreenTest.clickRow(main, R.id.more_list, live);
		Intent login = nextIntent(main);
		assertEquals(ReporterLoginActivity.class.getName(), login.getComponent().getClassName());
		Intent result = new Intent().putExtra("reporter", "记者一").putExtra("reporterId", "501");
		// Handing back the login result lets the main screen keep the reporter, so the second tap
		// skips login and passes name and id to the form.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, result);
		MainScreenTest.clickRow(main, R.id.more_list, live);
		Intent form = nextIntent(main);
		assertEquals(AdviceActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("记者一", form.getStringExtra("loginUsername"));
		assertEquals("501", form.getStringExtra("reporterId"));
	}

	static AdviceActivity form(String reporterId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdviceActivity.class);
		intent.putExtra("loginUsername", "记者一");
		intent.putExtra("reporterId", reporterId);
		return Robolectric.buildActivity(AdviceActivity.class, intent).setup().get();
	}

	/**
	 * Reads a TextView's current text as a String.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void storyFormCountsAndChecksItsFields() throws Exception {
		AdviceActivity form = form("501");
		assertEquals("记者一", text(form, R.id.news_writer));
		// Five characters against a 300-character limit leave 295.
		type(form, R.id.news_content, "五个字内容");
		assertEquals("还能输入", text(form, R.id.txtFlagMes));
		assertEquals("295", text(form, R.id.txtContentSize));

		// Fields are checked as title, then writer, then content, with one toast at a time.
		click(form, R.id.btnSubmit);
		assertEquals("请输入新闻标题！", toast());
		type(form, R.id.news_title, "现场");
		type(form, R.id.news_writer, "");
		click(form, R.id.btnSubmit);
		assertEquals("请输入您的名字！", toast());
		type(form, R.id.news_writer, "记者一");
		type(form, R.id.news_content, "");
		click(form, R.id.btnSubmit);
		assertEquals("请输入新闻内容！", toast());

		// 305 characters is 5 over, shown in red, and over-long content is refused with the same
		// toast as empty content.
		type(form, R.id.news_content, "长".repeat(305));
		assertEquals("已超过", text(form, R.id.txtFlagMes));
		assertEquals("5", text(form, R.id.txtContentSize));
		assertEquals(Color.RED, ((TextView) form.findViewById(R.id.txtContentSize)).getCurrentTextColor());
		click(form, R.id.btnSubmit);
		assertEquals("请输入新闻内容！", toast());
		// The pause gives a submission, had one started, time to reach the server before stories
		// is checked to be empty.
		Thread.sleep(300);
		waitFor(() -> true);
		assertTrue(server.stories.isEmpty());
	}

	@Test
	public void storyWithGalleryPhotoIsStored() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg");
		// Seven bytes, so the story must report photo_size 7.
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4, 5, 6, 7 });
		Gallery.path = photo.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");

		AdviceActivity form = form("501");
		click(form, R.id.btnImage);
		dialog().findViewById(R.id.btnPhoto).performClick();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// a picture the gallery gives no file path for is not taken
		Gallery.path = null;
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		assertEquals("", text(form, R.id.image_name));
		Gallery.path = photo.getPath();
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals("IMG_1.jpg", text(form, R.id.image_name));

		// The title's space and the content's ampersand must reach the server unchanged.
		type(form, R.id.news_title, "现场 报道");
		type(form, R.id.news_memo, "图片说明");
		type(form, R.id.news_content, "今天的新闻&内容");
		click(form, R.id.btnSubmit);
		waitFor(() -> "您的文章已经提交！".equals(toast()));
		Map<String, String> story = server.stories.get(0);
		assertEquals("现场 报道", story.get("news_title"));
		assertEquals("今天的新闻&内容", story.get("news_content"));
		assertEquals("图片说明", story.get("news_pic_alt"));
		assertEquals("IMG_1.jpg", story.get("photo_name"));
		assertEquals("7", story.get("photo_size"));
	}

	@Test
	public void cameraPhotoCanBeRemovedAndARefusedStoryFails() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "media");
		// The server refuses reporter id 999, so this submission ends in the failure toast.
		AdviceActivity form = form("999");
		click(form, R.id.btnImage);
		dialog().findViewById(R.id.btnCamera).performClick();
		Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
		// The form names the file the camera is to write in EXTRA_OUTPUT. The result intent is
		// empty, so the name shown comes from that uri.
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(form).receiveResult(capture, Activity.RESULT_OK, new Intent());
		assertEquals(new File(out.getPath()).getName(), text(form, R.id.image_name));
		// Removing the photo hides the whole image row.
		click(form, R.id.btnImageDel);
		assertEquals(android.view.View.GONE, form.findViewById(R.id.image_name_layout).getVisibility());

		type(form, R.id.news_title, "标题");
		type(form, R.id.news_content, "内容");
		click(form, R.id.btnSubmit);
		waitFor(() -> "对不起，提交失败！".equals(toast()));
		assertTrue(server.stories.isEmpty());
	}

	static UpdateActivity update() throws Exception {
		// After startCommand, the service starts UpdateActivity itself. The test waits for that
		// and builds the activity with the same intent.
		UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
		// The notes dialog appears after setup, so the helper returns only once it is up.
		waitFor(() -> dialog() instanceof AlertDialog);
		return update;
	}

	static File apk() {
		return new File(android.os.Environment.getExternalStorageDirectory(), "tianyibao.apk");
	}

	@Test
	public void updateShowsNotesDownloadsAndOffersInstall() throws Exception {
		UpdateActivity update = update();
		assertEquals("更新内容:\n1. 新增现场直播\n2. 修正若干问题", shadowOf((AlertDialog) dialog()).getMessage().toString());
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// ProgressDialog extends AlertDialog, so the progress dialog has to be excluded; the wait
		// ends on the finished message.
		waitFor(() -> dialog() instanceof AlertDialog && !(dialog() instanceof ProgressDialog)
				&& update.getString(R.string.button_update_finish).equals(shadowOf((AlertDialog) dialog()).getMessage().toString()));
		// The saved file must match the served apk byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/update.apk").toPath()), Files.readAllBytes(apk().toPath()));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> update.isFinishing());
		// Install opens the downloaded file with the package-archive MIME type.
		Intent install = nextIntent(update);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk()), install.getData());
	}

	@Test
	public void cancelledDownloadDeletesTheFileAndGoesToLogin() throws Exception {
		// Slowing the download keeps it running long enough to cancel it partway.
		server.updatePauseMillis = 300;
		UpdateActivity update = update();
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> dialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) dialog();
		// Waits until some bytes are written, so deletion on cancel is checked against a partial
		// file.
		waitFor(() -> apk().exists() && apk().length() > 0);
		// The progress dialog's positive button cancels the download.
		progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> dialog() != progress && dialog() instanceof AlertDialog);
		assertEquals(update.getString(R.string.app_update_cancel), shadowOf((AlertDialog) dialog()).getMessage().toString());
		assertFalse(apk().exists());
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> update.isFinishing());
		assertEquals(UserLoginActivity.class.getName(), nextIntent(update).getComponent().getClassName());
	}

	@Test
	public void failedDownloadSaysSoAndGoesToLogin() throws Exception {
		UpdateActivity update = update();
		// Stopping the server before confirming makes the download fail.
		stopServer();
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> dialog() instanceof AlertDialog && !(dialog() instanceof ProgressDialog));
		assertEquals(update.getString(R.string.app_update_error), shadowOf((AlertDialog) dialog()).getMessage().toString());
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> update.isFinishing());
		assertEquals(UserLoginActivity.class.getName(), nextIntent(update).getComponent().getClassName());
	}

	@Test
	public void splashStartsCacheCleanUpThatDropsImagesOlderThanThirtyDays() throws Exception {
		// The flag is stored before the splash screen is built.
		prefs().edit().putInt("advert_content_notify", 1).commit();
		MyApplication splash = Robolectric.buildActivity(MyApplication.class).setup().get();
		Intent clean = shadowOf(splash).getNextStartedService();
		assertEquals(UpdateImgService.class.getName(), clean.getComponent().getClassName());

		File dir = new File(Constant.PHOTO_TEMP_DIR);
		dir.mkdirs();
		File old = new File(dir, "old.png");
		File recent = new File(dir, "recent.png");
		old.createNewFile();
		recent.createNewFile();
		// One day in milliseconds. 32 days is past the thirty-day cut the test name gives, and 29
		// is inside it.
		long day = 24L * 60 * 60 * 1000;
		old.setLastModified(System.currentTimeMillis() - 32 * day);
		recent.setLastModified(System.currentTimeMillis() - 29 * day);
		// Runs the clean-up with the intent the splash sent. The old file is removed later, so the
		// test waits for it.
		Robolectric.buildService(UpdateImgService.class, clean).create().startCommand(0, 1);
		waitFor(() -> !old.exists());
		assertTrue(recent.exists());
	}
}
