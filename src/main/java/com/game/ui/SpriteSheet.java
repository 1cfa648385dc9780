/*
 * Serves as both list model and item provider for the country picker: getLabel and getCount come
 * from codes, and getStyle and getSprite return the same flag sprite. The codes array is the
 * single source of the labels and of the sheet's row count, so its order must stay the same as the
 * cells of the flag image.
 */
package com.game.ui;

import com.a.ui.engine.ItemProvider;
import com.a.ui.engine.ListModel;
import com.a.ui.engine.Sprite;

/**
 * The country flags: the flag of codes[i] is cell i of Images.flagsImage, which holds 16 cells per
 * row, so index 37 is column 5, row 2. It is also the list of countries a player picks from.
 */
public final class SpriteSheet implements ListModel, ItemProvider {

	/**
	 * 249 codes in 15 full rows of 16 and a last row of 9.
	 */
	private static final String[] codes = {
		"AD", "AE", "AF", "AG", "AI", "AL", "AM", "AO", "AQ", "AR", "AS", "AT", "AU", "AW", "AX", "AZ",
		"BA", "BB", "BD", "BE", "BF", "BG", "BH", "BI", "BJ", "BL", "BM", "BN", "BO", "BQ", "BR", "BS",
		"BT", "BV", "BW", "BY", "BZ", "CA", "CC", "CD", "CF", "CG", "CH", "CI", "CK", "CL", "CM", "CN",
		"CO", "CR", "CU", "CV", "CW", "CX", "CY", "CZ", "DE", "DJ", "DK", "DM", "DO", "DZ", "EC", "EE",
		"EG", "EH", "ER", "ES", "ET", "FI", "FJ", "FK", "FM", "FO", "FR", "GA", "GB", "GD", "GE", "GF",
		"GG", "GH", "GI", "GL", "GM", "GN", "GP", "GQ", "GR", "GS", "GT", "GU", "GW", "GY", "HK", "HM",
		"HN", "HR", "HT", "HU", "ID", "IE", "IL", "IM", "IN", "IO", "IQ", "IR", "IS", "IT", "JE", "JM",
		"JO", "JP", "KE", "KG", "KH", "KI", "KM", "KN", "KP", "KR", "KW", "KY", "KZ", "LA", "LB", "LC",
		"LI", "LK", "LR", "LS", "LT", "LU", "LV", "LY", "MA", "MC", "MD", "ME", "MF", "MG", "MH", "MK",
		"ML", "MM", "MN", "MO", "MP", "MQ", "MR", "MS", "MT", "MU", "MV", "MW", "MX", "MY", "MZ", "NA",
		"NC", "NE", "NF", "NG", "NI", "NL", "NO", "NP", "NR", "NU", "NZ", "OM", "PA", "PE", "PF", "PG",
		"PH", "PK", "PL", "PM", "PN", "PR", "PS", "PT", "PW", "PY", "QA", "RE", "RO", "RS", "RU", "RW",
		"SA", "SB", "SC", "SD", "SE", "SG", "SH", "SI", "SJ", "SK", "SL", "SM", "SN", "SO", "SR", "SS",
		"ST", "SV", "SX", "SY", "SZ", "TC", "TD", "TF", "TG", "TH", "TJ", "TK", "TL", "TM", "TN", "TO",
		"TR", "TT", "TV", "TW", "TZ", "UA", "UG", "UM", "US", "UY", "UZ", "VA", "VC", "VE", "VG", "VI",
		"VN", "VU", "WF", "WS", "YE", "YT", "ZA", "ZM", "ZW"
	};

	/**
	 * The flag shown for a country not in the list, and the country preselected for a new player.
	 */
	public static final int DEFAULT_INDEX = indexOf("HU");

	/**
	 * Created during static initialisation, after codes and DEFAULT_INDEX, so the flag image is
	 * loaded as soon as the class is first used.
	 */
	private static final SpriteSheet instance = new SpriteSheet();

	/**
	 * Rows round up: (249 + 15) / 16 = 16, the last row only partly filled.
	 */
	private final Sprite flags = new Sprite(new com.a.ui.engine.SpriteSheet(
			Images.getImage(Images.flagsImage), 16, (codes.length + 15) / 16));

	public static final SpriteSheet getInstance() {
		return instance;
	}

	private SpriteSheet() {
	}

	/**
	 * The flag index of a country code, or -1 when the code is not in the list.
	 */
	public static int indexOf(String code) {
		for (int i = 0; i < codes.length; i++) {
			// equals is called on the stored code, so a null argument just gives -1; the match is
			// case-sensitive, so "hu" also gives -1.
			if (codes[i].equals(code)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String getLabel(int index) {
		// An index outside 0 to getCount() - 1 throws ArrayIndexOutOfBoundsException.
		return codes[index];
	}

	@Override
	public int getCount() {
		return codes.length;
	}

	@Override
	public Sprite getStyle() {
		return flags;
	}

	@Override
	public Sprite getSprite() {
		// The very Sprite returned by getStyle, not a copy.
		return flags;
	}
}
