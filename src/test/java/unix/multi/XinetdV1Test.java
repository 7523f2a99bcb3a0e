/*
 * Tests a collector that reads a main service configuration file with defaults and service blocks,
 * follows includedir folders, and returns six tables. Each test calls run(), which builds a fresh
 * collector, adds name and value pairs, then calls executeV2 once. write() puts input files in the
 * rule's temporary folder. rows() and logged() flatten and sort the output, so the assertions hold
 * whatever order rows or messages come in.
 */
package unix.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorTable;
import com.ibm.jac.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XinetdV1Test {

	/**
	 * JUnit makes a new folder before each test and deletes it afterwards, so files written by one
	 * test are never seen by another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Holds the collector from the latest run(); logged() reads its messages, so it reports on the
	 * most recent run only.
	 */
	private XinetdV1 collector;

	/** Runs a new collector with NAME, value pairs, as the host does. */
	private Message[] run(String... nameValues) {
		// A new instance on every call, so parameter values and logged messages from an earlier
		// run do not carry over.
		collector = new XinetdV1();
		// Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException at
		// nameValues[i + 1].
		for (int i = 0; i < nameValues.length; i += 2) {
			collector.addParameterValue(nameValues[i], nameValues[i + 1]);
		}
		return collector.executeV2();
	}

	private File write(String name, String text) throws IOException {
		File file = new File(tmp.getRoot(), name);
		// Creates parent folders, so names such as "xinetd.d/telnet" or "d/s1" can be written
		// directly.
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
		return file;
	}

	/** The table's rows joined with "|": the header row first, then the others sorted. */
	private static List<String> rows(Message table) {
		List<String> rows = new ArrayList<String>();
		Vector data = table.getDataVector();
		for (int i = 0; i < data.size(); i++) {
			StringBuffer row = new StringBuffer();
			// append(Object) prints null as "null"; for example, echo's missing id becomes
			// "echo|null|TYPE|INTERNAL".
			for (Object value : (Object[]) data.elementAt(i)) {
				row.append(row.length() > 0 ? "|" : "").append(value);
			}
			rows.add(row.toString());
		}
		// Sorts the list view in place from index 1, so the header stays first; a table with no
		// rows at all would make subList(1, 0) throw.
		Collections.sort(rows.subList(1, rows.size()));
		return rows;
	}

	/** The key and text of each logged message, sorted. */
	private List<String> logged() {
		List<String> logged = new ArrayList<String>();
		Vector messages = collector.getLoggedMessages();
		for (int i = 0; i < messages.size(); i++) {
			Message message = (Message) messages.elementAt(i);
			logged.add(message.getKey() + " " + message.getText());
		}
		// Sorting makes the comparison independent of the order the collector logged in.
		Collections.sort(logged);
		return logged;
	}

	/**
	 * The file is inserted through File.toString, which is its path as written, the same form the
	 * collector is expected to print.
	 */
	private static String invalid(File file, String line) {
		return "HCVUM0025W An entry that is not valid was found in the file: " + file
				+ ". The unrecognized entry was: " + line + ".";
	}

	/**
	 * The folder holds telnet with two blocks that differ by id, plus telnet.rpmsave and ftp~; the
	 * tables expected below contain no rpmsave or ftp service, so files with these names must be
	 * skipped.
	 */
	private File collectFiles() throws IOException {
		write("xinetd.d/telnet", "service telnet\n{\n\tid = tel\n\tonly_from = 1.1.1.1\n"
				+ "\tno_access = 2.2.2.2\n\tserver = /usr/sbin/in.telnetd\n}\nservice telnet\n{\n\tid = tel6\n"
				+ "\tflags = IPv6\n}\n");
		write("xinetd.d/telnet.rpmsave", "service rpmsave\n{\n\ttype = X\n}\n");
		write("xinetd.d/ftp~", "service ftp\n{\n\ttype = X\n}\n");
		return write("xinetd.conf", "# main file\ndefaults\n{\n\tonly_from = 10.0.0.1 10.0.0.2\n"
				+ "\tno_access = 10.0.0.9\n\taccess_times = 2:00-8:00 12:00-13:00\n"
				+ "\tlog_on_success = HOST\n\tlog_on_success += PID\n}\n\n"
				+ "service echo\n{\n\ttype = INTERNAL\n}\n\nincludedir " + tmp.getRoot() + "/xinetd.d\n");
	}

	@Test
	public void collectsDefaultsAndServicesWithHeadersFromGetTables() throws IOException {
		Message[] tables = run("XINETD_CONF_FILE", collectFiles().getPath());

		// The parameter names must come back in exactly this order.
		assertEquals(Arrays.asList("XINETD_CONF_FILE", "PROCESS_INCLUDE_DIR"), collector.getParameters());
		CollectorTable[] definitions = collector.getTables();
		assertEquals(6, tables.length);
		for (int i = 0; i < tables.length; i++) {
			// The returned tables must match getTables() in order, and each one's first row must
			// be its column names.
			assertEquals(definitions[i].getName(), tables[i].getTableName());
			Vector columns = definitions[i].getColumns();
			Object[] header = (Object[]) tables[i].getDataVector().firstElement();
			assertEquals(columns.size(), header.length);
			for (int j = 0; j < header.length; j++) {
				assertEquals(((CollectorTable.Column) columns.elementAt(j)).getName(), header[j]);
			}
		}
		// Each value of a list attribute becomes its own row: two access_times ranges give two
		// rows, and "+=" adds PID beside HOST.
		assertEquals(Arrays.asList("ATTRIBUTE|VALUE", "ACCESS_TIMES|12:00-13:00",
				"ACCESS_TIMES|2:00-8:00", "LOG_ON_SUCCESS|HOST", "LOG_ON_SUCCESS|PID"), rows(tables[0]));
		// The defaults' only_from and no_access addresses go to tables 1 and 2, not to the
		// attribute table.
		assertEquals(Arrays.asList("CLIENT", "10.0.0.1", "10.0.0.2"), rows(tables[1]));
		assertEquals(Arrays.asList("CLIENT", "10.0.0.9"), rows(tables[2]));
		assertEquals(Arrays.asList("SERVICE|ID|ATTRIBUTE|VALUE", "echo|null|TYPE|INTERNAL",
				"telnet|tel6|FLAGS|IPv6", "telnet|tel|SERVER|/usr/sbin/in.telnetd"), rows(tables[3]));
		// Per-service only_from and no_access go to tables 4 and 5, keyed by service name.
		assertEquals(Arrays.asList("SERVICE|CLIENT", "telnet|1.1.1.1"), rows(tables[4]));
		assertEquals(Arrays.asList("SERVICE|CLIENT", "telnet|2.2.2.2"), rows(tables[5]));
		// Every line above is valid.
		assertEquals(Collections.emptyList(), logged());
	}

	@Test
	public void processIncludeDirZeroLeavesTheFoldersServicesOut() throws IOException {
		// "0" leaves out the included folder, so only echo from the main file remains.
		Message[] tables = run("XINETD_CONF_FILE", collectFiles().getPath(), "PROCESS_INCLUDE_DIR", "0");
		assertEquals(Arrays.asList("SERVICE|ID|ATTRIBUTE|VALUE", "echo|null|TYPE|INTERNAL"), rows(tables[3]));
		assertEquals(Arrays.asList("SERVICE|CLIENT"), rows(tables[4]));
		// A later collector without the parameter reads the folders again.
		tables = run("XINETD_CONF_FILE", collectFiles().getPath());
		assertEquals(Arrays.asList("SERVICE|CLIENT", "telnet|1.1.1.1"), rows(tables[4]));
	}

	@Test
	public void parameterErrorsGiveOneErrorMessage() {
		// A repeated value produces a single error message without a table name, in place of the
		// tables.
		Message[] messages = run("XINETD_CONF_FILE", "/a", "XINETD_CONF_FILE", "/b");
		assertEquals(1, messages.length);
		assertNull(messages[0].getTableName());
		assertEquals("HCVHC0010E", messages[0].getKey());
		assertEquals("Parameter XINETD_CONF_FILE cannot have more than one value.", messages[0].getText());

		// "true" is refused under a different key than a repeated value.
		messages = run("PROCESS_INCLUDE_DIR", "true");
		assertEquals(1, messages.length);
		assertEquals("HCVHC0009E", messages[0].getKey());
	}

	@Test
	public void reportsWhatItCannotUse() throws IOException {
		String missing = tmp.getRoot() + "/missing";
		Message[] tables = run("XINETD_CONF_FILE", missing);
		// A missing main file still yields all six tables, each holding only its header row.
		assertEquals(6, tables.length);
		for (int i = 0; i < tables.length; i++) {
			assertEquals(1, tables[i].getDataVector().size());
		}
		assertEquals(Arrays.asList("HCVHC0011W File " + missing + " does not exist."), logged());

		// The return value is not checked here; only the logged warning is.
		run("XINETD_CONF_FILE", write("a.conf", "includedir " + missing + "\n").getPath());
		assertEquals(Arrays.asList("HCVUM0021W An error occurred processing the includedir directive. "
				+ "The directory specified, " + missing + ", does not exist."), logged());

		File plain = write("plain", "");
		// An includedir naming a plain file is an error: only one message comes back, and no
		// tables.
		Message[] messages = run("XINETD_CONF_FILE", write("b.conf", "includedir " + plain + "\n").getPath());
		assertEquals(1, messages.length);
		assertEquals("HCVUM0022E", messages[0].getKey());
		assertEquals("An error occurred attempting to read the " + plain + " directory.", messages[0].getText());
	}

	@Test
	public void collectorDebugTurnsTheLoggerToDebug() {
		// The logger is static and shared, so its level is set to null (inherited) both before and
		// after the test to keep other tests from seeing DEBUG.
		XinetdV1.getLog().setLevel(null);
		System.setProperty("collector.debug", "true");
		try {
			// The file need not exist; the test only checks that the run reads the property.
			run("XINETD_CONF_FILE", tmp.getRoot() + "/none");
			assertEquals(Level.DEBUG, XinetdV1.getLog().getLevel());
		} finally {
			System.clearProperty("collector.debug");
			XinetdV1.getLog().setLevel(null);
		}
	}

	@Test
	public void parserRules() throws IOException {
		// s1 exercises the value rules, and s2 declares a service name made of two words.
		File s1 = write("d/s1", "service s1\n{\n\tinstances =\n\t60\n\tserver = /bin/x # comment\n"
				+ "\tenv = TERM=vt100\n\ta = b = c\n\twait =\n\tcps = 50 10\n}\n");
		File s2 = write("d/s2", "service a b\n{\n\ttype = X\n}\n");
		// includedir comes first so the folder is read before "defaults {" stops the main file.
		File conf = write("xinetd.conf", "includedir " + tmp.getRoot() + "/d\ndefaults\n{\n"
				+ "\tlog_type = SYSLOG\n}\ndefaults {\n\tinstances = 5\n}\n");
		Message[] tables = run("XINETD_CONF_FILE", conf.getPath());

		// "defaults {" ends the main file; what was read before it is kept.
		assertEquals(Arrays.asList("ATTRIBUTE|VALUE", "LOG_TYPE|SYSLOG"), rows(tables[0]));
		// "name =" pairs with the value on the next line; env keeps its "="; "#" ends a value;
		// "wait =" followed by another attribute is not valid, and that attribute is still stored;
		// nothing after "service a b" is stored.
		assertEquals(Arrays.asList("SERVICE|ID|ATTRIBUTE|VALUE", "s1|null|A|b", "s1|null|CPS|50 10",
				"s1|null|ENV|TERM = vt100", "s1|null|INSTANCES|60", "s1|null|SERVER|/bin/x"), rows(tables[3]));
		// Expected in sorted order, matching what logged() returns.
		assertEquals(Arrays.asList(invalid(s1, "a = b = c"), invalid(s1, "cps = 50 10"),
				invalid(s2, "service a b"), invalid(conf, "defaults {")), logged());
	}
}
