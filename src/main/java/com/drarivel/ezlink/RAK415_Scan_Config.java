/*
 * Finds devices on the local network over UDP and blocks its caller while doing so. Scan binds
 * port 55556, and a Timer sends a fixed query to the given address on port 48899 every 200 ms.
 * Meanwhile the calling thread reads replies into Rak415Info until the timer flags the end or a
 * receive fails. Each reply takes one 100-byte row, and a reply whose third comma-separated field
 * matches a stored row is skipped. All state is static and shared across calls.
 */
package com.drarivel.ezlink;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * RAK415 scan data process class
 * 
 */
public class RAK415_Scan_Config {

	private static int searchdesport = 48899; 
	private static int searchsrcport = 55556; 

	private static DatagramSocket udp_socket = null;   
	private static byte[] Boardcast; 
	private static String Boardcast_msg = "WIFIKIT-214028-READ";
	private static DatagramPacket BoardCast_data; 
	private static Timer timer = null;
	private static int count;  
	private static int line = 0;

	private static byte[] empty = new byte[0];
	private static boolean timeout = false; 
	private static DatagramPacket RecvPacket; 
	public static byte[][] Rak415Info; 
	private static byte[] RecvBuf; 

	/**
	 * Both the receive buffer and each row have this length; a longer datagram is cut to it.
	 */
	private static int datalength = 100;  
	private static TimerTask task;

	public static byte[][] Scan(final String IP) {
		if (IP != null) {

			// A fresh 100-row table for each call; rows after the last reply stay zero-filled.
			Rak415Info = new byte[100][datalength];
			count = 0;
			line = 0;
			timeout = false;
			Boardcast = Boardcast_msg.getBytes();

			BoardCast_data = new DatagramPacket(Boardcast, Boardcast.length);

			try {
				udp_socket = new DatagramSocket(searchsrcport);
				// A receive waits at most 1 s; the SocketTimeoutException is an IOException and
				// ends the loop, so one quiet second ends the scan.
				udp_socket.setSoTimeout(1000);
				BoardCast_data.setAddress(InetAddress.getByName(IP));
				BoardCast_data.setPort(searchdesport);

				if (timer == null) {
					timer = new Timer();

					// sends the broadcast up to 5 times, ends the scan on the 7th tick
					task = new TimerTask() {
						@Override
						public void run() {

							try {
								if ((IP != null) && (count < 5) && (BoardCast_data != null)) {
									udp_socket.send(BoardCast_data);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}

							count++;
							if (count == 7) {
								timeout = true;
								if (timer != null) {
									timer.cancel();
									timer = null;
									task.cancel();
									task = null;
								}
								count = 0;
							}
						}
					};

					timer.schedule(task, 0, 200);
				}
			} catch (Exception e) {
				// The port is taken (no socket of this scan to read or close): it ends with no device.
				return Rak415Info;
			}

			RecvBuf = new byte[datalength];
			RecvPacket = new DatagramPacket(RecvBuf, RecvBuf.length);

			while (true) {
				// timeout is only checked between receives, so the loop can outlast the timer by
				// up to one receive timeout.
				if (timeout) {
					break;
				}

				try {
					// Each reply is read into a cleared buffer at its full length.
					Arrays.fill(RecvBuf, (byte) 0);
					RecvPacket.setLength(datalength);
					udp_socket.receive(RecvPacket);
					String[] recvData = new String(RecvBuf).split(",");
					boolean mac = false;

					// Compares the third field, which RAKInfo reads as SN, with each stored row,
					// so a second reply from the same device is dropped.
					for (int i = 0; i < line; i++) {
						String[] Mac = new String(Rak415Info[i]).split(",");

						if (Mac[2].equals(recvData[2])) {
							mac = true;
						}
					}
					if (!mac) {
						for (int k = 0; k < datalength; k++) {
							Rak415Info[line][k] = RecvBuf[k];
						}
						line++;
					}
					if (line == 0) {
						for (int k = 0; k < datalength; k++) {
							Rak415Info[0][k] = RecvBuf[k];
						}
						line++;
					}
				} catch (IOException e) {
					break;
				} catch (Exception e) {
					// Other exceptions also end the scan, such as a 101st distinct reply
					// overflowing the table or a reply with fewer than three fields.
					break;
				}
			}
			udp_socket.close();
		}

		return Rak415Info;
	}
}
