/*
 * Adds up the /proc/net/dev byte counters of interfaces whose names start with the given prefixes.
 */
package com.obmerex.tianyibao.util;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 流量统计(API 8 以下): reads the byte counters of the mobile (rmnet) and Wi-Fi (tiwlan, eth)
 * interfaces from /proc/net/dev, as android.net.TrafficStats does on later releases.
 */
public class TrafficStatsLL {

	public static long getMobileTxBytes() {
		return sum(new String[] { "rmnet" }, 8);
	}

	public static long getMobileRxBytes() {
		return sum(new String[] { "rmnet" }, 0);
	}

	public static long getWifiTxBytes() {
		return sum(new String[] { "tiwlan", "wlan", "eth" }, 8);
	}

	public static long getWifiRxBytes() {
		return sum(new String[] { "tiwlan", "wlan", "eth" }, 0);
	}

	// column after the interface name: 0 = received bytes, 8 = transmitted bytes
	private static long sum(String[] prefixes, int column) {
		long total = 0;
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/net/dev"));
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String name = line.substring(0, colon).trim();
				for (String prefix : prefixes) {
					if (name.startsWith(prefix)) {
						// Take a line such as "rmnet0: 1234 10 0 0 0 0 0 0 5678 ...": the text
						// after the colon splits so that field 0 is 1234 received bytes and field
						// 8 is 5678 sent bytes. Several matching interfaces, such as rmnet0 and
						// rmnet1, are added together.
						String[] fields = line.substring(colon + 1).trim().split("\\s+");
						total += Long.parseLong(fields[column]);
						break;
					}
				}
			}
			reader.close();
		} catch (Exception e) {
			// Any failure, from a missing file to a short or unparsable line, makes the whole sum
			// 0 rather than a partial total.
			return 0;
		}
		return total;
	}
}
