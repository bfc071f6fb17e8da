/*
 * Parses a device reply of at least 100 bytes: text up to the first zero byte is split on commas
 * into Ip, Mac and SN; shorter input or fewer than three fields leaves all three null.
 */
package com.drarivel.ezlink;

/**
 * 
 * RAK device information class
 * 
 */
public class RAKInfo {

	public String Ip;
	public String Mac;
	public String SN;

	private static final int BeaconSize = 100;

	public RAKInfo(byte[] beacon) {
		if (beacon.length >= BeaconSize) {

			int i = 0;

			while (i < beacon.length) {
				if ((beacon[i]) == 0)
					break;
				i++;
			}

			String strData = new String(beacon, 0, i);

			String[] recvInfo = strData.split(",");

			if ((recvInfo == null) || (recvInfo.length < 3))
				return;

			Ip = recvInfo[0];
			Mac = recvInfo[1];
			SN = recvInfo[2];
		}
	}
}
