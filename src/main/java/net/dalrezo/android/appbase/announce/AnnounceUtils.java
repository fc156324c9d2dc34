/*
 * Helpers that read typed values from plist lists, give the time in seconds, write files through a
 * temp file and read streams to the end.
 */
package net.dalrezo.android.appbase.announce;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

public class AnnounceUtils {
	/**
	 * A null list, or a negative or out-of-range index, gives null instead of throwing.
	 */
	public static Object getItem(List array, int index) {
		Object result = null;
		if (array != null && index >= 0 && array.size() > index) {
			result = array.get(index);
		}
		return result;
	}
	public static String getString(List array, int index) {
		Object result = getItem(array, index);
		if (result != null && result instanceof String) {
			return (String) result;
		}
		return null;
	}
	/**
	 * Only String elements are parsed; other types or unparsable text give 0, as in getDouble.
	 */
	public static int getInt(List array, int index) {
		Object result = getItem(array, index);
		if (result != null) {
			try {
				if (result instanceof String) {
					return Integer.parseInt((String) result);
				}
			} catch (NumberFormatException e) {
				// do nothing
			}
		}
		return 0;
	}
	public static double getDouble(List array, int index) {
		Object result = getItem(array, index);
		if (result != null) {
			try {
				if (result instanceof String) {
					return Double.parseDouble((String) result);
				}
			} catch (NumberFormatException e) {
				// do nothing
			}
		}
		return 0;
	}
	public static List getList(List array, int index) {
		Object result = getItem(array, index);
		if (result != null && result instanceof List) {
			return (List) result;
		}
		return null;
	}
	/**
	 * Seconds with a millisecond fraction, e.g. 1500ms becomes 1.5.
	 */
	public static double now() {
		return new Date().getTime() / 1000.0;
	}

	public static boolean writeFile(File file, byte[] data) {
		// Data goes to a ".tmp" file that is then renamed, so no partial file is ever under the
		// real name. Errors are printed, not thrown, the temp file is deleted and false returned.
		File tmpFile = new File(file.getPath() + ".tmp");

		try {
			FileOutputStream fs = new FileOutputStream(tmpFile);
			try {
				fs.write(data);
			} finally {
				fs.close();
			}
			if (file.exists()) {
				file.delete();
			}
			tmpFile.renameTo(file);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			return false;
		}
	}

	/**
	 * Reads 1KB chunks until end of stream; the source is closed only when reading ends normally.
	 */
	public static byte[] readAllBytes(InputStream source) throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (true) {
			int read = source.read(buf);
			if (read < 0) break;
			byteStream.write(buf, 0, read);
		}
		source.close();
		byteStream.close();
		return byteStream.toByteArray();
	}
}
