/*
 * Keeps license and directory-key files in a ".longtooth" folder under the app cache directory,
 * derives a per-device key, and resolves the registration server address. setContext must be
 * called first, because every file and device-id call uses the static context. getRegisterAddress
 * must run before the directory-key methods, since it sets the key's file name. verifyLicense
 * decrypts the stored license with an RSA public key given in hex; if the parsed header passes its
 * checks, it switches the runtime registration and posts an event.
 */
package xpod.longtooth;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

class LicenseManager {
	
	private static Context context;
	
	private final static String LONGTOOTH_DIR = ".longtooth";
	
	/**
	 * Hex of the "host:port" text. It is null until getRegisterAddress runs, and while it is null
	 * the directory key is neither read nor written.
	 */
	private static String directoryKeyName;
	
	/**
	 * Set on the first getDeviceKey call and returned on every later call.
	 */
	private static byte[] deviceKeyCache;
	
	static void setContext(Context c) {
		context = c;
	}
	
	/**
	 * A missing license loads as an empty array. Any failure in decoding, decryption or parsing is
	 * swallowed, which leaves the registration unchanged.
	 */
	static void verifyLicense(int appId, int networkId, String licenseKeyHex) {
		byte[] license = loadLicense(appId, networkId);
		try {
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(CryptoBytes.fromHex(licenseKeyHex));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(x509KeySpec);
			byte[] nb = CryptoBytes.fromHex(new String(publicKey.getModulus().toByteArray()));
			byte[] eb = CryptoBytes.fromHex(new String(publicKey.getPublicExponent().toByteArray()));
			byte[] pb = CryptoBytes.rsaDecrypt(license, nb, eb);
			PacketHeader2 header = PacketHeader2.parse(pb);
			// The license is accepted only while its sequence value is greater than the current
			// time in milliseconds and it matches appId, networkId and the device key; getSize
			// supplies the code passed to switchRegistration.
			if (header.getSequence() > System.currentTimeMillis() && header.verify(appId, networkId, getDeviceKey())) {
				LongToothRuntime.switchRegistration(header.getSize());
				LongToothRuntime.enqueueEvent(0x00020003, null, Arguments.create());
			}
		} catch (Exception e) {
			// a license that cannot be verified is ignored
		}
	}
	
