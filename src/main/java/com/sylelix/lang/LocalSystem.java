/*
 * Holds process-wide settings in a Properties object and exposes them through static methods. On
 * first use, a private Actor loads the "orcus" properties and adds the local host's IP address
 * and, if it can find it, its MAC address. The MAC is looked up first with a UDP request to port
 * 137 of the host; if that fails, the code parses the output of "ipconfig /all". Every static
 * method forwards to the Actor returned by REF.
 */
package com.sylelix.lang;

import com.sylelix.utils.PropertiesUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;

import org.apache.commons.logging.Log;

public class LocalSystem {
	
	public static final String WEB_ROOT_PATH = "com.sylelix.sys.web.rootpath";

	public static final String WEB_INFO_PATH = "com.sylelix.sys.web.webinfopath";
	
	public static final String LOCALHOST = "com.sylelix.sys.localhost";
	
	public static final String LOCALHOST_MAC = "com.sylelix.sys.localhost.mac";
	
	public static final String HOSTID = "com.sylelix.sys.hostid";
	
	public static final String BROKER_DISABLE = "com.sylelix.broker.disable";
	
	public static final String BROKER_MULTICASTIP = "com.sylelix.broker.multicastip";
	
	public static final String BROKER_MULTICASTPORT = "com.sylelix.broker.multicastport";
	
	/**
	 * Returns the live Properties object, so changes made by the caller are seen by later
	 * getProperty calls.
	 */
	public static Properties getProperties() {
		return getActor().getProperties();
	}

	public static String getProperty(String key) {
		return getActor().getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return getActor().getProperty(key, defaultValue);
	}

	public static void setProperty(String key, String value) {
		getActor().setProperty(key, value);
	}

	public static String getMac(String host) throws IOException {
		return getActor().getMac(host);
	}

	public static void main(String[] args) {
		System.out.println("-- Orcus Properties --");
		getProperties().list(System.out);
		System.out.println("\r\n\r\n");
		System.out.println("-- System Properties --");
		System.getProperties().list(System.out);
	}

	/**
	 * The Actor comes from REF; its constructor runs the network lookups, so the first call may
	 * block for up to the socket timeout.
	 */
	private static Actor getActor() {
		return (Actor)REF.get();
	}

	private static Log LOG = LogFactory.getLog(LocalSystem.class.getName());

	/**
	 * REF builds an Actor through a throwaway LocalSystem instance, because Actor is an inner
	 * class and needs an enclosing object.
	 */
	private static final LocalReference REF = new LocalReference() {
		protected Object createInstance() {
			return new LocalSystem().new Actor();
		}
	};

	private class Actor {

		/**
		 * Never null after construction: a failed load falls back to an empty Properties.
		 */
		private Properties _props;

		private Actor() {
			try {
				_props = PropertiesUtil.loadProperties("orcus");
			} catch (Throwable t) {
				_props = new Properties();
			}
			setProperty("u.m.e", "1");

			try {
				// If the local address cannot be resolved, the loopback address is stored so the
				// MAC lookup below still has a host.
				setProperty(LOCALHOST, InetAddress.getLocalHost().getHostAddress());
			} catch (Throwable t) {
				LOG.warn(LOCALHOST, t);
				setProperty(LOCALHOST, "127.0.0.1");
			}
			try {
				// Inside Actor, getMac and setProperty resolve to Actor's own methods, not the
				// static ones. If neither lookup succeeds, LOCALHOST_MAC stays unset.
				setProperty(LOCALHOST_MAC, getMac(getProperty(LOCALHOST)));
			} catch (Throwable t) {
				try {
					String mac = getLocalMacOnWindow();
					// An empty result from the ipconfig parse means nothing was found, so the
					// property is left alone.
					if (mac.length() > 0) {
						setProperty(LOCALHOST_MAC, mac);
					}
				} catch (Throwable t1) {
					LOG.warn(LOCALHOST_MAC, t1);
				}
			}
		}

		private Properties getProperties() {
			return _props;
		}

		private String getProperty(String key) {
			return _props.getProperty(key);
		}

		private String getProperty(String key, String defaultValue) {
			return _props.getProperty(key, defaultValue);
		}

