package net.calretor.framework.util;

import java.net.URLDecoder;
import java.util.regex.Pattern;

/**
 * Small string helpers shared by the app.
 */
public class StringUtil {

	/**
	 * The platform line separator, the same one the editors and templates write.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Splits on the separator taken literally, not as a regular expression. Empty parts are kept,
	 * the trailing ones too, so joining the parts with the separator gives the source back: "a,b,"
	 * gives "a", "b" and "".
	 */
	public static String[] split(String source, String separator) {
		return source.split(Pattern.quote(separator), -1);
	}

	/**
	 * Replaces every occurrence of target taken literally, so "$dt" matches the text "$dt" and a
	 * "$" in the replacement is written as it is.
	 */
	public static String replaceAll(String source, String target, String replacement) {
		if (source == null) {
			return null;
		}
		if (isEmpty(target)) {
			return source;
		}
		return source.replace(target, replacement == null ? "" : replacement);
	}

	/**
	 * Decodes %XX escapes (and "+" as a space) with the given charset. Text that is not a valid
	 * escape sequence, or an unknown charset, gives the source back as it was.
	 */
	public static String urlDecode(String source, String charset) {
		if (isEmpty(source)) {
			return source;
		}
		try {
			return URLDecoder.decode(source, charset);
		} catch (Exception e) {
			return source;
		}
	}

	/**
	 * Escapes plain text for use inside HTML or XML: &amp;, &lt;, &gt;, &quot; and &#39;. Line
	 * breaks and spaces are left as they are.
	 */
	public static String escapeHtml(String source) {
		if (isEmpty(source)) {
			return source;
		}
		StringBuilder escaped = new StringBuilder(source.length() + 16);
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&#39;");
				break;
			default:
				escaped.append(c);
				break;
			}
		}
		return escaped.toString();
	}
}
