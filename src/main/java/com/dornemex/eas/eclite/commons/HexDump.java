package com.dornemex.eas.eclite.commons;

/**
 * Hex dump of a byte array for logs: 16 bytes a line, offset, hex bytes and printable characters.
 */
public class HexDump {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Every line starts with '\n', and an empty array gives "". For 20 bytes the second line
	 * starts at 0x00000010 with 4 bytes and 12 blank slots, so its characters line up.
	 */
	public static String dumpHexString(byte[] array) {
		StringBuilder sb = new StringBuilder();
		for (int line = 0; line < array.length; line += 16) {
			sb.append('\n');
			sb.append(String.format("0x%08X ", line));
			StringBuilder chars = new StringBuilder();
			for (int i = line; i < line + 16; i++) {
				if (i < array.length) {
					int b = array[i] & 0xFF;
					sb.append(HEX[b >> 4]).append(HEX[b & 0x0F]).append(' ');
					chars.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
				} else {
					sb.append("   ");
				}
			}
			sb.append(chars);
		}
		return sb.toString();
	}
}
