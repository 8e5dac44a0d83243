package no.lorlalor.edd.model.geo.map;

import no.lorlalor.edd.model.geo.GeoModelLocationException;
import no.lorlalor.edd.model.geo.calc.GraphTraversal;
import no.lorlalor.edd.utils.datautils.ExtendableObjectList;
import no.lorlalor.edd.utils.datautils.ExtendableStringList;
import no.lorlalor.edd.utils.geoutils.GeoFeature;
import no.lorlalor.edd.utils.geoutils.GeoPoint;
import no.lorlalor.edd.utils.geoutils.GeoPolygon;
import no.lorlalor.edd.utils.geoutils.GeoPolyline;
import no.lorlalor.edd.utils.geoutils.GeoTransformations;

/**
 * A place on a GeoMap whose geometry is a point, line or polygon. Relationships are kept from both
 * ends, and the place moves together with its layer.
 */
public class GeoPlace extends GeoFeature implements GeoMaplike {
	private GeoMap myGeoMap;
	/** This is the list of GeoRelationships from this place */
	private ExtendableObjectList myConnections;
	
	/** This is the list of GeoRelationships from others */
	private ExtendableObjectList connectedToMe;
	
	/** Geometries of this place; a line or polygon also sets the midpoint. */
	private GeoPoint myMidpoint;
	private GeoPolyline myLine;
	private GeoPolygon myPolygon;
	
	/** The form used for this place: NO_FORM until the first geometry is set. */
	private possibleForms preferredForm;
	
	/**
	 * -1 marks an unset value; the checks elsewhere test > -1, so 0 counts as set.
	 */
	private double length = -1;
	private double width = -1;
	private double direction = -1;
	/**
	 * Numbers new relationship ids per place as id#0, id#1, and so on.
	 */
	int relationshipCounter = 0;
	
	/** This is the list of annotations */
	private ExtendableStringList myAnnotations;
	
	/** This is the list of types */
	private ExtendableStringList myTypes;
	
	/** Layer number of this place */
	private int myLayerNum;
	
	/** GeoEvents that take place at this GeoPlace */
	private ExtendableObjectList myGeoEvents;
	private String myPreferredName;
		
	public GeoPlace(String id, GeoMap inGeoMap) {
		myGeoMap = inGeoMap;
		myId = id;
		this.myConnections = new ExtendableObjectList();
		this.connectedToMe = new ExtendableObjectList();
		this.myAnnotations = new ExtendableStringList();
		myGeoEvents = new ExtendableObjectList();
		preferredForm = possibleForms.NO_FORM;
		myTypes = new ExtendableStringList();
	}
	
	/** Create a GML snippet to be included in FeatureMember. */
	public String asGML() {
		StringBuffer sb = new StringBuffer("<gml:featureMember>\n"); 
		if (preferredForm.equals(possibleForms.POINT) && myMidpoint!=null) {
			sb.append("<ogr:Point fid='"+getId()+"'>"+
					    "<ogr:geometryProperty>"+myMidpoint.asGML()+"</ogr:geometryProperty>" +
					    "<ogr:NAMES>"+ getMyPreferredName()+"</ogr:NAMES>" +
					    "<ogr:Id>"+getId()+"</ogr:Id>" +
					    "</ogr:Point>");
			sb.append("</gml:featureMember>");
		} else if (preferredForm.equals(possibleForms.LINE) && myLine!=null) {
			sb.append("<ogr:connectingLine fid='"+getId()+"'>"+
				    "<ogr:geometryProperty>"+myLine.asGML()+"</ogr:geometryProperty>" +
				    "<ogr:NAMES>"+ getMyPreferredName()+"</ogr:NAMES>" +
				    "<ogr:Id>"+getId()+"</ogr:Id>" +
				    "</ogr:connectingLine>");
			sb.append("</gml:featureMember>");
		} else if (preferredForm.equals(possibleForms.POLYGON) && myPolygon!=null) {
	    sb.append("<ogr:placeRectangular fid='"+getId()+"'>"+
				    "<ogr:geometryProperty>"+myPolygon.asGML()+"</ogr:geometryProperty>" +
				    "<ogr:NAMES>"+ getMyPreferredName()+"</ogr:NAMES>" +
				    "<ogr:Id>"+getId()+"</ogr:Id>" +
				    "</ogr:placeRectangular>");
			sb.append("</gml:featureMember>");
		} else {
			// With no geometry for the preferred form nothing is emitted, not even the
			// featureMember wrapper.
			sb = new StringBuffer("");
		}
		return sb.toString();
	}

