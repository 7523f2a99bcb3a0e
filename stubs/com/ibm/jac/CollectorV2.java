/*
 * Stand-in for the collector host's base class. The real host is not available; this keeps only
 * what a collector calls, so that a collector can be created, given parameters and run here.
 */
package com.ibm.jac;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class CollectorV2 {

	private Hashtable parameterValues = new Hashtable();

	private Vector loggedMessages = new Vector();

	public abstract String[] getCompatibleOS();

	public abstract int getReleaseNumber();

	public abstract String getDescription();

	public abstract Vector getParameters();

	public abstract CollectorTable[] getTables();

	public abstract Message[] executeV2();

	/**
	 * Called by the host: adds one value to the named parameter.
	 */
	public void addParameterValue(String name, String value) {
		Vector values = (Vector) parameterValues.get(name);
		if (values == null) {
			values = new Vector();
			parameterValues.put(name, values);
		}
		values.addElement(value);
	}

	/**
	 * Returns a copy of the values given to the parameter, empty when none were given.
	 */
	public Vector getParameterValues(String name) {
		Vector values = (Vector) parameterValues.get(name);
		return values == null ? new Vector() : new Vector(values);
	}

	/**
	 * The messages logged during the run, read by the host after executeV2 returns.
	 */
	public Vector getLoggedMessages() {
		return loggedMessages;
	}

	public void logMessage(String key, String catalog, String text, Object[] args) {
		loggedMessages.addElement(new Message(key, catalog, text, args));
	}

	public Message errorMessage(String key, String catalog, String text, Object[] args) {
		return new Message(key, catalog, text, args);
	}

	public Message errorMessage(LocalizedException e) {
		return e.getErrorMessage();
	}

	public void entry(Object collector, String method) {
		Logger.getLogger(collector.getClass()).debug("entry " + method);
	}

	public void exit(Object collector, String method) {
		Logger.getLogger(collector.getClass()).debug("exit " + method);
	}

	public void stackTrace(Throwable e, Object collector, String method) {
		Logger.getLogger(collector.getClass()).debug(method, e);
	}
}
