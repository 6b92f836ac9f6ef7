/*
 * Shared constants: preference and intent keys for version checks, the photo temp directory, the
 * database name, the page size, and tab identifiers. Most tabs pair a string id with a numeric
 * code string ending in _D.
 */
package com.obmerex.tianyibao.util;

import android.os.Environment;

import java.io.File;

public class Constant {

	// 新版本号的参数名
	public static final String VERSION = "newVersion";

	/**
	 * The preference key whose long value UpdateService compares with the server's Last-Modified
	 * time.
	 */
	public static final String KEY_LATEST_VERSION = "preferences_latest_version";

	public static final String KEY_LATEST_VERSION_INSTALL = "preferences_latest_version_install";
	
	/**
	 * Evaluated once when the class loads, from the external storage root at that moment, and ends
	 * with a separator so file names can be appended directly.
	 */
	public static final String PHOTO_TEMP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "tianyibao/tianyibao_temp_pic/";
	
	public static final String DB_NAME = "tianyibao_news.db";
	
	/**
	 * ArticleIdentifBean uses this page size to set a new paging window's end index to PAGE_NUMBER
	 * + 1.
	 */
	public static final int PAGE_NUMBER = 20;// 每页20条数据
	
	public static final String TAB_READ_PIC = "tab_read_pic"; // 固定读好图标签

	/**
	 * Top-level tab codes are distinct from each other: government 0, selects 1, livelihood 2,
	 * finance 3, appdown 4, grouppurchase 5, advert 6.
	 */
	public static final String TAB_ADVERT = "tab_advert"; // 广告
	public static final String TAB_ADVERT_D = "6";

	public static final String TAB_GOVERNMENT = "tab_government"; // 政务
	public static final String TAB_GOVERNMENT_D = "0";

	public static final String TAB_SELECTS = "tab_selects"; // 精选
	public static final String TAB_SELECTS_D = "1";

	/**
	 * Sub-tab codes restart at 0 inside each group, so a code such as "0" is unique only together
	 * with its parent tab. These three ids begin with tab_government_ even though the constants
	 * sit in the selects group, so lookups must use the string values.
	 */
	public static final String TAB_SELECTS_PEOPLE = "tab_government_people";// 人民解放
	public static final String TAB_SELECTS_PEOPLE_D = "0";

	public static final String TAB_SELECTS_PUBLIC = "tab_government_public";// 社会关注
	public static final String TAB_SELECTS_PUBLIC_D = "1";

	public static final String TAB_SELECTS_CORPOR = "tab_government_corporation";// 民营企业
	public static final String TAB_SELECTS_CORPOR_D = "2";

	/**
	 * Government sub-tabs use codes 0 to 3 in the order notice, mess, news, major.
	 */
	public static final String TAB_GOVERNMENT_NOTICE = "tab_government_notice";// 政务通知
	public static final String TAB_GOVERNMENT_NOTICE_D = "0";

	public static final String TAB_GOVERNMENT_MESS = "tab_government_mess";// 政务政事
	public static final String TAB_GOVERNMENT_MESS_D = "1";

	public static final String TAB_GOVERNMENT_NEWS = "tab_government_news";// 政务时讯
	public static final String TAB_GOVERNMENT_NEWS_D = "2";

	public static final String TAB_GOVERNMENT_MAJOR = "tab_government_major";// 政务要闻
	public static final String TAB_GOVERNMENT_MAJOR_D = "3";

	public static final String TAB_FINANCE = "tab_finance"; // 财经
	public static final String TAB_FINANCE_D = "3";

	/**
	 * Finance sub-tab codes are not in declaration order: news is 0, corporation 1, data 2, fund 3
	 * and debenture 4.
	 */
	public static final String TAB_FINANCE_CORPOR = "tab_finance_corpor";// 公司
	public static final String TAB_FINANCE_CORPOR_D = "1";

	public static final String TAB_FINANCE_DATA = "tab_finance_data";// 数据
	public static final String TAB_FINANCE_DATA_D = "2";

