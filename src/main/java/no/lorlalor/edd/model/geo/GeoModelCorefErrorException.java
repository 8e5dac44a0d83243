/*
 * Raised when a coref value cannot be set; carries only the message text.
 */
package no.lorlalor.edd.model.geo;

/**
 * Exception of coref
 */
public class GeoModelCorefErrorException extends GeoModelException {

	private static final long serialVersionUID = 1L;

	public GeoModelCorefErrorException(String msg) {
		super(msg);
	}


}
