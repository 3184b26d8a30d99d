package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the MenueAd and Apk Exchange ad servers, not the real ones: answers the bbmf and
 * AdExchange actions from a data file (stubs/standin/ads.properties is the default) in the byte
 * layouts that AdHeaderDecode, HouseAdDecode and AdResponseDecoder read, and logs every post it
 * receives. The app reaches it through the JVM's http.proxyHost and http.proxyPort.
 *
 * Run as a command: java -cp target/classes standin.AdServer [data file] [port]
 */
public class AdServer implements HttpHandler {
	/** "action body" of each post received, in order. */
	public final List<String> records = Collections.synchronizedList(new ArrayList<String>());
	private final Properties data;
	private HttpServer server;

	public AdServer(Properties data) {
		this.data = data;
	}

	public static Properties load(String file) throws IOException {
		Properties data = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			data.load(in);
		}
		return data;
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. Gives the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1);
		String body = new String(exchange.getRequestBody().readAllBytes(), "utf-8");
		records.add(action + " " + body);
		System.out.println("ad server: " + path + " " + body);
		byte[] answer;
		if (action.equals("application_headFile.action")) {
			answer = header();
		} else if (action.equals("application_testHouseAd.action")) {
			answer = ad("house.", "text", "href", "package");
		} else if (action.equals("request_adRequsetFind.action")) {
			answer = ad("exchange.", "url", "description");
		} else if (action.equals("application_clickRecord.action")
				|| action.equals("application_installRecord.action")
				|| action.equals("request_clickRecSave.action")) {
			answer = new byte[0];
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	/** Version 2, the status and a channel id of zeros, the start that all answers share. */
	private DataOutputStream start(ByteArrayOutputStream bytes) throws IOException {
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(2);
		out.writeByte(Integer.parseInt(data.getProperty("status", "1")));
		out.write(new byte[16]);
		return out;
	}

	/** flush time, then per listed code: rate, simultaneous and failover. */
	private byte[] header() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = start(bytes);
		out.writeShort(Integer.parseInt(data.getProperty("flush")));
		List<String[]> sdks = new ArrayList<String[]>();
		for (int code = 0; code < 256; code++) {
			String sdk = data.getProperty("sdk." + code);
			if (sdk != null) {
				sdks.add((code + "," + sdk).split(","));
			}
		}
		out.writeByte(sdks.size());
		for (String[] sdk : sdks) {
			for (String value : sdk) {
				out.writeByte(Integer.parseInt(value.trim()));
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * type, id and image, the field that only type 1 has, then the fields that both types have.
	 */
	private byte[] ad(String prefix, String typeOneField, String... fields) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = start(bytes);
		int type = Integer.parseInt(data.getProperty(prefix + "type"));
		out.writeByte(type);
		out.writeInt(Integer.parseInt(data.getProperty(prefix + "id")));
		byte[] image = Files.readAllBytes(Paths.get(data.getProperty(prefix + "image")));
		out.writeInt(image.length);
		out.write(image);
		if (type == 1) {
			text(out, data.getProperty(prefix + typeOneField));
		}
		for (String field : fields) {
			text(out, data.getProperty(prefix + field));
		}
		return bytes.toByteArray();
	}

	private static void text(DataOutputStream out, String text) throws IOException {
		byte[] bytes = text.getBytes("utf-8");
		out.writeShort(bytes.length);
		out.write(bytes);
	}

	public static void main(String[] args) throws IOException {
		AdServer server = new AdServer(load(args.length > 0 ? args[0] : "stubs/standin/ads.properties"));
		int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("ad server on 127.0.0.1:" + port);
	}
}
