package no.lorlalor.edd.model.geo.calc;

import no.lorlalor.edd.utils.geoutils.GeoPoint;
import no.lorlalor.edd.utils.xmlutils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds a GML document of rectangles and lines for a geo model graph.
 * 
 */
public class GeoModelGraph {
  
  GraphTraversal myGraphTraversal = null;
      
  /**
   * The document starts as header and footer only. The add methods write nothing unless it holds
   * exactly one ogr:FeatureCollection.
   */
  private Document myGmlDoc = DomUtils.parseStringAsXML(DomUtils.getGmlHeader() + DomUtils.getGmlFooter() );
  
  /**
   * This is the starting point that shiftNW and the x/y overloads of addRectangleGml change.
   */
  private GeoPoint currentPoint = new GeoPoint(200.0,100.0);
  
  static final double STANDARD_RECTANGLE_SIZE_X = 60.0;
  
  static final double STANDARD_RECTANGLE_SIZE_Y = 30.0;
  
  static final int STANDARD_TEXT_SPACE = 2;
  
  static final int STANDARD_TEXT_FONT_SIZE = 10;
  
  static final double STANDARD_PART_FACTOR = 1.0;
  
  /**
   * There is no bound on the factor; at 0 the default rectangle size is 0 by 0.
   */
  private int factor = 3;
  
  public GeoModelGraph() { }

  public GeoModelGraph(GraphTraversal inGraphTraversal) {
    this();
    myGraphTraversal = inGraphTraversal; 
  }
  
  public String getGmlString() {
    // This serialises the document as it is at the time of each call.
    return DomUtils.convertToString(myGmlDoc);
  }
  
  public int increaseFactor() {
    return ++factor;
  }
  
  public int  decreaseFactor() {
    return --factor;
  }
  
  public int resetFactor() {
    factor = 1;
    return factor;
  }
 
  /**
   * Move the current point north-west by half a standard rectangle.
   */
  public void shiftNW() {
    // Half a standard rectangle: 3*60/6 = 30 and 3*30/6 = 15, so (200,100) moves to (170,85).
    currentPoint.setX(currentPoint.getX() - (3 * STANDARD_RECTANGLE_SIZE_X / 6));
    currentPoint.setY(currentPoint.getY() - (3 * STANDARD_RECTANGLE_SIZE_Y / 6));
  }
  
  /**
   * Add a rectangle feature at the given point.
   * @param id The feature id
   * @param name The feature name
   * @param x The x coordinate
   * @param y The y coordinate
   */
  public void addRectangleGml(String id, String name, double x, double y) {
    currentPoint.setX(x);
    currentPoint.setY(y);
    addRectangleGml(id, name);
  }

  /**
   * Add a rectangle feature at the given point with a temporarily increased factor.
   * @param id The feature id
   * @param name The feature name
   * @param x The x coordinate
   * @param y The y coordinate
   * @param factorIncrease The amount to add to the factor for this rectangle
   */
  public void addRectangleGml(String id, String name, double x, double y, int factorIncrease) {
    // The factor is restored in a finally, so an exception in the inner call does not leave it
    // raised.
    factor += factorIncrease;
    try {
      addRectangleGml(id, name, x, y);
    } finally {
      factor -= factorIncrease;
    }
  }

