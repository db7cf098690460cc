/*
 * Runs a small HTTP relay on loopback. The constructor binds and starts the thread, run accepts
 * connections and hands each socket to the shared SoMananger.threads pool, and handle serves one
 * request per socket. A GET for /download?url=X fetches X with tool's default headers and streams
 * the upstream status, content type, length and body back; any other path gets an empty 404.
 * stopServer closes the listening socket, which ends the accept loop.
 */
package com.brivelia.so.parser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 内部WEB服务, 只监听 127.0.0.1
 * GET /download?url=地址 : 下载该地址并转发给APP
 */
public class nginx extends Thread {
	private ServerSocket server = null;

	public nginx(int port) {
		super("nginx");
		// If binding fails, server stays null, the thread is never started and the failure is only
		// printed.
		try {
			server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			start();
		} catch (Throwable e) {
			System.out.println("web服务启动失败 -> " + e);
		}
	}

	@Override
	public void run() {
		// Accept errors are ignored so one bad connection does not stop the loop; closing the
		// socket makes isClosed true and ends it.
		while (server != null && !server.isClosed()) {
			try {
				final Socket s = server.accept();
				SoMananger.threads.execute(new Runnable() {
					@Override
					public void run() {
						handle(s);
					}
				});
			} catch (Throwable e) {
			}
		}
	}

	private void handle(Socket s) {
		HttpURLConnection c = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String[] request = reader.readLine().split(" ");
			String line;
			while ((line = reader.readLine()) != null && line.length() > 0) {
			}
			OutputStream out = s.getOutputStream();
			if (request.length > 1 && request[1].startsWith("/download?url=")) {
				// Everything after the prefix is taken as the upstream address, so a query string
				// inside it, as built by tool.cdnDownload, passes through as is.
				c = tool.get().open(request[1].substring("/download?url=".length()), tool.get().Headers);
				int code = c.getResponseCode();
				// For statuses of 400 and up the error stream is relayed, so the app still
				// receives the upstream body.
				InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
				StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + c.getResponseMessage() + "\r\n");
				if (c.getContentType() != null) {
					head.append("Content-Type: ").append(c.getContentType()).append("\r\n");
				}
				if (c.getContentLength() >= 0) {
					head.append("Content-Length: ").append(c.getContentLength()).append("\r\n");
				}
				out.write(head.append("Connection: close\r\n\r\n").toString().getBytes("UTF-8"));
				if (in != null) {
					tool.copy(in, out);
				}
			} else {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
			}
			out.flush();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.disconnect();
			}
			try {
				s.close();
			} catch (Throwable e) {
			}
		}
	}

	public void stopServer() {
		try {
			server.close();
		} catch (Throwable e) {
		}
	}
}
