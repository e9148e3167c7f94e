/*
 * Gives the app a persistent random device ID kept as text in a private app file, and reports
 * network connectivity and a local IP address. getDeviceID checks whether the file exists, then
 * either creates and writes a new UUID or reads the stored one. importDeviceID overwrites that
 * file with a given ID.
 */
package net.calretor.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

import net.calretor.framework.io.LogWriter;

public class DeviceUtil {
	Context _context = null;
	public DeviceUtil(Context context) {
		_context = context;
	}
	
	public String getDeviceID(String fileName) {
		String deviceID;

		// Existence alone decides: an existing empty file yields an empty ID rather than a new
		// one.
		if (!containsDeviceID(fileName)) {
			deviceID = createDeviceID(fileName);
		} else {
			deviceID = loadDeviceID(fileName);
		}

		return deviceID;
	}
	
	public boolean isConnect() {
		// コネクションクラスのインスタンス化
		boolean isResult = false;
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null info and a false result.
		if (info!=null) {
			isResult = cm.getActiveNetworkInfo().isConnected();
		}
		
		// ネットワーク接続チェック
		return isResult;
	}
	
	private String createDeviceID(String fileName) {
		String deviceID = "";

		try {
			deviceID = UUID.randomUUID().toString();
			try (FileOutputStream fos = _context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
				fos.write(deviceID.getBytes());
			}
		} catch (Exception e) {
			LogWriter.error(e);
		}

		return deviceID;
	}

	private String loadDeviceID(String fileName) {
		String deviceID = "";

		try {
			// Only the first line is read. A missing or unreadable file is logged and yields an
			// empty string, as does an empty one.
			FileInputStream fis = _context.openFileInput(fileName);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
				String line = reader.readLine();
				deviceID = line == null ? "" : line;
			}
		} catch (FileNotFoundException e) {
			LogWriter.error(e);
		} catch (IOException e) {
			LogWriter.error(e);
		}
		
		return deviceID;
	}

	private boolean containsDeviceID(String fileName) {
		File file = _context.getFileStreamPath(fileName);

		return file.exists();
	}

	public void importDeviceID(String deviceId, String path,String importFileName) {
		try {
			// After the delete and the write, the file holds only deviceId, which getDeviceID then
			// loads when given the same file name.
			_context.deleteFile(importFileName);
			try (FileOutputStream fos = _context.openFileOutput(importFileName, Context.MODE_PRIVATE)) {
				fos.write(deviceId.getBytes());
			}
		} catch (Exception e) {
			LogWriter.error(e);
		}
	}
	
	public static String getIpAddress() {
		try {
			// Returns the first non-loopback address, IPv4 or IPv6 alike, found while walking
			// interfaces in enumeration order; returns null when none is found or listing fails.
			for (Enumeration<NetworkInterface> netIFs = NetworkInterface.getNetworkInterfaces(); netIFs.hasMoreElements();) {
				NetworkInterface netIF = netIFs.nextElement();
				for (Enumeration<InetAddress> ipAddrs = netIF.getInetAddresses(); ipAddrs.hasMoreElements();) {
					InetAddress ip = ipAddrs.nextElement();
					if (!ip.isLoopbackAddress()) {
						return ip.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}

		return null;
	}

}
