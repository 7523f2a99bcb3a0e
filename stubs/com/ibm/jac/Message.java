/*
 * Stand-in for the collector host's message: either a table of rows that a collector returns, or
 * an error or logged message with a key and its text formatted with java.text.MessageFormat.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Vector;

public class Message {

	private String tableName;

	private Vector dataVector = new Vector();

	private String key;

	private String text;

	public Message(String tableName) {
		this.tableName = tableName;
	}

	public Message(String key, String catalog, String text, Object[] args) {
		this.key = key;
		this.text = MessageFormat.format(text, args);
	}

	/**
	 * The table's name, null for an error or logged message.
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * The table's rows, each an array of column values.
	 */
	public Vector getDataVector() {
		return dataVector;
	}

	public String getKey() {
		return key;
	}

	public String getText() {
		return text;
	}
}
