/*
 * Checked exception that parseEnvelope throws when an envelope string lacks its expected tags.
 */
package com.tallevex.infra.util;

public class XmlEnvelopeException extends Exception {
	public XmlEnvelopeException() {
		super();
	}

	public XmlEnvelopeException(String message) {
		super(message);
	}

}