	/**
	 * Only the first geometry set decides the form; later setters store their geometry but keep
	 * the form.
	 */
	public void setMyMidpoint(GeoPoint myMidpoint) {
		this.myMidpoint = myMidpoint;
		if (preferredForm.equals(possibleForms.NO_FORM)) {
			preferredForm = possibleForms.POINT;
		}
	}
	
	public GeoPolyline getMyLine() {
		return myLine;
	}

	/**
	 * The form is fixed before setMyMidpoint runs; in the other order setMyMidpoint would turn
	 * NO_FORM into POINT. myLine must not be null.
	 */
	public void setMyLine(GeoPolyline myLine) {
		this.myLine = myLine;
		if (preferredForm.equals(possibleForms.NO_FORM)) {
			preferredForm = possibleForms.LINE;
		}
		this.setMyMidpoint(myLine.getMidpoint());
	}

	public GeoPolygon getMyPolygon() {
		return myPolygon;
	}

	/**
	 * Same ordering as setMyLine; the rectangle's midpoint becomes the place midpoint.
	 */
	public void setMyPolygon(double x1, double y1, double x2, double y2) {
		myPolygon = new GeoPolygon(x1, y1, x2, y2);
		if (preferredForm.equals(possibleForms.NO_FORM)) {
			preferredForm = possibleForms.POLYGON;
		}
		this.setMyMidpoint(myPolygon.getMidpoint());
	}
	
	/**
	 * The midpoint is only recomputed when this polygon is the first geometry; replacing a polygon
	 * later, as the rotation does, keeps the old midpoint.
	 */
	public void setMyPolygon(GeoPolygon myPoly) {
		myPolygon = myPoly;
		if (preferredForm.equals(possibleForms.NO_FORM) && myPoly!=null) {
			preferredForm = possibleForms.POLYGON;
			this.setMyMidpoint(myPolygon.getMidpoint());
		}
	}
	
	public String getMyPreferredName() {
		return myPreferredName;
	}

	public void setMyPreferredName(String myPreferredName) {
		this.myPreferredName = myPreferredName;
	}

	public String getId() {
		return myId;
	}

	/**
	 * Returns the array of points as one coordinate list
	 */
	public String asCoordList() {
		// When the preferred geometry is missing, a message is returned instead of coordinates.
		if (preferredForm.equals(possibleForms.POINT) && myMidpoint!=null) {
			return myMidpoint.asCoordList();
		} else if (preferredForm.equals(possibleForms.LINE) && myLine!=null) {
			return myLine.asCoordList();
		} else if (preferredForm.equals(possibleForms.POLYGON) && myPolygon!=null) {
			return myPolygon.asCoordList();
		} else {
			return "No geometry defined.";
		}
	}
		
	public GeoRelationship[] getMyConnections() {
		return GeoRelationship.toGeoRelArr(myConnections);
	}
	
	public GeoRelationship[] getConnectedToMe() {
		return GeoRelationship.toGeoRelArr(connectedToMe);
	}

	public GeoEvent[] getMyEvents() {
		return GeoEvent.toGeoEventArr(myGeoEvents);
	}
	
	public GeoRelationship getGeoRelationship(GeoPlace target) {
		// This GeoPlace has a list of connections. Go through them to check if there is a matching one.
		// If there is none, create one; in both cases return the GeoRel.
		GeoRelationship[] myGeoRelationship = getMyConnections();
		GeoRelationship foundGeoRelationship = null;
		
		// If several connections point at the target, the last one wins.
		for (int i = 0; i < myGeoRelationship.length; i++) {
			if (target.equals(myGeoRelationship[i].getRange())) {
				foundGeoRelationship = myGeoRelationship[i];
			}
		}
		// A new relationship is registered at both ends, keeping myConnections here and
		// connectedToMe of the target in step.
		if (foundGeoRelationship == null) {
			// new GeoRel. Add to both connections and the target's connectedToMe.
			foundGeoRelationship = new GeoRelationship(getId()+"#"+relationshipCounter++,this,target);
			myConnections.addElem(foundGeoRelationship);
			target.addGeoRelationshipToMe(foundGeoRelationship);
		}
		return foundGeoRelationship;
	}
	