  /**
   * Add a rectangle feature for the map place with the given id.
   * @param id The feature id
   * @param name The feature name
   */
  public void addRectangleGml(String id, String name) {
    NodeList myFC = myGmlDoc.getElementsByTagName("ogr:FeatureCollection");
    
    // The place is looked up before the collection check but only used inside it. Without a
    // traversal, a place of its own document gives the standard size and empty texts.
    MapPlace thisMapPlace = myGraphTraversal != null ? myGraphTraversal.getMapPlace(id)
        : new MapPlace(null, id, DomUtils.parseStringAsXML(DomUtils.getGmlHeader() + DomUtils.getGmlFooter()));
    
    // Only if there is one feature collection in this document
    if (myFC.getLength() == 1) {
      
      Element fcElem = (Element) myFC.item(0);
      
      // The member is attached to the tree first and filled afterwards; the DOM is live, so the
      // children still end up in the output.
      Element newElemGeoFeatMemb = myGmlDoc.createElement("gml:featureMember");
      fcElem.appendChild(newElemGeoFeatMemb);
      
      Element newElemFeat = myGmlDoc.createElement("ogr:placeRectangular");
      newElemFeat.setAttribute("fid", id);
      newElemGeoFeatMemb.appendChild(newElemFeat);
      
      Element newElemGeoProp = myGmlDoc.createElement("ogr:geometryProperty");
      newElemFeat.appendChild(newElemGeoProp);
      
      Element newElemPoly = myGmlDoc.createElement("gml:Polygon");
      newElemGeoProp.appendChild(newElemPoly);
      
      Element newElemOuterBound = myGmlDoc.createElement("gml:outerBoundaryIs");
      newElemPoly.appendChild(newElemOuterBound);
      
      Element newElemLinRing = myGmlDoc.createElement("gml:LinearRing");
      newElemOuterBound.appendChild(newElemLinRing);
      
      Element newElemCoords = myGmlDoc.createElement("gml:coordinates");
      newElemLinRing.appendChild(newElemCoords);
      
      Double length = thisMapPlace.getLength();
      Double width = thisMapPlace.getWidth();
      
      // Missing sizes fall back to the standard size times the factor, e.g. factor 3 gives 180 by
      // 90.
      if (length == null) {
        length = STANDARD_RECTANGLE_SIZE_X * factor;
      }
      if (width == null) {
        width = STANDARD_RECTANGLE_SIZE_Y * factor;
      }
      
      thisMapPlace.getDirection();
      
      Element newElemGeoId = myGmlDoc.createElement("ogr:Id");
      newElemGeoId.appendChild(myGmlDoc.createTextNode(id));
      newElemFeat.appendChild(newElemGeoId);
      
      Element newElemGeoNames = myGmlDoc.createElement("ogr:Name");
      newElemGeoNames.appendChild(myGmlDoc.createTextNode(name));
      newElemFeat.appendChild(newElemGeoNames);
      
      Element newElemGeoAnnot = myGmlDoc.createElement("ogr:Annotation");
      newElemGeoAnnot.appendChild(myGmlDoc.createTextNode(thisMapPlace.getAnnotation()));
      newElemFeat.appendChild(newElemGeoAnnot);

      Element newElemGeoType = myGmlDoc.createElement("ogr:Type");
      newElemGeoType.appendChild(myGmlDoc.createTextNode(thisMapPlace.getType()));
      newElemFeat.appendChild(newElemGeoType);
      
      }
  }
  
  /**
   * Add a line feature between two points.
   * @param id The feature id
   * @param name The feature name
   * @param startX The x coordinate of the start point
   * @param startY The y coordinate of the start point
   * @param endX The x coordinate of the end point
   * @param endY The y coordinate of the end point
   */
  public void addLineGml(String id, String name, Double startX, Double startY, Double endX, Double endY) {
    NodeList myFC = myGmlDoc.getElementsByTagName("ogr:FeatureCollection");
            
    // Only if there is one feature collection in this document
    if (myFC.getLength() == 1) {
      
      Element fcElem = (Element) myFC.item(0);
      
      Element newElemGeoFeatMemb = myGmlDoc.createElement("gml:featureMember");
      fcElem.appendChild(newElemGeoFeatMemb);

      Element newElemFeat = myGmlDoc.createElement("ogr:connectingLine");
      newElemFeat.setAttribute("fid", id);
      newElemGeoFeatMemb.appendChild(newElemFeat);

      Element newElemGeoProp = myGmlDoc.createElement("ogr:geometryProperty");
      newElemFeat.appendChild(newElemGeoProp);
      
      Element newElemLS = myGmlDoc.createElement("gml:LineString");
      newElemGeoProp.appendChild(newElemLS);
      
      Element newElemCoords = myGmlDoc.createElement("gml:coordinates");
      newElemLS.appendChild(newElemCoords);
      
      // Tuples are "x,y,z" separated by a space, with z fixed at 0, e.g. "1.0,2.0,0 3.0,4.0,0". A
      // null coordinate throws here.
      newElemCoords.appendChild(myGmlDoc.createTextNode(startX.toString()
          + "," + startY.toString() + ",0 " + endX.toString()
          + "," + endY.toString() + ",0"));
      
      // Lines use ogr:NAMES while rectangles use ogr:Name, so both tags appear in the output.
      Element newElemGeoNames = myGmlDoc.createElement("ogr:NAMES");
      newElemGeoNames.appendChild(myGmlDoc.createTextNode(name));
      newElemFeat.appendChild(newElemGeoNames);
      
      Element newElemGeoId = myGmlDoc.createElement("ogr:Id");
      newElemGeoId.appendChild(myGmlDoc.createTextNode(id));
      newElemFeat.appendChild(newElemGeoId);

    }
  }
  
  /**
   * Find the XML graph element for a feature with the given fid.
   * @param fid The feature id to look for
   * @return The last matching element, or null if none was found
   */
  public Element findGmlFeatureElement(String fid) {

    Element retNode = null;
    // Each feature, rectangle or line, is the element inside a gml:featureMember.
    NodeList myFeatures = myGmlDoc.getElementsByTagName("gml:featureMember");
    for (int i = 0; i < myFeatures.getLength(); i++ ) {
      Element thisFeature = (Element) myFeatures.item(i).getFirstChild();
      if (thisFeature.getAttribute("fid").equals(fid)) {
        retNode = thisFeature;
      }
    }
    
    return retNode;
  }
  
  /**
   * @return the myGmlDoc
   */
  public Document getMyGmlDoc() {
    // This returns the live document, so changes made through it show up in getGmlString.
    return myGmlDoc;
  }

}
