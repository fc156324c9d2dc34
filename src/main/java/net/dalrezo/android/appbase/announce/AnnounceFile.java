/*
 * Describes one "Fi" entry: path at index 2, hex CRC at index 3. The cache name appends the
 * checksum as 8 hex digits, e.g. "b.png" with "1a2b" becomes "b.png.00001a2b".
 */
package net.dalrezo.android.appbase.announce;

import java.util.List;

public class AnnounceFile {
	public String path;
	public String fileName;
	public long checksum;

	public AnnounceFile(List itemList) {
		path = AnnounceUtils.getString(itemList, 2);
		checksum = Long.parseLong(AnnounceUtils.getString(itemList, 3), 16);
		fileName = path + "." + String.format("%08x", checksum);
	}
}