	public GeoRelationship addGeoRelationshipToMe(GeoRelationship newRel) {
		connectedToMe.addElem(newRel);
		return newRel;
	}
	/** Method to add a new annotation to this object */
	public String addAnnotation(String newAnn) {
		myAnnotations.addElem(newAnn);
		return newAnn;
	}
	
	public String[] getMyAnnotions() {
		return myAnnotations.getListNoNulls();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("\nPLACE ID: "+getId()+"   Layer: "+getMyLayerNum()+"\n=========\n  "+
		"Name: "+getMyPreferredName()+"\n  Length: "+getLength()+" width: "+getWidth()+" direction: "+getDirection());
		String[] annotatations = getMyAnnotions();
		if (annotatations.length > 0) sb.append("\n  Annotatations: "+annotatations[0]);
		for (int i = 1; i < annotatations.length; i++) sb.append(", "+annotatations[i]);
		String[] types = getTypes();
		if (types.length > 0) sb.append("\n  Types: "+types[0]);
		for (int i = 1; i < types.length; i++) sb.append(", "+types[i]);
		sb.append("\n\n Type of geometry: "+preferredForm);
		sb.append("\n Coordinates: "+asCoordList());
		
		GeoRelationship[] geoRels = getMyConnections();
		if (geoRels.length>0) sb.append("\n\n Relationships:\n --------------"+geoRels[0].toString());
		for (int i=1; i<geoRels.length; i++) sb.append(geoRels[i].toString());
		sb.append("\n");

		GeoEvent[] geoEvents = getMyEvents();
		if (geoEvents.length>0) sb.append("\n\n Events:\n -------"+geoEvents[0].toString());
		for (int i=1; i<geoEvents.length; i++) sb.append(geoEvents[i].toString());
		sb.append("\n");
		
		return sb.toString();
	}