	static byte[] getDeviceKey() {
		if (deviceKeyCache != null)
			return deviceKeyCache;
		
		byte[] keyBytes = new byte[8];
		// Derive an 8-byte key from device-specific ids
		String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		int SDK_VERSION = Build.VERSION.SDK_INT;
		System.out.println("xpod: Android Version:" + SDK_VERSION);
		String androidId = SDK_VERSION > 8 ? Settings.System.getString(context.getContentResolver(), "android_id") : "Under8";
		String serialCode = Build.SERIAL;
		byte[] md5AndroidId = CryptoBytes.md5((deviceId + androidId + serialCode).getBytes());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < md5AndroidId.length; i++) {
			// toHexString drops leading zeros, so a byte below 0x10 adds one digit instead of two,
			// and the text is 16 to 32 characters long.
			sb.append(Integer.toHexString(md5AndroidId[i] & 0xFF));
		}
		String s1 = sb.substring(0, sb.length() / 2);
		String s2 = sb.substring(sb.length() / 2, sb.length());
		// The first half's String hash fills the low 32 bits and the second half's fills the high
		// 32 bits; the mask keeps a negative low hash from setting any high bits.
		long longkey = ((long)(s1.hashCode() & 0xFFFFFFFFL) | ((long)s2.hashCode() << 32 & 0xFFFFFFFF00000000L));
		CryptoBytes.putLong(longkey, keyBytes);
		deviceKeyCache = keyBytes;
		return keyBytes;
	}
	
	static byte[] loadLicense(int appId, int networkId) {
		File root = new File(context.getCacheDir(), LONGTOOTH_DIR);
		return readLicense(appId, networkId, root);
	}
	
	static void saveLicense(int appId, int networkId, byte[] license) {
		File root = new File(context.getCacheDir(), LONGTOOTH_DIR);
		if (!root.exists())
			root.mkdir();
		
		// The file name is the hex MD5 of appId and networkId as two 4-byte values, the same name
		// readLicense computes, so each pair has its own file.
		byte[] b = new byte[8];
		CryptoBytes.putInt(appId, b);
		CryptoBytes.putIntAt(networkId, b, 4);
		byte[] t = CryptoBytes.md5(b);

		File flicense = new File(root, CryptoBytes.toHex(t));
		try {
			FileOutputStream fs = new FileOutputStream(flicense);
			fs.write(license);
			fs.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.warn(LicenseManager.class.getName() + ".saveLongToothLicense", e.getMessage());
		}
	}

	/**
	 * The directory key file is named after the register address, not after appId or networkId.
	 */
	static byte[] loadDirectoryKey() {
		File root = new File(context.getCacheDir(), LONGTOOTH_DIR);
		return readDirectoryKey(root);
	}
	
	static boolean saveDirectoryKey(byte[] key) {
		File root = new File(context.getCacheDir(), LONGTOOTH_DIR);
		return writeDirectoryKey(key, root);
	}
	
	/**
	 * A port property that does not parse as an integer also resets the host to the default. As a
	 * side effect, this sets directoryKeyName, which the directory-key methods need.
	 */
	static InetSocketAddress getRegisterAddress() {
		String host = System.getProperty("longtooth.register.host");
		String port = System.getProperty("longtooth.register.port");
		if (host == null) 
			host = "register.rendezvous.example";
		int p = 53199;
		if (port != null) {
			try {
				p = Integer.valueOf(port);
			} catch(Exception e) {
				host = "register.rendezvous.example";
			}
		}
		String path = host + ":" + p;
    	directoryKeyName = CryptoBytes.toHex(path.getBytes());
    	InetSocketAddress registerAddress;
    	try {
			registerAddress = new InetSocketAddress(host, p);
		} catch (Exception e) {
			registerAddress = new InetSocketAddress(host, p);
		}
    	Logger.debug(LicenseManager.class.getName() + ".InetSocketAddress", host + ":" + p);
    	return registerAddress;
    }
	
	/**
	 * Returns an empty array when the folder or file is absent, when the file is 64 KiB or larger,
	 * or when reading throws.
	 */
	private static byte[] readLicense(int appId, int networkId, File root){
		if (root.exists()) {
			byte[] t = new byte[8];
			CryptoBytes.putInt(appId, t);
			CryptoBytes.putIntAt(networkId, t, 4);
			
			t = CryptoBytes.md5(t);
			
			File flicense = new File(root, CryptoBytes.toHex(t));
			if (flicense.exists()) {
				try {
					FileInputStream fs = new FileInputStream(flicense);
					int len = fs.available();
					// licenses of 64 KiB or more are not read
					if (len < 65536) {
						byte[] license = new byte[len];
						len = fs.read(license);
						fs.close();
						return license;
					}
					fs.close(); 
				} catch (Exception e) {
					e.printStackTrace();
					Logger.warn(LicenseManager.class.getName() + ".getLongToothLicense", e.getMessage());
				}
			} else {
				Logger.error(LicenseManager.class.getName() + ".getLongToothLicense", root.getAbsolutePath() + " is not existed.");
			}
		}
		return new byte[0];
	}
	
	private static byte[] readDirectoryKey(File root) {
		byte[] result = new byte[0];
		if (directoryKeyName != null && root.exists()) {
			File fkey = new File(root, directoryKeyName);
			if (fkey.exists()) {
				try {
					FileInputStream fs = new FileInputStream(fkey);
					int len = fs.available();
					
					// content
					// 1 byte version, then the key
					if (len < 65536 && fs.read() == 1) {
						byte[] key = new byte[len - 1];
						len = fs.read(key);
						fs.close();
						return key;
					}
					fs.close();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.warn(LicenseManager.class.getName() + ".getDirectoryKey", e.getMessage());
				}
			}
		}
		return result;
	}
	
	private static boolean writeDirectoryKey(byte[] key, File root) { 
		if (directoryKeyName != null) {
			if (!root.exists())
				root.mkdir();
			File fkey = new File(root, directoryKeyName);
			
			try {
				FileOutputStream fs = new FileOutputStream(fkey);
				// This is the version byte that readDirectoryKey checks before the key bytes.
				fs.write(1);
				fs.write(key);
				fs.close();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.warn(LicenseManager.class.getName() + ".saveDirectoryKey", e.getMessage());
			}
		}
		return false;
	}
	
	static Context getContext() {
		return context;
	}
}
