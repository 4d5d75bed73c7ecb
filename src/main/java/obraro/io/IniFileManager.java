/*
 * Loads key=value pairs from a text file into a map when readIni is called, and answers lookups
 * from that map; before the first read, no key is present.
 */
package obraro.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an ini file of key=value lines; lines without '=' (sections, comments, blanks) are skipped.
 */
public class IniFileManager {
	protected final String file;
	protected final Map<String, String> values = new HashMap<>();

	public IniFileManager(String file) {
		this.file = file;
	}

	public void readIni() throws IOException {
		for (String line : Files.readAllLines(Paths.get(file))) {
			int eq = line.indexOf('=');
			// eq > 0 also skips lines that begin with '='; keys and values are trimmed, so "Sync =
			// true" stores Sync with value true, and a repeated key keeps its last value.
			if (eq > 0)
				values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
	}

	public boolean hasKey(String key) {
		return values.containsKey(key);
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public boolean getBoolean(String key) {
		// A missing key gives null, which parseBoolean reads as false; only "true", in any letter
		// case, gives true.
		return Boolean.parseBoolean(values.get(key));
	}
}
