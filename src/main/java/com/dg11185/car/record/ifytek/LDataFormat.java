/*
 * Turns a spoken money amount, made of Chinese numerals mixed with digits and yuan, 毛 or 分
 * markers, into a decimal string. format first rewrites the text in one pass: numerals 一 to 九
 * become digits, the first yuan marker becomes 元, and digits after it get 毛 or 分 appended. It then
 * splits at 元, reads the fraction directly and hands the integer part to excuteCharge.
 * excuteCharge splits at the largest unit and recurses, add reads coefficient and unit pairs from
 * left to right, and replaceCurrIndex does each single-character rewrite.
 */
package com.dg11185.car.record.ifytek;

import android.util.Log;

public class LDataFormat {
	/**
	 * Units run from largest to smallest, and both excuteCharge and add scan in this order, so the
	 * first match is the largest unit present and its index picks the multiplier.
	 */
	public static String[] strCHup = new String[] { "亿", "万", "千", "百", "十", "元" };

	/**
	 * A numeral's index here is its digit value, e.g. 三 sits at 3.
	 */
	private static String NUM_CHI = "零一二三四五六七八九";

	public static String format(String string) {
		// flag is 0 before any yuan marker, 1 right after one (the next digit is 毛), and 2 once 毛
		// is filled or skipped (the next digit is 分).
		int flag = 0;

		String s = string.replace("两", "2");
		char[] pt = s.toCharArray();

		// c_index is the matching position in s, which shrinks or grows as characters are removed
		// or expanded, while i walks the unchanged pt.
		int c_index = 0;
		for (int i = 0; i < pt.length; i++) {
			char k = pt[i];

			if (k == '一' || k == '二' || k == '两' || k == '三' || k == '四' || k == '五' || k == '六' || k == '七' || k == '八'
					|| k == '九' || k == '十' || k == '百' || k == '千' || k=='万'||k=='亿'||k=='0'||k=='1'||k=='2'||k=='3'||
					k=='4'||k=='5'||k=='6'||k=='7'||k=='8'||k=='9') {

				int index = NUM_CHI.indexOf(k);
				if (index != -1) {
					s = replaceCurrIndex(s, c_index, index + "");
				}

				if (flag == 1) {
					// After 元 a digit becomes digit+毛 and c_index steps over the added character,
					// so 十二块五 becomes 十2元5毛.
					s = replaceCurrIndex(s, c_index, (index != -1 ? "" + index : "" + k)
							+ "毛");
					c_index++;
					flag++;
				} else if (flag == 2) {
					s = replaceCurrIndex(s, c_index, (index != -1 ? "" + index : "" + k)
							+ "分");
					c_index++;
				}

			} else if (k == '元' || k == '块'||k=='点'|| k=='.') {//点表示元
				// Only the first yuan marker survives as 元, so the split below yields at most two
				// pieces.
				if (flag != 0) {
					s = replaceCurrIndex(s, c_index, "");
					c_index--;
				} else {
					s = replaceCurrIndex(s, c_index, "元");
				}

				flag = 1;
			} else if (k == '半') {
				// 半 expands to two characters, hence the extra step; flag is left unchanged.
				s = replaceCurrIndex(s, c_index, "5毛");
				c_index++;
			} else if (k == '角' || k == '毛') {
				// Before 元 the marker is normalised to 毛, e.g. 五毛 becomes 5毛; after 元 it is
				// dropped because the digit already carries 毛.
				if (flag == 0) {
					s = replaceCurrIndex(s, c_index, "毛");
				} else {
					s = replaceCurrIndex(s, c_index, "");
					c_index--;
				}

			} else if (k == '分') {

				if (flag == 2) {// 去掉
					s = replaceCurrIndex(s, c_index, "");
					c_index--;
				}
			} else {// 去掉
				// Any other character is removed and the index steps back to stay aligned.
				// A 零 right after 元 skips the 毛 place, so the next digit counts as 分.
				if (k == '零' && flag == 1) {
					flag++;
				}
				s = replaceCurrIndex(s, c_index, "");
				c_index--;
			}

			c_index++;
		}

		// 计算
		s.trim();

		float money = 0;
		// String.split drops trailing empty pieces, so 三十元 gives the single piece 3十 and the else
		// branch runs.
		String[] temp = s.split("元");

		String s2 = temp[0];

		float f = 0;
		if (temp.length > 1) {
			if (temp[1].length() != 0) {
				if (temp[1].contains("毛")) {
					// Fraction digits are single characters: the first character is the 毛 digit
					// and the one before 分 is the 分 digit, e.g. 5毛2分 gives 0.5 + 0.02.
					f += Integer.parseInt("" + temp[1].charAt(0)) / 10f;
				}
				if (temp[1].contains("分")) {
					f += Integer.parseInt("" + temp[1].charAt((temp[1]
							.indexOf("分")) - 1)) / 100f;
				}
			}
		} else {
			if (!s2.contains("元")) {
				if (s2.contains("毛")) {
					f += Integer.parseInt("" + temp[0].charAt(0)) / 10f;
				}
				if (s2.contains("分")) {
					f += Integer.parseInt("" + temp[0].charAt((temp[0]
							.indexOf("分")) - 1)) / 100f;
				}
				if (s2.contains("毛") || s2.contains("分")) {
					// No yuan part was spoken, so the whole text is fractional.
					s2 = "";
				}
			}
		}

		// Any unit left sends the integer part through excuteCharge; otherwise it is plain digits
		// such as 35, and Integer.parseInt throws NumberFormatException on anything else.
		if (s2.contains("一") || s2.contains("二") || s2.contains("两")|| s2.contains("三")
				|| s2.contains("四") || s2.contains("五") || s2.contains("六") || s2.contains("七")
				|| s2.contains("八") || s2.contains("九") || s2.contains("十") || s2.contains("百")
				|| s2.contains("千") || s2.contains("万") || s2.contains("亿")) {
			money = (excuteCharge(s2));
		} else {
			if (!"".equals(s2))
				money = Integer.parseInt(s2);
		}

		Log.i("money", "" + (money + f));

		// For example, 十二块五 returns 12.5 and 三十元 returns 30.0.
		return "" + (money + f);
	}

