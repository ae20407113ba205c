/*
 * Serializable holder for the settings of a two-column picker: an item array for each column, a
 * title, a subtitle and button label per side, the starting index for each column, and a scroll
 * flag. Strings start empty and indices start at 0, but both item arrays start null.
 */
package com.zenvedex;

import java.io.Serializable;

public class ViewData implements Serializable {
	private static final long serialVersionUID = 1194828283585702120L;
	/**
	 * Must be set before a WheelFrameLayout is built from this object, since Arrays.asList throws
	 * on a null array; the same holds for rDatas.
	 */
	private String[] lDatas;
	private String[] rDatas;
	private String title = "";
	private String lSubtitle  = "";
	private String rSubtitle  = "";
	private String lBtnTitle  = "";
	private String rBtnTitle  = "";
	/**
	 * A value of 0 makes WheelFrameLayout skip setSeletion, so 0 and "no starting choice" act
	 * alike; rSelectIndex works the same way.
	 */
	private int lSelectIndex;
	private int rSelectIndex;
	private boolean isScrollWithWebView = false;

	public String getTitle() {
		return title;
	}

	public String getlSubtitle() {
		return lSubtitle;
	}

	public String getrSubtitle() {
		return rSubtitle;
	}

	public String getlBtnTitle() {
		return lBtnTitle;
	}

	public String getrBtnTitle() {
		return rBtnTitle;
	}

	public String[] getlDatas() {
		return lDatas;
	}

	public int getlSelectIndex() {
		return lSelectIndex;
	}

	public int getrSelectIndex() {
		return rSelectIndex;
	}

	public void setrSelectIndex(int rSelectIndex) {
		this.rSelectIndex = rSelectIndex;
	}

	public void setlSelectIndex(int lSelectIndex) {
		this.lSelectIndex = lSelectIndex;
	}

	public String[] getrDatas() {
		return rDatas;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setlSubtitle(String lSubtitle) {
		this.lSubtitle = lSubtitle;
	}

	public void setrSubtitle(String rSubtitle) {
		this.rSubtitle = rSubtitle;
	}

	public void setlBtnTitle(String lBtnTitle) {
		this.lBtnTitle = lBtnTitle;
	}

	public void setrBtnTitle(String rBtnTitle) {
		this.rBtnTitle = rBtnTitle;
	}

	public void setrDatas(String[] rDatas) {
		this.rDatas = rDatas;
	}

	public void setlDatas(String[] lDatas) {
		this.lDatas = lDatas;
	}

	public boolean isScrollWithWebView() {
		return isScrollWithWebView;
	}

	public void setIsScrollWithWebView(boolean isScrollWithWebView) {
		this.isScrollWithWebView = isScrollWithWebView;
	}

}
