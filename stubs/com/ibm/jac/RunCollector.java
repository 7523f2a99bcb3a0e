/*
 * Stand-in for the collector host's start: creates a collector by class name, gives it parameters,
 * calls executeV2() once and prints the returned tables and messages, then the logged messages.
 * Usage: RunCollector <collector class> [NAME=value ...]
 */
package com.ibm.jac;

import java.util.Arrays;
import java.util.Vector;

public class RunCollector {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			refuse("Usage: RunCollector <collector class> [NAME=value ...]");
		}
		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).newInstance();
		String os = System.getProperty("os.name").toUpperCase();
		if (!Arrays.asList(collector.getCompatibleOS()).contains(os)) {
			refuse(args[0] + " does not run on " + os + ".");
		}
		Vector parameters = collector.getParameters();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq < 0 || !parameters.contains(args[i].substring(0, eq))) {
				refuse(args[i] + " is not NAME=value with a NAME of " + parameters + ".");
			}
			collector.addParameterValue(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		Message[] messages = collector.executeV2();
		for (int i = 0; i < messages.length; i++) {
			print(messages[i]);
		}
		Vector logged = collector.getLoggedMessages();
		for (int i = 0; i < logged.size(); i++) {
			print((Message) logged.elementAt(i));
		}
	}

	private static void print(Message message) {
		if (message.getTableName() == null) {
			System.out.println(message.getKey() + " " + message.getText());
			return;
		}
		System.out.println(message.getTableName());
		Vector rows = message.getDataVector();
		for (int i = 0; i < rows.size(); i++) {
			Object[] row = (Object[]) rows.elementAt(i);
			StringBuffer line = new StringBuffer();
			for (int j = 0; j < row.length; j++) {
				line.append(j > 0 ? "\t" : "").append(row[j]);
			}
			System.out.println(line);
		}
	}

	private static void refuse(String reason) {
		System.err.println(reason);
		System.exit(1);
	}
}
