// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that hands the app's calls,
// the Qiniu uploads (POST qiniu/upload) and the stored files (GET files/NAME) to Store.
package backend;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Server {
	final HttpServer http;
	final Store store;
	/** Base URL, ending with '/'. */
	public final String url;

	Server(HttpServer http) {
		this.http = http;
		url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		store = new Store(url);
		http.createContext("/", this::handle);
	}

	/** Starts on 127.0.0.1:port (0 = a free port). */
	public static Server start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		Server s = new Server(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
		s.http.start();
		return s;
	}

	public String uploadUrl() {
		return url + "qiniu/upload";
	}

	/** The last SMS code "sent" to this phone. */
	public String lastCode(String phone) {
		return store.lastCode(phone);
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("backend: " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url);
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), low = path.toLowerCase();
		byte[] body = ex.getRequestBody().readAllBytes(), out;
		int status = 200;
		String type = "application/json; charset=utf-8";
		try {
			synchronized (store) {
				if (low.startsWith("/files/")) {
					out = store.files.get(path.substring(7));
					type = low.endsWith(".png") ? "image/png" : low.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
					if (out == null) {
						status = 404;
						out = new byte[0];
					}
				} else if (low.equals("/qiniu/upload")) {
					Map<String, String> f = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
					JSONObject r = store.upload(f, f.getOrDefault("file", "").getBytes(ISO_8859_1));
					if (r == null) status = 401;
					out = (r == null ? "{\"error\":\"bad token\"}" : r.toString()).getBytes(UTF_8);
				} else {
					// Unlike Qiniu's form upload, which accepts any file bytes, this stub rejects
					// data that ImageIO cannot read as an image. It answers that case with HTTP
					// 200 and {"Code":2}, where Qiniu would report upload errors with a 4xx or 5xx
					// status. The only non-200 answer it gives an upload is 401 for an unknown or
					// already used token.
					String text = new String(body, UTF_8).trim();
					out = store.call(ex.getRequestMethod(), path, new JSONObject(text.isEmpty() ? "{}" : text)).toString().getBytes(UTF_8);
				}
			}
		} catch (Store.Fail f) {
			out = ("{\"Code\":" + f.code + "}").getBytes(UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			out = "{\"Code\":0}".getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** Fields of a multipart/form-data body, each as ISO-8859-1 text (so the file keeps its bytes). */
	static Map<String, String> multipart(String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		Map<String, String> m = new HashMap<>();
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (n.find()) m.put(n.group(1), part.substring(h + 4, part.length() - 2));
		}
		return m;
	}
}
