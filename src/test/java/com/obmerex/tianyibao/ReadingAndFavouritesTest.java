/*
 * Drives the reading screens through Robolectric. Each test builds an activity from an intent and
 * reads what its WebView holds through the bridge objects the page gets ("news", "votes"). It then
 * clicks buttons and checks toasts, started intents and the favourites table read back through
 * DBUtils. The article helper fills the extras every reader reads, and read, collect and the
 * favourites helpers build on it, so most tests start from the same government notice list in area
 * 3501. Favourites are seeded either through a reader's collect button or straight into the table,
 * then listed, walked or deleted and counted again with saved.
 */
package com.obmerex.tianyibao;

import static com.obmerex.tianyibao.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerex.tianyibao.activity.AbstractActivity;
import com.obmerex.tianyibao.activity.DeleteMyCollectActivity;
import com.obmerex.tianyibao.activity.ExternalWebPageActivity;
import com.obmerex.tianyibao.activity.FavNewsReaderActivity;
import com.obmerex.tianyibao.activity.HotSurveyActivity;
import com.obmerex.tianyibao.activity.MicroblogAuthActivity;
import com.obmerex.tianyibao.activity.MyCollectActivity;
import com.obmerex.tianyibao.activity.NewsReaderActivity;
import com.obmerex.tianyibao.activity.ShareToMicroblog;
import com.obmerex.tianyibao.activity.ShowFinanceDatasActivity;
import com.obmerex.tianyibao.db.DBUtils;
import com.obmerex.tianyibao.db.NewsSQLiteOpenHelper;
import com.weibo.net.ShareActivity;
import com.weibo.net.Weibo;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Issue 5: article and survey readers, finance sheets, favourites, sharing. */
@RunWith(RobolectricTestRunner.class)
public class ReadingAndFavouritesTest extends AppTestSupport {
	@Before
	public void setUp() {
		// Runs before every test so the share screen starts unbound;
		// weiboShareSignsInThenPostsAndUnbinds gets a token through sign-in and expects none
		// before that.
		Weibo.getInstance().setAccessToken(null);
	}

