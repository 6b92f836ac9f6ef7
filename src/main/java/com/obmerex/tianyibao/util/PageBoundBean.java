/*
 * Holds a list's paging window and last row count, starting at rows 1 to Constant.PAGE_NUMBER + 1
 * with no rows counted. The setters replace each value without checking that the window stays
 * ordered.
 */
package com.obmerex.tianyibao.util;

/**
 * 分页范围: 1-based inclusive row window (beginIndex..endIndex) of a list, and the number of
 * rows the last query returned (currTotal).
 */
public class PageBoundBean {
	private int beginIndex = 1;
	private int endIndex = Constant.PAGE_NUMBER + 1;
	private int currTotal = 0;

	public int getBeginIndex() {
		return beginIndex;
	}

	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public int getCurrTotal() {
		return currTotal;
	}

	public void setCurrTotal(int currTotal) {
		this.currTotal = currTotal;
	}
}
