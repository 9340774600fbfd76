package com.sap.sld.api.log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * A Formatter to produce default output from LogRecords.
 * Format looks like:<br>
 * #<sequencenumber> <date> [<thread>] <loglevel> <loggername>: <message><br>
 * 
 */
class DefaultFormatter extends Formatter {

	/**
	 * SimpleDateFormat is not thread-safe, so every use of this shared instance is synchronized on
	 * it.
	 */
	private static final DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SS");

	/**
	 * Format the given LogRecord.
	 * 
	 * @param rec The log record to be formatted.
	 * @return the formatted LogRecord
	 */
	public String format(LogRecord rec) {
		StringBuffer sb = new StringBuffer();
		sb.append("#");
		sb.append(rec.getSequenceNumber());
		sb.append(" ");
		String date;
		// Lock on the formatter itself so concurrent handlers cannot corrupt its internal
		// calendar.
		synchronized (df) {
			date = df.format(rec.getDate());
		}
		sb.append(date);
		sb.append(" [");
		sb.append(rec.getThreadName());
		sb.append("] ");
		sb.append(rec.getLevel().getName());
		sb.append(" ");
		sb.append(rec.getLoggerName());
		sb.append(": ");
		String user = rec.getUser();
		// The user part, such as "(bob) ", only appears when a user was set on the record.
		if (user != null) {
			sb.append(new StringBuffer().append("(").append(user).append(") ").toString());

		}
		sb.append(rec.getMessage());
		Throwable t = rec.getThrown();
		// A throwable is appended on its own lines after the message, shaped by the LogUtil
		// stacktrace mode.
		if (t != null) {
			sb.append("\n").append(LogUtil.formatThrowable(t));
		}
		return sb.toString();

	}

}
