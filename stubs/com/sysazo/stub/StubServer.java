// Stand-in server for the two outside services the app reads, run as a single-file program:
//   java stubs/com/sysazo/stub/StubServer.java DATA_DIR KEYSTORE PASSWORD
// - the wallpaper site wall.alphacoders.com (HTTP, port 80), built from DATA_DIR/catalogue.txt;
// - the Flickr API api.flickr.com (HTTPS, port 443, key from KEYSTORE), built from
//   DATA_DIR/photosets.txt.
// Every answer is made from those files and the request. It is not the real site or API.
package com.sysazo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	static final String SITE = "http://wall.alphacoders.com/";
	static final int PER_PAGE = 30, CATEGORIES_PER_PAGE = 10, ID_BASE = 100000;

	record Category(int id, String name, int count) {
	}

	static final List<Category> categories = new ArrayList<>();
	static final Map<String, String[]> photosets = new HashMap<>();
	static int total;

	public static void main(String[] args) throws Exception {
		for (String[] f : read(Path.of(args[0], "catalogue.txt"))) {
			categories.add(new Category(Integer.parseInt(f[0]), f[1], Integer.parseInt(f[2])));
			total += Integer.parseInt(f[2]);
		}
		for (String[] f : read(Path.of(args[0], "photosets.txt"))) {
			photosets.put(f[0], f);
		}

		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		site.createContext("/", StubServer::site);
		site.start();

		char[] password = args[2].toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[1])) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		api.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// No api_key or signature is read, so every request is served, whereas Flickr rejects an
		// invalid key with code 100.
		api.createContext("/services/rest/", StubServer::flickr);
		api.start();
		System.out.println("stand-in server: " + categories.size() + " categories, " + total + " wallpapers");
	}

	static List<String[]> read(Path file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\\|"));
			}
		}
		return rows;
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> params = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static void html(HttpExchange ex, int status, String body) throws IOException {
		send(ex, status, "text/html; charset=utf-8",
				("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static int page(Map<String, String> params) {
		try {
			return Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	static Category category(int id) {
		for (Category c : categories) {
			if (c.id() == id) {
				return c;
			}
		}
		return null;
	}

	/** The WID of the i-th wallpaper of the whole catalogue, newest (i = 0) first. */
	static int newest(int i) {
		int g = total - 1 - i;
		for (Category c : categories) {
			if (g < c.count()) {
				return c.id() * ID_BASE + g + 1;
			}
			g -= c.count();
		}
		throw new IllegalStateException();
	}

	static boolean exists(int wid) {
		Category c = category(wid / ID_BASE);
		return c != null && wid % ID_BASE >= 1 && wid % ID_BASE <= c.count();
	}

	static void site(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = query(ex);
		int page = page(params);
		if (path.equals("/sub_categories.php")) {
			List<Category> byCount = new ArrayList<>(categories);
			byCount.sort((a, b) -> b.count() - a.count());
			StringBuilder body = new StringBuilder("<div class=\"panel\">");
			for (int i = (page - 1) * CATEGORIES_PER_PAGE; i < Math.min(page * CATEGORIES_PER_PAGE, byCount.size()); i++) {
				Category c = byCount.get(i);
				body.append("<a href=\"by_sub_category.php?id=").append(c.id()).append("&name=")
						.append(URLEncoder.encode(c.name() + " Wallpapers", StandardCharsets.UTF_8)).append("\">")
						.append(c.name()).append("</a>");
			}
			html(ex, 200, body.append("</div>").toString());
		} else if (path.equals("/by_category.php") && "3".equals(params.get("id"))) {
			List<Integer> wids = new ArrayList<>();
			for (int i = (page - 1) * PER_PAGE; i < Math.min(page * PER_PAGE, total); i++) {
				wids.add(newest(i));
			}
			html(ex, 200, grid(wids, page, (total + PER_PAGE - 1) / PER_PAGE));
		} else if (path.equals("/by_sub_category.php") && params.get("id") != null && params.get("id").matches("\\d+")
				&& category(Integer.parseInt(params.get("id"))) != null) {
			Category c = category(Integer.parseInt(params.get("id")));
			List<Integer> wids = new ArrayList<>();
			for (int n = (page - 1) * PER_PAGE + 1; n <= Math.min(page * PER_PAGE, c.count()); n++) {
				wids.add(c.id() * ID_BASE + n);
			}
			html(ex, 200, grid(wids, page, (c.count() + PER_PAGE - 1) / PER_PAGE));
		} else if (path.equals("/search.php")) {
			String[] words = params.getOrDefault("search", "").toLowerCase().trim().split("\\s+");
			List<Integer> wids = new ArrayList<>();
			for (Category c : categories) {
				boolean all = true;
				for (String w : words) {
					all &= c.name().toLowerCase().contains(w);
				}
				for (int n = 1; all && n <= c.count() && wids.size() < PER_PAGE; n++) {
					wids.add(c.id() * ID_BASE + n);
				}
			}
			html(ex, 200, grid(wids, 1, 1));
		} else if (path.equals("/big.php") && params.getOrDefault("i", "").matches("\\d+")
				&& exists(Integer.parseInt(params.get("i")))) {
			html(ex, 200, "<img id=\"main_wallpaper\" src=\"" + SITE + "images/" + params.get("i") + ".jpg\">");
		} else if (path.matches("/(thumb|images)/\\d+\\.jpg") && exists(Integer.parseInt(path.replaceAll("\\D", "")))) {
			int wid = Integer.parseInt(path.replaceAll("\\D", ""));
			// Full images (4:3) of even numbers are wider than 2000 px, of odd numbers narrower.
			boolean thumb = path.startsWith("/thumb/");
			int w = thumb ? 150 : wid % 2 == 0 ? 2400 : 1600;
			// Every picture is a flat fill of one colour at a fixed size, unlike the site's real
			// pictures: thumbnails are always 150×100, full images 2400×1800 or 1600×1200.
			send(ex, 200, "image/jpeg", jpeg(wid, w, thumb ? 100 : w * 3 / 4));
		} else {
			html(ex, 404, "Not found");
		}
	}

	static String grid(List<Integer> wids, int page, int pages) {
		StringBuilder body = new StringBuilder("<table class=\"thumbColumn thumb_default\"><tr><td>");
		for (int wid : wids) {
			body.append("<div class=\"boxgrid caption\"><a href=\"big.php?i=").append(wid).append("\"><img data-src=\"")
					.append(SITE).append("thumb/").append(wid).append(".jpg\"></a></div>");
		}
		body.append("</td></tr></table><ul class=\"pagination pagination-lg\">");
		// The first page, the current one, the last one, then "Next": the one before last is the total.
		for (int p : new TreeSet<>(List.of(1, Math.min(page, pages), pages))) {
			body.append("<li><a href=\"?page=").append(p).append("\">").append(p).append("</a></li>");
		}
		return body.append("<li><a href=\"?page=").append(page + 1).append("\">Next</a></li></ul>").toString();
	}

	/** A plain JPEG whose colour comes from the wallpaper's number. */
	static byte[] jpeg(int wid, int w, int h) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(wid * 0x9E3779B1 & 0xffffff));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	static void flickr(HttpExchange ex) throws IOException {
		Map<String, String> params = query(ex);
		String[] set = photosets.get(params.get("photoset_id"));
		String json;
		// Only flickr.photosets.getInfo is answered; every other method, even one Flickr has, gets
		// the code 112 failure.
		if (!"flickr.photosets.getInfo".equals(params.get("method"))) {
			json = "{\"stat\":\"fail\",\"code\":112,\"message\":\"Method not found\"}";
		} else if (set == null) {
			json = "{\"stat\":\"fail\",\"code\":1,\"message\":\"Photoset not found\"}";
		} else {
			// The photoset holds just id, title and description, while Flickr's getInfo also gives
			// the owner, photo counts and more.
			json = "{\"photoset\":{\"id\":\"" + set[0] + "\",\"title\":{\"_content\":\"" + escape(set[1])
					+ "\"},\"description\":{\"_content\":\"" + escape(set[2]) + "\"}},\"stat\":\"ok\"}";
		}
		// Without format=json the body is still bare JSON, where Flickr answers XML by default,
		// and nojsoncallback is ignored, so JSON requests are always wrapped.
		if ("json".equals(params.get("format"))) {
			json = "jsonFlickrApi(" + json + ")";
		}
		send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	static String escape(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
