package net.dalrezo.android.appbase;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertiesWriter {

	/**
	 * Every key and value must be a String; any other type fails the cast.
	 */
	public static void writeProperties(Properties properties, OutputStream outStream) throws IOException {
		Set<Map.Entry<Object, Object>> entrySet = properties.entrySet();
		Iterator<Map.Entry<Object, Object>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Object, Object> entry = iterator.next();
			writeEscaped(outStream, (String) entry.getKey());
			outStream.write('=');
			writeEscaped(outStream, (String) entry.getValue());
			outStream.write('\n');
		}
	}

	protected static void writeEscaped(OutputStream outStream, String s) throws IOException {
		for (int j = 0; j < s.length(); j++) {
			char ch = s.charAt(j);
			switch (ch) {
			case '\\':
				outStream.write('\\');
				outStream.write('\\');
				break;
			case ' ':
				outStream.write('\\');
				outStream.write(' ');
				break;
			case '\r':
			case '\n':
			case '\t':
			case '!':
			case '#':
			case ':':
			case '=':
				switch (ch) {
				case '\r': outStream.write('\\'); outStream.write('r'); break;
				case '\n': outStream.write('\\'); outStream.write('n'); break;
				case '\t': outStream.write('\\'); outStream.write('t'); break;
				case '!': outStream.write('\\'); outStream.write('!'); break;
				case '#': outStream.write('\\'); outStream.write('#'); break;
				case ':': outStream.write('\\'); outStream.write(':'); break;
				case '=': outStream.write('\\'); outStream.write('='); break;
				}
				break;
			default:
				// Only space through '~' pass through unchanged.
				if (ch < ' ' || ch > '~') {
					final String hexEnc = "0123456789abcdef";
					outStream.write('\\');
					outStream.write('u');
					outStream.write(hexEnc.charAt((ch & 0xf000) >> 12));
					outStream.write(hexEnc.charAt((ch & 0x0f00) >> 8));
					outStream.write(hexEnc.charAt((ch & 0x00f0) >> 4));
					outStream.write(hexEnc.charAt(ch & 0x000f));
				} else {
					outStream.write(ch);
				}
				break;
			}
		}
	}
}
