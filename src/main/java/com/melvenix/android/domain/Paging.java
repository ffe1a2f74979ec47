/*
 * Carries paging parameters as mutable state, where -1 and empty strings mark unset values; each
 * longer constructor adds one parameter on top of the shorter one.
 */
package com.melvenix.android.domain;

/**
 * 时间线/列表请求的分页：页码和条数，或比sinceId新/比maxId旧的动态。
 * 未设置的值（page、count小于1，id为空）不发送。
 */
public class Paging {

	private int page = -1;
	private int count = -1;
	private String sinceId = "";
	private String maxId = "";

	public Paging() {
	}

	public Paging(int page, int count) {
		this.page = page;
		this.count = count;
	}

	/**
	 * Delegates to the two-argument constructor, so page and count are set before sinceId.
	 */
	public Paging(int page, int count, String sinceId) {
		this(page, count);
		this.sinceId = sinceId;
	}

	public Paging(int page, int count, String sinceId, String maxId) {
		this(page, count, sinceId);
		this.maxId = maxId;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getSinceId() {
		return sinceId;
	}

	public String getMaxId() {
		return maxId;
	}
}
