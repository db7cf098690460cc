/*
 * Serves HTTP proxy requests on the loopback address from files under a root folder. Each accepted
 * connection gets its own thread, which reads the request head. For a CONNECT it replies 200,
 * wraps the socket in server-side TLS from the PKCS12 keystore and reads the inner request. The
 * host and path then map to root/host/path, whose bytes go back with 200, or an empty 404, before
 * the connection closes.
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for every server and web service that the library calls by fixed address (not this
 * project's code). It listens on 127.0.0.1 and answers as the JVM's HTTP and HTTPS proxy: a
 * request, plain or tunnelled through CONNECT and TLS, is served from the file
 * folder/host/path (port and query left out), 404 where none stands. It holds no answer of its own.
 *
 * Run: java stub.StubServer folder port [keystore password]
 * then start the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port (and https.*).
 */
public class StubServer extends Thread {
    private final File root;
    private final ServerSocket server;
    private final SSLSocketFactory tls;

    public StubServer(File root, int port, String keystore, String password) throws Exception {
        super("stub-server");
        setDaemon(true);
        this.root = root;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        if (keystore == null) {
            tls = null;
        } else {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, password.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            tls = ctx.getSocketFactory();
        }
        start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() throws Exception {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                new Thread(() -> handle(s)).start();
            } catch (Exception e) {
                // closed
            }
        }
    }

    private void handle(Socket s) {
        try (Socket socket = s) {
            String[] request = readHead(s.getInputStream());
            if (request[0].startsWith("CONNECT ")) {
                String host = request[0].split(" ")[1].split(":")[0];
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
                SSLSocket ssl = (SSLSocket) tls.createSocket(s, host, s.getPort(), false);
                ssl.setUseClientMode(false);
                try (SSLSocket t = ssl) {
                    answer(readHead(t.getInputStream()), t.getOutputStream());
                }
            } else {
                answer(request, s.getOutputStream());
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    /** The request line, then the Host header's host. */
    private static String[] readHead(InputStream in) throws Exception {
        String[] head = {"", ""};
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b != '\n') {
                if (b != '\r') {
                    line.write(b);
                }
                continue;
            }
            String text = line.toString("UTF-8");
            line.reset();
            if (text.isEmpty()) {
                break;
            }
            if (head[0].isEmpty()) {
                head[0] = text;
            } else if (text.toLowerCase(Locale.ROOT).startsWith("host:")) {
                head[1] = text.substring(5).trim().split(":")[0];
            }
        }
        return head;
    }

    private void answer(String[] request, OutputStream out) throws Exception {
        // The method is ignored and the query cut off, so requests to one host and path get the
        // same file whatever their verb or query.
        String target = request[0].split(" ")[1].split("\\?")[0];
        String host = request[1];
        if (target.contains("://")) {
            String rest = target.substring(target.indexOf("://") + 3);
            int slash = rest.indexOf('/');
            host = (slash < 0 ? rest : rest.substring(0, slash)).split(":")[0];
            target = slash < 0 ? "/" : rest.substring(slash);
        }
        File file = new File(new File(root, host), target);
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        String head = (file.isFile() ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found")
                + "\r\nDate: " + http.format(new Date())
                + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("UTF-8"));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(new File(args[0]), Integer.parseInt(args[1]),
                args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null);
        System.out.println("stub server on 127.0.0.1:" + stub.port());
        stub.join();
    }
}
