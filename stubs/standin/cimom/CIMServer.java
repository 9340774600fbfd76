/*
 * Stand-in for the CIM object manager that wbem/client talks to, which can't be had here. It
 * serves the CIM operations over HTTP at /sld/cimom from an in-memory repository (Repository),
 * reading and writing CIM-XML and the binary format with the project's own codecs.
 *
 * Start: java -cp target/classes standin.cimom.CIMServer PORT USER PASSWORD [--no-binary] [--keystore FILE PASSWORD]
 * --no-binary makes it refuse the binary format with 415, as an older server does; --keystore
 * serves HTTPS with the key in that PKCS12 key store.
 */
package standin.cimom;

import com.sap.sld.api.util.Version;
import com.sap.sld.api.wbem.cim.CIMMessage;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.transform.CIMBinaryParser;
import com.sap.sld.api.wbem.transform.CIMBinaryWriter;
import com.sap.sld.api.wbem.transform.CIMXmlParser;
import com.sap.sld.api.wbem.transform.CIMXmlWriter;
import com.sap.sld.api.wbem.transform.ICIMParser;
import com.sap.sld.api.wbem.transform.ICIMWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CIMServer {

	/** The version the server tells in its SAP-CIM-Server header. */
	static final Version VERSION = new Version(4, 1, 0);

	private final HttpServer server;
	private final String authorization;
	private final boolean refuseBinary;
	private final Repository repository;

	/**
	 * @param port the port to listen on, 0 for any free port.
	 * @param refuseBinary whether requests in the binary format are refused with 415.
	 */
	public CIMServer(int port, String user, String password, boolean refuseBinary) throws IOException {
		this(HttpServer.create(new InetSocketAddress(port), 0), user, password, refuseBinary);
	}

	/**
	 * Serves the same over TLS, with the key and certificate of the key store.
	 */
	public CIMServer(int port, String user, String password, boolean refuseBinary, KeyStore keyStore, char[] keyPassword)
			throws IOException, GeneralSecurityException {
		this(https(port, keyStore, keyPassword), user, password, refuseBinary);
	}

	private static HttpServer https(int port, KeyStore keyStore, char[] keyPassword) throws IOException, GeneralSecurityException {
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, keyPassword);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		return server;
	}

	private CIMServer(HttpServer server, String user, String password, boolean refuseBinary) throws IOException {
		this.server = server;
		this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		this.refuseBinary = refuseBinary;
		this.repository = new Repository(new ElementName(InetAddress.getLocalHost().getHostName()));
		server.createContext("/sld/cimom", this::handle);
		server.createContext("/sld/rtc", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cimom\"");
				reply(exchange, 401, null);
			} else if (!"POST".equals(exchange.getRequestMethod())) {
				// LogOut, PING and any other method without a CIM message
				reply(exchange, 200, null);
			} else {
				String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
				boolean binary = contentType != null && contentType.startsWith("application/octet-stream");
				if (binary && refuseBinary) {
					reply(exchange, 415, null);
				} else {
					answer(exchange, binary);
				}
			}
		} finally {
			exchange.close();
		}
	}

	private void answer(HttpExchange exchange, boolean binary) throws IOException {
		InputStream in = new ByteArrayInputStream(exchange.getRequestBody().readAllBytes());
		if ("deflate".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new InflaterInputStream(in);
		}
		byte[] body;
		try {
			ICIMParser parser = binary ? (ICIMParser) new CIMBinaryParser() : new CIMXmlParser();
			CIMMessage request = (CIMMessage) parser.parse(in);
			CIMMessage response = new CIMMessage(request.getId(), request.getProtocolVersion());
			for (int i = 0; i < request.getRequests().size(); i++) {
				response.addResponse(repository.execute((CIMMessage.CIMRequest) request.getRequests().get(i)));
			}
			ICIMWriter writer = binary ? (ICIMWriter) new CIMBinaryWriter() : new CIMXmlWriter(false);
			String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			if (accepted != null && accepted.contains("deflate")) {
				exchange.getResponseHeaders().set("Content-Encoding", "deflate");
				body = writer.toCompressed(response);
			} else {
				body = writer.toByteArray(response);
			}
		} catch (CIMException | RuntimeException e) {
			exchange.getResponseHeaders().set("CIMError", "request-not-valid");
			reply(exchange, 400, e.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		exchange.getResponseHeaders().set("CIMOperation", "MethodResponse");
		exchange.getResponseHeaders().set("SAP-CIM-Server", VERSION.toString());
		exchange.getResponseHeaders().set("Content-Type", binary ? "application/octet-stream" : "application/xml; charset=utf-8");
		reply(exchange, 200, body);
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		if (args.length < 3) {
			System.err.println("usage: CIMServer PORT USER PASSWORD [--no-binary] [--keystore FILE PASSWORD]");
			System.exit(2);
		}
		List options = Arrays.asList(args);
		boolean refuseBinary = options.contains("--no-binary");
		int keystore = options.indexOf("--keystore");
		CIMServer server;
		if (keystore > 0) {
			KeyStore keyStore = KeyStore.getInstance(new File(args[keystore + 1]), args[keystore + 2].toCharArray());
			server = new CIMServer(Integer.parseInt(args[0]), args[1], args[2], refuseBinary, keyStore, args[keystore + 2].toCharArray());
		} else {
			server = new CIMServer(Integer.parseInt(args[0]), args[1], args[2], refuseBinary);
		}
		server.start();
		System.out.println("CIM server stand-in listening on port " + server.getPort() + " at /sld/cimom" + (keystore > 0 ? " (https)" : ""));
	}
}