	public static final String TAB_FINANCE_NEWS = "tab_finance_news";// 快讯
	public static final String TAB_FINANCE_NEWS_D = "0";

	public static final String TAB_FINANCE_FOF = "tab_finance_fof";// 基金
	public static final String TAB_FINANCE_FOF_D = "3";

	public static final String TAB_FINANCE_DEBENTURE = "tab_finance_debenture";// 债券
	public static final String TAB_FINANCE_DEBENTURE_D = "4";

	public static final String TAB_APPDOWN = "tab_appdown"; // 应用
	public static final String TAB_APPDOWN_D = "4";

	/**
	 * App sub-tabs use the consecutive codes 0 to 4.
	 */
	public static final String TAB_APPDOWN_APP = "tab_appdown_app";// 应用商店
	public static final String TAB_APPDOWN_APP_D = "0";

	public static final String TAB_APPDOWN_NEWEST = "tab_appdown_newest";// 最新更新
	public static final String TAB_APPDOWN_NEWEST_D = "1";

	public static final String TAB_APPDOWN_RECOMMEND = "tab_appdown_recommend";// 精品推荐
	public static final String TAB_APPDOWN_RECOMMEND_D = "2";

	public static final String TAB_APPDOWN_SORT = "tab_appdown_sort";// 排行
	public static final String TAB_APPDOWN_SORT_D = "3";

	public static final String TAB_APPDOWN_MORE = "tab_appdown_more";// 更多
	public static final String TAB_APPDOWN_MORE_D = "4";

	public static final String TAB_LIVELIHOOD = "tab_livelihood"; // 民生
	public static final String TAB_LIVELIHOOD_D = "2";

	/**
	 * Livelihood sub-tabs use codes 0 to 5, with health last at 5.
	 */
	public static final String TAB_LIVELIHOOD_ATTEN = "tab_livelihood_atten";// 关注

	public static final String TAB_LIVELIHOOD_ATTEN_D = "0";
	public static final String TAB_LIVELIHOOD_STRAI = "tab_livelihood_straits";// 海峡

	public static final String TAB_LIVELIHOOD_STRAI_D = "1";
	public static final String TAB_LIVELIHOOD_IT = "tab_livelihood_it";// IT

	public static final String TAB_LIVELIHOOD_IT_D = "2";
	public static final String TAB_LIVELIHOOD_TEACH = "tab_livelihood_teach";// 学习

	public static final String TAB_LIVELIHOOD_TEACH_D = "3";
	public static final String TAB_LIVELIHOOD_SPORT = "tab_livelihood_sport";// 运动

	public static final String TAB_LIVELIHOOD_SPORT_D = "4";
	public static final String TAB_LIVELIHOOD_HEALTH = "tab_livelihood_health";// 健康
	public static final String TAB_LIVELIHOOD_HEALTH_D = "5";

	/**
	 * 拼团
	 */
	public static final String TAB_GROUPPURCHASE = "tab_grouppurchase"; // 拼团
	public static final String TAB_GROUPPURCHASE_D = "5";

	/**
	 * Group-purchase sub-tabs use codes 0 to 2.
	 */
	public static final String TAB_GROUPPURCHASE_YI = "tab_grouppurchase_yi";

	public static final String TAB_GROUPPURCHASE_YI_D = "0";
	public static final String TAB_GROUPPURCHASE_BOOKS = "tab_grouppurchase_books";// 图书

	public static final String TAB_GROUPPURCHASE_BOOKS_D = "1";

	public static final String TAB_GROUPPURCHASE_OTHER = "tab_grouppurchase_other";// 其他

	public static final String TAB_GROUPPURCHASE_OTHER_D = "2";

	/**
	 * These three tabs have ids only and no numeric code.
	 */
	public static final String TAB_VIDEO = "tab_video"; // 视频
	public static final String TAB_REBACK = "tab_reback"; // 天天爆料
	public static final String TAB_MORE = "tab_more"; // 更多

}
