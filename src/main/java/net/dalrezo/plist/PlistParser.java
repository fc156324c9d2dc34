package net.dalrezo.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a property list into plain Java values: arrays become Lists, dictionaries Maps, and every
 * other value its text, as the announce code reads them.
 */
public class PlistParser {
	private final InputStream in;

	public PlistParser(InputStream in) {
		this.in = in;
	}

	public Object parse() throws Exception {
		return convert(PropertyListParser.parse(in));
	}

	private static Object convert(NSObject o) {
		if (o instanceof NSArray) {
			List<Object> list = new ArrayList<Object>();
			for (NSObject item : ((NSArray) o).getArray()) list.add(convert(item));
			return list;
		}
		if (o instanceof NSDictionary) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (Map.Entry<String, NSObject> e : ((NSDictionary) o).entrySet()) map.put(e.getKey(), convert(e.getValue()));
			return map;
		}
		if (o instanceof NSString) return ((NSString) o).getContent();
		return o == null ? null : o.toString();
	}
}
