package com.brivovo.stubs;

import java.io.IOException;

// Starts the stand-in servers on the names the app calls; stubs/hosts (given to the JVM as
// -Djdk.net.hosts.file) puts these names on loopback addresses.
public class Servers {
	// Starts both once per JVM: later calls, from any class loader, do nothing.
	public static synchronized void startAll() throws IOException
	{
		if (System.getProperty("stubs.servers") != null)
			return;
		SubmitWordServer.start("submit.example", 80);
		DictionaryServer.start("api.wordnik.com", 80);
		System.setProperty("stubs.servers", "started");
	}

	public static void main(String[] args) throws IOException
	{
		startAll();
	}
}
