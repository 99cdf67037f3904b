/*
 * Static string helpers used by AppConfig to read settings and split text. afterColon trims off a
 * "label:" prefix. readManifestValue looks up a name in the JAR manifest, and wrapText breaks a
 * string into pieces at a separator, at line breaks or by pixel width.
 */
package app.activate;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class Utils {
	/**
	 * "key: value" gives "value"; text with no colon is only trimmed.
	 */
	public static String afterColon(String String1){
		int colon_index = -1;
		if ((colon_index = String1.indexOf(":")) > -1) {
			return String1.substring(colon_index + 1).trim();
		} else {
			return String1.trim();
		}
	}

	public static String readManifestValue(String s, String s1) {
		// Reads the manifest byte by byte and drops every space, so values come back without
		// spaces. If the stream is missing, the read fails, the buffer stays empty and the default
		// s1 is returned.
		DataInputStream dis = new DataInputStream(
				"uti1.class".getClass().getResourceAsStream(
						"/META-INF/MANIFEST.MF"));
		int i = 0;
		StringBuffer contentBuf = new StringBuffer();
		try {
            while(i!=-1){
            	 i = dis.read();
            	 if(i==' ') continue;
                 contentBuf.append((char)i);
            }
			dis.close();
		} catch (Exception _ex) {
		}
		int index = -1;
		// Takes the first place s appears anywhere in the manifest.
		if ((index = contentBuf.toString().indexOf(s)) == -1) {
			return s1;
		} else {
			// Skips the name and the one character after it (the colon). The value runs to the
			// next newline, and trim drops a trailing "\r".
			String indexof_ext = contentBuf.toString().substring(
					index + s.length() + 1, contentBuf.length());
			indexof_ext = indexof_ext
					.substring(0, indexof_ext.indexOf("\n"));
			return indexof_ext.trim();
		}
	}

	/**
	 *
	 * @param s  String to wrap
	 * @param i Width max
	 * @param font Font used to measure, default font if null
	 * @param j RPadding
	 * @param s1 Separator
	 */
	public static String[] wrapText(String s, int i, Font font, int j, String s1) {
		int start = 0;
		// Usable width is the maximum less the right padding.
		int line = i - j;
		String tmp = s;
		// Appends the separator when missing so the last piece is closed like the others.
		if (s1 != null && s1 != "" && !s.endsWith(s1)) {
			tmp = (new StringBuffer()).append(tmp).append(s1).toString();
		}
		if (font == null) {
			font = Font.getFont(32, 0, 8);
		}
		int end = 0;
		String as = null;
		Vector vector = new Vector();
		String rs = "\u4E00";
		int lineStart = 0;
		for (int j1 = 0; j1 < tmp.length(); j1++) {
			// Each step takes the text from start up to but not including j1, so a piece ending in
			// the separator keeps it. Pieces of one character or less are dropped. For "a,b" with
			// "," the pieces are "a," and then "b".
			end = j1;
			as = tmp.substring(start, end);
			int width = font.stringWidth(as);

			if (s1 != null && as.endsWith(s1)) {
				String seg = tmp.substring(start, end);
				if (seg.length() > 1) {
					vector.addElement(seg);
				}
				start = end;
				lineStart = end;
			} else if (as.endsWith("\r\n")) {
				String seg = tmp.substring(start, end - 2);
				if (seg.length() > 0) {
					vector.addElement(seg);
				}
				start = end;
				lineStart = end;
			} else if (as.endsWith("\n") || as.endsWith("\r")) {
				String seg = tmp.substring(start, end - 1);
				if (seg.length() > 0) {
					vector.addElement(seg);
				}
				start = end;
				lineStart = end;
			} else {

				// A piece is cut once its width is within the width of rs below the limit.
				if (width > line - font.stringWidth(rs) && width <= line) {
					vector.addElement(as);
					start = end;
					lineStart = end;
				}
			}

		}

		// Adds the text after the last cut, stripping a trailing line break or one separator
		// character. An empty input with no separator returns an empty array.
		if (end < tmp.length()) {
			try {
				as = tmp.substring(lineStart, tmp.length());
				if (as.endsWith("\r\n")) {
					as = as.substring(0, as.length() - 2);
				} else if (as.endsWith("\n") || as.endsWith("\r")) {
					as = as.substring(0, as.length() - 1);
				} else if (s1 != null && as.endsWith(s1)) {
					as = as.substring(0, as.length() - 1);
				}
				if (as != null && as.length() > 0) {
					vector.addElement(as);
				}
			} catch (Exception _ex) {
			}
		}
		String as1[] = new String[vector.size()];
		for (int i2 = 0; i2 < vector.size(); i2++) {
			as1[i2] = (String) vector.elementAt(i2);
		}

		return as1;
	}
}
