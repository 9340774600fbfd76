/*
 * Exercises the logging package inside one JVM: level inheritance, handler configuration from
 * Properties, formatters, filters, the memory, stream and java.util.logging bridge handlers,
 * location logging and stack-trace modes. Logger state is static, so every test changes it and
 * reset puts the defaults back afterwards. Tests that read records configure their own
 * MemLogHandler through configureMem and read its messages newest first.
 */
package com.sap.sld.api.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogTest {

	/**
	 * Runs after every test, so the next test starts with logging switched on, the INFO global
	 * level, the ALWAYS stack-trace mode and an empty configuration, whatever order JUnit picks.
	 */
	@AfterEach
	void reset() {
		Logger.on();
		Logger.setGlobalLogLevel(Level.INFO);
		LogUtil.setStacktraceMode(LogUtil.STACKTRACE_ALWAYS);
		Logger.configure(new Properties());
	}

	private static MemLogHandler configureMem(String loggerName, String level, String format) {
		// each test takes its own handler name: a new MemLogHandler takes over the records of the old one
		String name = "Mem" + loggerName.replace('.', '_');
		Properties props = new Properties();
		// The number after the class name sets how many records the handler keeps; without it the
		// size is 100, as the configure test below shows.
		props.setProperty("log.handler." + name, "MemLogHandler 10");
		props.setProperty("log.handler." + name + ".format", format);
		props.setProperty("log.logger." + loggerName, level + ", " + name);
		Logger.configure(props);
		return (MemLogHandler) Handler.getHandler(name);
	}

	private static List messages(Enumeration e) {
		return Collections.list(e);
	}

	@Test
	void loggersInheritLevelsFromTheirParentsAndTheGlobalLevel() {
		Logger child = Logger.getLogger("lt.levels.child");
		Logger parent = Logger.getLogger("lt.levels");
		assertEquals("child", child.getShortName());
		parent.setLevel(Level.WARNING);
		// A logger without its own level takes the active level of its nearest ancestor, here
		// WARNING from lt.levels.
		assertSame(Level.WARNING, child.getActiveLevel());
		assertFalse(child.isLogging(Level.INFO));
		child.setLevel(Level.FINE);
		Logger.setGlobalLogLevel(Level.DEBUG);
		assertTrue(child.isLogging(Level.DEBUG));
		// A record must pass both the logger's level and the global level: FINE passes the child's
		// FINE but not the global DEBUG.
		assertFalse(child.isLogging(Level.FINE), "below the global level");
		Logger.off();
		assertSame(Level.NONE, child.getActiveLevel());
		assertFalse(child.isLogging(Level.FATAL));
		Logger.on();
		assertTrue(child.isLogging(Level.ERROR));
	}

	@Test
	void configuredLoggerFormatsArgumentsAndThrowableIntoItsHandler() {
		Logger.setGlobalLogLevel(Level.ALL);
		MemLogHandler mem = configureMem("lt.cfg", "DEBUG", "%l|%c|%C|%m%x|100%%|%q");
		Logger logger = Logger.getLogger("lt.cfg.sub");
		// FINE lies below the DEBUG level of lt.cfg, so this record never reaches the handler and
		// only two messages remain.
		logger.fine("dropped", null);
		logger.debug("value {0} of {1}", new Object[] {"a", new Integer(2)});
		LogUtil.setStacktraceMode(LogUtil.STACKTRACE_NEVER);
		logger.error("failed", null, new IllegalStateException("boom"));
		List out = messages(mem.getLogMessages(null));
		assertEquals(2, out.size());
		// Messages come back newest first. With STACKTRACE_NEVER the throwable is written as
		// Thrown: and its toString without frames, %% gives one percent sign, and %q adds nothing
		// here.
		assertEquals("ERROR|sub|lt.cfg.sub|failedThrown: \njava.lang.IllegalStateException: boom\n|100%|", out.get(0));
		assertEquals("DEBUG|sub|lt.cfg.sub|value a of 2|100%|", out.get(1));
	}

	@Test
	void configureBuildsFileConsoleAndSapHandlersWithFormats(@TempDir File dir) throws Exception {
		File file = new File(dir, "log.txt");
		Properties props = new Properties();
		props.setProperty("log.handler.TestFile", "FileHandler " + file.getPath());
		props.setProperty("log.handler.TestFile.format", "SIMPLE");
		// The handler's own WARNING level drops the INFO record later, even though the logger
		// lt.file lets INFO through.
		props.setProperty("log.handler.TestFile.level", "WARNING");
		props.setProperty("log.handler.TestConsole", "ConsoleHandler");
		props.setProperty("log.handler.TestConsole.format", "DEFAULT");
		props.setProperty("log.handler.TestSap", "SAPStandardLogHandler");
		props.setProperty("log.handler.TestMem", "MemLogHandler");
		props.setProperty("log.logger.lt.file", "INFO, TestFile, TestConsole, TestSap");
		Logger.configure(props);
		assertEquals(100, ((MemLogHandler) Handler.getHandler("TestMem")).getSize());
		assertTrue(Handler.getHandler("TestConsole") instanceof ConsoleHandler);
		assertTrue(Handler.getHandler("TestConsole").getFormatter() instanceof DefaultFormatter);
		assertTrue(Handler.getHandler("TestSap") instanceof SAPStandardLogHandler);
		Logger logger = Logger.getLogger("lt.file");
		logger.info("not written", null);
		logger.warning("written {0}", new Object[] {"once"});
		// Closes the handler before the file is read, so the assertions see what it wrote.
		Handler.getHandler("TestFile").close();
		List lines = Files.readAllLines(file.toPath());
		assertEquals("", lines.get(0));
		assertTrue(((String) lines.get(2)).startsWith("Log started "));
		assertEquals("WARNING file: written once", lines.get(4));
		// Five lines in all: a four-line header with Log started on its third line, then the one
		// WARNING record in SIMPLE form.
		assertEquals(5, lines.size());
	}

	@Test
	void patternFormatterFormatsDatesFromSeveralThreadsAtOnce() throws Exception {
		PatternFormatter formatter = new PatternFormatter("%d %t");
		List failures = Collections.synchronizedList(new ArrayList());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			LogRecord rec = new LogRecord("lt.threads", Level.INFO, "m");
			// Gives each thread its own date and time, t times 400 days plus t times 3723 seconds
			// (1 h 2 min 3 s). Output mixed up between threads then differs from the expected text
			// built with fresh DateFormat instances.
			rec.getDate().setTime(t * 400L * 24 * 3600 * 1000 + t * 3723000L);
			String expected = DateFormat.getDateInstance(DateFormat.MEDIUM).format(rec.getDate()) + " "
					+ DateFormat.getTimeInstance(DateFormat.MEDIUM).format(rec.getDate());
			threads[t] = new Thread(() -> {
				// Each thread stops early once any thread has recorded a failure; an exception
				// thrown by format counts as a failure too.
				for (int i = 0; i < 20000 && failures.isEmpty(); i++) {
					try {
						String formatted = formatter.format(rec);
						if (!formatted.equals(expected)) failures.add(formatted);
					} catch (RuntimeException e) {
						failures.add(e);
					}
				}
			});
			threads[t].start();
		}
		for (int t = 0; t < threads.length; t++) {
			threads[t].join();
		}
		assertEquals(Collections.emptyList(), failures);
	}

	@Test
	void memLogHandlerKeepsTheNewestRecordsNewestFirst() {
		MemLogHandler mem = new MemLogHandler(2);
		mem.setFormatter(new PatternFormatter("%m"));
		Logger logger = Logger.getLogger("lt.mem");
		for (int i = 1; i <= 3; i++) {
			// With room for two records, the first one, m1, is dropped when m3 arrives.
			mem.publish(new LogRecord(logger.getName(), i == 2 ? Level.ERROR : Level.INFO, "m" + i));
		}
		List records = messages(mem.getLogRecords());
		assertEquals(2, records.size());
		assertEquals("m3", ((LogRecord) records.get(0)).getMessage());
		// Selecting by Level.ERROR returns only m2, the single ERROR record still held.
		assertEquals(Collections.singletonList("m2"), messages(mem.getLogMessages(null, Level.ERROR, null)));
		mem.clear();
		assertFalse(mem.getLogRecords().hasMoreElements());
	}

	@Test
	void filtersCombineLevelLoggerAndThread() {
		Logger parent = Logger.getLogger("lt.filter");
		LogRecord inside = new LogRecord("lt.filter.x", Level.WARNING, "w");
		LogRecord outside = new LogRecord("lt.other", Level.DEBUG, "d");
		SimpleFilter byLogger = new SimpleFilter(parent, null, null);
		SimpleFilter byLevel = new SimpleFilter(null, Level.INFO, Thread.currentThread().getName());
		assertTrue(byLogger.isLoggable(inside));
		assertFalse(byLogger.isLoggable(outside));
		// A filter on a thread name other than the current thread's rejects the record.
		assertFalse(new SimpleFilter(null, null, "no such thread").isLoggable(inside));
		MultiFilter and = new MultiFilter(MultiFilter.AND);
		MultiFilter or = new MultiFilter(MultiFilter.OR);
		// With no filters added, AND accepts every record and OR rejects every record, as an empty
		// conjunction and an empty disjunction do.
		assertTrue(and.isLoggable(outside));
		assertFalse(or.isLoggable(outside));
		and.addFilter(byLogger);
		and.addFilter(byLevel);
		or.addFilter(byLogger);
		or.addFilter(byLevel);
		assertTrue(and.isLoggable(inside));
		// The DEBUG record under lt.filter passes the logger filter but not the INFO level filter,
		// so AND rejects it while OR accepts it.
		assertFalse(and.isLoggable(new LogRecord("lt.filter.x", Level.DEBUG, "d")));
		assertTrue(or.isLoggable(new LogRecord("lt.filter.x", Level.DEBUG, "d")));
		assertFalse(or.isLoggable(outside));
	}

	@Test
	void streamHandlerWritesFormattedRecordsAboveItsLevel() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamHandler handler = new StreamHandler(out);
		handler.setFormatter(new SimpleFormatter());
		handler.setLevel(Level.INFO);
		handler.publish(new LogRecord("lt.stream", Level.DEBUG, "hidden"));
		handler.publish(new LogRecord("lt.stream", Level.INFO, "shown"));
		// SimpleFormatter writes the level, the short logger name and the message, ended by the
		// platform line separator; DefaultFormatter starts with # and uses the full logger name.
		assertEquals("INFO stream: shown" + System.lineSeparator(), out.toString());
		String line = new DefaultFormatter().format(new LogRecord("lt.stream", Level.ERROR, "text"));
		assertTrue(line.startsWith("#") && line.endsWith("] ERROR lt.stream: text"), line);
	}

	@Test
	void sapStandardLogHandlerTracesDebugAtTheLocationAndTheRestInTheCategory() {
		final List seen = new ArrayList();
		java.util.logging.Handler capture = new java.util.logging.Handler() {
			public void publish(java.util.logging.LogRecord r) {
				seen.add(r.getLoggerName() + " " + r.getMessage().split("\n")[0]);
			}
			public void flush() {
			}
			public void close() {
			}
		};
		java.util.logging.Logger location = java.util.logging.Logger.getLogger("lt.sap");
		java.util.logging.Logger category = java.util.logging.Logger.getLogger("/Applications/SLD");
		// The location logger is opened to ALL, so java.util.logging itself does not drop the
		// bridged DEBUG record. The capture handler keeps only the first line of each message.
		location.setLevel(java.util.logging.Level.ALL);
		location.addHandler(capture);
		category.addHandler(capture);
		try {
			SAPStandardLogHandler handler = new SAPStandardLogHandler(null);
			handler.publish(new LogRecord("lt.sap", Level.DEBUG, "debug"));
			handler.publish(new LogRecord("lt.sap", Level.WARNING, "warning"));
			LogRecord noMessage = new LogRecord("lt.sap", Level.ERROR, "");
			noMessage.setThrown(new IllegalStateException());
			handler.publish(noMessage);
		} finally {
			location.removeHandler(capture);
			category.removeHandler(capture);
		}
		// DEBUG goes to the logger named after the record and WARNING to the /Applications/SLD
		// category. The ERROR with an empty message and a throwable goes to the record's logger,
		// with the Thrown: text as its message.
		assertEquals(List.of("lt.sap debug", "/Applications/SLD warning", "lt.sap Thrown: "), seen);
	}

	@Test
	void locationLoggerWritesMarkersParametersAndExceptions() {
		Logger.setGlobalLogLevel(Level.ALL);
		MemLogHandler mem = configureMem("lt.loc", "DEBUG", "%m%x");
		Logger logger = Logger.getLogger("lt.loc");
		LocationLogger.som(logger, "Foo.bar", "L");
		LocationLogger.log(logger, "h", new String[] {"a", null}, "L");
		LocationLogger.log(logger, "n", new Integer(5), "L");
		LocationLogger.eom(logger, "Foo.bar", "L");
		List out = messages(mem.getLogMessages(null));
		// Reversed into publication order, since the handler returns its messages newest first.
		Collections.reverse(out);
		assertEquals("\n{ Foo.bar L", out.get(0));
		// An array is logged with its class name and length, then each element in angle brackets
		// with its index; a null element shows as <null>.
		assertEquals("\n    h ([Ljava.lang.String;)  (Length: 2) L\n      <a> (0)\n      <null> (1)", out.get(1));
		assertEquals("\n    n (java.lang.Integer) L\n      <5>", out.get(2));
		assertEquals("\n} Foo.bar L", out.get(3));
		LocationLogger.log(logger, "h", new IllegalArgumentException("bad"), "L");
		String exception = (String) mem.getLogMessages(null).nextElement();
		// A throwable argument is not listed like other objects: the message is the name and
		// marker, followed by the formatted throwable.
		assertTrue(exception.startsWith("h LThrown: \njava.lang.IllegalArgumentException: bad"), exception);
	}

	@Test
	void stackTraceModesDecideBetweenMessageAndFullTrace() {
		Exception checked = new Exception("checked");
		RuntimeException runtime = new IllegalStateException("runtime");
		LogUtil.setStacktraceMode(LogUtil.STACKTRACE_RUNTIME);
		// STACKTRACE_RUNTIME prints frames only for RuntimeExceptions; a checked exception gets
		// just the Thrown: line with its toString.
		assertEquals("Thrown: \njava.lang.Exception: checked\n", LogUtil.formatThrowable(checked));
		assertTrue(LogUtil.formatThrowable(runtime).contains("\tat "));
		LogUtil.setStacktraceMode(LogUtil.STACKTRACE_NEVER);
		assertEquals("Thrown: \njava.lang.IllegalStateException: runtime\n", LogUtil.formatThrowable(runtime));
		LogUtil.setStacktraceMode(LogUtil.STACKTRACE_ALWAYS);
		assertTrue(LogUtil.formatThrowable(checked).contains("\tat "));
	}
}
