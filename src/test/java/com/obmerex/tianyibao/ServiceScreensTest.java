/*
 * Drives the service screens end to end (group purchase, app download, personal centre, about and
 * view life), each built by Robolectric and fed by the local server in AppTestSupport. Static
 * helpers read adapter items as maps, pull out one column, reach the controls inside a list's
 * footer row and read the URL a screen's private webView last loaded. Each test waits with waitFor
 * for background loads before asserting. It then checks the intents a screen starts and the
 * clicks, tracks and table changes the server records. The favourites test first saves articles
 * through ReadingAndFavouritesTest helpers.
 */
package com.obmerex.tianyibao;

import static com.obmerex.tianyibao.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obmerex.tianyibao.activity.AboutInfoActivity;
import com.obmerex.tianyibao.activity.AbstractActivity;
import com.obmerex.tianyibao.activity.AppsDownloadActivity;
import com.obmerex.tianyibao.activity.ExternalWebPageActivity;
import com.obmerex.tianyibao.activity.FavNewsReaderActivity;
import com.obmerex.tianyibao.activity.GroupPurchaseActivity;
import com.obmerex.tianyibao.activity.NewsReaderActivity;
import com.obmerex.tianyibao.activity.PersoncenteredActivity;
import com.obmerex.tianyibao.activity.ViewLifeActivity;
import com.obmerex.tianyibao.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Issue 6: group purchase, app download, personal centre, about and view life. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest extends AppTestSupport {
	/**
	 * Collects the adapter items that are maps and skips any other item; while the adapter is null
	 * it returns an empty list.
	 */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> rows(AdapterView<?> list) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Map) {
				out.add((Map<String, Object>) list.getAdapter().getItem(i));
			}
		}
		return out;
	}

	/**
	 * Gives one value per map row for the key, with null for a row that lacks it.
	 */
	static List<Object> column(AdapterView<?> list, String key) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> row : rows(list)) {
			out.add(row.get(key));
		}
		return out;
	}

	/**
	 * Builds the view at the adapter's last position and returns a child of its first child group;
	 * the tests use index 1 as the page label and index 2 as the next-page control.
	 */
	static View footer(ListView list, int which) {
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((ViewGroup) ((ViewGroup) footer).getChildAt(0)).getChildAt(which);
	}

	/**
	 * Reads the private field named webView by reflection and throws if the screen has none.
	 */
	static String wapLogon(Activity activity) throws Exception {
		java.lang.reflect.Field f = activity.getClass().getDeclaredField("webView");
		f.setAccessible(true);
		return shadowOf((WebView) f.get(activity)).getLastLoadedUrl();
	}

	/**
	 * Puts the fixed test account under whichever extra keys a screen reads, since group purchase
	 * and the personal centre name them differently.
	 */
	static Intent user(Class<?> screen, String nameKey, String passwordKey) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra(nameKey, "test@189.cn");
		intent.putExtra(passwordKey, "123456");
		return intent;
	}

	/**
	 * Opens group purchase as the test user and waits for a first page of 20 rows.
	 */
	static GroupPurchaseActivity purchase() {
		GroupPurchaseActivity shop = Robolectric.buildActivity(GroupPurchaseActivity.class,
				user(GroupPurchaseActivity.class, "loginUsername", "loginPassword")).setup().get();
		ListView list = shop.findViewById(R.id.purchase_list);
		waitFor(() -> rows(list).size() == 20);
		return shop;
	}

	@Test
	public void groupPurchaseListsPagesAndOpensProducts() throws Exception {
		GroupPurchaseActivity shop = purchase();
		ListView list = shop.findViewById(R.id.purchase_list);
		// A row whose image came down holds a file path, and a row without one holds the
		// placeholder drawable.
		assertTrue(((String) rows(list).get(0).get("prod_img")).endsWith("prod_yi_1.png"));
		assertEquals(R.drawable.nothing, rows(list).get(2).get("prod_img"));
		waitFor(() -> shop.<android.widget.Gallery>findViewById(R.id.gallery).getAdapter() != null);
		// The wap logon URL carries the address with @ encoded as %40, and the password as its MD5
		// digest rather than plain text.
		assertEquals("http://127.0.0.1:8080/wap/logon?themail=test%40189.cn&password=" + StringUtil.md5("123456"), wapLogon(shop));

		// The next-page control loads page 2, which holds the last two products, and the label
		// then reads page 2.
		footer(list, 2).performClick();
		waitFor(() -> column(list, "prod_title").equals(List.of("团购商品21", "团购商品22")));
		assertEquals("第2页", ((Button) footer(list, 1)).getText().toString());

		// Tapping a row opens its page in ExternalWebPageActivity and reports one click tagged
		// with the group purchase tab.
		list.performItemClick(null, 0, 0);
		Intent web = nextIntent(shop);
		assertEquals(ExternalWebPageActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8080/page/prod_yi_21", web.getStringExtra("web_url"));
		waitFor(() -> server.clicks.size() == 1);
		assertEquals("tab_grouppurchase", server.clicks.get(0).get("tabWidget"));
	}

	@Test
	public void groupPurchaseBookClassesAndOtherTab() throws Exception {
		GroupPurchaseActivity shop = purchase();
		ListView list = shop.findViewById(R.id.purchase_list);
		GridView classes = shop.findViewById(R.id.sub_purchase_gridview);
		waitFor(() -> classes.getAdapter() != null);
		// The second tab shows the books layout with the server's two classes.
		touch(shop.findViewById(R.id.purchase_tab2_id));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.books_layout).getVisibility());
		assertEquals(List.of("文学", "教育"), column(classes, "class_name"));
		// The grid must lay out its children before performItemClick can be given a child view;
		// picking the second class then loads only its books.
		waitFor(() -> classes.getChildCount() == 2);
		classes.performItemClick(classes.getChildAt(1), 1, 1);
		waitFor(() -> column(list, "prod_title").equals(List.of("教育图书1")));
		// The third tab loads the other goods and sends a track carrying the other label.
		touch(shop.findViewById(R.id.purchase_tab3_id));
		waitFor(() -> column(list, "prod_title").equals(List.of("其他商品1", "其他商品2")));
		waitFor(() -> server.tracks.stream().anyMatch(t -> "tab_grouppurchase_other".equals(t.get("label"))));
	}

	@Test
	public void bookClassesFallBackToTheAppsOwnList() throws Exception {
		// With the server's class table emptied, the grid shows the app's built-in three classes
		// instead.
		server.tables.get("purchase_classes").clear();
		GroupPurchaseActivity shop = purchase();
		GridView classes = shop.findViewById(R.id.sub_purchase_gridview);
		waitFor(() -> classes.getAdapter() != null);
		assertEquals(List.of("文学", "教育", "少儿"), column(classes, "class_name"));
	}

	@Test
	public void groupPurchasePersonalCentreHandsBackNewPassword() throws Exception {
		ActivityController<GroupPurchaseActivity> controller = Robolectric.buildActivity(GroupPurchaseActivity.class,
				user(GroupPurchaseActivity.class, "loginUsername", "loginPassword")).setup();
		GroupPurchaseActivity shop = controller.get();
		// The centre opens with the username extra.
		click(shop, R.id.personcentered_txt);
		Intent centre = nextIntent(shop);
		assertEquals(PersoncenteredActivity.class.getName(), centre.getComponent().getClassName());
		assertEquals("test@189.cn", centre.getStringExtra("username"));
		Intent result = new Intent().putExtra("userpassword", "newpw12");
		// Returning a result that holds a new password makes the screen log in to wap again, with
		// a URL that ends in the new digest.
		shadowOf(shop).receiveResult(centre, Activity.RESULT_OK, result);
		// wapLogon can throw during reflection, so the wait treats that as not ready yet.
		waitFor(() -> {
			try {
				return wapLogon(shop).endsWith(StringUtil.md5("newpw12"));
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void appDownloadListsTabsAndOpensTheApp() throws Exception {
		AppsDownloadActivity apps = Robolectric.buildActivity(AppsDownloadActivity.class).setup().get();
		ListView list = apps.findViewById(R.id.appDown_list);
		// A first page of 20 rows is loaded, and the first app's rating shows two positive marks
		// and one negative.
		waitFor(() -> rows(list).size() == 20);
		Map<String, Object> first = rows(list).get(0);
		assertTrue(((String) first.get("app_img")).endsWith("app_app1.png"));
		assertEquals("100", first.get("app_download"));
		assertEquals(List.of(R.drawable.appraise_pos, R.drawable.appraise_pos, R.drawable.appraise_neg),
				List.of(first.get("appraise_pos1"), first.get("appraise_pos2"), first.get("appraise_pos3")));
		assertEquals(View.VISIBLE, footer(list, 2).getVisibility());

		// Tapping a row asks for confirmation naming the app.
		list.performItemClick(null, 1, 1);
		AlertDialog confirm = (AlertDialog) dialog();
		assertEquals("您确认要下载:\n应用2 ?", shadowOf(confirm).getMessage().toString());
		// Accepting records a click with the app's id and fires a bare ACTION_VIEW for its apk
		// address, with no component set.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> server.clicks.size() == 1);
		Intent view = nextIntent(apps);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertNull(view.getComponent()); // this device has no stock browser
		assertEquals("http://127.0.0.1:8080/page/apk_app2", view.getDataString());
		assertEquals("app2", server.clicks.get(0).get("id"));

		// Each remaining tab must load a list containing its own first title; the per-pass copy of
		// the title exists because the lambda captures only effectively final values.
		int[] tabs = { R.id.appDown_tab2_id, R.id.appDown_tab3_id, R.id.appDown_tab4_id, R.id.appDown_tab5_id };
		String[] firsts = { "新应用1", "热门应用1", "推荐应用1", "其他应用1" };
		for (int i = 0; i < tabs.length; i++) {
			touch(apps.findViewById(tabs[i]));
			String title = firsts[i];
			waitFor(() -> column(list, "app_title").contains(title));
		}
		// Tapping the last row afterwards opens no confirmation dialog.
		tapLastRow(list);
		assertNull(dialog());
	}

	/**
	 * Opens the centre with the test account under its username and userpassword extras.
	 */
	static PersoncenteredActivity centre() {
		return Robolectric.buildActivity(PersoncenteredActivity.class,
				user(PersoncenteredActivity.class, "username", "userpassword")).setup().get();
	}

	/**
	 * Fills the three password fields, presses save and returns the toast that is shown.
	 */
	static String save(PersoncenteredActivity centre, String old, String pw, String pw2) {
		type(centre, R.id.input_src_pwd, old);
		type(centre, R.id.new_password, pw);
		type(centre, R.id.new_password_two, pw2);
		click(centre, R.id.update_save_btn);
		return toast();
	}

	@Test
	public void personalCentreChangesPassword() throws Exception {
		PersoncenteredActivity centre = centre();
		assertEquals("test@189.cn", ((TextView) centre.findViewById(R.id.show_username)).getText().toString());
		// The update button reveals the password fields.
		click(centre, R.id.update_btn);
		assertEquals(View.VISIBLE, centre.findViewById(R.id.new_password_layout).getVisibility());
		// The saves then meet each check in order: an empty old password, a new length outside 6
		// to 8, a mismatch, a wrong old password (its toast has an icon), and finally success.
		assertEquals("请输入原始密码！", save(centre, "", "abc123", "abc123"));
		assertEquals("密码长度为6-8位", save(centre, "123456", "abc", "abc"));
		assertEquals("您两次输入的密码不一致！", save(centre, "123456", "abc123", "abc124"));
		assertEquals("修改失败,原始密码错误!", save(centre, "999999", "abc123", "abc123"));
		assertTrue(toastHasIcon());
		assertEquals("修改成功", save(centre, "123456", "abc123", "abc123"));
		// On success, the server stores the MD5 of the new password.
		assertEquals(StringUtil.md5("abc123"), server.tables.get("users").get(0).get("password"));

		// Back finishes the screen with RESULT_OK and hands back the plain new password under
		// userpassword, the extra that group purchase reads.
		centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(centre.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(centre).getResultCode());
		assertEquals("abc123", shadowOf(centre).getResultIntent().getStringExtra("userpassword"));
	}

	@Test
	public void personalCentreListsPurchasesAndFavourites() throws Exception {
		// One favourite saved from the reader plus sixteen more gives 17 rows, with g4 saved
		// twice; the checks after the delete show that only the ticked copy went.
		click(Robolectric.buildActivity(NewsReaderActivity.class,
				ReadingAndFavouritesTest.article(NewsReaderActivity.class, "tab_government", "tab_government_notice", "g4")).setup().get(),
				R.id.news_collect_id);
		ReadingAndFavouritesTest.sixteenFavourites();
		PersoncenteredActivity centre = centre();
		// The records tab titles the list with the owner's name and the record count.
		touch(centre.findViewById(R.id.person_tab2_id));
		ListView records = centre.findViewById(R.id.person_list);
		waitFor(() -> records.getAdapter().getCount() == 2);
		assertEquals("小张的团购记录(2)", ((TextView) centre.findViewById(R.id.person_list_title)).getText().toString());
		assertEquals("2012-04-01 团购电影票2张", column(records, "info").get(0));

		touch(centre.findViewById(R.id.person_tab3_id));
		ListView favourites = centre.findViewById(R.id.collect_list);
		// Waits for 17 rows and laid-out children; the first row opens g4 in
		// FavNewsReaderActivity.
		waitFor(() -> favourites.getAdapter() != null && favourites.getAdapter().getCount() == 17 && favourites.getChildCount() > 0);
		favourites.performItemClick(favourites.getChildAt(0), 0, 0);
		Intent open = nextIntent(centre);
		assertEquals(FavNewsReaderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("g4", open.getStringExtra("id"));

		// the reader's row ticked, then the last row, reached only by scrolling
		((CheckBox) favourites.getChildAt(0).findViewById(R.id.delete_check)).setChecked(true);
		scrollToEnd(favourites);
		((CheckBox) favourites.getChildAt(favourites.getChildCount() - 1).findViewById(R.id.delete_check)).setChecked(true);
		// DELETE removes both ticked rows even though the first was scrolled out of view, so the
		// ticks outlast the recycling of row views.
		centre.onOptionsItemSelected(new RoboMenuItem(AbstractActivity.DELETE));
		assertEquals("删除2篇收藏的文章", toast());
		waitFor(() -> favourites.getAdapter().getCount() == 15);
		List<Object> titles = column(favourites, "title");
		assertFalse(titles.contains("福州通知16"));
		assertEquals(1, java.util.Collections.frequency(titles, "福州通知4"));
		// The database agrees with the list: 15 rows, no g16 and one g4.
		List<String> left = ReadingAndFavouritesTest.saved();
		assertEquals(15, left.size());
		assertFalse(left.contains("g16"));
		assertEquals(1, java.util.Collections.frequency(left, "g4"));
	}

	@Test
	public void aboutClosesWithItsBackButton() throws Exception {
		AboutInfoActivity about = Robolectric.buildActivity(AboutInfoActivity.class).setup().get();
		click(about, R.id.about_back);
		assertTrue(about.isFinishing());
	}

	@Test
	public void viewLifeFillsItsGridsHighlightsCategoriesAndCloses() throws Exception {
		// The picture grid fills with ten items, and menu item 1 is the travel category.
		ViewLifeActivity life = Robolectric.buildActivity(ViewLifeActivity.class).setup().get();
		GridView pictures = life.findViewById(R.id.read_picture_items);
		waitFor(() -> pictures.getAdapter().getCount() == 10);
		GridView menu = life.findViewById(R.id.read_picture_label_menu);
		assertEquals("旅游风光", ((Map<?, ?>) menu.getAdapter().getItem(1)).get("menu_name"));
		waitFor(() -> menu.getChildCount() == 4);
		// Tapping menu item 2 gives it a background and leaves item 0 without one.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		assertNotNull(menu.getChildAt(2).getBackground());
		assertNull(menu.getChildAt(0).getBackground());

		TabHost tabs = life.findViewById(R.id.view_life_tabhost);
		// Tab 1 loads ten videos, and switching to tab 2 finishes the screen.
		tabs.setCurrentTab(1);
		ListView videos = life.findViewById(R.id.video_list);
		waitFor(() -> videos.getAdapter().getCount() == 10);
		assertEquals("开市大吉", ((Map<?, ?>) videos.getAdapter().getItem(0)).get("video_title"));
		tabs.setCurrentTab(2);
		assertTrue(life.isFinishing());
	}
}
