/*
 * Robolectric tests that open MainActivity the way a login does and run it against the stub
 * server's data. They cover the greeting, the five tabs, paged lists and footers, sub-tabs, the
 * finance catalog, the city switch, the more-list screens and the background reports. Each test
 * starts from a fresh server and database through AppTestSupport, so it may edit server.tables
 * before or between screens. server.clicks, tracks and loginRecords collect what the app sent.
 */
package com.obmerex.tianyibao;

import static com.obmerex.tianyibao.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obmerex.tianyibao.activity.ExternalWebPageActivity;
import com.obmerex.tianyibao.activity.HotSurveyActivity;
import com.obmerex.tianyibao.activity.MainActivity;
import com.obmerex.tianyibao.activity.NewsReaderActivity;
import com.obmerex.tianyibao.activity.ShowFinanceDatasActivity;
import com.obmerex.tianyibao.activity.UserLoginActivity;
import com.obmerex.tianyibao.db.DBUtils;
import com.obmerex.tianyibao.db.NewsSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTrafficStats;

/** Issue 4: the main screen, its tabs and lists, and its background reports. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {
	/**
	 * Extras as a login passes them. The uid and area_code come back in the extras of the screens
	 * the rows open, as the asserts on "1001" and "3501" show.
	 */
	static Intent login(String email, String nick) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("loginUsername", email);
		intent.putExtra("loginPassword", "123456");
		intent.putExtra("nick_name", nick);
		intent.putExtra("uid", "1001");
		intent.putExtra("area_code", "3501");
		return intent;
	}

	/** MainActivity as a login opens it, once its first government list is in. */
	static MainActivity openMain() {
		return open(Robolectric.buildActivity(MainActivity.class, login("test@189.cn", "小张")).setup());
	}

	static MainActivity open(ActivityController<MainActivity> controller) {
		MainActivity main = controller.get();
		// The government list fills after setup returns, so the screen counts as open only once
		// the list has a row.
		waitFor(() -> rows(main, R.id.itemlist).size() > 0);
		return main;
	}

	/** The rows a list shows (its footer left out). */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> rows(MainActivity main, int listId) {
		ListView list = main.findViewById(listId);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		// getAdapter is null until a list is set up, and the footer's item is not a Map, so only
		// data rows are returned.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Map) {
				out.add((Map<String, Object>) list.getAdapter().getItem(i));
			}
		}
		return out;
	}

	static List<String> titles(MainActivity main, int listId) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> row : rows(main, listId)) {
			// article_title is tried first and title used otherwise, since lists name their title
			// column differently.
			out.add((String) (row.containsKey("article_title") ? row.get("article_title") : row.get("title")));
		}
		return out;
	}

	/** The footer's prev, page and next buttons. */
	static View footer(MainActivity main, int listId, int which) {
		ListView list = main.findViewById(listId);
		// The footer is the adapter's last position. Its first child group holds the buttons by
		// index: 0 previous, 1 the page label, 2 next, and 3 the catalog's level-up button on
		// finance_list1.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((ViewGroup) ((ViewGroup) footer).getChildAt(0)).getChildAt(which);
	}

	static void clickRow(MainActivity main, int listId, int position) {
		ListView list = main.findViewById(listId);
		list.performItemClick(null, position, position);
	}

	static void tab(MainActivity main, int index) {
		((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(index);
	}

	/** Waits for a finance catalog level: its rows, and the loading bar gone once they are shown. */
	static void catalog(MainActivity main, java.util.function.Predicate<List<String>> shown) {
		// Rows and loading bar are checked in the same round, so a wait does not end on rows shown
		// while the bar is still visible.
		waitFor(() -> shown.test(titles(main, R.id.finance_list1)) && main.findViewById(R.id.loadingbar).getVisibility() == View.GONE);
	}

	/**
	 * Touches a sub-tab label and waits until the given list contains the title expected from that
	 * sub-tab.
	 */
	static void subTab(MainActivity main, int textId, int listId, String firstTitle) {
		touch(main.findViewById(textId));
		waitFor(() -> titles(main, listId).contains(firstTitle));
	}

	@Test
	public void mainScreenOpensWithGreetingTabsAreaAdvertsAndList() throws Exception {
		MainActivity main = openMain();
		assertEquals("欢迎 小张 您好!", ((TextView) main.findViewById(R.id.top_welcome)).getText().toString());
		assertEquals(5, ((TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getTabCount());
		assertEquals("福州", ((TextView) main.findViewById(R.id.area_text)).getText().toString());
		assertEquals("福州通知1", titles(main, R.id.itemlist).get(0));
		// Only rows of the login's area are listed: 福州 notices appear and 厦门 ones do not.
		assertFalse(titles(main, R.id.itemlist).contains("厦门通知1"));
		Gallery gallery = main.findViewById(R.id.gallery);
		waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2);

		// Opening the screen also stores the province and city lists in the local database, with
		// two cities kept under "35".
		SQLiteDatabase db = NewsSQLiteOpenHelper.getInstance(main).getReadableDatabase();
		assertEquals("福建", DBUtils.getProvince(db).get(0).get("province_name"));
		assertEquals(2, DBUtils.getCity(db, "35").size());
	}

	@Test
	public void greetingFallsBackToAddressAndAreasComeFromCache() throws Exception {
		openMain();
		// The server's area tables are emptied after the first screen cached them, so the second
		// screen can only get its area name from the database.
		server.tables.get("provinces").clear();
		server.tables.get("cities").clear();
		MainActivity main = open(Robolectric.buildActivity(MainActivity.class, login("li@163.com", "")).setup());
		// With an empty nick name the greeting uses the part of the e-mail before "@", here "li".
		assertEquals("欢迎 li 您好!", ((TextView) main.findViewById(R.id.top_welcome)).getText().toString());
		assertEquals("福州", ((TextView) main.findViewById(R.id.area_text)).getText().toString());
	}

	@Test
	public void governmentListPagesTwentyAtATimeAndOpensArticles() throws Exception {
		MainActivity main = openMain();
		// There are 25 notices at 20 per page, so page 1 shows rows 1 to 20 with previous hidden
		// and next shown.
		assertEquals(20, rows(main, R.id.itemlist).size());
		assertEquals(View.GONE, footer(main, R.id.itemlist, 0).getVisibility());
		assertEquals(View.VISIBLE, footer(main, R.id.itemlist, 2).getVisibility());
		assertEquals("第1页", ((Button) footer(main, R.id.itemlist, 1)).getText().toString());

		// Next loads page 2, rows 21 to 25. It holds 5 rows, shows previous, and hides next
		// because no further rows exist.
		footer(main, R.id.itemlist, 2).performClick();
		waitFor(() -> titles(main, R.id.itemlist).contains("福州通知21"));
		assertEquals(5, rows(main, R.id.itemlist).size());
		assertEquals(View.VISIBLE, footer(main, R.id.itemlist, 0).getVisibility());
		assertEquals(View.GONE, footer(main, R.id.itemlist, 2).getVisibility());
		assertEquals("第2页", ((Button) footer(main, R.id.itemlist, 1)).getText().toString());

		// Previous goes back to page 1, where the previous button is hidden again.
		footer(main, R.id.itemlist, 0).performClick();
		waitFor(() -> titles(main, R.id.itemlist).contains("福州通知1"));
		assertEquals(View.GONE, footer(main, R.id.itemlist, 0).getVisibility());

		// Position 1 is the second notice, so the reader gets its id g2, its title, the tab and
		// sub-tab names and the login's area code.
		clickRow(main, R.id.itemlist, 1);
		Intent read = nextIntent(main);
		assertEquals(NewsReaderActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("g2", read.getStringExtra("id"));
		assertEquals("福州通知2", read.getStringExtra("title"));
		assertEquals("tab_government", read.getStringExtra("tabwidget"));
		assertEquals("tab_government_notice", read.getStringExtra("label"));
		assertEquals("3501", read.getStringExtra("area_code"));
	}

	@Test
	public void governmentSubTabsLoadTheirLists() throws Exception {
		MainActivity main = openMain();
		subTab(main, R.id.news_mes_id, R.id.itemlist, "政事1");
		// Tapping the paging row at the end of the list starts no activity, unlike a data row.
		tapLastRow(main.findViewById(R.id.itemlist));
		assertNull(nextIntent(main));
		subTab(main, R.id.news_local_id, R.id.itemlist, "时讯1");
		subTab(main, R.id.news_notice_id, R.id.itemlist, "福州通知1");
	}

	@Test
	public void specialTopicCardsListTheirArticles() throws Exception {
		MainActivity main = openMain();
		// The 要闻 sub-tab also shows the topic card strip. Each card row holds the titles of its
		// first articles as news_title0 and news_title1.
		subTab(main, R.id.news_major_id, R.id.itemlist, "要闻1");
		waitFor(() -> titles(main, R.id.gov_special_topic_list).contains("政务专题"));
		Map<String, Object> card = rows(main, R.id.gov_special_topic_list).get(0);
		assertEquals("政务专题文章1", card.get("news_title0"));
		assertEquals("政务专题文章2", card.get("news_title1"));

		// Picking a card lists that topic's articles in itemlist and hides the card strip; a
		// reader opened from them gets the topic id c1 as its label.
		clickRow(main, R.id.gov_special_topic_list, 0);
		waitFor(() -> titles(main, R.id.itemlist).equals(List.of("政务专题文章1", "政务专题文章2")));
		assertEquals(View.GONE, main.findViewById(R.id.gov_special_topic).getVisibility());
		clickRow(main, R.id.itemlist, 0);
		assertEquals("c1", nextIntent(main).getStringExtra("label"));

		// The finance tab has its own card strip, and its topic's articles go to finance_list with
		// label c3.
		tab(main, 3);
		waitFor(() -> titles(main, R.id.finances_special_topic_list).contains("财经专题"));
		clickRow(main, R.id.finances_special_topic_list, 0);
		waitFor(() -> titles(main, R.id.finance_list).equals(List.of("财经专题文章1", "财经专题文章2")));
		clickRow(main, R.id.finance_list, 0);
		assertEquals("c3", nextIntent(main).getStringExtra("label"));
	}

	@Test
	public void selectsTilesOpenTheirPageAndCountTheClick() throws Exception {
		MainActivity main = openMain();
		tab(main, 1);
		waitFor(() -> titles(main, R.id.topic_list).equals(List.of("人民解放一")));
		// The tile's image column holds a local file path ending in the picture's name.
		assertTrue(((String) rows(main, R.id.topic_list).get(0).get("article_img")).endsWith("sel_p1.png"));
		clickRow(main, R.id.topic_list, 0);
		// A tile opens its page in ExternalWebPageActivity and, in the background, reports a click
		// with the tab name and tile id.
		Intent web = nextIntent(main);
		assertEquals(ExternalWebPageActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8080/page/sel_p1", web.getStringExtra("web_url"));
		waitFor(() -> server.clicks.size() == 1);
		assertEquals("tab_selects", server.clicks.get(0).get("tabWidget"));
		assertEquals("p1", server.clicks.get(0).get("id"));
		subTab(main, R.id.sel_tab2_id, R.id.topic_list, "社会关注一");
		subTab(main, R.id.sel_tab3_id, R.id.topic_list, "民营企业一");
	}

	@Test
	public void livelihoodRowsOpenArticleOrSurvey() throws Exception {
		MainActivity main = openMain();
		tab(main, 2);
		waitFor(() -> titles(main, R.id.livelihood_list).contains("您最关注的民生话题"));
		// Row 0 is an article and opens the reader. Row 1 is a survey and opens HotSurveyActivity
		// with the survey id and the login's uid.
		clickRow(main, R.id.livelihood_list, 0);
		assertEquals(NewsReaderActivity.class.getName(), nextIntent(main).getComponent().getClassName());
		clickRow(main, R.id.livelihood_list, 1);
		Intent vote = nextIntent(main);
		assertEquals(HotSurveyActivity.class.getName(), vote.getComponent().getClassName());
		assertEquals("s1", vote.getStringExtra("id"));
		assertEquals("1001", vote.getStringExtra("uid"));
		subTab(main, R.id.live_tab2_id, R.id.livelihood_list, "海峡新闻1");
		subTab(main, R.id.live_tab3_id, R.id.livelihood_list, "IT新闻1");
		subTab(main, R.id.live_tab4_id, R.id.livelihood_list, "学习新闻1");
		subTab(main, R.id.live_tab5_id, R.id.livelihood_list, "运动新闻1");
		subTab(main, R.id.live_tab6_id, R.id.livelihood_list, "健康新闻1");
	}

	@Test
	public void financeListsAndCatalog() throws Exception {
		MainActivity main = openMain();
		tab(main, 3);
		waitFor(() -> titles(main, R.id.finance_list).contains("快讯新闻1"));
		waitFor(() -> titles(main, R.id.finances_special_topic_list).contains("财经专题"));
		subTab(main, R.id.finance_tab2_id, R.id.finance_list, "公司新闻1");
		subTab(main, R.id.finance_tab4_id, R.id.finance_list, "基金新闻1");
		subTab(main, R.id.finance_tab5_id, R.id.finance_list, "债券新闻1");

		// The third finance sub-tab shows a catalog in finance_list1, not finance_list, starting
		// at its top level.
		subTab(main, R.id.finance_tab3_id, R.id.finance_list1, "宏观数据");
		assertEquals(View.VISIBLE, main.findViewById(R.id.finance_catalog_1).getVisibility());
		// Each row click goes one level down: from the top level to 物价指数, then to its 22 monthly
		// rows, which page as 20 and 2.
		clickRow(main, R.id.finance_list1, 0);
		catalog(main, t -> t.equals(List.of("物价指数")));
		clickRow(main, R.id.finance_list1, 0);
		catalog(main, t -> t.contains("居民消费价格1月"));
		assertEquals(20, rows(main, R.id.finance_list1).size());
		assertEquals(View.VISIBLE, footer(main, R.id.finance_list1, 2).getVisibility());
		footer(main, R.id.finance_list1, 2).performClick();
		catalog(main, t -> t.contains("居民消费价格22月"));
		assertEquals(2, rows(main, R.id.finance_list1).size());
		assertEquals(View.VISIBLE, footer(main, R.id.finance_list1, 0).getVisibility());

		// On page 2, position 1 is row 22, so the data sheet gets id cpi22 and the catalog's table
		// name cpi.
		clickRow(main, R.id.finance_list1, 1);
		Intent sheet = nextIntent(main);
		assertEquals(ShowFinanceDatasActivity.class.getName(), sheet.getComponent().getClassName());
		assertEquals("cpi", sheet.getStringExtra("data_table"));
		assertEquals("cpi22", sheet.getStringExtra("id"));

		// Button 3 goes up one level per press, to 物价指数 and then to the top level, where it is
		// hidden.
		assertEquals(View.VISIBLE, footer(main, R.id.finance_list1, 3).getVisibility());
		footer(main, R.id.finance_list1, 3).performClick();
		catalog(main, t -> t.equals(List.of("物价指数")));
		footer(main, R.id.finance_list1, 3).performClick();
		catalog(main, t -> t.equals(List.of("宏观数据", "股票数据")));
		assertEquals(View.GONE, footer(main, R.id.finance_list1, 3).getVisibility());
	}

	@Test
	public void switchingCityFiltersGovernmentAndSelects() throws Exception {
		MainActivity main = openMain();
		// The area icon opens a dialog. Its province control opens a second dialog holding a list,
		// where position 1 is 北京.
		main.findViewById(R.id.area_switch_img).performClick();
		AlertDialog box = (AlertDialog) dialog();
		box.findViewById(R.id.province_spinner_select).performClick();
		ListView provinces = findList(dialog());
		assertEquals("北京", provinces.getAdapter().getItem(1));
		// Picking a province fills the city control with 北京市 before OK is pressed.
		provinces.performItemClick(null, 1, 1);
		waitFor(() -> "北京市".equals(((TextView) box.findViewById(R.id.city_spinner_select)).getText().toString()));
		// OK reloads the government list for the new city and renames both area labels. The
		// selects tab then has no tiles for that city.
		box.findViewById(R.id.but_dialog_ok).performClick();
		waitFor(() -> titles(main, R.id.itemlist).equals(List.of("北京通知1")));
		assertEquals("北京市", ((TextView) main.findViewById(R.id.area_text)).getText().toString());
		assertEquals("北京市", ((TextView) main.findViewById(R.id.sel_area_text)).getText().toString());
		tab(main, 1);
		waitFor(() -> titles(main, R.id.topic_list).isEmpty() && rows(main, R.id.topic_list).isEmpty());
	}

	@Test
	public void provinceWithoutCitiesKeepsTheScreen() throws Exception {
		// With no cities on the server before the first open, the area dialog has no city to
		// apply: OK leaves the dialog up and the screen running.
		server.tables.get("cities").clear();
		MainActivity main = openMain();
		tab(main, 1); // no city is checked
		tab(main, 0);
		main.findViewById(R.id.area_switch_img).performClick();
		AlertDialog box = (AlertDialog) dialog();
		box.findViewById(R.id.but_dialog_ok).performClick();
		assertTrue(box.isShowing());
		assertFalse(main.isFinishing());
	}

	/**
	 * Breadth-first search of the dialog's view tree for its first ListView. Children are appended
	 * to the list being walked, so an index loop is used instead of an iterator.
	 */
	static ListView findList(android.app.Dialog d) {
		List<View> all = new ArrayList<View>();
		all.add(d.getWindow().getDecorView());
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof ListView) {
				return (ListView) all.get(i);
			}
			if (all.get(i) instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) all.get(i)).getChildCount(); j++) {
					all.add(((ViewGroup) all.get(i)).getChildAt(j));
				}
			}
		}
		return null;
	}

	@Test
	public void advertTapOpensItsLinkAndCountsIt() throws Exception {
		MainActivity main = openMain();
		Gallery gallery = main.findViewById(R.id.gallery);
		waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2);
		// Position 1 is the second advert. Its link opens in ExternalWebPageActivity, and a click
		// is reported as tab_advert with id a2.
		gallery.performItemClick(null, 1, 1);
		Intent web = nextIntent(main);
		assertEquals(ExternalWebPageActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8080/page/adv_gov2", web.getStringExtra("web_url"));
		waitFor(() -> server.clicks.size() == 1);
		assertEquals("tab_advert", server.clicks.get(0).get("tabWidget"));
		assertEquals("a2", server.clicks.get(0).get("id"));
	}

	private static int moreRow(MainActivity main, String title) {
		List<String> titles = titles(main, R.id.more_list);
		// Gives -1 when the more list has no row with that title.
		return titles.indexOf(title);
	}

	@Test
	public void moreListRowsOpenTheirScreens() throws Exception {
		MainActivity main = openMain();
		tab(main, 4);
		// Each pair is a row title and the simple name of the activity it starts. The title is the
		// assert message, so a failure names the row.
		String[][] opens = { { "应用下载", "AppsDownloadActivity" }, { "团购市场", "GroupPurchaseActivity" },
				{ "现场直播", "ReporterLoginActivity" }, { "个人中心", "PersoncenteredActivity" }, { "关于天翼宝", "AboutInfoActivity" } };
		for (String[] row : opens) {
			clickRow(main, R.id.more_list, moreRow(main, row[0]));
			assertEquals(row[0], "com.obmerex.tianyibao.activity." + row[1], nextIntent(main).getComponent().getClassName());
		}
		clickRow(main, R.id.more_list, moreRow(main, "应用下载"));
		// next builds the download screen from its intent. Touching that screen's second sub-tab
		// sends a track under the login's user name, so the name reaches screens opened from here.
		touch(next(main).findViewById(R.id.appDown_tab2_id));
		waitFor(() -> server.tracks.stream().anyMatch(t -> "tab_appdown".equals(t.get("tabWidget")) && "test@189.cn".equals(t.get("userName"))));
		clickRow(main, R.id.more_list, moreRow(main, "官博互动"));
		// 官博互动 leaves the app through an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, nextIntent(main).getAction());
		// Rows not yet built show a dialog with the 正在开发中 text, which is dismissed before the next
		// row is tried.
		for (String notBuilt : new String[] { "视图生活", "书目查询" }) {
			clickRow(main, R.id.more_list, moreRow(main, notBuilt));
			assertTrue(texts(dialog().getWindow().getDecorView()).contains("正在开发中......"));
			dialog().dismiss();
		}
	}

	@Test
	public void logOffClearsAutoLogin() throws Exception {
		prefs().edit().putString("autoLoginUsername", "test@189.cn").putString("autoLoginPassword", "123456").commit();
		MainActivity main = openMain();
		tab(main, 4);
		clickRow(main, R.id.more_list, moreRow(main, "帐户注销"));
		// The default "x" would come back if the key were removed, so the name was stored as an
		// empty value. Log-off then starts the login screen and finishes this one.
		assertEquals("", prefs().getString("autoLoginUsername", "x"));
		assertEquals(UserLoginActivity.class.getName(), nextIntent(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitConfirmsThenClosesEveryScreen() throws Exception {
		MainActivity main = openMain();
		// Two main screens are open. The exit row only asks first, and both screens finish once
		// the positive button is pressed.
		MainActivity other = openMain();
		tab(main, 4);
		clickRow(main, R.id.more_list, moreRow(main, "退出程序"));
		assertFalse(other.isFinishing());
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.isFinishing() && other.isFinishing());
	}

	@Test
	public void refreshReloadsTheCurrentList() throws Exception {
		MainActivity main = openMain();
		subTab(main, R.id.news_local_id, R.id.itemlist, "时讯1");
		// A copy of the first article row, moved to the local news sub-tab with a new id and
		// title, is added to the server's data. The menu's REFRESH has to fetch the list again for
		// it to show.
		Map<String, String> added = new java.util.LinkedHashMap<String, String>(server.tables.get("articles").get(0));
		added.put("label", "tab_government_news");
		added.put("id", "n9");
		added.put("article_title", "时讯新到");
		server.tables.get("articles").add(added);
		main.onOptionsItemSelected(new RoboMenuItem(MainActivity.REFRESH));
		waitFor(() -> titles(main, R.id.itemlist).contains("时讯新到"));
	}

	@Test
	public void backgroundReportsReachTheServer() throws Exception {
		// A last-known GPS fix and the geocoder address set here supply the province and city of
		// the login record.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(26.07);
		here.setLongitude(119.3);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("福建省");
		address.setLocality("福州市");
		ShadowDeviceGeocoder.addresses = List.of(address);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, login("test@189.cn", "小张")).setup();
		MainActivity main = open(controller);
		waitFor(() -> server.loginRecords.size() == 1 && "福州市".equals(server.loginRecords.get(0).get("city")));
		Map<String, String> record = server.loginRecords.get(0);
		assertEquals("test@189.cn", record.get("userName"));
		assertEquals("福建省", record.get("province"));

		tab(main, 2);
		// Opening tab 2 reports its first sub-tab. Changing sub-tab reports the new label with the
		// user name and tab name.
		waitFor(() -> server.tracks.stream().anyMatch(t -> "tab_livelihood_atten".equals(t.get("label"))));
		subTab(main, R.id.live_tab3_id, R.id.livelihood_list, "IT新闻1");
		waitFor(() -> server.tracks.stream().anyMatch(t -> "tab_livelihood_it".equals(t.get("label"))
				&& "test@189.cn".equals(t.get("userName")) && "tab_livelihood".equals(t.get("tabWidget"))));

		// the device's counters, and the figures the last report left: this report sends the difference
		ShadowTrafficStats.setTotalTxBytes(5000);
		ShadowTrafficStats.setTotalRxBytes(9000);
		String uid = String.valueOf(android.os.Process.myUid());
		prefs().edit().putLong("tcp_snd_" + uid, 3000).putLong("tcp_rcv_" + uid, 4000).commit();
		// Destroying the screen sends the traffic report: up is 5000 − 3000 = 2000 and down 9000 −
		// 4000 = 5000. Both go into the login record the server already holds, and the new send
		// counter 5000 is stored for the next report.
		controller.pause().stop().destroy();
		// The record shows down as "0" until that report arrives, hence the wait.
		waitFor(() -> !"0".equals(record.get("down")));
		assertEquals("2000", record.get("up"));
		assertEquals("5000", record.get("down"));
		assertEquals(5000, prefs().getLong("tcp_snd_" + uid, 0));
	}
}
