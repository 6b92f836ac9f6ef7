/*
 * Static string helpers: an empty check, a regex email check, a lookup from tab keys to digit
 * strings, and an MD5 hex digest plus a 16-character slice taken from it. md5SixteenBit builds on
 * md5, and the other methods stand alone with no shared state.
 */
package com.obmerex.tianyibao.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * 检测字符串是否为空
	 * @param str 待检测的字符串
	 * @return 空返回true，非空返回false
	 */
	public static boolean isNull(String str){
		if (str == null){
			return true;
		}
		// 如果字符串为空，返回true
		if ("".equals(str)){
			return true;
		}
		return false;
	}
	
	/**
	 * 检测字符串是否为email
	 * @param strEmail 待检测的字符串
	 * @return 是合法email返回true，否则返回false
	 */
	public static boolean isEmail(String strEmail){
		String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * 字符转换方法
	 * @param key_word
	 * @return
	 */
	public static String codeConvert(String key_word){
		String goalStr = key_word;
		 // Keys are compared exactly and case-sensitively, and several keys map to the same digit.
		 // Any unlisted key comes back unchanged. A null key throws NullPointerException at the
		 // first equals.
		 if(key_word.equals("tab_government")){
			goalStr = "0";
		}else if(key_word.equals("tab_livelihood")) {
			goalStr = "2";
		}else if(key_word.equals("tab_selects")) {
			goalStr = "1";
		}else if(key_word.equals("tab_finance")) {
			goalStr = "3";
		}else if(key_word.equals("tab_appdown")) {
			goalStr = "4";
		}else if(key_word.equals("tab_grouppurchase")) {
			goalStr = "5";
		}else if(key_word.equals("tab_government_mess")) {
			goalStr = "1";
		}else if(key_word.equals("tab_government_news")) {
			goalStr = "2";
		}else if(key_word.equals("tab_government_notice")) {
			goalStr = "0";
		}else if(key_word.equals("tab_government_major")) {
			goalStr = "3";
		}else if(key_word.equals("tab_livelihood_atten")) {
			goalStr = "0";
		}else if(key_word.equals("tab_livelihood_health")) {
			goalStr = "5";
		}else if(key_word.equals("tab_livelihood_it")) {
			goalStr = "2";
		}else if(key_word.equals("tab_livelihood_sport")) {
			goalStr = "4";
		}else if(key_word.equals("tab_livelihood_straits")) {
			goalStr = "1";
		}else if(key_word.equals("tab_livelihood_teach")) {
			goalStr = "3";
		}else if(key_word.equals("tab_government_corporation")) {
			goalStr = "2";
		}else if(key_word.equals("tab_government_people")) {
			goalStr = "0";
		}else if(key_word.equals("tab_government_public")) {
			goalStr = "1";
		}else if(key_word.equals("tab_finance_corpor")) {
			goalStr = "1";
		}else if(key_word.equals("tab_finance_data")) {
			goalStr = "2";
		}else if(key_word.equals("tab_finance_debenture")) {
			goalStr = "4";
		}else if(key_word.equals("tab_finance_fof")) {
			goalStr = "3";
		}else if(key_word.equals("tab_finance_news")) {
			goalStr = "0";
		}else if(key_word.equals("tab_appdown_app")) {
			goalStr = "0";
		}else if(key_word.equals("tab_appdown_more")) {
			goalStr = "4";
		}else if(key_word.equals("tab_appdown_newest")) {
			goalStr = "1";
		}else if(key_word.equals("tab_appdown_recommend")) {
			goalStr = "2";
		}else if(key_word.equals("tab_appdown_sort")) {
			goalStr = "3";
		}else if(key_word.equals("tab_grouppurchase_books")) {
			goalStr = "1";
		}else if(key_word.equals("tab_grouppurchase_yi")) {
			goalStr = "0";
		}
		return goalStr;
	}

	/**
	 * md5摘要
	 * @param plainText 要摘要的内容
	 * @return 十六进制形式的摘要
	 */
	public static String md5(String plainText){
		StringBuffer buf = new StringBuffer("");
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input can digest
			// differently where that default differs.
			md.update(plainText.getBytes());
			byte b[] = md.digest();
			int i;
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so negative values are shifted into 0-255, and values
				// under 16 get a leading zero. For example, byte -1 becomes "ff" and byte 10
				// becomes "0a", which keeps the result at 32 lowercase hex characters.
				i = b[offset];
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return buf.toString();
	}
	
	/**
	 * MD5摘要后取中间16位
	 * @param plainText
	 * @return
	 */
	public static String md5SixteenBit(String plainText){
		String pwd = md5(plainText);
		// md5 never returns null, so only its empty result from a missing MD5 algorithm takes the
		// fallback. Otherwise characters 8 through 23 of the 32-character digest are returned, 16
		// in all.
		if(pwd !=null && ! pwd.equals("")){
			return pwd.substring(8, 24);
		}
		return "";
	}

}