		private void setProperty(String key, String value) {
			_props.setProperty(key, value);
		}

		// Sends a NetBIOS node status request (UDP 137) and reads the MAC from the reply.
		private String getMac(String host) throws IOException {
			byte buf[] = new byte[2048];
			DatagramPacket dp = new DatagramPacket(buf, buf.length);
			byte bt[] = new byte[50];
			bt[3] = 16;
			bt[5] = 1;
			bt[12] = 32;
			bt[13] = 67;
			bt[14] = 75;
			bt[15] = 65;
			bt[16] = 65;
			bt[17] = 65;
			bt[18] = 65;
			bt[19] = 65;
			bt[20] = 65;
			bt[21] = 65;
			bt[22] = 65;
			bt[23] = 65;
			bt[24] = 65;
			bt[25] = 65;
			bt[26] = 65;
			bt[27] = 65;
			bt[28] = 65;
			bt[29] = 65;
			bt[30] = 65;
			bt[31] = 65;
			bt[32] = 65;
			bt[33] = 65;
			bt[34] = 65;
			bt[35] = 65;
			bt[36] = 65;
			bt[37] = 65;
			bt[38] = 65;
			bt[39] = 65;
			bt[40] = 65;
			bt[41] = 65;
			bt[42] = 65;
			bt[43] = 65;
			bt[44] = 65;
			bt[47] = 33;
			bt[49] = 1;
			byte bt1[] = bt;
			DatagramPacket pac = new DatagramPacket(bt1, bt1.length, InetAddress.getByName(host), 137);
			DatagramSocket cli = new DatagramSocket();
			try {
				// The 16-second timeout bounds the wait in receive; on timeout the exception
				// propagates and the constructor falls back to ipconfig.
				cli.setSoTimeout(16000);
				cli.send(pac);
				cli.receive(dp);
			} finally {
				cli.close();
			}
			// The reply byte at offset 56 is used as a count of 18-byte entries starting at offset
			// 57. The six MAC bytes follow those entries, so with 2 entries they are at 93 to 98.
			int x = buf[56];
			int y = 57 + x * 18;
			StringBuffer strb = new StringBuffer("/");
			for (int w = 0; w < x; w++) {
				boolean flag = true;
				for (int m = 0; m < 18; m++) {
					char c = (char) buf[57 + 18 * w + m];
					if (c > ' ' && flag) {
						strb.append(c);
						continue;
					}
					flag = false;
				}
				strb.append("/");

			}
			StringBuffer macstrb = new StringBuffer("");
			// Formats six bytes as hex pairs joined by "-".
			for (int h = 0; h < 6; h++) {
				if (h > 0) {
					macstrb.append("-");
				}
				int maci = buf[y + h];
				// A negative byte widens to a negative int whose hex has eight digits, so only the
				// last two are kept: -1 gives "ffffffff", then "FF".
				if (maci < 0) {
					String str = Integer.toHexString(maci);
					str = str.substring(str.length() - 2, str.length());
					macstrb.append(str.toUpperCase());
				} else {
					// Values below 16 get a leading zero, so 10 becomes "0a".
					if (maci < 16) {
						macstrb.append('0');
					}
					macstrb.append(Integer.toHexString(maci));
				}
			}

			return macstrb.toString();
		}

		/**
		 * Returns the text after the colon on the first line that contains "Physical Address"
		 * after its first character and has a colon at index 16 or later, trimmed; returns "" if
		 * no line matches.
		 */
		private String getLocalMacOnWindow() throws IOException, InterruptedException {
			String mac = "";
			String command = "ipconfig /all";
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			// The loop ends when readLine returns null or at the break.
			for (String line = bufferedreader.readLine(); line != null;) {
				String nextLine = bufferedreader.readLine();
				if (line.indexOf("Physical Address") > 0) {
					int index = line.indexOf(":");
					if (index >= 16) {
						mac = line.substring(index + 1);
						break;
					}
				}
				line = nextLine;
			}

			bufferedreader.close();
			// The output is read to the end or until a match before waitFor, then the process is
			// waited for.
			process.waitFor();
			return mac.trim();
		}

	}

}
