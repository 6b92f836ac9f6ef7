/*
 * Sends form parameters through HttpUtil.httpPost and turns the JSON replies into lists of maps, a
 * string array, an id or a flag. Most replies are parsed as an object with "total" and a "rows"
 * array, and each row becomes one map keyed by the JSON field names. In those maps, image fields
 * hold either Constant.PHOTO_TEMP_DIR plus the image file name, when PictUtil.downloadBitmap
 * returns true, or the Integer resource id R.drawable.nothing. Failures are absorbed: a null or
 * empty reply, or a JSONException, gives an empty list, null, "" or false, and list parsers keep
 * the rows they finished before the error. Most public methods write an "actType" entry into the
 * caller's paramMap, so that map is changed by the call.
 */
package com.obmerex.tianyibao.http;

import android.util.Log;

import com.obmerex.tianyibao.R;
import com.obmerex.tianyibao.util.ArticleIdentifBean;
import com.obmerex.tianyibao.util.Constant;
import com.obmerex.tianyibao.util.PageBoundBean;
import com.obmerex.tianyibao.util.PictUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetData {

	/**
	 * 查询数据(新闻、财经、精选、应用、团购)
	 * 
	 * @param : ident：查询标识
	 * @param : httpUrl：查询URL
	 * @return : List<Map<String, Object>>
	 */
	public List<Map<String, Object>> queryData(ArticleIdentifBean ident, String httpUrl) {
		// Starts empty and is returned unchanged when the tab name matches no branch or anything
		// throws, so callers never get null from this method.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			String tabWidget = ident.getCurrTabWidget();
			String lab = ident.getCurrLabel();
			PageBoundBean bean = ident.getBean();
			int iBeginIndex = bean.getBeginIndex();
			int iEndIndex = bean.getEndIndex();

			Map<String, String> map = new HashMap<String, String>();
			map.put("tabWidget", tabWidget);
			map.put("label", lab);
			map.put("area_code", ident.getAreaCode());
			map.put("province_id", ident.getProvinceCode());
			// The boolean is sent as the string "1" for true or "0" for false.
			map.put("show_special", (ident.isShowSpecialTopic() ? "1" : "0"));
			map.put("class_id", ident.getClassId());
			map.put("begin_index", String.valueOf(iBeginIndex));
			map.put("end_index", String.valueOf(iEndIndex));

			// The request is sent before the tab name is checked, so an unknown tab still costs a
			// round trip and then yields an empty list.
			String strJson = HttpUtil.httpPost(httpUrl, map);

			// A null tab name throws a NullPointerException here, and the catch below turns it
			// into an empty list. The two news tabs and the finance tab share one parser because
			// their rows have the same fields.
			if (tabWidget.equals("tab_government")) {// 新闻
				list = articleData(strJson);
			} else if (tabWidget.equals("tab_livelihood")) {// 新闻
				list = articleData(strJson);
			} else if (tabWidget.equals("tab_finance")) {// 财经
				list = articleData(strJson);
			} else if (tabWidget.equals("tab_selects")) {// 精选
				list = selData(strJson);
			} else if (tabWidget.equals("tab_appdown")) {// 应用
				list = appsData(strJson);
			} else if (tabWidget.equals("tab_grouppurchase")) {// 团购
				list = purchaseData(strJson);
			}
		} catch (Exception err) {
			// Catches Exception rather than JSONException, so runtime errors thrown by the parsers
			// also end here; list keeps its empty value because the assignment never completed.
			System.out.println(GetData.class + ":查询数据失败,err=" + err);
		}
		return list;
	}

	/**
	 * Parses article rows. The three optional keys are copied only when present, while the four
	 * required fields use getString, which throws JSONException when a key is missing; that ends
	 * the loop, and rows added before it are still returned.
	 */
	private List<Map<String, Object>> articleData(String returnStr) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (returnStr == null || returnStr.equals("")) {
			return list;
		}

		try {
			JSONObject jsonObject = new JSONObject(returnStr);
			// The value is discarded; the call matters only because it throws when "total" is
			// missing or not numeric, which aborts parsing and returns an empty list.
			jsonObject.getInt("total");
			JSONArray jsonArray = jsonObject.getJSONArray("rows");
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				// optJSONObject returns null for a non-object element; the has call then throws a
				// NullPointerException, which the JSONException catch does not handle, so it
				// reaches the caller.
				JSONObject cJsonObject = jsonArray.optJSONObject(i);

				if (cJsonObject.has("article_from")) {
					map.put("article_from", cJsonObject.getString("article_from"));
				}
				if (cJsonObject.has("type")) {
					// The row's own "type" value is ignored; any row that has the key is marked
					// "2".
					map.put("type", "2");
				}
				if (cJsonObject.has("pic")) {
					map.put("pic", cJsonObject.getString("pic"));
				}

				// Article rows never download an image; every row gets the placeholder drawable
				// id.
				map.put("article_img", R.drawable.nothing);
				map.put("article_title", cJsonObject.getString("article_title"));
				map.put("article_date", cJsonObject.getString("article_date"));
				map.put("article_text", cJsonObject.getString("article_text"));
				map.put("id", cJsonObject.getString("id"));
				list.add(map);
			}
		} catch (JSONException je) {
			je.printStackTrace();
			Log.d("tianyibao", "从json[" + returnStr + "]取数据出错：" + je);
		}
		return list;
	}

	/**
	 * 解析 精选 数据
	 */
	private List<Map<String, Object>> selData(String returnStr) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (returnStr == null || returnStr.equals("")) {
			return list;
		}

		try {
			JSONObject jsonObject = new JSONObject(returnStr);
			jsonObject.getInt("total");
			JSONArray jsonArray = jsonObject.getJSONArray("rows");
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject cJsonObject = jsonArray.optJSONObject(i);

				// The image is fetched while parsing, so each row with an image waits for its
				// download before the next row is read.
				String article_img = cJsonObject.getString("article_img");
				if (article_img != null && !article_img.equals("")) {
					int iStart = article_img.lastIndexOf("/");
					String strImageName = article_img.substring(iStart + 1);
					boolean bRet = PictUtil.downloadBitmap(article_img);
					if (bRet) {
						// The map value is a String path on success and an Integer resource id
						// otherwise, so consumers must handle both types.
						map.put("article_img", Constant.PHOTO_TEMP_DIR + strImageName);
					} else {
						map.put("article_img", R.drawable.nothing);
					}
				} else {
					map.put("article_img", R.drawable.nothing);
				}
				map.put("article_title", cJsonObject.getString("article_title"));
				map.put("http_url", cJsonObject.getString("http_url"));
				map.put("id", cJsonObject.getString("id"));
				list.add(map);
			}
		} catch (JSONException je) {
			Log.d("tianyibao", "从json[" + returnStr + "]取数据出错：" + je);
		}
		return list;
	}

	/**
	 * 查询财经目录数据
	 */
	public List<Map<String, Object>> queryCatalogData(ArticleIdentifBean ident, String httpUrl, Map<String, String> paramMap) {
		// Unlike queryData, this writes its five keys into the caller's map, overwriting any
		// entries with the same keys, and always uses the finance catalog parser whatever the tab
		// is.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			String tabWidget = ident.getCurrTabWidget();
			String lab = ident.getCurrLabel();
			PageBoundBean bean = ident.getBean();
			int iBeginIndex = bean.getBeginIndex();
			int iEndIndex = bean.getEndIndex();

			paramMap.put("tabWidget", tabWidget);
			paramMap.put("label", lab);
			paramMap.put("area_code", ident.getAreaCode());
			paramMap.put("begin_index", String.valueOf(iBeginIndex));
			paramMap.put("end_index", String.valueOf(iEndIndex));

			String strJson = HttpUtil.httpPost(httpUrl, paramMap);
			list = financeCatalogData(strJson);
		} catch (Exception err) {
			System.out.println(GetData.class + ":查询财经数据数据失败,err=" + err);
		}
		return list;
	}

	/**
	 * 解析 财经 数据
	 */
	private List<Map<String, Object>> financeCatalogData(String returnStr) {
		// Same row and image handling as selData, but it keeps the catalog fields is_leaf,
		// data_table and parent_id as unconverted strings.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (returnStr == null || returnStr.equals("")) {
			return list;
		}

		try {
			JSONObject jsonObject = new JSONObject(returnStr);
			jsonObject.getInt("total");
			JSONArray jsonArray = jsonObject.getJSONArray("rows");
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject cJsonObject = jsonArray.optJSONObject(i);

				String article_img = cJsonObject.getString("article_img");
				if (article_img != null && !article_img.equals("")) {
					int iStart = article_img.lastIndexOf("/");
					String strImageName = article_img.substring(iStart + 1);
					boolean bRet = PictUtil.downloadBitmap(article_img);
					if (bRet) {
						map.put("article_img", Constant.PHOTO_TEMP_DIR + strImageName);
					} else {
						map.put("article_img", R.drawable.nothing);
					}
				} else {
					map.put("article_img", R.drawable.nothing);
				}

				map.put("article_title", cJsonObject.getString("article_title"));
				map.put("is_leaf", cJsonObject.getString("is_leaf"));
				map.put("data_table", cJsonObject.getString("data_table"));
				map.put("id", cJsonObject.getString("id"));
				map.put("parent_id", cJsonObject.getString("parent_id"));
				list.add(map);
			}
		} catch (JSONException je) {
			Log.d("tianyibao", "从json[" + returnStr + "]取数据出错：" + je);
		}
		return list;
	}

	/**
	 * 解析应用数据
	 */
	private List<Map<String, Object>> appsData(String returnStr) {
		// Image handling matches selData, under the key "app_img".
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (returnStr == null || returnStr.equals("")) {
			return list;
		}

		try {
			JSONObject jsonObject = new JSONObject(returnStr);
			jsonObject.getInt("total");
			JSONArray jsonArray = jsonObject.getJSONArray("rows");
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject cJsonObject = jsonArray.optJSONObject(i);

				String app_img = cJsonObject.getString("app_img");
				if (app_img != null && !app_img.equals("")) {
					int iStart = app_img.lastIndexOf("/");
					String strImageName = app_img.substring(iStart + 1);
					boolean bRet = PictUtil.downloadBitmap(app_img);
					if (bRet) {
						map.put("app_img", Constant.PHOTO_TEMP_DIR + strImageName);
					} else {
						map.put("app_img", R.drawable.nothing);
					}
				} else {
					map.put("app_img", R.drawable.nothing);
				}

				String appraise_pos1 = cJsonObject.getString("appraise_pos1");
				// Only the exact string "0" selects appraise_neg. For example "0" gives
				// appraise_neg, while "1", "5" or "" give appraise_pos. All five positions are
				// handled the same way.
				Integer app_p1 = (appraise_pos1 != null && !appraise_pos1.equals("0") ? R.drawable.appraise_pos
						: R.drawable.appraise_neg);

				String appraise_pos2 = cJsonObject.getString("appraise_pos2");
				Integer app_p2 = (appraise_pos2 != null && !appraise_pos2.equals("0") ? R.drawable.appraise_pos
						: R.drawable.appraise_neg);

				String appraise_pos3 = cJsonObject.getString("appraise_pos3");
				Integer app_p3 = (appraise_pos3 != null && !appraise_pos3.equals("0") ? R.drawable.appraise_pos
						: R.drawable.appraise_neg);

				String appraise_pos4 = cJsonObject.getString("appraise_pos4");
				Integer app_p4 = (appraise_pos4 != null && !appraise_pos4.equals("0") ? R.drawable.appraise_pos
						: R.drawable.appraise_neg);

				String appraise_pos5 = cJsonObject.getString("appraise_pos5");
				Integer app_p5 = (appraise_pos5 != null && !appraise_pos5.equals("0") ? R.drawable.appraise_pos
						: R.drawable.appraise_neg);

				map.put("app_title", cJsonObject.getString("app_title"));
				map.put("app_download", cJsonObject.getString("app_download"));
				map.put("appraise_pos1", app_p1);
				map.put("appraise_pos2", app_p2);
				map.put("appraise_pos3", app_p3);
				map.put("appraise_pos4", app_p4);
				map.put("appraise_pos5", app_p5);
				map.put("http_url", cJsonObject.getString("http_url"));
				map.put("softwareurl", cJsonObject.getString("softwareurl"));
				map.put("id", cJsonObject.getString("id"));
				list.add(map);
			}
		} catch (JSONException je) {
			Log.d("tianyibao", "从json[" + returnStr + "]取应用数据出错：" + je);
		}
		return list;
	}

	/**
	 * 解析团购数据
	 */
	private List<Map<String, Object>> purchaseData(String returnStr) {
		// Image handling matches selData, under the key "prod_img"; the other product fields are
		// copied as strings.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (returnStr == null || returnStr.equals("")) {
			return list;
		}
		try {
			JSONObject jsonObject = new JSONObject(returnStr);
			jsonObject.getInt("total");
			JSONArray jsonArray = jsonObject.getJSONArray("rows");
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject cJsonObject = jsonArray.optJSONObject(i);

				String prod_img = cJsonObject.getString("prod_img");
				if (prod_img != null && !prod_img.equals("")) {
					int iStart = prod_img.lastIndexOf("/");
					String strImageName = prod_img.substring(iStart + 1);
					boolean bRet = PictUtil.downloadBitmap(prod_img);
					if (bRet) {
						map.put("prod_img", Constant.PHOTO_TEMP_DIR + strImageName);
					} else {
						map.put("prod_img", R.drawable.nothing);
					}
				} else {
					map.put("prod_img", R.drawable.nothing);
				}

				map.put("prod_title", cJsonObject.getString("prod_title"));
				map.put("prod_price", cJsonObject.getString("prod_price"));
				map.put("prod_info", cJsonObject.getString("prod_info"));
				map.put("prod_click", cJsonObject.getString("prod_click"));
				map.put("prod_rema_time", cJsonObject.getString("prod_rema_time"));
				map.put("id", cJsonObject.getString("id"));
				map.put("http_url", cJsonObject.getString("http_url"));
				list.add(map);
			}
		} catch (JSONException je) {
			Log.d("tianyibao", "从json[" + returnStr + "]取团购数据出错：" + je);
		}
		return list;
	}

	/**
	 * 查询广告
	 */
	public String[][] queryAdverts(String httpUrl, Map<String, String> paramMap) {
		// Returns null, not an empty array, when there is no reply, when parsing fails, or when no
		// advert image downloads.
		String[][] advertsArr = null;

		paramMap.put("actType", "advert");
		String strJson = HttpUtil.httpPost(httpUrl, paramMap);
		if (strJson == null || strJson.equals("")) {
			return advertsArr;
		}

		int iCount = 0;
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			iCount = jsonObject.getInt("total");
			JSONArray jsonArray = jsonObject.getJSONArray("rows");
			int iRealCount = 0;

			// 第0行:本地图片路径, 第1行:id, 第2行:http_url
			String[][] tmpAdvertsArr = null;
			if (jsonArray != null && jsonArray.length() > 0) {
				// Sized to every row, but rows whose image is empty or fails to download are
				// skipped and iRealCount stays behind. For example, with 4 rows where row 2 has no
				// image and row 4's download fails, iRealCount ends at 2 and columns 0 and 1 hold
				// rows 1 and 3.
				tmpAdvertsArr = new String[3][jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject cJsonObject = jsonArray.optJSONObject(i);

					String advert_img = cJsonObject.getString("advert_img");
					if (advert_img != null && !advert_img.equals("")) {
						int iStart = advert_img.lastIndexOf("/");
						String strImageName = advert_img.substring(iStart + 1);
						boolean bRet = PictUtil.downloadBitmap(advert_img);
						if (bRet) {
							tmpAdvertsArr[0][iRealCount] = Constant.PHOTO_TEMP_DIR + strImageName;
							// id and http_url are read only after a successful download; if either
							// is missing, the JSONException skips the compaction below and the
							// method returns null, even for adverts already stored.
							tmpAdvertsArr[1][iRealCount] = cJsonObject.getString("id");
							tmpAdvertsArr[2][iRealCount] = cJsonObject.getString("http_url");
							iRealCount++;
						}
					}
				}
			}

			// Copies only the filled columns, so each of the three result rows has exactly
			// iRealCount entries and no trailing nulls.
			if (iRealCount > 0) {
				advertsArr = new String[3][iRealCount];
				for (int j = 0; j < iRealCount; j++) {
					advertsArr[0][j] = tmpAdvertsArr[0][j];
					advertsArr[1][j] = tmpAdvertsArr[1][j];
					advertsArr[2][j] = tmpAdvertsArr[2][j];
				}
			}
		} catch (JSONException je) {
			Log.d("tianyibao", "从json[" + strJson + "]取广告数据出错：" + je);
		}
		return advertsArr;
	}

	/**
	 * 查询团购子类别
	 */
	public List<Map<String, Object>> querySubPurchaseClasses(String httpUrl, Map<String, String> paramMap) {
		// Adds no actType, so the caller's paramMap must already contain whatever the server needs
		// to pick this query.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		String strJson = HttpUtil.httpPost(httpUrl, paramMap);
		if (strJson == null || strJson.equals("")) {
			return list;
		}

		try {
			JSONObject jsonObject = new JSONObject(strJson);
			jsonObject.getInt("total");
			JSONArray jsonArray = jsonObject.getJSONArray("rows");

			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject cJsonObject = jsonArray.optJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("class_id", cJsonObject.getString("class_id"));
				map.put("class_name", cJsonObject.getString("class_name"));
				list.add(map);
			}
		} catch (JSONException je) {
			Log.d("tianyibao", "从json[" + strJson + "]取团购子类别数据出错：" + je);
		}
		return list;
	}

	/**
	 * 查询省份
	 */
	public List<Map<String, Object>> queryProvinces(String httpUrl, Map<String, String> paramMap) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		paramMap.put("actType", "province");

		String strJson = HttpUtil.httpPost(httpUrl, paramMap);
		if (strJson == null || strJson.equals("")) {
			return list;
		}

		try {
			JSONObject jsonObject = new JSONObject(strJson);
			jsonObject.getInt("total");
			JSONArray jsonArray = jsonObject.getJSONArray("rows");

			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject cJsonObject = jsonArray.optJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				String province_order = cJsonObject.getString("province_order");
				// An empty order becomes "0" before parsing, so "" gives 0 and "3" gives 3. A
				// non-numeric value throws NumberFormatException, which the JSONException catch
				// does not handle, so it leaves this method.
				if (province_order == null || province_order.equals("")) {
					province_order = "0";
				}
				map.put("province_id", cJsonObject.getString("province_id"));
				map.put("province_name", cJsonObject.getString("province_name"));
				map.put("province_order", Integer.parseInt(province_order));
				// Each row gets the fixed area drawable id for a spinner icon.
				map.put("spinner_img", R.drawable.area);

				list.add(map);
			}
		} catch (JSONException je) {
			Log.d("tianyibao", "从json[" + strJson + "]取省份数据出错：" + je);
		}
		return list;
	}

	/**
	 * 查询地市
	 */
	public List<Map<String, Object>> queryCitys(String httpUrl, Map<String, String> paramMap) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		paramMap.put("actType", "city");

		String strJson = HttpUtil.httpPost(httpUrl, paramMap);
		if (strJson == null || strJson.equals("")) {
			return list;
		}

		try {
			JSONObject jsonObject = new JSONObject(strJson);
			jsonObject.getInt("total");
			JSONArray jsonArray = jsonObject.getJSONArray("rows");

			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject cJsonObject = jsonArray.optJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				String city_order = cJsonObject.getString("city_order");
				// Same default and parse rules as province_order.
				if (city_order == null || city_order.equals("")) {
					city_order = "0";
				}

				map.put("city_id", cJsonObject.getString("city_id"));
				map.put("city_name", cJsonObject.getString("city_name"));
				map.put("province_id", cJsonObject.getString("province_id"));
				map.put("city_order", Integer.parseInt(city_order));
				map.put("spinner_img", R.drawable.area);

				list.add(map);
			}
		} catch (JSONException je) {
			Log.d("tianyibao", "从json[" + strJson + "]取地市数据出错：" + je);
		}
		return list;
	}

	/**
	 * 查询县
	 */
	public List<Map<String, Object>> queryCounties(String httpUrl, Map<String, String> paramMap) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		paramMap.put("actType", "county");

		String strJson = HttpUtil.httpPost(httpUrl, paramMap);
		if (strJson == null || strJson.equals("")) {
			return list;
		}

		try {
			JSONObject jsonObject = new JSONObject(strJson);
			jsonObject.getInt("total");
			JSONArray jsonArray = jsonObject.getJSONArray("rows");

			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject cJsonObject = jsonArray.optJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				String county_order = cJsonObject.getString("county_order");
				// Same default and parse rules as province_order.
				if (county_order == null || county_order.equals("")) {
					county_order = "0";
				}
				map.put("county_id", cJsonObject.getString("county_id"));
				map.put("county_name", cJsonObject.getString("county_name"));
				map.put("city_id", cJsonObject.getString("city_id"));
				map.put("county_order", Integer.parseInt(county_order));
				map.put("spinner_img", R.drawable.area);

				list.add(map);
			}
		} catch (JSONException je) {
			Log.d("tianyibao", "从json[" + strJson + "]取县数据出错：" + je);
		}
		return list;
	}

	/**
	 * 查询专题
	 */
	public List<Map<String, Object>> querySpecialTopic(String httpUrl, ArticleIdentifBean ident, String label) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// Builds its own parameter map, so the caller's maps are left untouched.
		Map<String, String> params = new HashMap<String, String>();
		params.put("actType", "sepcialTopic");
		params.put("province_id", ident.getProvinceCode());
		params.put("CurrLabel", label);

		String strJson = HttpUtil.httpPost(httpUrl, params);
		if (strJson == null || strJson.equals("")) {
			return list;
		}

		try {
			JSONObject jsonObject = new JSONObject(strJson);
			// Here "total" counts topics, each sent as its own array named rows1, rows2 and so on;
			// a zero or negative total leaves the list empty.
			int specialCount = jsonObject.getInt("total");
			int c=0;
			// 每个专题对应一个数组 rows1, rows2, ...
			while(specialCount>0){
				// specialCount counts down while c counts up, so total=2 reads "rows1" and then
				// "rows2". A missing array throws and ends the loop, keeping the topics already
				// added.
				specialCount--;
				c++;
				JSONArray jsonArray = jsonObject.getJSONArray("rows"+String.valueOf(c));
					Map<String, Object> map = new HashMap<String, Object>();
					// Merges one topic's elements into a single map. The element with "title"
					// supplies title, class_id and province_id, and the element at index i
					// contributes "news_title" + (i-1). For [{title…},{news_title0},{news_title1}]
					// the map gets title, class_id, province_id, news_title0 and news_title1. An
					// empty array still adds an empty map.
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						JSONObject cJsonObject = jsonArray.optJSONObject(i);
						if(cJsonObject.has("title")){
							map.put("title", cJsonObject.getString("title"));
							map.put("class_id", cJsonObject.getString("class_id"));
							map.put("province_id", cJsonObject.getString("province_id"));
						}else if (cJsonObject.has("news_title"+String.valueOf(i-1))) {
							map.put("news_title"+String.valueOf(i-1), cJsonObject.getString("news_title"+String.valueOf(i-1)));
						}

					}
					Log.v("信息", map.toString());
					list.add(map);
			}
		} catch (JSONException je) {
			Log.d("tianyibao", "从json[" + strJson + "]取县数据出错：" + je);
		}
		return list;
	}

	/**
	 * 插入用户登录记录
	 */
	public String insertUserLoginRecord(String httpUrl, Map<String, String> paramMap) {
		// Returns "" when there is no reply or the reply lacks "id", so callers treat an empty
		// result as failure.
		String id = "";

		paramMap.put("actType", "userLoginRecord");

		String strJson = HttpUtil.httpPost(httpUrl, paramMap);
		if (strJson == null || strJson.equals("")) {
			return id;
		}

		try {
			JSONObject jsonObject = new JSONObject(strJson);
			id = jsonObject.getString("id");
		} catch (JSONException je) {
			Log.d("tianyibao", "从json[" + strJson + "]取数据出错：" + je);
		}
		return id;
	}

	/**
	 * 上报网络流量信息
	 */
	public void updateNetFlowStat(String httpUrl, Map<String, String> paramMap) {
		paramMap.put("actType", "updateNetFlowStat");

		// The reply is ignored, so a failed report is not noticed here.
		HttpUtil.httpPost(httpUrl, paramMap);
	}

	/**
	 * 上报地理位置信息
	 */
	public boolean updateMyLocation(String httpUrl, Map<String, String> paramMap) {
		String result = "";

		paramMap.put("actType", "updateMyLocation");

		String strJson = HttpUtil.httpPost(httpUrl, paramMap);
		if (strJson == null || strJson.equals("")) {
			return false;
		}

		try {
			JSONObject jsonObject = new JSONObject(strJson);
			result = jsonObject.getString("result");
		} catch (JSONException je) {
			Log.d("tianyibao", "从json[" + strJson + "]取数据出错：" + je);
			result = "";
		}
		// True when the reply has any non-empty "result" string; the value itself is not checked,
		// so "result":"0" also gives true.
		return !(result.equals(""));
	}

	/**
	 * 记录用户浏览轨迹
	 */
	public void recordUserTrack(String httpUrl, Map<String, String> paramMap) {
		paramMap.put("actType", "recordUserTrack");

		// The reply is ignored, as in updateNetFlowStat.
		HttpUtil.httpPost(httpUrl, paramMap);
	}
}
