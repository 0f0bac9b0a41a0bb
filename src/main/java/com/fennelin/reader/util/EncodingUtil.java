/*
 * Guesses the character set of a text file. determineEncoding first checks the opening bytes for a
 * byte order mark. Without one, it counts fixed byte sequences in the first 4096 bytes for each
 * candidate and picks the one with the strictly highest count. GBK is the result when the file is
 * under three bytes, when no candidate wins outright, or when reading fails. Encoding pairs each
 * charset name with the byte length of one sample character.
 */
package com.fennelin.reader.util;

import android.util.Log;

import java.io.RandomAccessFile;

/**
 * 编码工具箱
 */

public class EncodingUtil {
	/**
	 * 编码
	 */
	public static enum Encoding {
		GBK("GBK"), BIG5("BIG5"), UTF8("UTF-8"), UTF16BE("UTF-16BE"), UTF16LE(
				"UTF-16LE"), UNKNOWN("UNKNOWN");

		/**
		 * 名称
		 */
		private String name;
		/**
		 * 最大字符长度 字符中文长度（中文
		 */
		private int maxCharLength;

		/**
		 * 构造方法。
		 */
		private Encoding(String name) {
			this.name = name;
			try {
				// Bytes needed for one Chinese character: 2 in GBK and 3 in UTF-8. UNKNOWN is not
				// a charset name, so getBytes throws, the exception is swallowed, and
				// maxCharLength stays 0.
				maxCharLength = "中".getBytes(name).length;
			} catch (Exception ex) {
			}
		}

		public String getName() {
			return name;
		}

		public int getMaxCharLength() {
			return maxCharLength;
		}
	}

	/**
	 * 判断给定文件的编码。
	 */
	public static EncodingUtil.Encoding determineEncoding(
			RandomAccessFile file) {
		EncodingUtil.Encoding enc = EncodingUtil.Encoding.GBK;
		try {
			file.seek(0L);
			// 如果文件没数据
			if (file.length() < 3) {
				return enc;
			}

			// 读取第一部分文件内容
			byte[] bs = new byte[3];
			file.read(bs);

			// 根据文件开头的三位符号判断编码
			if ((bs[0] & 0xFF) == 0xFF && (bs[1] & 0xFF) == 0xFE) {
				enc = EncodingUtil.Encoding.UTF16LE;
			} else if ((bs[0] & 0xFF) == 0xFE && (bs[1] & 0xFF) == 0xFF) {
				enc = EncodingUtil.Encoding.UTF16BE;
			} else if ((bs[0] & 0xFF) == 0xEF && (bs[1] & 0xFF) == 0xBB
					&& (bs[2] & 0xFF) == 0xBF) {
				enc = EncodingUtil.Encoding.UTF8;
			} else {
				// 如果没有bom，那么就按照字节查询概率最大的编码来获取。
				int gbkPossibility = 0, big5Possibility = 0, utf16lePossibility = 0, utf16bePossibility = 0, utf8Possibility = 0;

				// Rewinds so the frequency scan covers the opening bytes too. For a file under
				// 4096 bytes, the unread tail of the buffer stays zero and matches no sequence.
				file.seek(0L);
				bs = new byte[4096];
				file.read(bs);

				// Stopping two short of the end keeps bs[i + 2] inside the buffer. After a match,
				// i skips past the matched bytes so they are not counted twice.
				int len = bs.length - 2;
				for (int i = 0; i < len; i++) {
					if ((bs[i] & 0xFF) == 0xB5 && (bs[i + 1] & 0xFF) == 0xC4) {
						gbkPossibility++;
						i = i + 1;
					} else if ((bs[i] & 0xFF) == 0xE7
							&& (bs[i + 1] & 0xFF) == 0x9A
							&& (bs[i + 2] & 0xFF) == 0x84) {
						utf8Possibility++;
						i = i + 2;
					} else if ((bs[i] & 0xFF) == 0x84
							&& (bs[i + 1] & 0xFF) == 0x76) {
						utf16lePossibility++;
						i = i + 1;
					} else if ((bs[i] & 0xFF) == 0x76
							&& (bs[i + 1] & 0xFF) == 0x84) {
						utf16bePossibility++;
						i = i + 1;
					} else if ((bs[i] & 0xFF) == 0xAA
							&& (bs[i + 1] & 0xFF) == 0xBA) {
						big5Possibility++;
						i = i + 1;
					}
				}

				// 判断哪种可能性最高
				if (gbkPossibility > utf8Possibility
						&& gbkPossibility > big5Possibility
						&& gbkPossibility > utf16lePossibility
						&& gbkPossibility > utf16bePossibility) {
					enc = EncodingUtil.Encoding.GBK;
				} else if (utf8Possibility > gbkPossibility
						&& utf8Possibility > big5Possibility
						&& utf8Possibility > utf16lePossibility
						&& utf8Possibility > utf16bePossibility) {
					enc = EncodingUtil.Encoding.UTF8;
				} else if (utf16lePossibility > gbkPossibility
						&& utf16lePossibility > big5Possibility
						&& utf16lePossibility > utf8Possibility
						&& utf16lePossibility > utf16bePossibility) {
					enc = EncodingUtil.Encoding.UTF16LE;
				} else if (utf16bePossibility > gbkPossibility
						&& utf16bePossibility > big5Possibility
						&& utf16bePossibility > utf16lePossibility
						&& utf16bePossibility > utf16lePossibility) {
					enc = EncodingUtil.Encoding.UTF16BE;
				} else if (big5Possibility > gbkPossibility
						&& big5Possibility > utf8Possibility
						&& big5Possibility > utf16lePossibility
						&& big5Possibility > utf16bePossibility) {
					enc = EncodingUtil.Encoding.BIG5;
				}
			}
		} catch (Exception e) {
			Log.e("File ERROR", "encoding detection failed.");
		}
		
		return enc;
	}
}
