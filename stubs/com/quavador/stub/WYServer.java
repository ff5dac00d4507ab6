package com.quavador.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the app's server, which can't be had here: a small working replacement that
 * listens on this machine and keeps its users and their synced data in memory. It answers the
 * requests the app makes (form posts, JSON answers):
 * levels/getScoreLevel, logins/register, logins/login, syncs/setSyncData, syncs/getSyncData.
 * Start it with: java -cp target/classes com.quavador.stub.WYServer [port] (8080 by default).
 */
public class WYServer {
	private final HttpServer server;
	private final int scoreHigh, scoreLow;
	private final Map<String, User> users = new HashMap<String, User>();

	private static class User {
		String pass, lastTime = "", marks = "[]", hards = "[]", collects = "[]";
		int progress;
	}

	public WYServer(int port, int scoreHigh, int scoreLow) throws IOException {
		this.scoreHigh = scoreHigh;
		this.scoreLow = scoreLow;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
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

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(exchange.getRequestBody());
		String answer = answer(exchange.getRequestURI().getPath(), form);
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer.startsWith("{") ? 200 : 404, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private String answer(String path, Map<String, String> form) {
		String name = form.getOrDefault("name", "");
		String pass = form.getOrDefault("pass", "");
		User user = users.get(name);
		boolean known = user != null && user.pass.equals(pass);
		switch (path) {
		case "/levels/getScoreLevel":
			return "{\"status\":1,\"data\":{\"scoreHigh\":" + scoreHigh + ",\"scoreLow\":" + scoreLow + "}}";
		case "/logins/register":
			if (user != null) {
				return refuse("该邮箱已被注册");
			}
			if (name.isEmpty() || pass.isEmpty()) {
				return refuse("邮箱和密码不能为空");
			}
			user = new User();
			user.pass = pass;
			users.put(name, user);
			return login(name, user);
		case "/logins/login":
			return known ? login(name, user) : refuse("用户名或者密码错误");
		case "/syncs/setSyncData":
			if (!known) {
				return refuse("用户名或者密码错误");
			}
			String lastTime = form.getOrDefault("lastTime", "");
			if (!lastTime.isEmpty() && lastTime.compareTo(user.lastTime) >= 0) {
				user.lastTime = lastTime;
				user.progress = Integer.parseInt(form.getOrDefault("progress", "0"));
				user.marks = form.getOrDefault("marks", "[]");
				user.hards = form.getOrDefault("hards", "[]");
				user.collects = form.getOrDefault("collects", "[]");
			}
			return "{\"status\":1}";
		case "/syncs/getSyncData":
			if (!known) {
				return refuse("用户名或者密码错误");
			}
			return "{\"status\":1,\"data\":{\"progress\":" + user.progress + ",\"lastTime\":" + quote(user.lastTime)
					+ ",\"marks\":" + user.marks + ",\"hards\":" + user.hards + ",\"collects\":" + user.collects + "}}";
		default:
			return "no such action";
		}
	}

	private static String login(String name, User user) {
		return "{\"status\":1,\"data\":{\"Login\":{\"name\":" + quote(name) + ",\"pass\":" + quote(user.pass)
				+ ",\"progress\":" + user.progress + "}}}";
	}

	private static String refuse(String info) {
		return "{\"status\":0,\"info\":" + quote(info) + "}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> parseForm(InputStream body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = body.read(buffer)) > 0) {
			bytes.write(buffer, 0, length);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	public static void main(String[] args) throws IOException {
		WYServer server = new WYServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, 85, 55);
		server.start();
		System.out.println("WYServer listening on http://127.0.0.1:" + server.getPort() + "/");
	}
}
