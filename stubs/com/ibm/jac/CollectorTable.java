/*
 * Stand-in for the collector host's table definition: a table name and its columns, as a collector
 * describes them to the host.
 */
package com.ibm.jac;

import java.util.Vector;

public class CollectorTable {

	private String name;

	private Vector columns = new Vector();

	public CollectorTable(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addColumn(Column column) {
		columns.addElement(column);
	}

	public Vector getColumns() {
		return columns;
	}

	/**
	 * A column. The type and length matter only to the host's database, which this stand-in does
	 * not have, so only the name is kept.
	 */
	public static class Column {

		private String name;

		public Column(String name, int type, int length) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
