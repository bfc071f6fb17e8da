/*
 * Stand-in for the Wi-Fi module vendor's EasySdk (a device SDK, not rebuilt): while started it sends
 * the given bytes over UDP to the module's address, every 200 ms, and keeps the modules' replies.
 * The module's address is the setting easysdk.module (host:port, default 127.0.0.1:48898).
 */
package yhq.jad.easysdk;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EasySdk {

    private final ConcurrentLinkedQueue<DatagramPacket> replies = new ConcurrentLinkedQueue<>();
    private volatile DatagramSocket socket;
    private volatile String lastIp = "";

    public void Start(byte[] data, int len) {
        Stop();
        replies.clear();
        String[] address = System.getProperty("easysdk.module", "127.0.0.1:48898").split(":");
        final InetSocketAddress module = new InetSocketAddress(address[0], Integer.parseInt(address[1]));
        final byte[] payload = Arrays.copyOf(data, len);
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(200);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        final DatagramSocket running = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!running.isClosed()) {
                    try {
                        running.send(new DatagramPacket(payload, payload.length, module));
                        DatagramPacket reply = new DatagramPacket(new byte[64], 64);
                        running.receive(reply);
                        replies.add(reply);
                    } catch (SocketTimeoutException e) {
                        // nothing this round: send again
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "EasySdk").start();
    }

    public void Stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /** @return the next module reply, or null when none has come; never blocks */
    public byte[] chek_data() {
        DatagramPacket reply = replies.poll();
        if (reply == null) {
            return null;
        }
        lastIp = reply.getAddress().getHostAddress();
        return Arrays.copyOf(reply.getData(), reply.getLength());
    }

    /** @return the address of the module whose reply chek_data returned last */
    public String chek_ip() {
        return lastIp;
    }
}
