package no.lorlalor.edd.utils.geoutils;

import no.lorlalor.edd.utils.datautils.ExtendableObjectList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** A class describing polylines.
 * Concrete subclass of GeoFeature. Polylines consist of an ExtendableObjectList of points.
 *
 *   
 */
public class GeoLine extends GeoFeature {
    
    private ExtendableObjectList geoPoints;
    private int pointCount;
        
    /** Main contructor of this class
     * 
     * @param rootNode RootNode in a w3c XML object
     * @param offsetMapType "Generalst" or "Rektangel"
     * @param id   A unique identifier for this entity
     * @throws GeoLocationException Some trouble describing the point
     */
    public GeoLine(Node rootNode, String offsetMapType, String id) throws GeoLocationException{
        myId = id;
        pointCount = 0;
        geoPoints = new ExtendableObjectList();
        // Only read from, but the clone keeps rootNode untouched.
        Element dummyNode = (Element) rootNode.cloneNode(true);
        NodeList geoChildren =  dummyNode.getChildNodes();
        // Only direct element children named "point" become points. Text nodes and other element
        // names are skipped.
        for(int i = 0; i < geoChildren.getLength(); i++) {
            Node pointNode = geoChildren.item(i);
            if (pointNode != null && pointNode.getNodeType() == Node.ELEMENT_NODE){
                String currentName = pointNode.getNodeName();
                if(currentName.equals("point")){
                    // Point ids are numbered from 0, so id "L" gives "L_0", "L_1" and so on. Each
                    // point element may only hold x1, x2, y1 or y2, or a GeoLocationException is
                    // thrown.
                    geoPoints.addElem(new GeoPoint(pointNode, offsetMapType, id + "_" + pointCount++));
                }
            }
        }
        // coordSyst is set only for the two known map types. Otherwise it stays null and srsName
        // prints as "null".
        if (offsetMapType != null){
            if (offsetMapType.equals(MAP_IDENT_GENERALSTABEN)){
                coordSyst = KOORD_NAME_GENERALSTABEN;
            }
            else if (offsetMapType.equals(MAP_IDENT_REKTANGEL)){
                coordSyst = KOORD_NAME_REKTANGEL;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see no.lorlalor.edd.utils.geoutils.GeoFeature#toString()
     */
    @Override
	public String toString(){
        // One line per point, each in the form "x,y,0.0".
        String returnString = "";
        for (int i = 0; i < geoPoints.getNextFree(); i++){
            GeoPoint thisPoint = (GeoPoint) geoPoints.getElem(i);
            returnString += thisPoint.toString() + "\n";
        }
        return returnString;
    }
    
    /* (non-Javadoc)
     * @see no.lorlalor.edd.utils.geoutils.GeoFeature#asGML()
     */
    @Override
	public String asGML(){
        return   "<gml:featureMember>\n<feature:feature fid='"
            + myId + "' xmlns:feature='http://example.com/feature'>\n"
            + "<gml:LineString srsName='" + coordSyst+"'>\n"
            + "<gml:coordinates decimal='.' cs=',' ts=' '>" + asCoordList() + "</gml:coordinates>\n"
            +  "</gml:LineString>\n</feature:feature>\n</gml:featureMember>";
        
    }
    
    /* (non-Javadoc)
     * @see no.lorlalor.edd.utils.geoutils.GeoFeature#asCoordList()
     */
    @Override
	public String asCoordList(){
        return toString();
    }

	/* (non-Javadoc)
	 * @see no.lorlalor.edd.utils.geoutils.GeoFeature#getMidpoint()
	 */
	@Override
	public GeoPoint getMidpoint() {
		// A line gives no midpoint, so callers receive null.
		return null;
	}
    
}
