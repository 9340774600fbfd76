package com.sap.sld.api.log;

import java.util.Enumeration;

/**
 * Ring buffer of the most recent records: count is the index of the last stored record, starting
 * at -1, and slot count % size holds it.
 */
public class MemLogHandler extends Handler {
	private LogRecord[] buffer;
	private int count;
	private int size;
	private int start;

	class MHEnum implements Enumeration {
		private int n;
		private Object nextOutput;
		private Filter filter;
		private boolean formatIt;
		private final Object lock;

		public MHEnum(Object lock, Filter filter, boolean formatIt) {
			this.lock = lock;
			this.filter = filter;
			this.formatIt = formatIt;
			// Enumeration runs from newest to oldest, starting just after the last written index.
			n = count + 1;
			nextOutput = getNext();
		}

		private Object getNext() {
			LogRecord rec;
			do {
				synchronized (lock) {
					// Stops at the oldest record that has not yet been overwritten, e.g. size 10
					// and count 24 leave indexes 15..24.
					if (n <= start || n <= (count - size + 1)) {
						return null;
					}
					n--;
					rec = buffer[n % size];
				}
			} while (filter != null && !filter.isLoggable(rec));
			if (formatIt) {
				// Formatting happens outside the lock, so a slow formatter does not block publish.
				return formatter.format(rec);
			} else {
				return rec;
			}
		}

		public boolean hasMoreElements() {
			return nextOutput != null;
		}

		public Object nextElement() {
			Object output = nextOutput;
			nextOutput = getNext();
			return output;
		}
	}

	/**
	 * Create a MemLogHandler with a specific size of buffer.
	 * 
	 * <p>
	 * Note: The Handler instance is assigned a name. If a handler with this name
	 * already exists and is a MemLogHandler, its contents will be copied to the
	 * new instance, which then replaces it under that name.
	 * 
	 * @param name
	 *            name of this instance
	 * @param size
	 *            size of the internal buffer
	 */
	public MemLogHandler(String name, int size) {
		super(name);
		buffer = new LogRecord[size];
		count = -1;
		this.size = size;
		start = 0;

		Handler currHandler = name == null ? null : getHandler(name); 
		if (currHandler instanceof MemLogHandler && currHandler != this) { // copy contents of "old" handler
			MemLogHandler currMemLogHandler = (MemLogHandler)currHandler; 
			// only the records still held in the old ring buffer
			int first = Math.max(currMemLogHandler.start, currMemLogHandler.count - currMemLogHandler.size + 1);
			for (int i = first; i <= currMemLogHandler.count; i++) {
				LogRecord nextOldRec = currMemLogHandler.buffer[i % currMemLogHandler.size]; 
				publish(nextOldRec);
			}
			// Replacement under the name happens only when an old MemLogHandler existed; otherwise
			// registration is left to the Handler constructor.
			setHandler(name, this);
		}			
	}

	public MemLogHandler(int size) {
		this(null, size); // no name
	}
	
	public synchronized void publish(LogRecord rec) {
		// Without a level every record is kept.
		if (getLevel() == null || rec.getLevel().getPriority() >= getLevel().getPriority()) {
			count++;
			// A size of zero makes this modulo throw ArithmeticException.
			buffer[count % size] = rec;
		}
	}

	public void publish(String message) {
		// do nothing
	}

	public void close() {
		// do nothing
	}

	void flush() {
		// do nothing
	}

	public synchronized void setSize(int size) {
		if (size != this.size) {
			buffer = new LogRecord[size];
			count = -1;
			this.size = size;
			start = 0;
		}
	}

	public synchronized int getSize() {
		return size;
	}

	public synchronized void clear() {
		// Only the index is reset; old slots stay referenced until overwritten.
		count = -1;
	}

	public Enumeration getLogMessages(Logger logger, Level level, String thread) {
		return new MHEnum(this, new SimpleFilter(logger, level, thread), true);
	}

	public Enumeration getLogMessages(Filter filter) {
		return new MHEnum(this, filter, true);
	}

	public Enumeration getLogRecords() {
		return new MHEnum(this, null, false);
	}
}
