/*
 * Location-specific GeoModelException that carries only a message string.
 */
package no.lorlalor.edd.model.geo;

public class GeoModelLocationException extends GeoModelException {

	private static final long serialVersionUID = 1L;

	public GeoModelLocationException(String msg) {
		super(msg);
	}

}
