/*
 * Checks RestRequest.httpGet against local HttpServers that answer every path with a fixed status
 * and body, and against a port with nothing listening. The helper get turns each asynchronous
 * result into one "status content" string.
 */
package com.lorbeza.framework.network;

import static org.junit.Assert.assertEquals;

import com.lorbeza.engine.application.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class RestRequestTest {
	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** Serves status and body at every path on 127.0.0.1. */
	public static HttpServer serve(final int status, final String body) throws Exception {
		// Port 0 lets the system pick a free port, which callers read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String get(int port) throws Exception {
		// A one-element array holds the callback's result, since the lambda can only capture
		// effectively final locals.
		final RestResult[] result = new RestResult[1];
		RestRequest.httpGet("http://127.0.0.1:" + port + "/me", r -> result[0] = r);
		// Polls every 10 ms for at most 500 rounds, about 5 seconds in all.
		for (int i = 0; i < 500 && result[0] == null; i++) {
			Thread.sleep(10);
		}
		return result[0].httpStatus + " " + result[0].content;
	}

	@Test
	public void answersStatusAndBodyAndUnreachableServerIsNot200() throws Exception {
		HttpServer ok = serve(200, "{\"id\":\"7\"}");
		HttpServer failed = serve(404, "missing");
		assertEquals("200 {\"id\":\"7\"}", get(ok.getAddress().getPort()));
		assertEquals("404 missing", get(failed.getAddress().getPort()));
		ok.stop(0);
		failed.stop(0);
		// Opening and then closing a ServerSocket yields a port with nothing listening, where the
		// request reports status 0 and empty content.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertEquals("0 ", get(closed.getLocalPort()));
	}
}
