package no.lorlalor.edd.model.geo.map;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.lorlalor.edd.model.geo.GeoModelLocationException;
import no.lorlalor.edd.model.geo.GeoModelPerson;
import no.lorlalor.edd.model.geo.calc.GraphTraversal;
import no.lorlalor.edd.utils.datautils.ExtendableObjectList;
import no.lorlalor.edd.utils.geoutils.GeoFeature;
import no.lorlalor.edd.utils.misc.MathMethods;

/**
 * Keeps the map together.
 */
public class GeoMap implements GeoMaplike {
    
    private GraphTraversal myGraphTraversal;
    private Map<String, GeoPlace> myGeoPlaces;
    private Map<String, GeoEvent> myGeoEvents;
    private Map<String, GeoPerson> myGeoPersons;
    private ExtendableObjectList myMapLayers;
    /**
     * The running number of this map's anonymous events, starting at 0.
     */
    private int anonEventCounter;

    /**
     * Constructor
     */
    public GeoMap(GraphTraversal inGraphTraversal) {
	this.myGeoPlaces = new HashMap<String, GeoPlace>();
	this.myGeoEvents = new HashMap<String, GeoEvent>();
	this.myGeoPersons = new HashMap<String, GeoPerson>();
	this.myMapLayers = new ExtendableObjectList();
	this.myGraphTraversal = inGraphTraversal;
        anonEventCounter = 0;
    }

    /**
     * Create a geo place with the given id
     */
    public GeoPlace addGeoPlace(String id) {
	GeoPlace newGeoPlace = new GeoPlace(id, this);
	myGeoPlaces.put(id, newGeoPlace);
	// Every new place starts in a layer of its own, and the slot index returned by addElem becomes
	// its layer number. A repeated id replaces the map entry, but the earlier place keeps its own
	// layer.
	int layerNum = myMapLayers.addElem(new ExtendableObjectList(newGeoPlace));
	newGeoPlace.setMyLayerNum(layerNum);
	return newGeoPlace;
    }
    /**
     * Create a geo event with the given id
     */
    public GeoEvent addGeoEvent(String id) {
	GeoEvent newGeoEvent = new GeoEvent(id);
	myGeoEvents.put(id, newGeoEvent);
	return newGeoEvent;
    }
    /**
     * Create a geo event with no id (getting auto id - like anonGeoEventX, where X is a running number)
     */
    public GeoEvent addGeoEvent() {
        // Post-increment, so the first anonymous id is anonGeoEvent0, then anonGeoEvent1 and so
        // on.
        String newId = "anonGeoEvent"+anonEventCounter++;
        return addGeoEvent(newId);
    }

    public GeoPerson addGeoPerson(String id, GeoModelPerson inGeoModelPerson) {
	GeoPerson newGeoPerson = new GeoPerson(id, inGeoModelPerson);
	myGeoPersons.put(id, newGeoPerson);
	return newGeoPerson;
    }

    public String asGML() {
	StringBuffer sb = new StringBuffer(GeoFeature.getGmlHeader());
	// Places appear in HashMap iteration order, which is unspecified.
	Iterator<Map.Entry<String, GeoPlace>> it = myGeoPlaces.entrySet().iterator();
	while (it.hasNext()) {
	    Map.Entry<String, GeoPlace> pairs = it.next();
	    sb.append(pairs.getValue().asGML());
	}
	sb.append(GeoFeature.getGmlFooter());
	return sb.toString();
    }

