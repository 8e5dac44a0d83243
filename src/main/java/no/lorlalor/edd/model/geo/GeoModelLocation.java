/*
 * Contract for objects with a geographical description, read as text or as GML.
 */
package no.lorlalor.edd.model.geo;

public interface GeoModelLocation {
	public void setGeographicalDescription(String description)
			throws GeoModelException;
	public String getGeographicalDescription();
	public String getGeoInfo();
	public String asGML();
}
