/*
 * Stand-in for the collector host's exception that carries a message for the host.
 */
package com.ibm.jac;

public class LocalizedException extends Exception {

	private Message errorMessage;

	public LocalizedException(String key, String catalog, String text, Object[] args) {
		this(new Message(key, catalog, text, args));
	}

	private LocalizedException(Message errorMessage) {
		super(errorMessage.getKey() + " " + errorMessage.getText());
		this.errorMessage = errorMessage;
	}

	Message getErrorMessage() {
		return errorMessage;
	}
}
