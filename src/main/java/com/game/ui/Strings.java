/*
 * Holds the UI text table, where each id constant is a row index and each row gives English then
 * Hungarian text. getString reads a row by id and returns its first column, so the English text is
 * what callers receive. An id of -1 gives an empty string, and smaller negative ids read the
 * values vector instead. matches compares a value against the text of an id, which is how menu
 * choices are recognised.
 */
package com.game.ui;

import java.util.Vector;

public final class Strings {

	// ID of strings, equals to their index
	public static final int Malom = 0;
	public static final int Exit = 17;
	public static final int OnlineGame = 28;
	public static final int OfflineGame = 29;
	public static final int Highscores = 30;
	public static final int About = 31;
	public static final int Share = 69;
	public static final int Rate = 70;
	
	/**
	 * Rows have two entries in the order of LANGUAGES, English at index 0 and Hungarian at index
	 * 1, and the trailing comments mark every fifth index for counting.
	 */
	private static final String[][] TABLE = {
			{ "Malom", "Malom" }, // 0
			{ "OK", "OK" },
			{ "Back", "Vissza" },
			{ "Start", "Start" },
			{ "You", "Te" }, // 4
			{ "Droid", "Droid" },
			{ "New game", "Új játék" },
			{ "Difficulty level", "Nehézségi szint" },
			{ "Game over", "Játék vége" },
			{ "The winner is:", "A nyertes:" }, // 9
			{ "Tutorial", "Oktató" },
			{ "Easy", "Könnyű" },
			{ "Medium", "Közepes" },
			{ "Hard", "Nehéz" },
			{ "Paused", "Megállítva" }, // 14
			{ "Resume", "Folytat" },
			{ "Start new", "Új játék" },
			{ "Exit", "Kilépés" },
			{ "Human", "Ember" },
			{ "Choose opponent", "Válassz ellenfelet" }, // 19
			{ "Online", "Online" },
			new String[0],
			{ "The ${player} player won.\nCongratulations!",
					"A ${player} játékos nyert.\nGratulálok!" },
			{ "green", "zöld" },
			{ "blue", "kék" }, // 24
			{ "Under construction", "Fejlesztés alatt" },
			{ "First step?", "Kezdő lépés?" },
			{ "Rules", "Szabályok" },
			{ "Online game", "Online játék" },
			{ "Offline game", "Offline játék" }, // 29
			{ "Highscores", "Toplista" },
			{ "About", "Névjegy" },
			{ "Help", "Súgó" },
			{ "Please wait,", "Kérem várjon," },
			{ "Loading highscores", "Toplista letöltése" }, // 34
			{ "#", "#" },
			{ "Name", "Név" },
			{ "Score", "Pont" },
			{ "Date", "Dátum" },
			{ "Country", "Ország" }, // 39
			{ "Your score is", "A te pontszámod" },
			{ "Error", "Hiba" },
			{ "Unable to connect to the server.\nPlease check your internet connection\nand try again!",
					"Nem sikerült kapcsolódni a szerverhez.\nEllenőrizd az internet kapcsolatotn\nés próbáld újra!" },
			{ "Sorry, the server\nis not available at this moment.\nPlease try again later!",
					"Sajnos a szerver\npillanatnyilag nem elérhető.\nPróbáld újra később!" },
			{ "Menu", "Menü" }, // 44
			{ "Name", "Név" },
			{ "Enter your name", "Add meg a neved" },
			{ "Country", "Ország" },
			{ "Online games", "Online játékok" },
			{ "Your turn!", "Te lépsz!" }, // 49
			{ "Start new online game", "Új online játék kezdése" },
			{ "Unable to start new online game",
					"Az új online játék létrehozása sikertelen" },
			{ "Waiting for %1 ...", "Várakozás az ellenfélre ..." },
			{ "Waiting for opponent ...", "Várakozás az ellenfélre ..." },
			{ "Please wait, loading ...", "Kérem várjon, betöltés ..." }, // 54
			{ "Opponent", "Ellenfél" },
			{ "Status", "Státusz" },
			{ "Congratulations", "Gratulálunk" },
			{ "You win!", "Nyertél!" },
			{ "The winner is:\n{winnername}",
					"A nyertes:\n{winnername}" }, // 59
			{ "You have received {points} points.",
					"Kaptál {points} pontot." },
			{ "You have lost {points} points.",
					"Vesztettél {points} pontot." },
			{ "Close", "Bezár" },
			{ "Invalid name!", "Hibás név!" },
			{ "Give up", "Feladom" }, // 64
			{ "You lose!", "Vesztettél!" },
			{ "Are you sure?", "Biztos vagy benne?" },
			{ "Yes", "Igen" },
			{ "No", "Nem" },
			{ "Share", "Megosztás" }, // 69
			{ "Rate", "Értékelés" },
			{ "What do you think about this game?", "Mi a véleményed erről a játékról?" },
			{ "Very good", "Nagyon jó" },
			{ "Good", "Jó" },
			{ "Ordinary", "Közepes" }, // 74
			{ "Bad", "Rossz" },
			{ "Very bad", "Nagyon rossz" },
			{ "Write review", "Vélemény írása" },
			{ "it's your turn", "te lépsz" },
			{ "Search", "Keresés" },	// 79
			{ "Search user", "Felhasználó keresése" },
			{ "Not found", "Nem található" },
			{ "Cancel", "Mégsem" },
			{ "Update", "Frissítés" },
			{ "A new version of Malom is available.\nWould you like to update?",
			  "A játék legújabb verziója elérhető.\nSzeretnéd frissíteni?" }, // 84
			{ "Settings", "Beállítások" },
			{ "Platform", "Platform" },
			{ "Version", "Verzió" },
			{ "Build", "Build" },
			{ "checking", "ellenőrzés" }, // 89
			{ "up to date", "naprakész" },
			{ "update", "frissítés" },
			{ "Get more awesome apps\nand games by Examplesoft!", "Tölts le még több király játékot\nés alkalmazást a Examplesoft-tól!" },
			{ "Reject", "Elutasít" },
			{ "Select", "Kiválaszt" }, // 94
            { "Next", "Következő" },
            { "Searching", "Keresés" },
            { "Starting new online game", "Új online játék kezdése" },
            { "Loading online games", "Online játékok letöltése" },
            { "Rejecting game", "Játék feladása" }, // 99
            { "Loading online game", "Online játék betöltése" },
            { "Negan", "Nagyon nehéz" },
            { "Update now", "Frissítés most" },
            { "Later", "Később" },
            { "Next page ...", "Következő oldal ..." }, // 104
            { "Details", "Részletek" },
            { "Hide", "Elrejt" },
            { "The droid is computing,", "A robot gondolkodik," },
            { "this may take awhile ...", "ez eltarthat egy ideig ..." },
            { "Prev page ...", "Előző oldal ..."} // 109
	};
	private static final String[] LANGUAGES = { "EN", "HU" };

