/*
 * Stand-in for the inverter's Wi-Fi module (a device, not rebuilt), bound to 127.0.0.1 only:
 * - HTTP with Basic authorization, as APLinkManager calls it on the Wi-Fi gateway's address:
 *   GET /sta_search_en.html lists the networks it sees; POST /finish_success_en.html with sta_ssid
 *   (and sta_psk) and module_cmd=finish keeps that configuration, module_cmd=finish alone resets it.
 * - UDP 48899: answers WIFIKIT-214028-READ with its "ip,mac,sn" line (the LAN scan).
 * - UDP for the EasySdk stand-in: keeps what it is sent and answers with its 6-byte MAC.
 * Start: java -cp target/test-classes module.WifiModule [HTTP_PORT [EASYSDK_PORT]] (defaults 80, 48898).
 */
package module;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiModule {

    public static final String MAC = "60:C5:A8:12:34:56";
    public static final String SN = "1000000000000001";
    static final int SCAN_PORT = 48899;
    static final String SCAN_REQUEST = "WIFIKIT-214028-READ";

    private final List<String> visibleNetworks = List.of("HomeNet", "Office-2.4G", "Neighbour");
    private final String credentials;
    private final HttpServer http;
    private final DatagramSocket scanSocket;
    private final DatagramSocket easySocket;

    private volatile String ssid = "";
    private volatile String psk = "";
    private volatile byte[] easyPayload;

    public WifiModule(int httpPort, int easyPort, String user, String password) throws IOException {
        credentials = user + ":" + password;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::serve);
        scanSocket = new DatagramSocket(new InetSocketAddress(loopback, SCAN_PORT));
        easySocket = new DatagramSocket(new InetSocketAddress(loopback, easyPort));
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int easyPort = args.length > 1 ? Integer.parseInt(args[1]) : 48898;
        new WifiModule(httpPort, easyPort, "admin", "admin").start();
        System.out.println("Wi-Fi module stand-in: HTTP 127.0.0.1:" + httpPort + ", UDP " + SCAN_PORT + " and " + easyPort);
    }

    public void start() {
        http.start();
        answerOn(scanSocket, true);
        answerOn(easySocket, false);
    }

    public void stop() {
        http.stop(0);
        scanSocket.close();
        easySocket.close();
    }

    public String getSsid() {
        return ssid;
    }

    public String getPsk() {
        return psk;
    }

    public int getEasyPort() {
        return easySocket.getLocalPort();
    }

    public byte[] getEasyPayload() {
        return easyPayload;
    }

    private void answerOn(final DatagramSocket socket, final boolean scan) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[512];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    byte[] reply;
                    if (scan) {
                        String text = new String(buffer, 0, packet.getLength(), StandardCharsets.US_ASCII);
                        if (!text.equals(SCAN_REQUEST)) {
                            continue;
                        }
                        reply = ("127.0.0.1," + MAC + "," + SN).getBytes(StandardCharsets.US_ASCII);
                    } else {
                        easyPayload = Arrays.copyOf(buffer, packet.getLength());
                        reply = macBytes();
                    }
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        }, scan ? "module-scan" : "module-easysdk");
        thread.setDaemon(true);
        thread.start();
    }

    private static byte[] macBytes() {
        String[] parts = MAC.split(":");
        byte[] mac = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return mac;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        String page;
        int status = 200;
        String path = exchange.getRequestURI().getPath();
        if (auth == null || !auth.trim().equals(expected)) {
            status = 401;
            page = "<html><body>Unauthorized</body></html>";
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"module\"");
        } else if (path.equals("/sta_search_en.html") && exchange.getRequestMethod().equals("GET")) {
            StringBuilder sb = new StringBuilder("<html><body><table>");
            for (String network : visibleNetworks) {
                sb.append("<tr onclick=\"selectedSSIDChange('").append(network).append("','WPA2')\"><td>")
                        .append(network).append("</td></tr>\n");
            }
            page = sb.append("</table></body></html>").toString();
        } else if (path.equals("/finish_success_en.html") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!"finish".equals(form.get("module_cmd"))) {
                status = 400;
                page = "<html><body>Bad request</body></html>";
            } else {
                ssid = form.getOrDefault("sta_ssid", "");
                psk = form.getOrDefault("sta_psk", "");
                page = "<html><body>" + (ssid.isEmpty() ? "Module reset" : "Saved: " + ssid) + "</body></html>";
            }
        } else {
            status = 404;
            page = "<html><body>Not found</body></html>";
        }
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
