/*
 * Stand-in for the game's servers that cannot be had here (the push server, the payment plugin's
 * update server, download hosts): a small HTTP server on 127.0.0.1 that answers GET and POST for a
 * path with the content of the file of that path under the folder it is pointed at, byte ranges
 * ("Range: bytes=a-b") included, and 404 for a path it has no file for. It keeps each request's
 * method, path, body and query, so a caller can see what was asked.
 */
package com.brisato.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileServer {
  private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

  private final File root;
  private final HttpServer server;
  /** "METHOD /path body" of each request, in the order they came. */
  public final List<String> requests = new ArrayList<String>();
  /** The query of each request (null where it had none), in the order they came. */
  public final List<String> queries = new ArrayList<String>();

  public FileServer(File root) throws IOException {
    this.root = root;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
  }

  public int start() {
    server.start();
    return server.getAddress().getPort();
  }

  /** http://127.0.0.1:port/ */
  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  public synchronized List<String> requests() {
    return new ArrayList<String>(requests);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
    synchronized (this) {
      requests.add(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
      queries.add(exchange.getRequestURI().getRawQuery());
    }
    File file = new File(root, path);
    if (!file.isFile()) {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    long length = file.length();
    long start = 0;
    long end = length - 1;
    int status = 200;
    String range = exchange.getRequestHeaders().getFirst("Range");
    Matcher m = range == null ? null : RANGE.matcher(range);
    if (m != null && m.matches()) {
      start = Long.parseLong(m.group(1));
      if (!m.group(2).isEmpty()) {
        end = Math.min(end, Long.parseLong(m.group(2)));
      }
      status = 206;
      exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
    }
    long count = Math.max(0, end - start + 1);
    exchange.sendResponseHeaders(status, count == 0 ? -1 : count);
    try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
      in.seek(start);
      byte[] buf = new byte[8192];
      while (count > 0) {
        int n = in.read(buf, 0, (int) Math.min(buf.length, count));
        if (n < 0) {
          break;
        }
        out.write(buf, 0, n);
        count -= n;
      }
    }
    exchange.close();
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) > 0) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }
}