    /**
     * Generate the GML, but in several files, one for each layer!
     */
    public void produceGMLFiles(String mapFileName) {
	// Slots emptied by combineLayers are null and skipped here, so one file is written per
	// remaining layer.
	Object[] objAllLayers = myMapLayers.getListNoNulls();
	for ( int i = 0; i < objAllLayers.length; i++ ) {
	    ExtendableObjectList oneLayerEOL = (ExtendableObjectList) objAllLayers[i];
	    Object[] objOneLayer = oneLayerEOL.getListNoNulls();
	    int thisLayer = -1;
	    StringBuffer outputMap = new StringBuffer(getGmlHeader());
	    for ( int j = 0; j < objOneLayer.length; j++ ) {
		GeoPlace oneGeoPlace = (GeoPlace) objOneLayer[j];
		thisLayer = oneGeoPlace.getMyLayerNum();
		outputMap.append(oneGeoPlace.asGML()); 
	    }
	    outputMap.append(getGmlFooter());
	    // For example, mapFileName "out" and layer 3 give "outLayer3.gml". A layer with no places
	    // keeps thisLayer at -1.
	    String thisFileName = mapFileName + "Layer" + thisLayer + ".gml";
	    // In demo mode the GML is still built, but no file is written.
	    if ( ! myGraphTraversal.getMyGeoModelRunner().isRunningDemo() ) {
		PrintWriter pwGML = null;
		try {
		    // If opening fails, the stack trace is printed and pwGML stays null, so this layer's
		    // file is skipped.
		    pwGML = new PrintWriter(thisFileName, "UTF-8");
		} catch (FileNotFoundException e1) {
		    e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
		    e1.printStackTrace();
		}
		if ( pwGML != null ) { // null when the file could not be opened
		    pwGML.print(outputMap.toString());
		    pwGML.close();
		}
	    }
	} 
    }

    public GeoPlace getGeoPlace(String id) {
	System.out.println("Finding map place: " + id);
	GeoPlace thisGeoPlace = myGeoPlaces.get(id);
	if ( thisGeoPlace == null ) { // not created yet
	    // Places are created on first lookup, and their name is taken from the model node with the
	    // same id.
	    thisGeoPlace = addGeoPlace(id);
	    thisGeoPlace.setMyPreferredName(
		    myGraphTraversal.getMyGeoModelRunner().findNodeWithId(id).getName()
		);
	}
	return thisGeoPlace;
    }
    public GeoEvent getGeoEvent(String id) {
	System.out.println("Finding map event: " + id);
	GeoEvent thisGeoEvent = myGeoEvents.get(id);
	if ( thisGeoEvent == null ) { // not created yet
	    thisGeoEvent = addGeoEvent(id);
	    thisGeoEvent.setMyPreferredName(
		    myGraphTraversal.getMyGeoModelRunner().findNodeWithId(id).getName()
		);
	}
	return thisGeoEvent;
    }
    public GeoPerson getGeoPerson(String id, GeoModelPerson inGeoModelPerson) {
	System.out.println("Finding map person: " + id);
	GeoPerson thisGeoPerson = myGeoPersons.get(id);
	if ( thisGeoPerson == null ) { // not created yet
	    thisGeoPerson = addGeoPerson(id, inGeoModelPerson);
	}
	return thisGeoPerson;
    }

