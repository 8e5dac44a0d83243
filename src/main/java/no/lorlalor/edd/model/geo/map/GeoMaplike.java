package no.lorlalor.edd.model.geo.map;

/**
 * The official presentation of a geo map to an "outsider".
 */
public interface GeoMaplike {
    
    /**
     * Produce the map as a GML string
     * @return the map as a GML string
     */
    public String asGML();

}
