package no.lorlalor.edd.utils.geoutils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**  Class describing a rectangle with four corners.
  */
public class GeoBoundingBox extends GeoFeature{

    /** One of the extreme points which is used to describe a bounding box */
    private GeoPoint point1;
    /** The other extreme point which is used to describe a bounding box */
    private GeoPoint point2;
    
    /** Main constructor for this class
     * 
     * @param rootNode A W3C XML node that is assumed to contain the elements x1, y1, x2 and y2
     * @param offsetMapType Optional. If supplied causes additional computing
     * @param id   A unique id for this bounding box
     * @throws GeoLocationException Some trouble describing the point
     */
    public GeoBoundingBox(Node rootNode, String offsetMapType, String id)throws GeoLocationException{
        myId = id;
        // Works on a deep clone so rootNode is left intact and can be cloned again for the second
        // corner.
        Element dummyNode = (Element) rootNode.cloneNode(true);  // Construct a clone of the rootNode
        // x2 and y2 are stripped so GeoPoint sees only x1 and y1. Removal only works on direct
        // children of rootNode.
        NodeList removeX = dummyNode.getElementsByTagName("x2");
        NodeList removeY= dummyNode.getElementsByTagName("y2");
        int i;
        for (i = 0; i < removeX.getLength(); i++)
            dummyNode.removeChild(removeX.item(i));
        for (i = 0; i < removeY.getLength(); i++)
            dummyNode.removeChild(removeY.item(i));
        // Corner ids are the box id with "_1" or "_2" appended.
        point1 = new GeoPoint(dummyNode, offsetMapType, myId + "_1");
        // A fresh clone is needed because the first one has already lost x2 and y2.
        dummyNode = (Element) rootNode.cloneNode(true);
        removeX = dummyNode.getElementsByTagName("x1");
        removeY= dummyNode.getElementsByTagName("y1");
        for (i = 0; i < removeX.getLength(); i++)
            dummyNode.removeChild(removeX.item(i));
        for (i = 0; i < removeY.getLength(); i++)
            dummyNode.removeChild(removeY.item(i));
        point2 = new GeoPoint(dummyNode, offsetMapType, myId + "_2");
        // The corners know the coordinate system of a known map type.
        coordSyst = point1.coordSyst;
    }
    
    /* (non-Javadoc)
     * @see no.lorlalor.edd.utils.geoutils.GeoFeature#toString()
     */
    @Override
	public String toString(){
        // Writes a closed ring of five corners. Corners (1,2) and (3,4) give (1,2), (3,2), (3,4),
        // (1,4) and back to (1,2).
        return Double.toString(point1.getX()) + "," + Double.toString(point1.getY()) + "\n" +
               Double.toString(point2.getX()) + "," + Double.toString(point1.getY()) + "\n" + 
               Double.toString(point2.getX()) + "," + Double.toString(point2.getY()) + "\n" +
               Double.toString(point1.getX()) + "," + Double.toString(point2.getY()) + "\n" + 
               Double.toString(point1.getX()) + "," + Double.toString(point1.getY()) + "\n" ;
    }
    
    /* (non-Javadoc)
     * @see no.lorlalor.edd.utils.geoutils.GeoFeature#asGML()
     */
    @Override
	public String asGML(){
         return "<gml:featureMember>\n" + 
	        "<feature:feature fid='" + myId + "' xmlns:feature='http://example.com/feature'>\n" +
	        "<gml:Polygon srsName='" + coordSyst + "'>\n" +
	        "<gml:outerBoundaryIs>\n" + 
	        "<gml:LinearRing>\n" +
            "<gml:coordinates decimal='.' cs=',' ts=' '>" + asCoordList() + "</gml:coordinates>\n" +
	        "</gml:LinearRing>\n" +
	        "</gml:outerBoundaryIs>\n" + 
            "</gml:Polygon>\n" +
	        "</feature:feature>\n" +
            "</gml:featureMember>";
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
		// A bounding box gives no midpoint, so callers receive null.
		return null;
	}
}
