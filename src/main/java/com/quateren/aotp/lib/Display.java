package com.quateren.aotp.lib;

public class Display {
	
	/**
	 * Format the string for display by inserting a space in the middle.
	 * @hide
	 */
	public static String format(String s) {
		// Strings of four or fewer characters are returned unchanged; "123456" becomes "123 456".
		if(s.length() <= 4)
			return s;

		int pos = s.length()/2;

		StringBuffer  result = new StringBuffer(s);
		result.insert(pos, ' ');
		return result.toString();
	}
	
}
