/*
 * Starts a fresh JVM for each case, because Logger reads its start-up configuration only when the
 * class is loaded. Each case writes a one-file Probe program into a temporary directory and runs
 * it with the compiled classes on the class path and the given system properties. It then checks
 * the log output the program leaves in a file or on the console.
 */
package com.sap.sld.api.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The configuration Logger reads when it is loaded, which only a new JVM shows: ./log.properties
 * in the working directory, or the system properties, as log.initialConfiguration says.
 */
class LogStartupTest {

	private static String run(File dir, String... properties) throws Exception {
		Files.writeString(new File(dir, "Probe.java").toPath(),
				"public class Probe { public static void main(String[] a) {"
				+ " com.sap.sld.api.log.Logger.getLogger(\"probe.sub\").warning(\"hello {0}\", new Object[] {\"world\"});"
				+ " com.sap.sld.api.log.Logger.getLogger(\"probe.sub\").debug(\"hidden\", null); } }");
		// The child runs the Probe.java source directly, so target/classes must hold the compiled
		// library before the test runs.
		List command = new ArrayList(Arrays.asList(new String[] {System.getProperty("java.home") + "/bin/java",
				"-cp", new File("target/classes").getAbsolutePath()}));
		command.addAll(Arrays.asList(properties));
		command.add("Probe.java");
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		// Standard error is merged into standard output and read to the end before waitFor, so the
		// child cannot block on a full pipe. The output also serves as the failure message when
		// the exit code is not 0.
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), output);
		return output;
	}

	@Test
	void logPropertiesInTheWorkingDirectoryConfigureTheDefaultMode(@TempDir File dir) throws Exception {
		Files.writeString(new File(dir, "log.properties").toPath(), String.join("\n",
				"log.handler.Out=FileHandler out.txt",
				"log.handler.Out.format=%l %C: %m",
				"log.logger.probe=INFO, Out"));
		run(dir, "-Dlog.initialConfiguration=default");
		List lines = Files.readAllLines(new File(dir, "out.txt").toPath());
		assertEquals("WARNING probe.sub: hello world", lines.get(lines.size() - 1));
		// The file opens with a header whose third line starts with Log started; the record lines
		// follow it.
		assertTrue(((String) lines.get(2)).startsWith("Log started"));
	}

	@Test
	void systemModeTakesTheSystemProperties(@TempDir File dir) throws Exception {
		String output = run(dir, "-Dlog.initialConfiguration=system", "-Dlog.handler.Console=ConsoleHandler",
				"-Dlog.handler.Console.format=SIMPLE", "-Dlog.logger.probe=DEBUG, Console");
		assertTrue(output.contains("WARNING sub: hello world"), output);
		// The logger probe is set to DEBUG, yet the debug record stays out because the global
		// level remains INFO.
		assertTrue(!output.contains("hidden"), "below the global level INFO");
	}
}
