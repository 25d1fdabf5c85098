// Stand-in for the vendor's weibo/push server, http://push.cms.vendor.example/wb/ (bind page,
// unbind, forward, comment, share, pictures), and for weibo's timeline API
// https://api.weibo.com/2/statuses/user_timeline.json, serving the STATUSES below.
// It is an HTTP proxy on localhost, so the app's URLs stay as they are: tests point
// http.proxyHost/http.proxyPort at it, and a plain-http request arrives with its whole URL in the
// request line; tests point https.proxyHost/https.proxyPort at it too, and it answers CONNECT by
// speaking TLS itself, with a self-signed certificate for api.weibo.com that start() makes with the
// JDK's keytool into target/vendor.p12 (tests trust that file through javax.net.ssl.trustStore).
// Bindings (per app user uid and sname), forwards, comments and shares are kept in memory; an account
// whose screen name posted one of the STATUSES binds under that user's id, any other under a new id.
// Tests call VendorServer.start(port); by hand: java stubs/server/VendorServer.java [port].

package com.rallevik;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import static java.nio.charset.StandardCharsets.UTF_8;

public class VendorServer {
    public static final String KEYSTORE = "target/vendor.p12", PASSWORD = "changeit";
    static final String IMG = "http://push.cms.vendor.example/wb/img/";
    static final String SOURCE = "<a href=\"http://weibo.com/\" rel=\"nofollow\">新浪微博</a>";
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /** id, user id, screen name, created_at, text, picture, reposts, comments, id of the status it forwards. */
    static final String[][] STATUSES = {
        { "3500000000000001", "1830000001", "瞭望新闻", "Mon Mar 04 09:15:00 +0800 2013", "早安！今天的新闻早报出炉了，看看都有哪些大事。", "zaobao", "12", "3", "" },
        { "3500000000000002", "1830000001", "瞭望新闻", "Mon Mar 04 08:30:00 +0800 2013", "一起关注城市交通。", "", "5", "1", "3500000000000003" },
        { "3500000000000003", "1830000002", "城市观察", "Mon Mar 04 07:50:00 +0800 2013", "地铁三号线今天开通，早高峰客流平稳。", "ditie", "40", "8", "" },
    };
    static ServerSocket server;
    static SSLSocketFactory tls;
    static int lastUserid = 2000000000;
    static final Map<String, String> bindings = new HashMap<>();
    static final List<String> forwards = new ArrayList<>(), comments = new ArrayList<>(), shares = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8392);
        System.out.println("VendorServer: proxy on localhost:" + server.getLocalPort());
        Thread.currentThread().join();
    }

    /** Starts the server in this JVM; does nothing if it already runs here or the port is taken. */
    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            if (!new File(KEYSTORE).exists()) {
                new File(KEYSTORE).getParentFile().mkdirs();
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "api.weibo.com",
                        "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.weibo.com",
                        "-ext", "SAN=dns:api.weibo.com", "-storetype", "PKCS12", "-keystore", KEYSTORE,
                        "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start().waitFor();
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                ks.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS"); // under Robolectric: Conscrypt, as the app's side
            ctx.init(kmf.getKeyManagers(), null, null);
            tls = ctx.getSocketFactory();
            ServerSocket s = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        Socket c = s.accept();
                        Thread w = new Thread(() -> serve(c));
                        w.setDaemon(true);
                        w.start();
                    } catch (Exception e) {
                        return;
                    }
                }
            }, "vendor-server");
            t.setDaemon(true);
            t.start();
            server = s;
        } catch (BindException e) {
            return;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized boolean bound(String uid, String sname) { return bindings.containsKey(uid + "/" + sname); }

    public static synchronized List<String> forwards() { return new ArrayList<>(forwards); }

    public static synchronized List<String> comments() { return new ArrayList<>(comments); }

    public static synchronized List<String> shares() { return new ArrayList<>(shares); }

    /** One request: a proxied http one, or CONNECT followed by one request inside TLS. */
    static void serve(Socket s) {
        try (Socket c = s) {
            InputStream in = c.getInputStream();
            String[] line = readLine(in).split(" ");
            int length = 0;
            for (String h; !(h = readLine(in)).isEmpty();) {
                if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
            }
            if (line[0].equals("CONNECT")) {
                c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
                c.getOutputStream().flush();
                SSLSocket ssl = (SSLSocket) tls.createSocket(c, "localhost", c.getPort(), true);
                ssl.setUseClientMode(false);
                serve(ssl);
                return;
            }
            byte[] body = in.readNBytes(length);
            URI uri = new URI(line[1]);
            Map<String, String> q = params(uri.getRawQuery());
            q.putAll(params(new String(body, UTF_8)));
            answer(c.getOutputStream(), line[0], uri.getPath(), uri.getRawQuery(), q);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static synchronized void answer(OutputStream o, String method, String path, String query, Map<String, String> q) throws Exception {
        String key = q.get("uid") + "/" + q.get("sname");
        if (path.equals("/wb/bind_v2.php") && method.equals("GET")) {
            send(o, "200 OK", "text/html; charset=utf-8", "<html><body><form method=\"post\" action=\"bind_v2.php?"
                    + query.replace("&", "&amp;") + "\">帐号 <input name=\"username\"> 密码 <input name=\"password\" type=\"password\">"
                    + " <input type=\"submit\" value=\"绑定\"></form></body></html>", "");
        } else if (path.equals("/wb/bind_v2.php")) {
            String name = q.getOrDefault("username", ""), userid = null;
            for (String[] s : STATUSES) if (s[2].equals(name)) userid = s[1];
            if (userid == null) userid = String.valueOf(++lastUserid);
            bindings.put(key, userid);
            send(o, "302 Found", "text/html", "", "Location: http://push.cms.vendor.example/wb/bind_result.php?sname="
                    + q.get("sname") + "&userid=" + userid + "&username=" + URLEncoder.encode(name, UTF_8) + "\r\n");
        } else if (path.equals("/wb/bind_result.php")) {
            send(o, "200 OK", "text/html; charset=utf-8", "<html><body>绑定成功</body></html>", "");
        } else if (path.equals("/wb/unbind.php")) {
            bindings.remove(key);
            send(o, "200 OK", "application/json", "{\"code\":\"1\",\"msg\":\"已取消绑定\"}", "");
        } else if (path.matches("/wb/(forward|comment|share)\\.php")) {
            String kind = path.substring(4, path.length() - 4), id = q.getOrDefault("id", ""), text = q.getOrDefault("text", "");
            String code = "1", msg = kind.equals("forward") ? "转发成功" : kind.equals("comment") ? "评论成功" : "分享成功";
            if (!bindings.containsKey(key)) {
                code = "2";
                msg = "帐号未绑定";
            } else if (text.isEmpty() && !kind.equals("forward")) {
                code = "0";
                msg = "内容不能为空";
            } else if (!kind.equals("share") && find(id) == null) {
                code = "0";
                msg = "微博不存在或已被删除";
            } else {
                (kind.equals("forward") ? forwards : kind.equals("comment") ? comments : shares).add(q.get("sname") + " " + id + " " + text);
            }
            send(o, "200 OK", "application/json", "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}", "");
        } else if (path.startsWith("/wb/img/")) {
            o.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + PNG.length + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
            o.write(PNG);
        } else if (path.equals("/2/statuses/user_timeline.json")) {
            List<String[]> mine = new ArrayList<>();
            for (String[] s : STATUSES) if (s[1].equals(q.get("uid"))) mine.add(s);
            int count = Integer.parseInt(q.getOrDefault("count", "20")), from = (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * count;
            StringBuilder j = new StringBuilder();
            for (int i = from; i < Math.min(from + count, mine.size()); i++) j.append(j.length() > 0 ? "," : "").append(status(mine.get(i)));
            send(o, "200 OK", "application/json", "{\"statuses\":[" + j + "],\"total_number\":" + mine.size() + "}", "");
        } else {
            send(o, "404 Not Found", "text/plain", "not found", "");
        }
        o.flush();
    }

    static String[] find(String id) {
        for (String[] s : STATUSES) if (s[0].equals(id)) return s;
        return null;
    }

    static String status(String[] s) {
        StringBuilder j = new StringBuilder("{\"id\":" + s[0] + ",\"created_at\":" + q(s[3]) + ",\"text\":" + q(s[4])
                + ",\"source\":" + q(SOURCE) + ",\"reposts_count\":" + s[6] + ",\"comments_count\":" + s[7]);
        if (!s[5].isEmpty()) j.append(",\"thumbnail_pic\":" + q(IMG + "thumb_" + s[5] + ".png") + ",\"bmiddle_pic\":" + q(IMG + "bmiddle_" + s[5] + ".png"));
        j.append(",\"user\":{\"id\":" + s[1] + ",\"screen_name\":" + q(s[2]) + ",\"profile_image_url\":" + q(IMG + "u" + s[1] + ".png") + "}");
        if (!s[8].isEmpty()) j.append(",\"retweeted_status\":" + status(find(s[8])));
        return j.append("}").toString();
    }

    static String q(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    static void send(OutputStream o, String status, String type, String body, String headers) throws Exception {
        byte[] b = body.getBytes(UTF_8);
        o.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + b.length
                + "\r\nConnection: close\r\n" + headers + "\r\n").getBytes(UTF_8));
        o.write(b);
    }

    static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String p : s.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), UTF_8), URLDecoder.decode(p.substring(i + 1), UTF_8));
        }
        return m;
    }

    static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0 && c != '\n';) if (c != '\r') b.write(c);
        return b.toString(UTF_8);
    }
}
