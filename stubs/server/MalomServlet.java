/*
 * A stand-in for the game server that can't be had: the game actions that com.game.ui.Messenger
 * sends, answered from the users, games and scores held in memory, in the forms the app's callers
 * read. The frame holds int action, UTF user id, name, country, then a value; the reply one value
 * (see Messenger). Errors are answered with an Integer: -4 for a new game that can't be started,
 * -1 else.
 */
package server;

import com.ui.widget.codec.MessageCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MalomServlet {
	private static final Integer ERROR = Integer.valueOf(-1);

	private static final class User {
		String id, name, country;
		long score = Long.getLong("server.score", 100), date = System.currentTimeMillis();
		int games;
	}

	private static final class Game {
		String id, first, second, turn, data, winner;
		long score1, score2;
		boolean seen1, seen2;
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();

	private final List<Game> games = new ArrayList<Game>();

	private int lastId;

	synchronized byte[] answer(byte[] request) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
		int action = in.readInt();
		String userId = in.readUTF(), name = in.readUTF(), country = in.readUTF();
		Object data = readValue(in);
		Object reply = answer(action, userId, name, country, data, users.get(userId));
		System.out.println("server: " + action + " from " + userId + " " + text(data) + " -> " + text(reply));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		writeValue(new DataOutputStream(bytes), reply);
		return bytes.toByteArray();
	}

	private Object answer(int action, String userId, String name, String country, Object data, User user) {
		switch (action) {
			case 0:
				return logIn(userId, name, country, user);
			case 3:
				return getHighscores(user, Integer.parseInt(((String[]) data)[1]), Integer.parseInt(((String[]) data)[2]));
			case 6:
			case 11:
				return getPlayers(userId, (String) data);
			case 12:
				return new String[] { "update", System.getProperty("server.update", ""), System.getProperty("server.updateNow", "0") };
			case 13:
				return Integer.getInteger("server.poll", 10);
			case 18:
				return Boolean.getBoolean("server.kill") ? "kill" : "ok";
		}
		if (user == null) {
			return ERROR;
		}
		switch (action) {
			case 5:
				return getGameList(user);
			case 7:
				return newGame(user, users.get(data));
			case 8:
				String[] move = (String[]) data;
				return saveMove(user, findGame(user, move[1]), move[2], move[3], move[4].equals("1"));
			case 9:
				return getGame(user, findGame(user, (String) data));
			case 15:
				return giveUp(user, findGame(user, (String) data));
			case 17:
				return new String[] { "counters", Integer.toString(countTurns(user)), Integer.toString(getRank(user)),
						System.getProperty("server.update", "").isEmpty() ? "0" : "1" };
		}
		return ERROR;
	}

	/**
	 * "new" with a fresh user id for a player without one; "update" with the player's details
	 * when the name is missing; else the player is stored and "ok".
	 */
	private String[] logIn(String userId, String name, String country, User user) {
		if (userId.isEmpty()) {
			return new String[] { "login", "new", "u" + (++lastId), country };
		}
		if (name.trim().isEmpty()) {
			return new String[] { "login", "update", userId, user == null ? "" : user.name, user == null ? country : user.country };
		}
		if (user == null) {
			user = new User();
			user.id = userId;
			users.put(userId, user);
		}
		user.name = name;
		user.country = country;
		return new String[] { "login", "ok" };
	}

	/**
	 * Rows "id;name;country" of the other players, those whose name holds the search text when
	 * there is one.
	 */
	private String[] getPlayers(String userId, String search) {
		List<String> rows = new ArrayList<String>();
		rows.add("players");
		for (User u : users.values()) {
			if (!u.id.equals(userId) && (search == null || u.name.toLowerCase().contains(search.toLowerCase()))) {
				rows.add(u.id + ";" + u.name + ";" + u.country);
			}
		}
		return rows.toArray(new String[rows.size()]);
	}

	/**
	 * Rows "game id;opponent's name;opponent's country;whose turn, or the winner;1 when over" of
	 * the player's games that have a move, an ended one until the player has seen its end.
	 */
	private String[] getGameList(User user) {
		List<String> rows = new ArrayList<String>();
		rows.add("games");
		for (Game g : games) {
			boolean first = g.first.equals(user.id);
			if ((first || g.second.equals(user.id)) && g.data != null && !(first ? g.seen1 : g.seen2)) {
				User opponent = users.get(first ? g.second : g.first);
				rows.add(g.id + ";" + opponent.name + ";" + opponent.country + ";"
						+ (g.winner == null ? g.turn + ";0" : g.winner + ";1"));
			}
		}
		return rows.toArray(new String[rows.size()]);
	}

	/**
	 * A game with the player chosen, the creator to move; one not yet moved in is taken again.
	 */
	private Object newGame(User user, User opponent) {
		if (opponent == null || opponent == user) {
			return Integer.valueOf(-4);
		}
		Game game = null;
		for (Game g : games) {
			if (g.first.equals(user.id) && g.second.equals(opponent.id) && g.data == null) {
				game = g;
			}
		}
		if (game == null) {
			game = new Game();
			game.id = Integer.toString(++lastId);
			game.first = user.id;
			game.second = opponent.id;
			game.turn = user.id;
			games.add(game);
		}
		return new String[] { "game", game.id, game.first, game.second, Long.toString(user.score), Long.toString(opponent.score), "null" };
	}

	private Game findGame(User user, String id) {
		for (Game g : games) {
			if (g.id.equals(id) && (g.first.equals(user.id) || g.second.equals(user.id))) {
				return g;
			}
		}
		return null;
	}

	/**
	 * Stores the game blob and whose turn it is; a finished game is won by that player. The reply
	 * holds the number of the player's games on turn.
	 */
	private Object saveMove(User user, Game game, String next, String data, boolean finished) {
		if (game == null || game.winner != null) {
			return ERROR;
		}
		game.data = data;
		game.turn = next;
		if (finished) {
			end(game, next);
		}
		return new String[] { "saved", Integer.toString(countTurns(user)) };
	}

	/**
	 * The players, their scores (those before the end for an ended game) and the blob; the player
	 * has now seen its end.
	 */
	private Object getGame(User user, Game game) {
		if (game == null) {
			return ERROR;
		}
		if (game.winner == null) {
			game.score1 = users.get(game.first).score;
			game.score2 = users.get(game.second).score;
		} else if (game.first.equals(user.id)) {
			game.seen1 = true;
		} else {
			game.seen2 = true;
		}
		return new String[] { game.id, game.first, game.second, Long.toString(game.score1), Long.toString(game.score2),
				game.data == null ? "null" : game.data };
	}

	/**
	 * The player gives up (or rejects) the game: the other one wins, and the blob is marked over
	 * with that player on turn; a game not yet moved in is dropped.
	 */
	private Object giveUp(User user, Game game) {
		if (game == null || game.winner != null) {
			return ERROR;
		}
		if (game.data == null) {
			games.remove(game);
		} else {
			String winner = game.first.equals(user.id) ? game.second : game.first;
			end(game, winner);
			game.data = markOver(game.data, winner);
		}
		return "ok";
	}

	/**
	 * The winner gains the loser's score / 9, at least 1, and the loser loses score / 9: the points
	 * the app shows from the scores before the end.
	 */
	private void end(Game game, String winnerId) {
		User winner = users.get(winnerId), loser = users.get(winnerId.equals(game.first) ? game.second : game.first);
		game.score1 = users.get(game.first).score;
		game.score2 = users.get(game.second).score;
		game.winner = winnerId;
		winner.score += Math.max(1, loser.score / 9);
		loser.score -= loser.score / 9;
		winner.games++;
		loser.games++;
		winner.date = loser.date = System.currentTimeMillis();
	}

	/**
	 * The blob (hex: two ints, then for each player a UTF id, a colour and a count, then the state
	 * and the colour on turn) with state 6 and the winner's colour on turn.
	 */
	private String markOver(String data, String winner) {
		byte[] blob = MessageCodec.getInstance().fromHex(data);
		int first = 10 + ((blob[8] & 0xff) << 8 | blob[9] & 0xff);
		int second = first + 4 + ((blob[first + 2] & 0xff) << 8 | blob[first + 3] & 0xff);
		boolean winnerFirst = new String(blob, 10, first - 10, StandardCharsets.UTF_8).equals(winner);
		blob[second + 2] = 6;
		blob[second + 3] = blob[winnerFirst ? first : second];
		return MessageCodec.getInstance().toHex(blob);
	}

	private int countTurns(User user) {
		int count = 0;
		for (Game g : games) {
			if (g.winner == null && g.data != null && g.turn.equals(user.id)) {
				count++;
			}
		}
		return count;
	}

	private List<User> ranking() {
		List<User> ranked = new ArrayList<User>(users.values());
		ranked.sort((a, b) -> Long.compare(b.score, a.score));
		return ranked;
	}

	private int getRank(User user) {
		return ranking().indexOf(user) + 1;
	}

	/**
	 * A page of count places from place offset, or around the player's for 0: a header
	 * "players;name;row of the player on the page or -1;place;score" ("players;-1;-1;-1" for one not
	 * logged in), then rows
	 * "place;name;score;date;country;games;id". An empty page is answered with an error text.
	 */
	private Object getHighscores(User user, int offset, int count) {
		List<User> ranked = ranking();
		if (ranked.isEmpty()) {
			return "empty";
		}
		int rank = ranked.indexOf(user) + 1;
		int start = Math.max(1, Math.min(offset == 0 ? rank - count / 2 : offset, ranked.size()));
		int end = Math.min(ranked.size(), start + count - 1);
		List<String> rows = new ArrayList<String>();
		rows.add(user == null ? ranked.size() + ";-1;-1;-1"
				: ranked.size() + ";" + user.name + ";" + (rank >= start && rank <= end ? rank - start : -1) + ";" + rank + ";" + user.score);
		for (int place = start; place <= end; place++) {
			User u = ranked.get(place - 1);
			rows.add(place + ";" + u.name + ";" + u.score + ";" + u.date + ";" + u.country + ";" + u.games + ";" + u.id);
		}
		return rows.toArray(new String[rows.size()]);
	}

	private static String text(Object value) {
		return value instanceof String[] ? String.join(" | ", (String[]) value) : String.valueOf(value);
	}

	private static Object readValue(DataInputStream in) throws IOException {
		switch (in.readByte()) {
			case 1:
				return Integer.valueOf(in.readInt());
			case 2:
				return in.readUTF();
			case 3:
				String[] values = new String[in.readInt()];
				for (int i = 0; i < values.length; i++) {
					values[i] = in.readUTF();
				}
				return values;
			default:
				return null;
		}
	}

	private static void writeValue(DataOutputStream out, Object value) throws IOException {
		if (value instanceof Integer) {
			out.writeByte(1);
			out.writeInt(((Integer) value).intValue());
		} else if (value instanceof String) {
			out.writeByte(2);
			out.writeUTF((String) value);
		} else if (value instanceof String[]) {
			String[] values = (String[]) value;
			out.writeByte(3);
			out.writeInt(values.length);
			for (int i = 0; i < values.length; i++) {
				out.writeUTF(values[i]);
			}
		} else {
			out.writeByte(0);
		}
		out.flush();
	}
}
