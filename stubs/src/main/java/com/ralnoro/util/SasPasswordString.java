// Stand-in for the maker's platform password encoding: "{sas002}" + Base64 of the UTF-8 text. An obfuscation that keeps
// passwords out of plain sight in settings, not a cipher.
package com.ralnoro.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SasPasswordString {
	public static final String SCHEME = "sas002";
	private static final Pattern TAGGED = Pattern.compile("\\{(sas\\d{3})\\}(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private SasPasswordString() {
	}

	/** The text, tagged with the scheme and encoded; null stays null. */
	public static String encode(String scheme, String text) throws SasPasswordEncodingException {
		if (!SCHEME.equalsIgnoreCase(scheme)) {
			throw new SasPasswordEncodingException("Unknown password encoding " + scheme);
		}
		if (text == null) {
			return null;
		}
		return "{" + SCHEME + "}" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The plain text of an encoded value; text without a {sasNNN} tag is plain already and comes back as it is. */
	public static String decode(String text) throws SasPasswordEncodingException {
		Matcher m = text == null ? null : TAGGED.matcher(text);
		if (m == null || !m.matches()) {
			return text;
		}
		if (!SCHEME.equalsIgnoreCase(m.group(1))) {
			throw new SasPasswordEncodingException("Unknown password encoding " + m.group(1));
		}
		try {
			return new String(Base64.getDecoder().decode(m.group(2)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new SasPasswordEncodingException("Malformed encoded password", e);
		}
	}
}