	/**
	 * Builds the intent the readers and the survey screen read. Tab and label pick the list that
	 * previous and next walk, and id picks the entry in it; area_code and uid come along. Header
	 * and title are fixed, so share text and favourites rows show the title given here rather than
	 * the article's own.
	 */
	static Intent article(Class<?> reader, String tab, String label, String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), reader);
		intent.putExtra("header_lab", "政务");
		intent.putExtra("title", "标题");
		intent.putExtra("tabwidget", tab);
		intent.putExtra("label", label);
		intent.putExtra("id", id);
		intent.putExtra("area_code", "3501");
		intent.putExtra("uid", "1001");
		return intent;
	}

	/**
	 * Opens the reader on an entry of the government notice list, already created, started and
	 * resumed by setup.
	 */
	static NewsReaderActivity read(String id) {
		return Robolectric.buildActivity(NewsReaderActivity.class, article(NewsReaderActivity.class, "tab_government", "tab_government_notice", id)).setup().get();
	}

	/**
	 * Fetches a WebView by id; the assignment fixes the generic return type of findViewById.
	 */
	static WebView web(android.app.Activity a, int id) {
		return a.findViewById(id);
	}

	@Test
	public void articleReaderShowsBodyAndWalksItsList() throws Exception {
		NewsReaderActivity reader = read("g2");
		WebView page = web(reader, R.id.news_reader_detail);
		assertEquals("file:///android_asset/shownews.html", shadowOf(page).getLastLoadedUrl());
		assertEquals("<p>福州通知2的正文。</p>", bridge(page, "news", "getBody"));
		assertEquals("天翼宝", bridge(page, "news", "getSource"));
		assertEquals("发布时间：2012-05-02", bridge(page, "news", "getTime"));

		// Starting at g2, previous reaches g1. A second previous has nothing before it, so only
		// the toast shows and the page keeps g1; next then returns to g2.
		click(reader, R.id.privous_news);
		assertEquals("福州通知1", bridge(page, "news", "getTitle"));
		click(reader, R.id.privous_news);
		assertEquals("没有上一篇", toast());
		click(reader, R.id.next_news);
		assertEquals("福州通知2", bridge(page, "news", "getTitle"));

		// g25 is the last entry of the list, so next from it gives the no-next toast.
		NewsReaderActivity last = read("g25");
		click(last, R.id.next_news);
		assertEquals("没有下一篇", toast());

		// a survey between two articles is stepped over
		NewsReaderActivity live = Robolectric.buildActivity(NewsReaderActivity.class, article(NewsReaderActivity.class, "tab_livelihood", "tab_livelihood_atten", "l1")).setup().get();
		// From l1, next lands on the second article, because the article reader skips the survey
		// between them in the livelihood list.
		click(live, R.id.next_news);
		assertEquals("关注民生2", bridge(web(live, R.id.news_reader_detail), "news", "getTitle"));

		// An id absent from the list still loads the page, with the newsreader_err1 text placed in
		// its body.
		NewsReaderActivity missing = read("nope");
		assertTrue(((String) bridge(web(missing, R.id.news_reader_detail), "news", "getBody")).contains(missing.getString(R.string.newsreader_err1)));
	}

	@Test
	public void articleIsAddedToFavourites() throws Exception {
		NewsReaderActivity reader = read("g2");
		// Saving stores the reader's id and label under its tab, which is what getCollect filters
		// on here.
		click(reader, R.id.news_collect_id);
		assertEquals("添加收藏成功", toast());
		Cursor c = DBUtils.getCollect(reader, NewsSQLiteOpenHelper.getInstance(reader).getReadableDatabase(), "tab_government");
		assertTrue(c.moveToFirst());
		assertEquals("g2", c.getString(c.getColumnIndex("news_id")));
		assertEquals("tab_government_notice", c.getString(c.getColumnIndex("label")));
		c.close();
	}

	@Test
	public void shareOffersWeiboSmsAndMail() throws Exception {
		NewsReaderActivity reader = read("g2");
		// The shared link carries the intent's id g2 and area code 3501; all three choices must
		// send it.
		String link = "http://127.0.0.1:8080/shownews?c=0&l=0&d=g2&a=3501";
		// The menu closes on each choice, so it is reopened for every row: 0 starts the microblog
		// screen, 1 an SMS, 2 a mail.
		for (int which = 0; which < 3; which++) {
			click(reader, R.id.news_share_id);
			ListView menu = ((AlertDialog) dialog()).getListView();
			menu.performItemClick(menu.getAdapter().getView(which, null, menu), which, which);
			Intent sent = nextIntent(reader);
			if (which == 0) {
				assertEquals(ShareToMicroblog.class.getName(), sent.getComponent().getClassName());
				assertEquals(link, sent.getStringExtra("url"));
				assertEquals("标题", sent.getStringExtra("title"));
			} else if (which == 1) {
				assertEquals(Intent.ACTION_SENDTO, sent.getAction());
				assertEquals("#天翼宝#发现好文章:<标题>" + link, sent.getStringExtra("sms_body"));
			} else {
				// The started intent wraps the ACTION_SEND mail inside EXTRA_INTENT, as a chooser
				// does, so the link is read from the inner intent.
				Intent mail = sent.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_SEND, mail.getAction());
				assertEquals(link, mail.getStringExtra(Intent.EXTRA_TEXT));
			}
		}
	}

	@Test
	public void surveyVoteIsCountedOncePerUser() throws Exception {
		HotSurveyActivity survey = Robolectric.buildActivity(HotSurveyActivity.class,
				article(HotSurveyActivity.class, "tab_livelihood", "tab_livelihood_atten", "s1")).setup().get();
		WebView page = web(survey, R.id.hot_vote_detail);
		assertEquals("file:///android_asset/showvote.html", shadowOf(page).getLastLoadedUrl());
		// Survey s1 starts with 10 votes in all and no option chosen by this user.
		assertEquals(10, bridge(page, "votes", "getAll"));
		assertTrue(((String) bridge(page, "votes", "getRadio")).contains("\"option_name\":\"医疗\""));
		// a page reload asks again and gets the same options list
		assertEquals(bridge(page, "votes", "getRadio"), bridge(page, "votes", "getRadio"));
		assertEquals("", bridge(page, "votes", "getHaveOptionId"));

		// tp records a vote for option 2; only the reload that follows shows its effect.
		bridge(page, "votes", "tp", "2");
		// the page's script calls the bridge on a thread of its own
		Thread script = new Thread(() -> {
			try {
				bridge(page, "votes", "reload");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		script.start();
		script.join();
		// Running the main looper's queued work lets what the off-thread reload handed over finish
		// before the totals are read: 10 becomes 11, the chosen option is 2, and that option's
		// count reaches 6.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(11, bridge(page, "votes", "getAll"));
		assertEquals("2", bridge(page, "votes", "getHaveOptionId"));
		assertTrue(((String) bridge(page, "votes", "getRadio")).contains("\"option_name\":\"医疗\",\"count\":6"));

		// A second vote from the same user moves the chosen option to 3 but leaves the total at
		// 11.
		bridge(page, "votes", "tp", "3");
		bridge(page, "votes", "reload");
		assertEquals(11, bridge(page, "votes", "getAll"));
		assertEquals("3", bridge(page, "votes", "getHaveOptionId"));

		// the walk goes survey to survey, past the articles between
		click(survey, R.id.next_news);
		assertEquals("您最满意的公共服务", bridge(page, "votes", "getTitle"));
		assertEquals(6, bridge(page, "votes", "getAll"));
		click(survey, R.id.next_news);
		assertEquals("没有下一篇", toast());
		click(survey, R.id.privous_news);
		assertEquals("您最关注的民生话题", bridge(page, "votes", "getTitle"));

		// A survey has its own collect button, and it stores s1 under the livelihood tab.
		click(survey, R.id.vote_collect_id);
		Cursor c = DBUtils.getCollect(survey, NewsSQLiteOpenHelper.getInstance(survey).getReadableDatabase(), "tab_livelihood");
		assertTrue(c.moveToFirst());
		assertEquals("s1", c.getString(c.getColumnIndex("news_id")));
		c.close();

		// a link in the survey leaves the page without its bridge
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:8080/page/adv_gov1");
		assertNull(shadowOf(page).getJavascriptInterface("votes"));

		// a survey that cannot be read still gives the page its count
		HotSurveyActivity missing = Robolectric.buildActivity(HotSurveyActivity.class,
				article(HotSurveyActivity.class, "tab_livelihood", "tab_livelihood_atten", "nope")).setup().get();
		// The unreadable survey still answers getAll, with 0.
		assertEquals(0, bridge(web(missing, R.id.hot_vote_detail), "votes", "getAll"));
	}

	@Test
	public void financeSheetShowsItsTable() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowFinanceDatasActivity.class);
		intent.putExtra("data_table", "cpi");
		intent.putExtra("id", "cpi3");
		ShowFinanceDatasActivity sheet = Robolectric.buildActivity(ShowFinanceDatasActivity.class, intent).setup().get();
		WebView page = web(sheet, R.id.financedata_cont);
		// The sheet's HTML is loaded only after setup, so the test waits until loadDataWithBaseURL
		// has been called before checking the table.
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertEquals("<table border=\"1\"><tr><td>同比</td><td>2.3%</td></tr><tr><td>环比</td><td>0.1%</td></tr></table>",
				shadowOf(page).getLastLoadDataWithBaseURL().data);
		click(sheet, R.id.goback_financedata);
		assertTrue(sheet.isFinishing());
	}

	/**
	 * Saves a favourite the way a user does, by opening the article and pressing its collect
	 * button.
	 */
	private static void collect(String id) {
		click(read(id), R.id.news_collect_id);
	}

	/** Waits until the list has its adapter and its rows are laid out on screen. */
	private static void waitForRows(ListView rows) {
		waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
	}

	/**
	 * Opens the favourites list and waits for its rows, so callers can index its children straight
	 * away.
	 */
	private static MyCollectActivity favourites() {
		MyCollectActivity list = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.collect_list);
		waitForRows(rows);
		return list;
	}

	/** Sixteen favourites g1..g16, more than the screen holds, saved as the readers save them. */
	static void sixteenFavourites() {
		for (int i = 1; i <= 16; i++) {
			DBUtils.insertCollect(NewsSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase(),
					"g" + i, "福州通知" + i, "tab_government", "tab_government_notice", "3501");
		}
	}

	/** The news ids of the saved favourites. */
	static java.util.List<String> saved() {
		Cursor c = DBUtils.getCollect(RuntimeEnvironment.getApplication(),
				NewsSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), "");
		java.util.List<String> ids = new java.util.ArrayList<String>();
		// moveToNext starts from before the first row, so every row is visited once, and an empty
		// cursor adds nothing.
		while (c.moveToNext()) {
			ids.add(c.getString(c.getColumnIndex("news_id")));
		}
		c.close();
		return ids;
	}

	@Test
	public void favouritesListOpensAndWalksSavedArticles() throws Exception {
		// Two favourites in different areas are saved in this order: g3 in 3501, then g100 in
		// 3502.
		collect("g3");
		Intent xiamen = article(NewsReaderActivity.class, "tab_government", "tab_government_notice", "g100");
		xiamen.putExtra("area_code", "3502");
		click(Robolectric.buildActivity(NewsReaderActivity.class, xiamen).setup().get(), R.id.news_collect_id);
		MyCollectActivity list = favourites();
		ListView rows = list.findViewById(R.id.collect_list);
		assertEquals(2, rows.getAdapter().getCount());
		// The row title comes from the title extra the reader was given, not the article's own
		// title.
		assertEquals("标题", ((TextView) rows.getChildAt(0).findViewById(R.id.collect_news_title)).getText().toString());

		// Tapping the first row opens the favourites reader on g3.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent open = nextIntent(list);
		assertEquals(FavNewsReaderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("g3", open.getStringExtra("id"));
		FavNewsReaderActivity fav = Robolectric.buildActivity(FavNewsReaderActivity.class, open).setup().get();
		WebView page = web(fav, R.id.news_reader_detail);
		assertEquals("<p>福州通知3的正文。</p>", bridge(page, "news", "getBody"));
		click(fav, R.id.privous_news);
		assertEquals("没有上一篇", toast());
		// The favourites reader walks the saved list, not the area list. After g3 comes the 3502
		// favourite, and there is nothing before g3 or after that favourite.
		click(fav, R.id.next_news);
		assertEquals("厦门通知1", bridge(page, "news", "getTitle"));
		click(fav, R.id.next_news);
		assertEquals("没有下一篇", toast());
		click(fav, R.id.privous_news);
		assertEquals("福州通知3", bridge(page, "news", "getTitle"));
	}

	@Test
	public void favouritesMenuDeletesTickedRows() throws Exception {
		sixteenFavourites();
		MyCollectActivity list = favourites();
		// DELETE with nothing ticked only warns.
		list.onOptionsItemSelected(new RoboMenuItem(AbstractActivity.DELETE));
		assertEquals("请选择要删除的文章", toast());

		// the first row ticked, then one reached only by scrolling
		ListView rows = list.findViewById(R.id.collect_list);
		((CheckBox) rows.getChildAt(0).findViewById(R.id.delete_check)).setChecked(true);
		// The first row's tick has to stay while the list scrolls away from it, since both ticks
		// count toward the 2 deleted.
		scrollToEnd(rows);
		((CheckBox) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.delete_check)).setChecked(true);
		list.onOptionsItemSelected(new RoboMenuItem(AbstractActivity.DELETE));
		assertEquals("删除2篇收藏的文章", toast());
		// The list reloads after the delete, so the test waits on its count before reading the
		// table: 16 minus 2 leaves 14, without g1 and g16.
		waitFor(() -> rows.getAdapter().getCount() == 14);
		java.util.List<String> left = saved();
		assertEquals(14, left.size());
		assertFalse(left.contains("g1") || left.contains("g16"));
	}

	/**
	 * Opens the delete screen on the government tab and waits for its rows.
	 */
	private static DeleteMyCollectActivity deleteScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteMyCollectActivity.class);
		intent.putExtra("news_type", "tab_government");
		DeleteMyCollectActivity screen = Robolectric.buildActivity(DeleteMyCollectActivity.class, intent).setup().get();
		ListView rows = screen.findViewById(R.id.delete_collect_list);
		waitForRows(rows);
		return screen;
	}

	@Test
	public void deleteScreenDeletesTickedRowsOrGoesBack() throws Exception {
		sixteenFavourites();
		DeleteMyCollectActivity screen = deleteScreen();
		ListView rows = screen.findViewById(R.id.delete_collect_list);
		assertEquals(16, rows.getAdapter().getCount());
		scrollToEnd(rows);
		// After scrolling to the end, the last visible child is position 15, which is g16; tapping
		// the row ticks it.
		rows.performItemClick(rows.getChildAt(rows.getChildCount() - 1), 15, 15);
		click(screen, R.id.sure_delete);
		assertEquals("删除1条记录", toast());
		// Confirming returns to the favourites list and finishes, and only g16 is gone, leaving
		// 15.
		assertEquals(MyCollectActivity.class.getName(), nextIntent(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertEquals(15, saved().size());
		assertFalse(saved().contains("g16"));

		DeleteMyCollectActivity none = deleteScreen();
		// Confirming with nothing ticked warns, but still returns to the favourites list.
		click(none, R.id.sure_delete);
		assertEquals("请选择要删除的节点", toast());
		assertEquals(MyCollectActivity.class.getName(), nextIntent(none).getComponent().getClassName());

		DeleteMyCollectActivity cancel = deleteScreen();
		// Cancel finishes and goes back to the list without deleting.
		click(cancel, R.id.quxiao_delete);
		assertTrue(cancel.isFinishing());
		assertEquals(MyCollectActivity.class.getName(), nextIntent(cancel).getComponent().getClassName());
	}

	/**
	 * Opens the microblog share screen; with text null the screen builds its own message from
	 * title and url.
	 */
	private static ShareToMicroblog share(String text) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareToMicroblog.class);
		intent.putExtra("title", "标题");
		intent.putExtra("url", "http://127.0.0.1:8080/shownews?d=g2");
		if (text != null) {
			intent.putExtra("text", text);
		}
		return Robolectric.buildActivity(ShareToMicroblog.class, intent).setup().get();
	}

	@Test
	public void weiboShareSignsInThenPostsAndUnbinds() throws Exception {
		ShareToMicroblog unbound = share(null);
		String text = "#天翼宝#发现好文章:<标题>http://127.0.0.1:8080/shownews?d=g2";
		assertEquals(text, ((TextView) unbound.findViewById(R.id.edit_postmessage)).getText().toString());
		// While unbound, the counter shows 140 minus the message length.
		assertEquals("未绑定账号 还可以输入:" + (140 - text.length()) + "个字",
				((TextView) unbound.findViewById(R.id.microblogLogin)).getText().toString());
		// 150 characters is 10 over the 140 limit.
		type(unbound, R.id.edit_postmessage, "x".repeat(150));
		assertEquals("未绑定账号 内容已超过:10个字", ((TextView) unbound.findViewById(R.id.microblogLogin)).getText().toString());
		type(unbound, R.id.edit_postmessage, "好文章");
		// Posting while unbound sends the typed text on to the sign-in screen instead.
		click(unbound, R.id.do_postmicroblog_button);
		Intent auth = nextIntent(unbound);
		assertEquals(MicroblogAuthActivity.class.getName(), auth.getComponent().getClassName());
		assertEquals("好文章", auth.getStringExtra("text"));

		ActivityController<MicroblogAuthActivity> signIn = Robolectric.buildActivity(MicroblogAuthActivity.class, auth).setup();
		// Sign-in loads the authentication page after setup, so the test waits for it, then checks
		// that no jstojava bridge was added.
		waitFor(() -> lastUrl(signIn.get()) != null && lastUrl(signIn.get()).startsWith(Weibo.URL_AUTHENTICATION));
		assertNull(shadowOf((WebView) ((android.view.ViewGroup) signIn.get().findViewById(android.R.id.content)).getChildAt(0)).getJavascriptInterface("jstojava"));
		// The page is fetched without following redirects, so that its Location header can be
		// read. That header is the app callback carrying an oauth_verifier, and it is handed back
		// as a VIEW intent.
		HttpURLConnection browser = (HttpURLConnection) new URL(lastUrl(signIn.get())).openConnection();
		browser.setInstanceFollowRedirects(false);
		String callback = browser.getHeaderField("Location");
		assertTrue(callback.startsWith("myapp://MicroblogAuthActivity?oauth_verifier="));
		// Delivering the callback to the running sign-in activity stores the access token and
		// returns to the share screen with the text kept.
		signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		assertNotNull(Weibo.getInstance().getAccessToken());
		Intent back = nextIntent(signIn.get());
		assertEquals(ShareToMicroblog.class.getName(), back.getComponent().getClassName());
		assertEquals("好文章", back.getStringExtra("text"));

		ShareToMicroblog bound = Robolectric.buildActivity(ShareToMicroblog.class, back).setup().get();
		// Once bound, the three-character text leaves 137.
		assertEquals("已绑定账号 还可以输入:137个字", ((TextView) bound.findViewById(R.id.microblogLogin)).getText().toString());
		click(bound, R.id.do_postmicroblog_button);
		// The last posted entry is the text just sent, after which the share confirmation screen
		// starts.
		assertEquals("好文章", Weibo.getInstance().getPosted().get(Weibo.getInstance().getPosted().size() - 1));
		assertEquals(ShareActivity.class.getName(), nextIntent(bound).getComponent().getClassName());
		// Unbinding clears the token and shows the bind button again.
		click(bound, R.id.nobangding_button);
		assertNull(Weibo.getInstance().getAccessToken());
		assertEquals(android.view.View.VISIBLE, bound.findViewById(R.id.bangding_button).getVisibility());
	}

	/**
	 * Reads the URL last loaded into the sign-in screen's WebView, which the test takes to be the
	 * first child of the content frame.
	 */
	private static String lastUrl(MicroblogAuthActivity activity) {
		WebView view = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(view).getLastLoadedUrl();
	}

	@Test
	public void externalPageLoadsItsUrl() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExternalWebPageActivity.class);
		intent.putExtra("web_url", "http://127.0.0.1:8080/page/adv_gov1");
		ExternalWebPageActivity page = Robolectric.buildActivity(ExternalWebPageActivity.class, intent).setup().get();
		// The URL from web_url is loaded exactly as given, and the back button finishes the page.
		assertEquals("http://127.0.0.1:8080/page/adv_gov1", shadowOf(web(page, R.id.webview_cont)).getLastLoadedUrl());
		click(page, R.id.webview_back);
		assertTrue(page.isFinishing());
	}
}
