/*
 * Accepts a record only if it passes every configured test: minimum level priority, membership of
 * its logger in the given logger via contains, and an exact thread-name match. A null criterion is
 * not checked.
 */
package com.sap.sld.api.log;

public class SimpleFilter implements Filter {

	private Logger logger;
	private Level level;
	private String thread;

	public SimpleFilter(Logger logger, Level level, String threadName) {
		this.logger = logger;
		this.level = level;
		this.thread = threadName;
	}

	public boolean isLoggable(LogRecord rec) {
		if (level != null && rec.getLevel().getPriority() < level.getPriority())
			return false;

		if (logger != null && !logger.contains(rec.getLogger()))
			return false;

		if (thread != null && !rec.getThreadName().equals(thread))
			return false;

		return true;
	}

	/**
	 * Builds a label such as "\"name\" [level], thread"; parts for null criteria are left out, so
	 * a filter with no criteria gives an empty string.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (logger != null)
			sb.append("\"").append(logger.getName()).append("\"");
		if (level != null)
			sb.append(" [").append(level.getName()).append("]");
		if (thread != null)
			sb.append(", ").append(thread);
		return sb.toString();
	}

}
