/*
 * Exercises the app's rule-level helpers against the local test server held by AppTestSupport:
 * address checks, MD5 digests, label codes, image ageing, per-label paging, GetData's list and
 * advert parsing, DBUtils storage, HttpUtil's reply handling, and the splash and login screens
 * with every network down. Several tests edit server.tables before a query, so the parsed result
 * shows how a missing image or a bad row is treated. The offline test sets the connectivity state
 * before building any activity, because the toast asserted right after setup shows that the splash
 * screen reads it during setup.
 */
package com.obmerex.tianyibao;

import static com.obmerex.tianyibao.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obmerex.tianyibao.activity.UserLoginActivity;
import com.obmerex.tianyibao.db.DBUtils;
import com.obmerex.tianyibao.db.NewsSQLiteOpenHelper;
import com.obmerex.tianyibao.http.GetData;
import com.obmerex.tianyibao.http.HttpUtil;
import com.obmerex.tianyibao.util.ArticleIdentifBean;
import com.obmerex.tianyibao.util.Constant;
import com.obmerex.tianyibao.util.PictUtil;
import com.obmerex.tianyibao.util.StringUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules the jobs rest on: checks, digests, paging, parsing, storage and the offline paths. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestSupport {
	/**
	 * Base address for every GetData query; the image and page URLs the assertions expect use the
	 * same host and port.
	 */
	static final String API = "http://127.0.0.1:8080/api";

	@Test
	public void addressCheckAndDigests() {
		// One address is accepted; the three rejections cover a domain with no dot, an empty local
		// part and a trailing dot.
		assertTrue(StringUtil.isEmail("wang.er@189.cn"));
		assertFalse(StringUtil.isEmail("wang@189"));
		assertFalse(StringUtil.isEmail("@189.cn"));
		assertFalse(StringUtil.isEmail("wang@189.cn."));
		// The 16-character digest asserted next is the middle of this 32-character one, characters
		// 9 through 24.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", StringUtil.md5("123456"));
		assertEquals("49ba59abbe56e057", StringUtil.md5SixteenBit("123456"));
		// Known label names map to short codes, and an unknown name such as "c1" comes back
		// unchanged.
		assertEquals("3", StringUtil.codeConvert("tab_government_major"));
		assertEquals("1", StringUtil.codeConvert("tab_livelihood_straits"));
		assertEquals("c1", StringUtil.codeConvert("c1"));
	}

	@Test
	public void imagesExpireAfterThirtyWholeDays() {
		// One day is 86,400,000 ms, and "now" is day 100.
		long day = 24L * 60 * 60 * 1000;
		long now = 100 * day;
		// An age of 30 days and 23 hours still counts as within the month while 31 days is beyond
		// it, so the cut-off counts whole days passed.
		assertFalse(PictUtil.beyondOneMonth(now - 30 * day - 23 * 60 * 60 * 1000, now));
		assertTrue(PictUtil.beyondOneMonth(now - 31 * day, now));
	}

	@Test
	public void eachLabelKeepsItsOwnTwentyOneRowWindow() {
		// A fresh label's window runs from row 1 to row 21.
		ArticleIdentifBean ident = new ArticleIdentifBean();
		ident.setCurrLabel("tab_government_notice");
		assertEquals(1, ident.getBean().getBeginIndex());
		assertEquals(21, ident.getBean().getEndIndex());
		// After the begin index is moved and the label switched, the other label starts at 1 and
		// the first reads 21 again on return, so each label keeps its own bean.
		ident.getBean().setBeginIndex(21);
		ident.setCurrLabel("tab_government_mess");
		assertEquals(1, ident.getBean().getBeginIndex());
		ident.setCurrLabel("tab_government_notice");
		assertEquals(21, ident.getBean().getBeginIndex());
	}

	/**
	 * Builds the identifier GetData uses to pick a tab's table and filter by label, area and
	 * province; cases that need no area or province pass empty strings.
	 */
	private static ArticleIdentifBean ident(String tab, String label, String area, String province) {
		ArticleIdentifBean ident = new ArticleIdentifBean();
		ident.setCurrTabWidget(tab);
		ident.setCurrLabel(label);
		ident.setAreaCode(area);
		ident.setProvinceCode(province);
		return ident;
	}

	@Test
	public void listsParseByTabAndMarkSurveysAndImages() {
		// In the livelihood list the first row has no type, and the row marked as type "2" carries
		// the nothing drawable instead of an image.
		List<Map<String, Object>> live = new GetData().queryData(ident("tab_livelihood", "tab_livelihood_atten", "", "35"), API);
		assertNull(live.get(0).get("type"));
		assertEquals("2", live.get(1).get("type"));
		assertEquals(R.drawable.nothing, live.get(1).get("article_img"));

		// Area 3502 narrows the government notices to a single row.
		List<Map<String, Object>> xiamen = new GetData().queryData(ident("tab_government", "tab_government_notice", "3502", "35"), API);
		assertEquals(1, xiamen.size());
		assertEquals("厦门通知1", xiamen.get(0).get("article_title"));

		// Pointing the first selects row at an image the server lacks makes that tile fall back to
		// R.drawable.nothing, while a downloaded image is given as a path under
		// Constant.PHOTO_TEMP_DIR.
		server.tables.get("selects").get(0).put("article_img", "http://127.0.0.1:8080/img/missing.png");
		List<Map<String, Object>> tiles = new GetData().queryData(ident("tab_selects", "tab_government_people", "", ""), API);
		assertEquals(R.drawable.nothing, tiles.get(0).get("article_img"));
		assertEquals(Constant.PHOTO_TEMP_DIR + "sel_p2.png", tiles.get(1).get("article_img"));

		// An unrecognised tab yields an empty list, not null.
		assertTrue(new GetData().queryData(ident("tab_unknown", "x", "", ""), API).isEmpty());
	}

	@Test
	public void advertsKeepOnlyThoseWhoseImageCameDown() {
		// A copy of the first advert, with a new id and an image URL that can't be fetched, is put
		// at the front.
		Map<String, String> broken = new LinkedHashMap<String, String>(server.tables.get("adverts").get(0));
		broken.put("id", "a9");
		broken.put("advert_img", "http://127.0.0.1:8080/img/none.png");
		server.tables.get("adverts").add(0, broken);
		Map<String, String> params = new HashMap<String, String>();
		params.put("tabWidget", "tab_government");
		// Three adverts are kept, each as a pair of strings: the id at index 0 and the page
		// address at index 1.
		String[][] adverts = new GetData().queryAdverts(API, params);
		assertEquals(3, adverts.length);
		assertEquals(2, adverts[0].length);
		assertEquals("a1", adverts[1][0]);
		assertEquals("http://127.0.0.1:8080/page/adv_gov2", adverts[2][1]);

		// A tab with no adverts gives null rather than an empty array.
		params.put("tabWidget", "tab_nothing");
		assertNull(new GetData().queryAdverts(API, params));
	}

	@Test
	public void favouritesDeleteByIdListAndAreasRollBackWhole() {
		Context context = RuntimeEnvironment.getApplication();
		// All three favourites share a tab and an area.
		for (String id : new String[] { "g1", "g2", "g3" }) {
			DBUtils.insertCollect(NewsSQLiteOpenHelper.getInstance(context).getWritableDatabase(), id, "t", "tab_government", "l", "3501");
		}
		// deleteCollect takes a semicolon-separated list of row ids; "1;3" removes the first and
		// third rows, leaving g2.
		DBUtils.deleteCollect(NewsSQLiteOpenHelper.getInstance(context).getWritableDatabase(), "1;3");
		SQLiteDatabase db = NewsSQLiteOpenHelper.getInstance(context).getWritableDatabase();
		android.database.Cursor left = DBUtils.getCollect(context, db, "tab_government");
		assertEquals(1, left.getCount());
		left.moveToFirst();
		assertEquals("g2", left.getString(left.getColumnIndex("news_id")));
		left.close();

		// The second province differs only in giving province_order as a String instead of an
		// Integer.
		Map<String, Object> good = new HashMap<String, Object>();
		good.put("province_id", "11");
		good.put("province_name", "北京");
		good.put("province_order", 5);
		Map<String, Object> bad = new HashMap<String, Object>(good);
		bad.put("province_order", "5");
		// Inserting both fails and stores no provinces, so insertProvinces writes all of its rows
		// or none.
		assertFalse(DBUtils.insertProvinces(db, List.of(good, bad)));
		assertTrue(DBUtils.getProvince(db).isEmpty());
		assertTrue(DBUtils.insertProvinces(db, List.of(good)));
		assertEquals("北京", DBUtils.getProvince(db, "11").get(0).get("province_name"));

		// dbExist is true for the app's own database file name and false for another name.
		assertTrue(DBUtils.dbExist("tianyibao_news.db", context));
		assertFalse(DBUtils.dbExist("other.db", context));
	}

	@Test
	public void postRepliesLoseTheirLineBreaksAndFailuresGiveNothing() {
		Map<String, String> none = new HashMap<String, String>();
		// A missing path yields an empty string from both the GET and the POST method rather than
		// an exception.
		assertEquals("", HttpUtil.httpPost("http://127.0.0.1:8080/nothing", none));
		assertEquals("", HttpUtil.httpGet("http://127.0.0.1:8080/nothing"));
		// With an explicit charset, httpGet keeps the line breaks, while httpPost returns the same
		// page with no newline.
		assertEquals("1. 新增现场直播\n2. 修正若干问题\n", HttpUtil.httpGet("http://127.0.0.1:8080/update/content", "GBK"));
		assertFalse(HttpUtil.httpPost("http://127.0.0.1:8080/update/content", none).contains("\n"));
		// Once the server stops, the failed post also comes back as an empty string.
		stopServer();
		assertEquals("", HttpUtil.httpPost(API, none));
	}

	@Test
	public void offlineStartAndLoginSaySo() throws Exception {
		// Every network the connectivity manager knows is replaced by a disconnected one before
		// any screen is built.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (android.net.NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
		}
		// The splash screen shows the network error toast, finishes and starts the login screen.
		MyApplication splash = Robolectric.buildActivity(MyApplication.class).setup().get();
		assertEquals("网络连接错误", toast());
		assertTrue(splash.isFinishing());
		assertEquals(UserLoginActivity.class.getName(), nextIntent(splash).getComponent().getClassName());

		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.login_username, "test@189.cn");
		type(login, R.id.login_password, "123456");
		// A login attempt then reports the network failure in a toast carrying an icon, which
		// ShadowToastWithView gives a layout to hold.
		click(login, R.id.user_login);
		waitFor(() -> "登陆失败,网络连接错误!".equals(toast()));
		assertTrue(toastHasIcon());
	}
}
