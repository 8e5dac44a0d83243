package no.lorlalor.edd.model.geo;

/**
 * Used to signal an error in relation with a link.
 *
 */
public class GeoModelLinkException extends GeoModelException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The message is passed unchanged up to GeoModelException.
	 */
	public GeoModelLinkException(String msg) {
		super(msg);
	}

}
