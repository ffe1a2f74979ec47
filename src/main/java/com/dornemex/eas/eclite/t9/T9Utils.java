/*
 * Maps phone keypad digits to letters, and letters and digits to trie indexes.
 */
package com.dornemex.eas.eclite.t9;

/**
 * 手机键盘（T9）按键与字母的对应：数字键对应若干字母，字母对应自身；字母/数字在字典树中的下标。
 */
public class T9Utils {

	private static final String[] KEYS = { "", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };

	private T9Utils() {
	}

	/**
	 * @return 输入字符可匹配的字符：数字键为其字母及数字本身，字母为其小写
	 */
	public static char[] getChars(char c) {
		if (c >= '0' && c <= '9') {
			String letters = KEYS[c - '0'];
			// '2' gives {a, b, c, 2}; '0' and '1' have no letters and give only themselves.
			char[] rtn = new char[letters.length() + 1];
			letters.getChars(0, letters.length(), rtn, 0);
			rtn[letters.length()] = c;
			return rtn;
		}
		return new char[] { Character.toLowerCase(c) };
	}

	/**
	 * @return 字符在字典树中的下标：a-z为0-25，0-9为26-35，其他为-1
	 */
	public static int getIndex(char c) {
		char ch = Character.toLowerCase(c);
		if (ch >= 'a' && ch <= 'z') {
			return ch - 'a';
		}
		if (ch >= '0' && ch <= '9') {
			// Digits come after the letters: '7' gives 26 + 7 = 33.
			return 26 + ch - '0';
		}
		return -1;
	}
}
