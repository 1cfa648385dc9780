/*
 * A stand-in for the game server that can't be had. One small HTTP server on a loopback port
 * answers as the game server (SERVER + "MalomServlet"), the banner server (SERVER +
 * "BannerServlet" and SERVER + the banner's image key) and the crash-report collector (SERVER),
 * and keeps its users, games and scores in memory while it runs.
 *
 * Its settings are system properties: server.update (the update url or market id offered to the
 * app, none by default), server.updateNow ("1" installs without asking), server.poll (the poll
 * interval in seconds, 10), server.kill ("true" closes the app's menu), server.score (a new
 * player's score, 100), server.banner (the banner config line), server.bannerImage (a PNG file for
 * the in-house banner; without one a plain 320x50 PNG is drawn).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.ui.widget.codec.MessageCodec;
import com.ui.widget.codec.ScrambleCipher;

import hu.calneno.crashreport.SettingsStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public final class GameServer {
	private static final SettingsStore settings = new SettingsStore(null);

	private final HttpServer http;

	private final MalomServlet game = new MalomServlet();

	/**
	 * Starts the server on the port of SERVER in the app's settings and runs until stopped.
	 */
	public static void main(String[] args) throws Exception {
		start(new URL(settings.getValue("SERVER")).getPort());
		Thread.currentThread().join();
	}

	/**
	 * Starts a server on the loopback port, with nothing held yet.
	 */
	public static GameServer start(int port) throws IOException {
		return new GameServer(port);
	}

	private GameServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
		System.out.println("server: listening on " + http.getAddress());
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] reply;
		try {
			if (path.endsWith("/MalomServlet")) {
				reply = MessageCodec.getInstance().encode(game.answer(MessageCodec.getInstance().decode(body)));
			} else if (path.endsWith("/BannerServlet")) {
				System.out.println("server: banner request " + new String(MessageCodec.getInstance().decode(body)).replace('\n', ' '));
				reply = MessageCodec.getInstance().encode(getBannerConfig().getBytes());
			} else if (exchange.getRequestMethod().equals("GET")) {
				reply = path.substring(path.lastIndexOf('/') + 1).equals(getImageKey()) ? getBannerImage() : null;
			} else {
				printReport(body);
				reply = new byte[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = null;
		}
		exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null || reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (reply != null) {
				out.write(reply);
			}
		}
	}

	/**
	 * A crash report: int length, byte 2, then the fields encrypted with API_KEY.
	 */
	private void printReport(byte[] body) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		byte[] data = new byte[in.readInt()];
		in.readByte();
		in.readFully(data);
		in = new DataInputStream(new ByteArrayInputStream(ScrambleCipher.getInstance().decrypt(data, settings.getValue("API_KEY"))));
		System.out.println("server: crash report to " + in.readUTF() + ", " + in.readUTF() + ":\n" + in.readUTF());
	}

	private String getBannerConfig() {
		return System.getProperty("server.banner", "inhouse|malom_320x50.png,com.example.malom");
	}

	private String getImageKey() {
		String config = getBannerConfig();
		return config.startsWith("inhouse|") ? config.substring(8).split(",")[0] : null;
	}

	private byte[] getBannerImage() throws IOException {
		String file = System.getProperty("server.bannerImage");
		if (file != null) {
			return Files.readAllBytes(Paths.get(file));
		}
		// a dark strip with the three squares of the board
		BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++) {
			for (int y = 0; y < 50; y++) {
				int d = Math.max(Math.abs(x - 160), Math.abs(y - 25) * 4);
				image.setRGB(x, y, d == 16 || d == 48 || d == 80 ? 0xffcc66 : 0x203040);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
