package no.lorlalor.edd.model.geo;

import no.lorlalor.edd.utils.misc.EddException;

/**
 * Used for signaling when something is wrong with the GeoModel
 *
 */
public class GeoModelException extends EddException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The message is passed unchanged to EddException.
	 */
	public GeoModelException(String msg) {
		super(msg);
	}

}