    public String toString() {
	// These are doubles so the percentages below use floating-point division; for example, 3 of 4
	// places gives 75.0.
	double places = 0;
	double hasLength = 0;
	double hasWidth = 0;
	double hasDirection = 0;
	double relationships = 0;
	double relDir = 0;
	double relDist = 0;
	double relPart = 0;
	double relBetween = 0;
	double relNoConn = 0;

	StringBuffer sb = new StringBuffer("The Geo Places:\n");
	Iterator<Map.Entry<String, GeoPlace>> it = myGeoPlaces.entrySet().iterator();
	while (it.hasNext()) {
	    Map.Entry<String, GeoPlace> pairs = it.next();
	    GeoPlace thisPlace = pairs.getValue();
	    sb.append(thisPlace.toString());
	    places++;
	    // A value of -1 or below means the measure is unset and is not counted.
	    if ( thisPlace.getLength() > -1 ) hasLength++;
	    if ( thisPlace.getWidth() > -1 ) hasWidth++;
	    if ( thisPlace.getDirection() > -1 ) hasDirection++;
	    relationships = relationships + thisPlace.getRelationshipCount();
	    relNoConn = relNoConn + thisPlace.countRelationshipsWithoutSpec();
	    relDir = relDir + thisPlace.getRelationshipCountWithDirection();
	    relDist = relDist + thisPlace.getRelationshipCountWithDistance();
	    relPart = relPart + thisPlace.getRelationshipCountWithPartRelationship();
	    relBetween = relBetween + thisPlace.getRelationshipCountWithBetweenRelationship();
	}
	sb.append(
		"\n\nSTATISTICS"
		+ "\n=========="
		+ "\n\nPlaces:"
		+ "\n------"
		+ "\nTotal: " + places
		+ "\nHas lenght: " + hasLength + " (" + MathMethods.round(hasLength/places*100,2) + "%) "
		+ "\nHas width: " + hasWidth + " (" + MathMethods.round(hasWidth/places*100,2) + "%) "
		+ "\nHas direction: " + hasDirection + " (" + MathMethods.round(hasDirection/places*100,2) + "%) "
		+ "\n\nRelationships:"
		+ "\n-------------"
		+ "\nTotal: " + relationships
		+ "\nWith direction: " + relDir + " ("+MathMethods.round(relDir/relationships*100,2)+"%) "
		+ "\nWith distance: " + relDist + " ("+MathMethods.round(relDist/relationships*100,2)+"%) "
		+ "\nPart of: " + relPart + " ("+MathMethods.round(relPart/relationships*100,2)+"%) "
		+ "\nBetween: " + relBetween + " ("+MathMethods.round(relBetween/relationships*100,2)+"%) "
		+ "\nNot specified connection: " + relNoConn + " ("+MathMethods.round(relNoConn/relationships*100,2)+"%) "
	    );
	return sb.toString();
    }

    /**
     * Combine two layers.<br><br>
     * 
     * The new combined layer will contain all places from both
     * layers. The resulting layer number is <code>layer1</code>.
     * The item at <code>layer2</code> is set to <code>null</code>.
     * @param layer1 an integer >=0
     * @param layer2 an integer >=0, greater than or smaller than
     * <code>layer1</code>
     * @return the index of the resulting layer
     */
    public int combineLayers(int layer1, int layer2) throws GeoModelLocationException {
	// Equal layer numbers leave the layers untouched and return the same number.
	if ( layer1 != layer2 ) {
	    // USE layer1 as the new layer!
	    ExtendableObjectList l1List = (ExtendableObjectList)myMapLayers.getElem(layer1);
	    GeoPlace[] gpArr = GeoPlace.toGeoPlaceArr(l1List);
	    // Throws when layer1 holds no places.
	    if ( gpArr.length < 1 ) throw new GeoModelLocationException("No maps in layer: "+layer1);
	    // This is read from a place rather than from layer1 itself. The two agree as long as each
	    // place's layer number matches its slot index, which addGeoPlace and this method maintain.
	    int newLayer = gpArr[0].getMyLayerNum();
	    ExtendableObjectList l2List = (ExtendableObjectList)myMapLayers.getElem(layer2);
	    // The loop runs to getNextFree, which can include null slots, hence the null check.
	    for ( int i = 0; i < l2List.getNextFree(); i++ ) {
		GeoPlace gpToSetLayerFor = (GeoPlace)l2List.getElem(i);
		if ( gpToSetLayerFor != null ) gpToSetLayerFor.setMyLayerNum(newLayer);
	    }
	    l1List.addObjectArray(l2List.getListNoNulls());
	    // The emptied slot stays null, so the numbers of other layers never shift, and
	    // numberOfLayers counts only non-null slots.
	    myMapLayers.setElem(layer2, null);
	    return layer1;
	} else {
	    return layer1;
	}
    }

    public int numberOfLayers() {
	return myMapLayers.getLengthNoNulls();
    }