	/**
	 * @return the length
	 */
	public double getLength() {
		return length;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(double length) {
		if (this.length != -1) 
			System.err.println("GeoPlace length reset from "+this.length+" to "+length);
		this.length = length;
	}

	/**
	 * @return the width
	 */
	public double getWidth() {
		return width;
	}

	/**
	 * @param width the width to set
	 */
	public void setWidth(double width) {
		if (this.width != -1) 
			System.err.println("GeoPlace width reset from "+this.width+" to "+width);
		this.width = width;
	}

	/**
	 * @return the direction
	 */
	public double getDirection() {
		return direction;
	}

	/**
	 * @param direction the direction to set
	 */
	public void setDirection(double direction) {
		this.direction = direction;
	}

	/**
	 * @return the types
	 */
	public String[] getTypes() {
		return myTypes.getListNoNulls();
	}

	/**
	 * @param type the type to add
	 */
	public void addType(String type) {
		myTypes.addElem(type);
	}

	/**
	 * @return the myLayerNum
	 */
	public int getMyLayerNum() {
		return myLayerNum;
	}

	/**
	 * @param myLayerNum the myLayerNum to set
	 */
	public void setMyLayerNum(int myLayerNum) {
		this.myLayerNum = myLayerNum;
	}

	/**
	 * @param id the id of the GeoEvent taking place here
	 */
	public GeoEvent addEvent(String id) {
		// The event comes from the map by id and is linked back to this place before being
		// recorded.
		GeoEvent newGeoEvent = myGeoMap.getGeoEvent(id);
		newGeoEvent.setTakesPartAtPlace(this);
		myGeoEvents.addElem(newGeoEvent);
		return newGeoEvent;
	}

	/**
	 * Null entries are skipped; any element that is not a GeoPlace raises ClassCastException.
	 */
	public static GeoPlace[] toGeoPlaceArr(ExtendableObjectList objList) {
		Object[] objArray = objList.getListNoNulls();
		GeoPlace[] geoPlaceArray = new GeoPlace[objArray.length];
		for (int i = 0; i < objArray.length; i++)
			geoPlaceArray[i] = (GeoPlace) objArray[i];
		
		return geoPlaceArray;
	}
	
////////// SPATIAL METHODS //////////

	/**
	 * A place has parts if one or more relationships says it is part of this place.
	 */
	public boolean doIHaveParts() {
		boolean parts = false;
		GeoRelationship[] gr = getConnectedToMe();
		for (int i=0; i<gr.length; i++) {
			if (gr[i].isPartOf()) parts = true;
		}
		return parts;
	}
	
	/**
	 * This method interprets the width and length attributes and inserts into a new polygon
	 * X and Y values (of the whole place..) are estimated at this time; later relationships
	 * may adjust the actual size and position of places along the axis.
	 */
	public void interpretMeasurements() {
		// Scale the measurements by 1000
		double width = getWidth()*GraphTraversal.SCALE;
		double length = getLength()*GraphTraversal.SCALE;

		// The tests use the unscaled values, so -1 means unset. Example: width 2 and length 3 give
		// a rectangle spanning x 0..2000 and y 0..3000.
		if (getWidth() > -1 && getLength() > -1) {
			setMyPolygon(0,0,width,length);
		} else if (preferredForm.equals(possibleForms.POLYGON)) {
			// set from other measurements
			if (width <= 0) width = GraphTraversal.DEFAULT_WIDTH;
			// Unset values scale to -1000 and are caught by these <= 0 tests, giving defaults of
			// 4000 wide and 6000 long.
			if (length <= 0) length = GraphTraversal.DEFAULT_LENGTH;
			setMyPolygon(0,0,width, length);
		} else if (getLength() > -1) {
			// With only one measurement known, the other side gets a thin 50 units.
			width = GraphTraversal.DEFAULT_NO_WIDTH;
			setMyPolygon(0,0,width, length);
		} else if (getWidth() > -1) {
			length = GraphTraversal.DEFAULT_NO_LENGTH;
			setMyPolygon(0,0,width, length);
		} else {
			// Nothing is known about width, length or form.
			setMyMidpoint(new GeoPoint(0, 0));
		}

		// Direction is only logged here; rotateMyGeometryAccordingToDirection applies it.
		if (getDirection() != -1) {
			// Without a more advanced spatial object it is not possible to apply the direction
			myGeoMap.getMyGraphTraversal().addToErrorLog("Direction of place set; should " +
					"have had more advanced spatial object: "+getId()+"\n");
		}
	}

	/**
	 * Returns null for NO_FORM.
	 */
	public GeoFeature getMyFeatureObject() {
		if (preferredForm.equals(possibleForms.POINT)) {
			return myMidpoint;
		}else if (preferredForm.equals(possibleForms.LINE)) {
			return myLine;
		}else if (preferredForm.equals(possibleForms.POLYGON)) {
			return myPolygon;
		} else {
			return null;
		}
	}
	
	public int myLayerSize() {
		return myGeoMap.layerSize(myLayerNum);
	}

	public GeoMap getMyGeoMap() {
		return myGeoMap;
	}

	@Override
	public GeoPoint getMidpoint() {
		return myMidpoint;
	}
		
	/**
	 * Moves this place to (x,y) and shifts its line, its polygon and every other place in the same
	 * layer by the same offset, so a layer moves as one unit. Example: midpoint (100,50) moved to
	 * (300,50) shifts all of them by (200,0).
	 */
	public GeoPoint setMyLocation(double x, double y) {
		// Get old location for the offset
		double oldX = x, oldY = y;
		if (getMidpoint() != null) {
			oldX = getMidpoint().getX();
			oldY = getMidpoint().getY();
		}
		
		// If the form is still NO_FORM, this also makes the place a POINT.
		setMyMidpoint(new GeoPoint(x,y));
		
		if ((oldX != x || oldY != y) && (getMyLine()!=null || getMyPolygon()!=null)) {
			moveMyLine(x-oldX, y-oldY);
			moveMyPolygon(x-oldX, y-oldY);
		}
		
		// Move all geos (except the one just moved) that are in the same layer 
		GeoPlace[] myLayer = myGeoMap.getLayer(getMyLayerNum());
		for (int i = 0; i < myLayer.length; i++) {
			if (myLayer[i] != this) {
				myLayer[i].moveMyGeos(x-oldX, y-oldY);
			}
		}
		return getMidpoint();
	}

	public void moveMyGeos(double offsetX, double offsetY) {
		moveMyMidpoint(offsetX, offsetY);
		moveMyLine(offsetX, offsetY);
		moveMyPolygon(offsetX, offsetY);
	}
	
	private void moveMyMidpoint(double x, double y) {
		if (getMidpoint() != null) {
			getMidpoint().moveMe(x, y);
		}
	}
	
	private void moveMyLine(double x, double y) {
		if (getMyLine()!=null) {								
			getMyLine().moveMe(x, y);
		}
	}
	
	private void moveMyPolygon(double x, double y) {
		if (getMyPolygon()!=null) {								
			getMyPolygon().moveMe(x, y);
		}
	}

	/**
	 * @return the length of a line, the area of a polygon, otherwise 0
	 */
	public double getMySize() {
		// For LINE and POLYGON the matching geometry must be set.
		if (preferredForm.equals(possibleForms.POINT)) {
			return 0;
		}else if (preferredForm.equals(possibleForms.LINE)) {
			return myLine.getMyLength();
		}else if (preferredForm.equals(possibleForms.POLYGON)) {
			return myPolygon.getMyArea();
		} else {
			return 0;
		}
	}

	/**
	 * A line is left unchanged. A point or unformed place gets a 6000 by 4000 rectangle centred on
	 * its midpoint, e.g. (0,0) gives (-3000,-2000) to (3000,2000).
	 */
	public void doubleMySize() {
		if (preferredForm.equals(possibleForms.LINE)) {
			// We won't get to double a line in order to create an area...
			myGeoMap.getMyGraphTraversal().addToErrorLog("Trying to double me, but I am a line! "+getId());
		}else if (preferredForm.equals(possibleForms.POLYGON)) {
				myPolygon.changeMySize(GraphTraversal.DOUBLE_FACTOR_LEFT,GraphTraversal.DOUBLE_FACTOR_RIGHT);
		}else {
			// A point (or no form): build a default-sized polygon around the midpoint
			if (preferredForm.equals(possibleForms.NO_FORM)) {
				// Gives getMidpoint below a value; this also turns the form into POINT.
				setMyMidpoint(new GeoPoint(0,0));				
			}
			double pointX = getMidpoint().getX(), pointY = getMidpoint().getY();
			setMyPolygon(pointX-3000, pointY-2000, pointX+3000, pointY+2000);
			// Needed because setMyPolygon only switches the form away from NO_FORM, and by now the
			// form is POINT.
			preferredForm = possibleForms.POLYGON;
		}
		
	}

	/**
	 * Tests if the other place is covered by my polygon
	 * @param gp
	 */
	public boolean coveredByMe(GeoPlace gp) {
		boolean covered = false;
		// Only a polygon can cover another place; a NO_FORM place is never covered.
		if (preferredForm == possibleForms.POLYGON) {
			if (gp.preferredForm == possibleForms.POINT) {
				covered = myPolygon.isWithinMe(gp.myMidpoint);
			} else  if (gp.preferredForm == possibleForms.LINE) {
				covered = myPolygon.isWithinMe(gp.myLine);
			} else if (gp.preferredForm == possibleForms.POLYGON) {
				covered = myPolygon.isWithinMe(gp.myPolygon);
			} 
		}
		return covered;
	}

	/**
	 * @return the places this place has a between relationship to
	 */
	public GeoPlace[] getTheOnesIAmBetween() throws GeoModelLocationException {
		GeoRelationship[] myConns = getMyConnections();
		ExtendableObjectList myBetweenPlaces = new ExtendableObjectList();
		for (int i=0; i<myConns.length; i++) {
			if (myConns[i].isBetween()) myBetweenPlaces.addElem(myConns[i].getRange());
		}
		GeoPlace[] myBetweenConnsArr = GeoPlace.toGeoPlaceArr(myBetweenPlaces); 
		// Between relationships are expected in pairs, so an odd count is rejected.
		if (myBetweenConnsArr.length%2 != 0) {
			throw new GeoModelLocationException("This is weird! I am between an odd number of places: "+getId()+".");
		}
		return myBetweenConnsArr;
	}

	/**
	 * @param place1
	 * @param place2
	 * @return an error message, or an empty string if the places could be arranged
	 */
	public String putMeBetween(GeoPlace place1, GeoPlace place2) throws GeoModelLocationException {
		// All three places must already have a midpoint. An empty return means success; otherwise
		// the message is handed to the caller.
		String retString = "";
		double x1 = place1.getMidpoint().getX();
		double y1 = place1.getMidpoint().getY();
		double x2 = place2.getMidpoint().getX();
		double y2 = place2.getMidpoint().getY();
		double xMe = this.getMidpoint().getX();
		double yMe = this.getMidpoint().getY();
		int layer1 = place1.getMyLayerNum();
		int layer2 = place2.getMyLayerNum();
		int layerMe = this.getMyLayerNum();
		
		// 1. All three are in different layers. Put distance in between, 
		// and add all three to the same layer. 
		if ((layer1 != layer2) && (layer1 != layerMe) && (layer2!=layerMe)) {
			// Both neighbours are moved before the layers are combined, so each move shifts only
			// that neighbour's own layer. Example: me at (0,0) with a 1000 by 400 polygon puts
			// place1 at (-1000,-400) and place2 at (1000,400).
			place1.setMyLocation(xMe-GraphTraversal.DEFAULT_BETWEEN_DISTANCE_X-this.getMySizeX()/2, yMe-GraphTraversal.DEFAULT_BETWEEN_DISTANCE_Y-this.getMySizeY()/2);
			place2.setMyLocation(xMe+GraphTraversal.DEFAULT_BETWEEN_DISTANCE_X+this.getMySizeX()/2, yMe+GraphTraversal.DEFAULT_BETWEEN_DISTANCE_Y+this.getMySizeY()/2);
			// combine layers: 
			myGeoMap.combineLayers(this.getMyLayerNum(), place1.getMyLayerNum());
			myGeoMap.combineLayers(this.getMyLayerNum(), place2.getMyLayerNum());
		// 2. I am already between the two: put them all in the same layer
		} else if (GeoTransformations.isBetween(this.getMidpoint(), place1.getMidpoint(), place2.getMidpoint())) {
			myGeoMap.combineLayers(getMyLayerNum(), place1.getMyLayerNum());
			myGeoMap.combineLayers(this.getMyLayerNum(), place2.getMyLayerNum());
		// 3. The two places coincide, or I share a layer with one of them, and I am not between:
		// the relationship cannot be used for this purpose.
		} else if ((x1 == x2 && y1 == y2) || (layer1 == layerMe || layer2 == layerMe)) {
			// The error message is generated here, but the consequences of the error must
			// be handled by the calling method.
			retString = "Some of the points are in the same layer ("+layerMe+", "+layer1+", "+
				layer2+") and not between: "+this.getId()+" between "+place1.getId()+
				" and "+place2.getId()+". Coordinates: "+getMidpoint().toString()+
				" - "+place1.getMidpoint().toString()+" - "+place2.getMidpoint().toString();
		// 4. Otherwise move me to the midpoint of the two and add all to the same layer
		} else {
			// Same as (x1+x2)/2; e.g. x1=0 and x2=4000 give 2000. Case 3 already ruled out my
			// sharing a layer with either place, so moving my layer here does not drag them along.
			double xMeNew = Math.min(x1, x2) + Math.abs(x1-x2)/2;
			double yMeNew = Math.min(y1, y2) + Math.abs(y1-y2)/2;
			this.setMyLocation(xMeNew, yMeNew);
			myGeoMap.combineLayers(this.getMyLayerNum(), place1.getMyLayerNum());
			myGeoMap.combineLayers(this.getMyLayerNum(), place2.getMyLayerNum());
		}

		return retString;
	}

	/**
	 * Moves this place to the inside of the border of the outer place, at the middle
	 * of the side given by the direction; only works for the directions 0, 90, 180 and 270.
	 * @param theBorderOfThis
	 * @param direction
	 * @return true if the place was moved
	 */
	public boolean moveMeToTheBorder(GeoPlace theBorderOfThis , double direction) {
		// Direction must be exactly 0, 90, 180 or 270, using maxY, maxX, minY or minX of the outer
		// polygon; other values only log. The place is inset 0.015 plus half its size, e.g. maxX
		// 6000 and inner length 1000 give x = 5499.985 for 90. Moving also shifts my whole layer.
		double x=0, y=0;
		boolean moved = false;
		GeoPolygon outerPoly = theBorderOfThis.getMyPolygon();
		GeoPolygon innerPoly = this.getMyPolygon();
		double innerSizeX=0, innerSizeY=0;
		if (innerPoly != null) {
			innerSizeX = innerPoly.getMyLength();
			innerSizeY = innerPoly.getMyWidth();
		}
		if (outerPoly != null) {
			if (direction == 90.0) {
				x = outerPoly.getMaxX()-GraphTraversal.BORDER_DISTANCE-innerSizeX/2;
				y = outerPoly.getMidpoint().getY();
				setMyLocation(x,y);
				moved = true;
			} else if (direction == 180.0) {
				x = outerPoly.getMidpoint().getX();
				y = outerPoly.getMinY()+GraphTraversal.BORDER_DISTANCE+innerSizeY/2;
				setMyLocation(x,y);
				moved = true;
			} else if (direction == 270.0) {
				x = outerPoly.getMinX()+GraphTraversal.BORDER_DISTANCE+innerSizeX/2;
				y = outerPoly.getMidpoint().getY();
				setMyLocation(x,y);
				moved = true;
			} else if (direction == 0.0) {
				x = outerPoly.getMidpoint().getX();
				y = outerPoly.getMaxY()-GraphTraversal.BORDER_DISTANCE-innerSizeY/2;
				setMyLocation(x,y);
				moved = true;
			} else {
				myGeoMap.getMyGraphTraversal().addToErrorLog("This is the location we want for this part of: "+
						direction+", but it is not implemented.\n");
			}
		} else {
			myGeoMap.getMyGraphTraversal().addToErrorLog("This is the location we want for this part of: "+
					direction+", but as the outer place has no polygon, this is not possible.\n");
	}
		return moved;
	}

	/**
	 * Accessor method
	 * @return the polygon length, or 0 without a polygon
	 */
	public double getMySizeX() {
		if (getMyPolygon()!=null) 
			return getMyPolygon().getMyLength();
		else
			return 0;
	}

	/**
	 * Accessor method
	 * @return the polygon width, or 0 without a polygon
	 */
	public double getMySizeY() {
		if (getMyPolygon()!=null) 
			return getMyPolygon().getMyWidth();
		else
			return 0;
	}

	/**
	 * Get the number of relationships this place has
	 * @return the number of relationships from this place
	 */
	public int getRelationshipCount() {
		return getMyConnections().length;
	}

	/**
	 * Counts plain relationships: no direction, no distance, neither part-of nor between.
	 */
	public int countRelationshipsWithoutSpec() {
			GeoRelationship[] myConns = getMyConnections();
			int count = 0;
			for (int i=0;i<myConns.length;i++) {
				// Unset direction and distance are negative (start = -1)
				if (myConns[i].getDirection()<0 && myConns[i].getDistance()<0 && !myConns[i].isPartOf() && !myConns[i].isBetween())
					count++;
			}
			return count;
	}
		
	public int getRelationshipCountWithDirection() {
		int count = 0;
		GeoRelationship[] geoRels = getMyConnections();
		for (int i=0; i<geoRels.length; i++) {
			// A direction of 0 counts as set; only negative values count as unset.
			if (geoRels[i].getDirection()>-1) 
				count++;
		}
		return count;
	}

	public int getRelationshipCountWithDistance() {
		int count = 0;
		GeoRelationship[] geoRels = getMyConnections();
		for (int i=0; i<geoRels.length; i++) {
			if (geoRels[i].getDistance()>-1) 
				count++;
		}
		return count;
	}

	public int getRelationshipCountWithPartRelationship() {
		int count = 0;
		GeoRelationship[] geoRels = getMyConnections();
		for (int i=0; i<geoRels.length; i++) {
			if (geoRels[i].isPartOf()) 
				count++;
		}
		return count;
	}

	public int getRelationshipCountWithBetweenRelationship() {
		int count = 0;
		GeoRelationship[] geoRels = getMyConnections();
		for (int i=0; i<geoRels.length; i++) {
			if (geoRels[i].isBetween()) 
				count++;
		}
		return count;
	}

	/**
	 * @return true if a direction was set and the polygon was rotated
	 */
	public boolean rotateMyGeometryAccordingToDirection() {
		// An existing polygon is enlarged first; without one, doubleMySize tries to build one from
		// the midpoint.
		if (getDirection() > -1) {
			if (getMyPolygon()!=null) {
				// From length and width
				doubleMySize();
			}
			GeoPolygon myPoly = getMyPolygon();
			if (getMyPolygon()==null) {
				// Try to create a geometry...
				doubleMySize();
			}
			myPoly = getMyPolygon();
			// A line gets no polygon, so there is nothing to rotate.
			if (myPoly == null) {
				return false;
			}
			System.out.println("Original: "+getMyPolygon().asCoordList()+" is to be rotated: "+
					getDirection()+
					"\n     Rotated:"+GeoTransformations.rotateRectangle(
							myPoly.getMyLength(),myPoly.getMyWidth(),getDirection(),
							myPoly.getMinX(),myPoly.getMaxY()));
			// setMyPolygon keeps the midpoint here because the form is no longer NO_FORM.
			setMyPolygon(GeoTransformations.rotateRectangle(myPoly, getDirection()));					
			return true;
		}
		return false;
	}
}
