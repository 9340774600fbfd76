package com.sap.sld.api.log;

import java.util.Hashtable;

/**
 * Map that never overwrites: colliding names get a numeric suffix.
 */
class NameMap extends Hashtable {
	private int defaultNameCounter = 0;

	public NameMap() {
		super();
	}

	public void put(String name, String defaultName, Object value) {
		// cases:
		// name: e.g. my format name
		// defaultName: e.g. "formatter", "filter", "handler"
		//
		// (1) name=null -> create unique name "<defaultName>-n" ("default-n" if defaultName=null)
		// (2) name!=null and name already in use -> make name unique by attaching "(n)"
		
		if (name == null) {
			if (defaultName == null) {
				defaultName = "default";  // just in case
			}
			do {
				// The counter is never reset, so generated names keep counting up across all
				// default names.
				defaultNameCounter++;
				name = defaultName + "-" + defaultNameCounter;
			} while (containsKey(name)); // ensure namespace collision free
		} else {
			String baseName = name;
			int i = 0;
			while (containsKey(name)) {
				i++;
				// Suffixes restart at 1 for each name, e.g. "fmt" taken gives "fmt(1)", then
				// "fmt(2)".
				name = baseName + "(" + i + ")";
			}
		}
		put(name, value);
	}
}
