package com.brivovo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

// Starts the stand-in servers on the names the app calls; stubs/hosts (given to the JVM as
// -Djdk.net.hosts.file) puts these names on loopback addresses.
public class Servers {
	// Starts both once per JVM: later calls, from any class loader, do nothing.
	public static synchronized void startAll() throws IOException
	{
		if (System.getProperty("stubs.servers") != null)
			return;
		serve("submit.example", "/", new SubmitWordServer());
		serve("api.wordnik.com", "/v4/word.json/", new DictionaryServer());
		System.setProperty("stubs.servers", "started");
	}

	private static void serve(String host, String path, HttpHandler handler) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(host, 80), 0);
		server.createContext(path, handler);
		server.start();
	}

	// answers 200 with body as the given content type
	static void reply(HttpExchange ex, String type, String body) throws IOException
	{
		byte[] out = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	public static void main(String[] args) throws IOException
	{
		startAll();
	}
}
