/*
 * Renders a record as level, logger short name, optional user in parentheses and message, followed
 * on new lines by the formatted throwable when there is one.
 */
package com.sap.sld.api.log;

class SimpleFormatter extends Formatter {

	public String format(LogRecord rec) {
		StringBuffer sb = new StringBuffer();
		sb.append(rec.getLevel());
		sb.append(" ");
		sb.append(rec.getLogger().getShortName());
		sb.append(": ");
		String user = rec.getUser();
		if (user != null)
			sb.append("(" + user + ") ");
		sb.append(rec.getMessage());
		Throwable t = rec.getThrown();
		if (t != null) {
			sb.append("\n").append(LogUtil.formatThrowable(t));
		}
		return sb.toString();
	}

}
