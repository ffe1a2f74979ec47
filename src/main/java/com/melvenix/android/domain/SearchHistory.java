/*
 * Plain record of one search keyword and when it was last searched.
 */
package com.melvenix.android.domain;

/**
 * 一条搜索历史
 */
public class SearchHistory {

	public String keyWord;

	/** 最后一次搜索的时间 */
	public long updateTime;
}
