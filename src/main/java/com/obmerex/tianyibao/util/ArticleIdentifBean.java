/*
 * A mutable holder for the current article view: which tab and label are selected, the province
 * and area codes, the special-topic flag and a class id. It also keeps one paging window per
 * label, created the first time getBean is called for the current label.
 */
package com.obmerex.tianyibao.util;

import java.util.HashMap;
import java.util.Map;

public class ArticleIdentifBean {
	private String currTabWidget = "";
	private String currLabel = "";
	private String provinceCode = "";
	private String areaCode = "";
	private boolean isShowSpecialTopic = false;
	private String classId = "";

	/**
	 * Keyed by currLabel, so each label keeps its own paging position across label switches.
	 */
	private Map<String, PageBoundBean> map = new HashMap<String, PageBoundBean>();

	public String getCurrTabWidget() {
		return currTabWidget;
	}

	/**
	 * Lazily creates the window for the current label. With PAGE_NUMBER = 20 a new window runs
	 * from 1 to 21, and later calls return the same stored object, so changes made by callers
	 * persist. Labels with no explicit value, including setCurrLabel never having been called,
	 * share the window under the "" key.
	 */
	public PageBoundBean getBean() {

		PageBoundBean bean = map.get(currLabel);
		if (bean == null) {
			bean = new PageBoundBean();
			bean.setBeginIndex(1);
			bean.setEndIndex(Constant.PAGE_NUMBER + 1);
			map.put(currLabel, bean);
		}
		return bean;
	}

	public void setCurrTabWidget(String currTabWidget) {
		this.currTabWidget = currTabWidget;
	}

	public String getCurrLabel() {
		return currLabel;
	}

	public void setCurrLabel(String currLabel) {
		this.currLabel = currLabel;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public boolean isShowSpecialTopic() {
		return isShowSpecialTopic;
	}

	public void setShowSpecialTopic(boolean isShowSpecialTopic) {
		this.isShowSpecialTopic = isShowSpecialTopic;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

}
