/*
 * Name-value pair for request parameters and headers, plus a fluent builder that collects pairs
 * into an array.
 */
package com.dornemex.eas.eclite.support.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求的一个参数或请求头
 */
public class Pair {

	public final String name;
	public final String value;

	public Pair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * 开始构建参数列表：Pair.p("a", a).p("b", b).get()
	 */
	public static Pairs p(String name, String value) {
		return new Pairs().p(name, value);
	}

	@Override
	public String toString() {
		// A null value prints as "name=null".
		return name + "=" + value;
	}

	/**
	 * 参数列表的构建器
	 */
	public static class Pairs {
		private final List<Pair> mPairs = new ArrayList<Pair>();

		public Pairs p(String name, String value) {
			mPairs.add(new Pair(name, value));
			return this;
		}

		public Pairs p(String name, int value) {
			// Ints are stored as decimal text, so p("n", 5) adds n=5.
			return p(name, String.valueOf(value));
		}

		public Pair[] get() {
			// Each call returns a fresh array, and the builder can keep adding afterwards.
			return mPairs.toArray(new Pair[mPairs.size()]);
		}
	}
}