	// 起始函数
	public static float excuteCharge(String str) {

		// Finds the largest unit present, with its position bre and multiplier, then combines the
		// parts by where that unit sits.
		float midNumber = 0f;

		int bre = -1;
		int split = 0;

		for (int i = 0; i < strCHup.length; i++) {
			bre = str.indexOf(strCHup[i]);
			if (bre == -1) {
				continue;
			} else {
				split = i;
				switch (i) {
				case 0:
					midNumber = 100000000;
					break;
				case 1:
					midNumber = 10000;
					break;
				case 2:
					midNumber = 1000;
					break;
				case 3:
					midNumber = 100;
					break;
				case 4:
					midNumber = 10;
					break;
				case 5:
					midNumber = 1;
					break;
				}
				break;
			}

		}
		if (bre == -1) {
			midNumber = add(str);
		} else if (str.length() == bre + 1) {// 以单位结尾，如三千
			// A bare unit such as 千 keeps its multiplier of 1000; otherwise 3千 gives 1000 × add(3)
			// = 3000.
			if (str.length() != 1) {
				midNumber *= add(str.substring(0, str.length() - 1));
			}
		} else if (str.length() == bre + 2) {
			// A unit second to last is left to add: 三百零七 arrives as 3百7, since format removes 零,
			// and gives 100 × 3 + 7 = 307.
			midNumber = add(str);
		} else {
			// Longer tails split at the unit and recurse: 2万3千 gives 10000 × 2 + excuteCharge(3千)
			// = 23000.
			String strPart[] = str.split(strCHup[split]);
			midNumber = midNumber * add(strPart[0])
					+ excuteCharge(strPart[1]);
		}

		return midNumber;
	}

	// 十百千万处理
	public static float add(String str) {
		// mid is the unit multiplier, number its coefficient and ch the character that holds the
		// coefficient.
		float mid = 0;
		int number = 0;

		char ch = ' ';
		int num = -1;
		for (int i = 0; i < strCHup.length; i++) {

			num = str.indexOf(strCHup[i]);
			if (num != -1) {

				switch (i) {
				case 0:
					mid = 100000000;
					break;
				case 1:
					mid = 10000;
					break;
				case 2:
					mid = 1000;
					break;
				case 3:
					mid = 100;
					break;
				case 4:
					mid = 10;
					break;
				case 5:
					mid = 1;
					break;
				}

				// A leading 十 has an implied coefficient of 1, so 十2 gives 10 × 1 + add(2) = 12.
				if (str.toCharArray()[0] == '十') {// 十开头
					number = 1;
				} else if (num != 0) {
					ch = str.toCharArray()[(num - 1)];
				}

			}

			// These checks run on every pass of the loop and cover a single character or a pair
			// that starts with 零.
			if (str.length() == 1) {// 只有一个字符
				ch = str.toCharArray()[0];
			} else if (str.length() == 2 && str.toCharArray()[0] == '零') {// 如二百零七
				ch = str.toCharArray()[1];
			}

			// format() has already turned 一 to 九 into digits, e.g. 三十五 arrives as 3十5.
			if (ch >= '0' && ch <= '9') {
				number = ch - '0';
			}
			switch (ch) {
			case '零':
				number = 0;
				break;
			case '一':
				number = 1;
				break;
			case '二':
				number = 2;
				break;
			case '两':
				number = 2;
				break;
			case '三':
				number = 3;
				break;
			case '四':
				number = 4;
				break;
			case '五':
				number = 5;
				break;
			case '六':
				number = 6;
				break;
			case '七':
				number = 7;
				break;
			case '八':
				number = 8;
				break;
			case '九':
				number = 9;
				break;
			}

			// Stops at the first, largest unit; smaller units are handled by the recursive call on
			// strLeft.
			if (num != -1)
				break;

		}

		float f = 0;
		// With no unit the whole string must be digits; an empty remainder, as after 3千, adds 0.
		if (num == -1 && str.length() != 0) {
			f = Integer.parseInt(str);
		} else if (num != -1) {
			String strLeft = str.substring(num + 1);
			f = mid * number + add(strLeft);
		}

		return f;
	}

	/**
	 * Replaces the single character at currIndex, or appends when currIndex equals the length,
	 * e.g. 3元5 at index 1 with an empty string gives 35. currIndex must lie between 0 and
	 * s.length().
	 */
	public static String replaceCurrIndex(String s, int currIndex,
			String replace) {

		String temp1 = s.substring(0, currIndex);
		String temp2 = "";
		if (currIndex + 1 <= s.length()) {
			temp2 = s.substring(currIndex + 1, s.length());
		}

		return temp1 + replace + temp2;

	}
}
