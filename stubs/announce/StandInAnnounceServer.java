/*
 * Stand-in for the announce server, for local runs and tests: it serves one fixed announcement
 * in the "Am1" plist format at cmd/announce (any query) and the banner image it generates at
 * files/banner.png. It listens on loopback only.
 * Start: java stubs/announce/StandInAnnounceServer.java [port]   (default 8765)
 */
package announce;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

public class StandInAnnounceServer {
	private final HttpServer server;
	/** The served banner bytes; the announcement lists the CRC32 of the bytes made at start. */
	public byte[] banner;
	private final long bannerCrc;

	public StandInAnnounceServer(int port) throws IOException {
		BufferedImage image = new BufferedImage(160, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x3366cc));
		g.fillRect(0, 0, 160, 50);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		banner = png.toByteArray();
		CRC32 crc = new CRC32();
		crc.update(banner);
		bannerCrc = crc.getValue();

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/cmd/announce", exchange -> send(exchange, "text/xml", plist().getBytes(StandardCharsets.UTF_8)));
		server.createContext("/files/banner.png", exchange -> send(exchange, "image/png", banner));
		server.start();
	}

	/** The root URL, with the trailing slash, as the app's server_url setting takes it. */
	public String getUrl() {
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private String plist() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><array>\n"
				+ item("HPVe", "Am1")
				+ item("HCIt", "3600", "600")
				+ item("HFUr", "/files/")
				+ item("HVSi", "160", "50")
				+ item("Fi", "banner", "banner.png", String.format("%08x", bannerCrc))
				+ item("UB", "banner", getUrl())
				+ item("SetP", "admobEnable", "1")
				+ item("SetP", "admobRefreshInterval", "60")
				+ item("PUAd", "News", "A stand-in announcement.", getUrl())
				+ "</array></plist>\n";
	}

	private static String item(String... values) {
		StringBuilder s = new StringBuilder("<array>");
		for (String value : values) {
			s.append("<string>").append(value).append("</string>");
		}
		return s.append("</array>\n").toString();
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		StandInAnnounceServer server = new StandInAnnounceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Stand-in announce server at " + server.getUrl());
	}
}