    /**
     * Try to make more from the relationships between the geo places
     */
    public void inferGeometry() throws GeoModelLocationException {
	// The first thing to try to do, is to distinguish between what is the domain and what is the range in rules.
	// They will be placed inside a polygon, and the polygon will be removed from the range/smallest place.

	Iterator<Map.Entry<String, GeoPlace>> itPlace = myGeoPlaces.entrySet().iterator();
	// Measurements must be interpreted for every place before the part-of pass below reads sizes.
	while (itPlace.hasNext()) {
	    Map.Entry<String, GeoPlace> pairs = itPlace.next();
	    GeoPlace thisGP = pairs.getValue();
	    if ( thisGP.doIHaveParts() ) { 
		thisGP.setMyPolygon(null); // since this one is a domain, we remove the polygon (if it has any)
	    }
	    thisGP.interpretMeasurements(); // Call this here, so the other inferrers can utilise the measures
	}
	/** 
         * ALLOCATION OF PARTS
         */
	itPlace = myGeoPlaces.entrySet().iterator();
	while (itPlace.hasNext()) {
	    Map.Entry<String, GeoPlace> pairs = itPlace.next();
	    GeoPlace thisGP = pairs.getValue();
	    GeoRelationship[] thisRels = thisGP.getMyConnections();
	    for ( int i = 0; i < thisRels.length; i++ ) {
		GeoRelationship thisRel = thisRels[i];
		GeoPlace range = thisRel.getRange();
		if ( thisRel.isPartOf() ) {
		    // A part-of pair already in the same layer is only logged. Processing continues, and
		    // combineLayers then does nothing.
		    if ( thisGP.getMyLayerNum() == range.getMyLayerNum() ) {
			getMyGraphTraversal().addToErrorLog("I am trying to combine part of between the place "
				+ thisGP.getId() 
				+ " and " 
				+ range.getId() 
				+ ", but they are in the same layer already!\n" 
				+ "     They have coordinates " 
				+ thisGP.asCoordList() 
				+ " and " 
				+ range.asCoordList() 
				+ ", respectively.\n"
			    );
		    }
		    // The range is doubled until it is strictly larger than the domain; for example,
		    // domain 10 and range 3 give 6, then 12.
		    double domainSize = thisGP.getMySize();
		    while ( range.getMySize() <= domainSize ) range.doubleMySize(); // double the size for now
		    if ( ! range.coveredByMe(thisGP) ) { // Move the domain from your location, for now always to the MID POINT
			// First move it to the mid point of the range
			System.out.println("Move place: " + thisGP.getId() + " to: " + range.getId());
			// The domain is centred on the range only when the range does not already cover it.
			thisGP.setMyLocation(range.getMidpoint().getX(), range.getMidpoint().getY());
		    }
		    if ( thisRel.getPartOfDirection() > -1 ) { // move it to the border in the right direction
			thisGP.moveMeToTheBorder(range, thisRel.getPartOfDirection());
		    } 
		    // COMBINE THE LAYERS!!! For now, just combine
		    combineLayers(thisGP.getMyLayerNum(), range.getMyLayerNum());
		}
	    }
	}
	/**
	 * NOW THE AGGREGATIONS ARE SET UP. SET UP THE DIR/DIST RELATIONSHIPS
	 */
	itPlace = myGeoPlaces.entrySet().iterator();
	// This pass runs after all part-of moves and merges, so it starts from the positions and
	// layers set there.
	while (itPlace.hasNext()) {
	    Map.Entry<String, GeoPlace> pairs = itPlace.next();
	    GeoPlace thisGP = pairs.getValue();
	    GeoRelationship[] thisRels = thisGP.getMyConnections();
	    for ( int i = 0; i < thisRels.length; i++ ) {
		if ( thisRels[i].interpretDirAndDist() ) { // Combine layers, if failure, check next.
		    // combine the two layers into the new layer number 
		    combineLayers(thisGP.getMyLayerNum(), thisRels[i].getRange().getMyLayerNum());
		}
	    }
	}
	/**
	 * Place the ones that are between two others
	 */
	itPlace = myGeoPlaces.entrySet().iterator(); 
	while (itPlace.hasNext()) {
	    Map.Entry<String, GeoPlace> pairs = itPlace.next();
	    GeoPlace thisGP = pairs.getValue();
	    GeoPlace[] thisIsBetween = thisGP.getTheOnesIAmBetween();
	    // Exactly two places are needed. Three or more are logged, and one or none are ignored.
	    if ( thisIsBetween.length > 2 ) {
		myGraphTraversal.addToErrorLog("I am between too many: "+thisGP.getId()+"\n");
	    } else if ( thisIsBetween.length == 2 ) {
		String errStr = thisGP.putMeBetween(thisIsBetween[0], thisIsBetween[1]);
		// putMeBetween signals success with an empty string.
		if ( ! errStr.equals("") ) {
		    myGraphTraversal.addToErrorLog("My algorithms for implementing between is not advanced enough: " 
			    + errStr 
			    + "\n"
			);
		}
	    }
	}
        /**
         * If there is a direction compared to orig polygon
         */
	itPlace = myGeoPlaces.entrySet().iterator();
	while (itPlace.hasNext()) {
	    Map.Entry<String, GeoPlace> pairs = itPlace.next();
	    GeoPlace thisGP = pairs.getValue();
	    // This is logged for every place with a direction, before the rotation pass below runs.
	    if ( thisGP.getDirection() > -1 ) {
		myGraphTraversal.addToErrorLog("I should have been rotated by " 
			+ thisGP.getDirection() 
			+ " degrees: " 
			+ thisGP.getId() 
			+ "\n"
		    );
	    }
	}
        /**
         * Rotate each place according to its direction
         */
	itPlace = myGeoPlaces.entrySet().iterator();
	while (itPlace.hasNext()) {
	    Map.Entry<String, GeoPlace> pairs = itPlace.next();
	    GeoPlace thisGP = pairs.getValue();
	    thisGP.rotateMyGeometryAccordingToDirection();
	}
    }

