package com.sap.sld.api.log;

import java.text.DateFormat;

/**
 * Pattern keys: %c short logger name, %C full name, %m message, %l level, %d date, %t time, %T
 * thread, %n sequence number, %x throwable, %% literal percent.
 */
class PatternFormatter extends Formatter {

	/**
	 * DateFormat is not thread safe, so each shared instance is locked while it formats.
	 */
	private static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	private static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
	
	private String pattern;

	/**
	 * Creates a PatternFormatter.
	 */
	public PatternFormatter(String pattern) {
		this.pattern = pattern;
	}


	/**
	 * Format the given LogRecord.
	 * <p>
	 * 
	 * @param rec
	 *            the log record to be formatted.
	 * @return a formatted log record.
	 */
	public String format(LogRecord rec) {
		
		StringBuffer sb = new StringBuffer();
		int len = pattern.length();
		int pos = 0;  // position within pattern string 
		int next = pattern.indexOf('%');
		while (next > -1 ) {
			if (next > pos) // copy literal text before the key
			{
				sb.append(pattern.substring(pos, next));
			}
			next++;
			if (next < len) // have key
			{
				switch (pattern.charAt(next)) {
					case 'c': sb.append(rec.getLogger().getShortName()); break;
					case 'C': sb.append(rec.getLoggerName()); break;
					case 'm': sb.append(rec.getMessage()); break;
					case 'l': sb.append(rec.getLevel()); break;
					case 'd': synchronized (dateFormat) { sb.append(dateFormat.format(rec.getDate())); } break;
					case 't': synchronized (timeFormat) { sb.append(timeFormat.format(rec.getDate())); } break;
					case 'T': sb.append(rec.getThreadName()); break;
					case 'n': sb.append(rec.getSequenceNumber()); break;
					case 'x':
						Throwable t = rec.getThrown();
						if (t != null) {
							sb.append(LogUtil.formatThrowable(t)); 
						}
						break; 
					case '%': sb.append('%'); break;
					// Unknown keys drop both the percent sign and the key character.
					default:  // unknown key - skip it
				}
			}
			// A trailing lone '%' is dropped, because pos moves past the end of the pattern.
			pos = next + 1;
			next = pattern.indexOf('%', pos);
		}
		if (pos < len) {
			sb.append(pattern.substring(pos));
		}
		return sb.toString();
	}
}
