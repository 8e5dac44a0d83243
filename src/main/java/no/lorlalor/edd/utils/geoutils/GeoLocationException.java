package no.lorlalor.edd.utils.geoutils;

import no.lorlalor.edd.utils.misc.EddException;

/** Thrown when something goes wrong while describing a geographic location.
 */
public class GeoLocationException extends EddException{

	/** Serial version number
	 * 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The message is passed unchanged to EddException.
	 */
	public GeoLocationException(String msg) {
		super(msg);
	}

}
