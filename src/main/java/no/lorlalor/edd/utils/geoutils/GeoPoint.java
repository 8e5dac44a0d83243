package no.lorlalor.edd.utils.geoutils;

import no.lorlalor.edd.utils.datautils.ExtendableObjectList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** A class describing geographic points.
 * 
 */
public class GeoPoint extends GeoFeature{
    
    private double xOrd;
    private double yOrd;
    
    /** For naked points in the terrain. No further processing of the input
     *  values are done by this constructor.
     *
     * @param x the x ordinate
     * @param y the y ordinate
     */
    public GeoPoint(double x, double y) {
    	// coordSyst is not set here, so asGML prints srsName as "null".
    	xOrd = x;
    	yOrd = y;
    }
    
    
    /** Main constructor for this class
     * 
     * @param rootNode A W3C XML node assumed to contain the ordinate elements of the point
     * @param offsetMapType Optional. If supplied causes additional computing
     * @param id   A unique id for this point
     * @throws GeoLocationException Some trouble describing the point
     */
    public GeoPoint(Node rootNode, String offsetMapType, String id) throws GeoLocationException{
        myId = id;
        NodeList children = rootNode.getChildNodes();
        // Only direct children are read. Text and comment nodes are skipped, and a later x or y
        // element overwrites an earlier one. Any other element name aborts with
        // GeoLocationException.
        for (int j = 0; j < children.getLength(); j++) {
                Node childNode = children.item(j);
                if (childNode != null){
                    if (childNode.getNodeType() ==  Node.ELEMENT_NODE) {
                        Element coordElem = (Element) childNode;
                        String nodeName = coordElem.getNodeName();
                        if(nodeName.equals("x1") ||
                           nodeName.equals("x2")){
                            // Only the x ordinate gets the map offset; y is parsed without a map
                            // type.
                            xOrd = parseOldDegree(coordElem.getTextContent(), offsetMapType);
                        } else if(nodeName.equals("y1") ||
                                  nodeName.equals("y2")){
                            yOrd = parseOldDegree(coordElem.getTextContent());
                        }
                        else{
                            throw new GeoLocationException("Wrong ordinate name:" + nodeName);
                        }
                    }
                }
          }
        
    }
    
    private double parseOldDegree(String degreeString) throws GeoLocationException{
            return parseOldDegree(degreeString, null);
    }
   
    private double parseOldDegree(String degreeString, String mapType) throws GeoLocationException{
        int degrees = 0, minutes = 0, seconds = 0; 
        // The expected form is degrees°minutes'seconds", with minutes and seconds optional.
        int posDeg = degreeString.indexOf('\u00b0');
        int posMin = degreeString.indexOf('\'');
        int posSec = degreeString.indexOf('"');
        if (posDeg < 0){
            if (degreeString.equals(""))
                throw new GeoLocationException("Empty ordinate string");
        else 
                throw new GeoLocationException("No degree sign in the expression: " + degreeString);
        }
        // The text before the degree sign must be a plain integer. Otherwise Integer.parseInt
        // throws NumberFormatException, which is not a GeoLocationException.
        degrees = Integer.parseInt(degreeString.substring(0, posDeg));
        // Minutes are read only after an apostrophe, and seconds only when minutes were read.
        if (posMin > 0){
            minutes = Integer.parseInt(degreeString.substring(posDeg + 1, posMin));
            if (posSec > 0)
            seconds = Integer.parseInt(degreeString.substring(posMin + 1, posSec));
        }
        // Example: 59°54'30" gives 59 + 54/60 + 30/3600 = 59.908333. The float casts limit the
        // fraction to about seven significant digits.
        double retVal = degrees + (float)minutes/60 + (float)seconds/60/60; 
        // Other map types leave both the value and coordSyst unchanged. Example: 0°30' with
        // "Rektangel" gives 0.5 + 10.72291666666667 = 11.22291666666667, and coordSyst is set as a
        // side effect.
        if (mapType != null){
            if (mapType.equals(MAP_IDENT_GENERALSTABEN)){
                retVal += OFFSET_STHLM;
                coordSyst = KOORD_NAME_GENERALSTABEN;
            }
            else if (mapType.equals(MAP_IDENT_REKTANGEL)){
               retVal += OFFSET_CHRA;
               coordSyst = KOORD_NAME_REKTANGEL;
            }
        }
        return retVal;
    }
					
			
    
	/* (non-Javadoc)
	 * @see no.lorlalor.edd.utils.geoutils.GeoFeature#toString()
	 */
	@Override
	public String toString(){
            // Example: (10.5, 59.9) gives "10.5,59.9,0.0".
            return Double.toString(xOrd) + "," + Double.toString(yOrd) + ",0.0"; //To assure three-dimensionality
    }
    
	/* (non-Javadoc)
	 * @see no.lorlalor.edd.utils.geoutils.GeoFeature#asGML()
	 */
	@Override
	public String asGML(){
        return   "<gml:Point srsName='"+ coordSyst+"'>\n"
            + "<gml:coordinates decimal='.' cs=',' ts=' '>" + asCoordList() + "</gml:coordinates>\n"
            +  "</gml:Point>\n";
    }
	
	/* (non-Javadoc)
	 * @see no.lorlalor.edd.utils.geoutils.GeoFeature#asCoordList()
	 */
	@Override
	public String asCoordList(){
        return toString();
    }

	public double getX() {
		return xOrd;
	}

	public double getY() {
		return yOrd;
	}

	/**
	 * Returns the newly assigned value.
	 */
	public double setX(double x) {
		return this.xOrd = x;
	}

	public double setY(double y) {
		return this.yOrd = y;
	}
	
	/** Converts an ExtendableObjectList to a GeoPointArray and returns
	 * the array. Ignores null pointers.
	 * It is assumed that the list <b>only</b> contains GeoPoints. 
	 * 
	 * @param objList the list to be converted
	 * @return the array
	 */
	public static GeoPoint[] toGeoPointArr(ExtendableObjectList objList) {
		// Nulls are dropped, so the array length is the count of non-null entries. Any
		// non-GeoPoint entry causes a ClassCastException.
		Object[] objArray = objList.getListNoNulls();
		GeoPoint[] geoPointArray = new GeoPoint[objArray.length];
		for(int i=0; i < objArray.length; i++) {
			geoPointArray[i] = (GeoPoint)objArray[i];
		}
		return geoPointArray;
	}
	

	@Override
	public GeoPoint getMidpoint() {
		// Returns the same object, so moving the midpoint moves the point.
		return this;
	}


	/** Moves this GeoPoint and returns a reference to itself.
	 * 
	 * @param offsetX the size of the move in x direction
	 * @param offsetY the size of the move in y direction
	 * @return this GeoPoint. Convenient as this method may be used in constructors.
	 */
	public GeoPoint moveMe(double offsetX, double offsetY) {
		// Changes this point in place, so every holder of the reference sees the move.
		xOrd += offsetX;
		yOrd += offsetY;
		return this;
	}
}
