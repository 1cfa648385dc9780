/*
 * Checks `StringUtil.replaceAll` and `StringUtil.wrap`. The widths come from a `Drawer` built as a
 * dynamic proxy, so line breaks depend only on character counts.
 */
package com.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ui.render.Drawer;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class StringUtilTest {

	/** Measures a text as 10 a character, or 30 for a 'W'. */
	private final Drawer drawer = (Drawer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Drawer.class },
			(proxy, method, args) -> (float) ((String) args[0]).chars().map(c -> c == 'W' ? 30 : 10).sum());

	@Test
	public void replaceAllReplacesEachPlaceOnceAndAnEmptySearchNothing() {
		assertEquals("12 and 12", StringUtil.replaceAll("{points} and {points}", "{points}", "12"));
		// The inserted text is not scanned again, so an "x" inside "[x]" is not replaced.
		assertEquals("[x][x]", StringUtil.replaceAll("xx", "x", "[x]"));
		assertEquals("abc", StringUtil.replaceAll("abc", "", "-"));
	}

	@Test
	public void wrapBreaksAtSpacesThenByCharactersAndKeepsALineOfSpaces() {
		// "ab cd" is 50 wide and fits; adding " ef" would make 80.
		assertArrayEquals(new String[] { "ab cd", "ef" }, StringUtil.wrap(new String[] { "ab cd ef" }, drawer, null, 50));
		// With no space to break at, the line breaks after 4 characters, 40 wide.
		assertArrayEquals(new String[] { "abcd", "ef" }, StringUtil.wrap(new String[] { "abcdef" }, drawer, null, 40));
		assertArrayEquals(new String[] { "" }, StringUtil.wrap(new String[] { "      " }, drawer, null, 40));
		// 'W' alone is 30, over the 20 limit, yet it still gets its own line; "ab" at 20 fits.
		assertArrayEquals(new String[] { "W", "ab" }, StringUtil.wrap(new String[] { "Wab" }, drawer, null, 20));
	}
}
