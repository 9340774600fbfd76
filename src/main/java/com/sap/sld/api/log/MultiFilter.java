/*
 * Combines Filter instances into one: AND mode passes a record only if every filter accepts it,
 * and any other mode passes it if one does; checking stops at the first deciding filter.
 */
package com.sap.sld.api.log;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class MultiFilter implements Filter {

	public static final int OR = 1;
	public static final int AND = 2;

	private int mode;
	private Vector filters = new Vector();

	public MultiFilter() {
		this(OR);
	}

	public MultiFilter(int operation) {
		mode = operation;
	}

	public void addFilter(Filter filter) {
		filters.addElement(filter);
	}

	public boolean removeFilter(Filter filter) {
		return filters.removeElement(filter);
	}

	public Collection getFilters() {
		return filters;
	}

	/**
	 * Any mode other than AND acts as OR; an empty list rejects every record.
	 */
	public boolean isLoggable(LogRecord rec) {
		if (mode == AND) {
			return isLoggableAND(rec);
		}
		for (Iterator i = filters.iterator(); i.hasNext();) {
			Filter f = (Filter) i.next();
			if (f.isLoggable(rec)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty list accepts every record.
	 */
	public boolean isLoggableAND(LogRecord rec) {
		for (Iterator i = filters.iterator(); i.hasNext();) {
			Filter f = (Filter) i.next();
			if (!f.isLoggable(rec)) {
				return false;
			}
		}
		return true;
	}

}