	/**
	 * Holds texts reached through negative ids below -1, where the id's magnitude is the index;
	 * the static block adds two empty strings at indexes 0 and 1.
	 */
	private static final Vector values = new Vector();

	private static final Strings INSTANCE;

	static {
		// These elements must be added before any getString call reads the vector; the class
		// initializer guarantees that order.
		values.addElement("");
		values.addElement("");
		INSTANCE = new Strings();
	}

	public static String getString(final int id) {
		// -1 is the id for no text and returns an empty string without touching either table.
		if (id == -1) {
			return "";
		} else if (id < -1) {
			// For example, an id of -1 * n reads element n.
			return ((String) values.elementAt(id * -1));
		} else {
			int size = TABLE[id].length;
			// Row 21 is an empty array, so its id returns an empty string instead of throwing.
			if (size == 0) {
				return "";
			} else {
			    // The column is fixed at 0, so every lookup returns the English entry; for id 17
			    // that is "Exit".
			    int i = 0;
				String string = TABLE[id][i];
				return string;
			}
		}
	}

	public static boolean matches(final String value, final int id) {
		// A null value gives false, because String.equals returns false for null; matches("Exit",
		// Strings.Exit) is true.
		return getString(id).equals(value);
	}

	/**
	 * The private constructor keeps callers to the static methods, and only the static block
	 * creates INSTANCE.
	 */
	private Strings() {
	}

}
