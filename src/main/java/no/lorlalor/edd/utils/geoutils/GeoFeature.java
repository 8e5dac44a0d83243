package no.lorlalor.edd.utils.geoutils;

/** An abstract superclass for geographic features
 * 
 * 
 */
public abstract class GeoFeature{
    /** The identifier for a numeric representation of the coordinate system used for this entitiy.*/
    protected int coordSystNumeric;
    /** Textual represenataton of the coordinate system used for this entity */
    protected String coordSyst;
    /** A unique identifier for this feature */
    protected String myId;
    /** Offset added to x ordinates read from Rektangel maps */
    public static final double OFFSET_CHRA = 10.72291666666667;
    /** Name of the coordinate system used for Rektangel maps */
    public static final String KOORD_NAME_REKTANGEL = "EPSG:4326";
    /** Map type identifier for Rektangel maps */
    public static final String MAP_IDENT_REKTANGEL = "Rektangel";
    /** Offset added to x ordinates read from Generalstaben maps */
    public static final double OFFSET_STHLM = 18.05827777777778;
    /** Name of the coordinate system used for Generalstaben maps */
    public static final String KOORD_NAME_GENERALSTABEN = "EPSG:4326";
    /** Map type identifier for Generalstaben maps */
    public static final String MAP_IDENT_GENERALSTABEN = "Generalst";
   
    /** The possible geometric forms of a feature */
    public static enum possibleForms {POINT, LINE, POLYGON, NO_FORM};
    
    /** Used to display these kinds of features. All subclasses must implement this interface
     * @return - the feature in the form of an XML snippet
     */
    public abstract String asGML();
    
    /** Used to display these kinds of features. All subclasses must implement this interface
     * @return - the coordinates of the feature as a list
     */
    public abstract String asCoordList();
    
    /** Returns the header of a GML feature collection.
     * @return - the GML header
     */
    public static String getGmlHeader(){
    	// The declared ISO-8859-1 encoding must match the bytes the caller writes. Feature
    	// snippets from asGML go between this header and getGmlFooter.
    	return "<?xml version='1.0' encoding='ISO-8859-1'?>\n" + 
        "<wfs:FeatureCollection xmlns:wfs='http://www.opengis.net/wfs' xmlns:gml='http://www.opengis.net/gml'>\n";
    }
    
    /** Returns the footer of a GML feature collection.
     * @return - the GML footer
     */
    public static String getGmlFooter(){
    	// Closes the FeatureCollection opened by getGmlHeader, so the two must always be written
    	// as a pair.
    	return "</wfs:FeatureCollection>\n";
    }

    /** Returns the (preferably) centre point of this feature.
     * 
     * @return the centre point
     */
	abstract public GeoPoint getMidpoint();    
    
}
