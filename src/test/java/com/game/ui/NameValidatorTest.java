/*
 * Checks the singleton NameValidator: validateName returns null for an accepted name and a
 * non-null message otherwise, and stripInvalid turns typed search text into lower-case name
 * characters only.
 */
package com.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NameValidatorTest {

	private final NameValidator validator = NameValidator.getInstance();

	@Test
	public void aNameIsTwoTo64LettersDigitsSpacesOrHyphensStartingWithTwoLetters() {
		assertNull(validator.validateName("Anna"));
		// Accented letters count as letters, so two of them followed by a hyphen, a digit and a
		// space still pass.
		assertNull(validator.validateName("\u00C1d\u00E1m-2 \u0150"));
		assertNull(validator.validateName(repeat('a', 64)));
		assertNotNull(validator.validateName(null));
		assertNotNull(validator.validateName("a"));
		assertNotNull(validator.validateName(repeat('a', 65)));
		assertNotNull(validator.validateName("a1bc"));
		assertNotNull(validator.validateName(" abc"));
		assertNotNull(validator.validateName("ab_c"));
	}

	@Test
	public void theSearchTextKeepsOnlyNameCharactersInLowerCase() {
		assertEquals("abc 1", validator.stripInvalid("Ab_C 1!"));
	}

	private static String repeat(char c, int n) {
		// A new char array is all '\0', so replacing that char yields n copies of c; 64 and 65
		// copies sit on either side of the length limit.
		return new String(new char[n]).replace('\0', c);
	}
}
