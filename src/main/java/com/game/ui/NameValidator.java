package com.game.ui;

import com.util.Log2;
import com.util.LogTag;

/**
 * Validates player names.
 */
public final class NameValidator {
	private static final LogTag handle = Log2.newTag(NameValidator.class, -1222401316);

	private static final NameValidator instance = new NameValidator();

	/**
	 * Lowercase letters only, so callers lowercase before checking. nameChars adds space, digits
	 * and hyphen, which are allowed only after the first two characters.
	 */
	private static final char[] letters = (
		"a\u00E1bcde" + "\u00E9fghi" + "\u00EDjklmno" + "\u00F3\u00F6\u0151" +
		"pqrstu" + "\u00FA\u00FC\u0171" + "vwxyz").toCharArray();
	private static final char[] nameChars = (
		"a\u00E1bcde" + "\u00E9fghi" + "\u00EDjklmno" + "\u00F3\u00F6\u0151" +
		"pqrstu" + "\u00FA\u00FC\u0171" + "vwxyz" + " " + "0123456789-").toCharArray();
	/**
	 * @return
	 *		The single instance of NameValidator.
	 */
	protected static final NameValidator getInstance() {
		return instance;
	}

	private NameValidator() {}

	/**
	 * Strip all invalid characters from the given string.
	 * 
	 * @param in
	 *		the string to purify.
	 * @return
	 *		the string in lowercase with invalid characters removed.
	 */
	public String stripInvalid(String in) {
		// Uppercase input is kept in lowercase form and everything else is dropped, e.g. "Ab_C 1!"
		// becomes "ab c 1".
		String s = in.toLowerCase();
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (containsChar(c, nameChars)) {
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Validate a new player name.
	 * 
	 * @param name
	 *		the candidate player name.
	 * @return
	 *		null if correct, a useful error otherwise.
	 */
	public String validateName(String name) {
		String errorText = null;
		if (name == null) {
			errorText = "missing parameter: name";
		} else if (name.length() < 2 || name.length() > 64) {
			errorText = "invalid name (" + name + ") length: " + name.length();
		} else {
    		String lowername = name.toLowerCase();
            // "ab-1" passes, while "a1" and " ab" fail because of their second or first character.
            if( !allCharsIn(lowername.substring(0, 2), letters) ) {
				errorText = "name (" + name + ") must start with valid letters";
			} else if (!allCharsIn(lowername, nameChars)) {
				errorText = "invalid characters in name: " + name;
			}
        }
		return errorText;
	}
	
	/**
	 * Verify that a string contains only characters from a given set.
	 * 
	 * @param s
	 *		the string to check.
	 * @param allowed
	 *		the character set to validate within.
	 * @return
	 *		true upon all good, false upon at least one bad character.
	 */
	private boolean allCharsIn(String s, char[] allowed) {
		// An empty string passes because the loop never runs.
		boolean allGood = false;
		for (int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			if (!containsChar(c, allowed)) {
				return allGood;
			}
		}
		allGood = true;
		return allGood;
	}

	/**
	 * Search for a character within a character set.
	 * 
	 * @param c
	 *		the character to match for.
	 * @param str
	 *		the character set to search within.
	 * @return
	 *		true upon success, false upon failure.
	 */
	private boolean containsChar(char c, char[] str) {
		boolean contains = false;
		for( int i=0; i<str.length; i++ ) {
			if( c == str[i] ) {
				contains = true;
				break;
			}
		}
		return contains;
	}
}