    public GraphTraversal getMyGraphTraversal() {
	return myGraphTraversal;
    }

    /**
     * Get the number of occupied slots in the given layer
     */
    public int layerSize(int layer) {
	Object layerObj = myMapLayers.getElem(layer);
	// A slot nulled by combineLayers counts as an empty layer.
	if ( layerObj == null ) return 0;
	GeoPlace[] layerToCount = GeoPlace.toGeoPlaceArr((ExtendableObjectList)layerObj);
	return layerToCount.length;
    }

    public static String getGmlHeader() {
	// The gml bounds are limited here to -100000 - 100000
        return "" 
               + "<?xml version='1.0' encoding='UTF-8'?>"
               + "<ogr:FeatureCollection xmlns:gml='http://www.opengis.net/gml' xmlns:ogr='http://ogr.maptools.org/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:schemaLocation='http://ogr.maptools.org/lakes.xsd'>\n" 
               + "<gml:boundedBy>\n"
               + "<gml:Box>\n"
               + "<gml:coord>\n"
               + "<gml:X>-100000.0</gml:X>\n"
               + "<gml:Y>-100000.0</gml:Y>\n"
               + "</gml:coord>\n"
               + "<gml:coord>\n"
               + "<gml:X>100000.0</gml:X>\n"
               + "<gml:Y>100000.0</gml:Y>\n"
               + "</gml:coord>\n"
               + "</gml:Box>\n"
               + "</gml:boundedBy>"
               + "\n"
               ;
    }

    public static String getGmlFooter() {
        return "</ogr:FeatureCollection>"
                + "\n";
    }

    /**
     * Returns the layer with the given number
     * @param num the number of the layer to return
     * @return the layer with the given number
     */
    public GeoPlace[] getLayer(int num) {
	Object layerObj;
	try {
	    layerObj = myMapLayers.getElem(num);
	} catch (ArrayIndexOutOfBoundsException e) {
	    // Both an out-of-range index and a combined-away slot give null rather than an empty
	    // array.
	    layerObj = null;
	}
	ExtendableObjectList layerEOL = (ExtendableObjectList)layerObj;
	if ( layerEOL == null ) return null;
	return GeoPlace.toGeoPlaceArr(layerEOL);
    }

}
