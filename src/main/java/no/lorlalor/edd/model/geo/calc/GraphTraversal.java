/*
 * Turns the runner's geographic links into an RDF model, then reads that model back to build a
 * GeoMap and a table of MapPlace entries, and writes RDF, GML, an error log and SVG maps for
 * places. traverseAllLinks drives a run: each non-null link that passes the paragraph filter in
 * parasToUse has its parsed type rewritten by interpretProp into a predicate such as
 * distance_km_22.4 or direction_45.0, and interpretTriple stores it with coref-preferred ids.
 * addInfoToMapPlaces then parses those predicates back with propertyType into relationships on
 * GeoPlace, GeoEvent and GeoPerson objects and into direction, distance and part-of entries on
 * MapPlace objects. errorLog, myMapPlaces, myRDFModel, myGeoModelGraph and countStartPoint are
 * shared by all steps and reset at the start of each run, so getMapPlace and addToErrorLog depend
 * on a run having started.
 */
package no.lorlalor.edd.model.geo.calc;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import no.lorlalor.edd.model.geo.AddedNode;
import no.lorlalor.edd.model.geo.GeoModelElement;
import no.lorlalor.edd.model.geo.GeoModelLink;
import no.lorlalor.edd.model.geo.GeoModelLinkable;
import no.lorlalor.edd.model.geo.GeoModelLocationException;
import no.lorlalor.edd.model.geo.GeoModelPerson;
import no.lorlalor.edd.model.geo.GeoModelPlace;
import no.lorlalor.edd.model.geo.GeoModelRunner;
import no.lorlalor.edd.model.geo.map.GeoEvent;
import no.lorlalor.edd.model.geo.map.GeoMap;
import no.lorlalor.edd.model.geo.map.GeoPerson;
import no.lorlalor.edd.model.geo.map.GeoPlace;
import no.lorlalor.edd.model.geo.map.GeoRelationship;
import no.lorlalor.edd.utils.datautils.EddDataUtils;
import no.lorlalor.edd.utils.datautils.ExtendableStringList;
import no.lorlalor.edd.utils.fileutils.FileUtils;
import no.lorlalor.edd.utils.geoutils.GeoLocationException;
import no.lorlalor.edd.utils.geoutils.GeoTransformations;
import no.lorlalor.edd.utils.geoutils.MapSvg;
import no.lorlalor.edd.utils.xmlutils.RDFModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The class for doing the traversal of the Graph. Needs a myGeoModelRunner from which to take all
 * the links (stored in a GeoModelLinkSet).
 * Central static variables such as SCALE are posted here. 
 * 
 * Traverses the Map Places, both for RDF and GML.
 */
public class GraphTraversal {
    private static final long serialVersionUID = 1L;
	/**
	 * Source of the link set, node lookup by id, the person register and the coref table; every
	 * run reads from it.
	 */
	private GeoModelRunner myGeoModelRunner;
	public boolean useCoref = true;
	
	/** For the GML */
	private GeoModelGraph myGeoModelGraph;
	
	/** If it is desired to only use parts of the documents to produce a result */
	private ExtendableStringList parasToUse = null;
	
	/** The central data structure. For each path point: stores information about this particular path point. */
	private Map<String,MapPlace> myMapPlaces = new HashMap<String,MapPlace>();
	
	/**
	 * Base point for sources that drawGml places fresh: with OFFSET_X and OFFSET_Y the nth such
	 * source lands at (START_X + OFFSET_X*n, START_Y + OFFSET_Y*n), so the first is at (700, 1050)
	 * and the second at (800, 1200).
	 */
	static final double START_X = 600;
	static final double START_Y = 900;
	
	static final double OFFSET_X = 100;
	static final double OFFSET_Y = 150;
	/**
	 * Counts fresh start points in drawGml; it begins at 1 and is reset to 1 at the start of each
	 * run, so the first fresh source is always offset once.
	 */
	private int countStartPoint = 1;
	/**
	 * Used with DEFAULT_BETWEEN_DISTANCE and DEFAULT_BETWEEN_ANGLE when neither place of a between
	 * pair has coordinates. The first place goes in this direction and the second in this
	 * direction plus DEFAULT_BETWEEN_ANGLE, each DEFAULT_BETWEEN_DISTANCE * SCALE = 10000 units
	 * from the source.
	 */
	static final double DEFAULT_BETWEEN_FIRST_DIRECTION = 130;
	static final double DEFAULT_BETWEEN_DISTANCE = 10.0;
	static final double DEFAULT_BETWEEN_ANGLE = 180.0;
	/**
	 * Direction given to a distance-only relation in addMyDirsAndDists and makeRelationMapSeries.
	 */
	static final double DEFAULT_ANGLE = 10.0; 
	/**
	 * Span passed to MapSvg.addPossibilityFan for every fan in makeRelationMapSeries.
	 */
	static final double DEFALT_SPAN_WIDTH = 22.5;
	
	// Length of the different miles in kilometres:
	static final double MILE_UNKNOWN = 8.0;
	/**
	 * interpretProp multiplies the counted number of miles by one of these factors, so a value of
	 * 2 for spaceDistanceMileNew gives 22.4 and the predicate distance_km_22.4.
	 */
	static final double MILE_OLD = 6.0;
	static final double MILE_MOUNTAIN = 6.0;
	static final double MILE_VILLAGE = 8.0;
	static final double MILE_NEW = 11.2; 
	static final double MILE_NEW_SWEDISH = 11.0; 
	
	// Distance measurements in kilometres:
	// spaceDistanceDayTravel
	static final double DAY_TRAVEL = 50;
	// spaceDistanceSteps
	static final double STEP = 0.001;
	// spaceDistanceRifleshot
	static final double RIFLESHOT = 0.2;
	// spaceDistanceLong
	static final double LONG = 100.0;
	// spaceClose and spaceDistanceShort
	static final double CLOSE = 0.1;
	// spaceDistanceABit
	static final double ABIT = 2.0;
	// spaceTouch
	static final double TOUCH = 0.0;
	
	/**
	 * Converts kilometres into map coordinate units wherever a position is computed, so a 6 km
	 * distance moves a place 6000 units.
	 */
	public static final double SCALE = 1000;
	public static final double PRECISION = 0.01;
	
	public static final double DEFAULT_WIDTH = 4000.0;
	public static final double DEFAULT_LENGTH = 6000.0;
	public static final double DEFAULT_NO_WIDTH = 50.0;
	public static final double DEFAULT_NO_LENGTH = 50.0;
	public static final double DOUBLE_FACTOR_LEFT = 1.2;
	public static final double DOUBLE_FACTOR_RIGHT = 1.8;
	
	public static final double DEFAULT_BETWEEN_DISTANCE_X = 500.0;
	public static final double DEFAULT_BETWEEN_DISTANCE_Y = 200.0;
	
	public static final double BORDER_DISTANCE = 0.015;
	
	/** Default distance to use for if it does not exist. Measure in kilometres. */
	public static final double DEFAULT_DISTANCE = 6.0;
	
	/** Default direction to be used if a direction is not specified. Measured in degrees. */
	public static final double DEFAULT_DIRECTION = 110.0;
	
	
	/** Store direction names and associate them with numbers */
	private Map<String,Double> directionMap = new HashMap<String,Double>();
	
	/* Property format examples:
	distance_km_0.1
	distance_km_0.001
	
	direction_90.0  (in degrees)
	direction_292.5
	part_of
	part_of_112.5
	between
	
	Moreover: type_of_place
	*/
	
	private RDFModel myRDFModel;
	
	/**
	 * Prefix joined to every subject, predicate and object id that goes into the RDF model;
	 * addInfoToMapPlaces adds it again when it looks up the properties of a subject.
	 */
	private String baseUri = "http://data.example/dokub/schnitler/";
	
	/**
	 * Collects warnings for one run; it is created anew by traverseAllLinks and written to the
	 * error file near the end of that run.
	 */
	StringBuffer errorLog;
	
	/**
	 * Built fresh in each run after the RDF text has been produced, and filled by
	 * addInfoToMapPlaces.
	 */
	private GeoMap myGeoMap;
	
	/**
	 * The folder the maps are written under, set by the system property geomodel.mappath.
	 */
	private String mapPath = System.getProperty("geomodel.mappath", "/Users/user/Documents/dg/schnitlerMap/");
	
	/**
	 * The direction names must be registered before any link is interpreted, because interpretProp
	 * reads them.
	 */
	public GraphTraversal(GeoModelRunner inGeoModelRunner){
		myGeoModelRunner = inGeoModelRunner;
		populateDirectionMap();
	}
	
	/**
	 * Sixteen compass points in 22.5 degree steps clockwise from north, so east is 90 and
	 * south-west 225. The extra name east-west gives the same 270 as west.
	 */
	private void populateDirectionMap(){
		directionMap.put("north",new Double(0.0));
		directionMap.put("north-north-east",new Double(22.5));
		directionMap.put("north-east",new Double(45.0));
		directionMap.put("east-north-east",new Double(67.5));
		directionMap.put("east",new Double(90.0));
		directionMap.put("east-south-east",new Double(112.5));
		directionMap.put("south-east",new Double(135.0));
		directionMap.put("south-south-east",new Double(157.5));
		directionMap.put("south",new Double(180.0));
		directionMap.put("south-south-west",new Double(202.5));
		directionMap.put("south-west",new Double(225.0));
		directionMap.put("west-south-west",new Double(247.5));
		directionMap.put("west",new Double(270.0));
		directionMap.put("west-north-west",new Double(292.5));
		directionMap.put("north-west",new Double(315.0));
		directionMap.put("north-north-west",new Double(337.5));
		directionMap.put("east-west",new Double(270.0));
	}
	
	/** Interpret all links, store information about path points in a data structure and write the RDF,
	 *  map and error log files. Returns a description of the resulting map.
	 *  rdfFileName, mapFileName, errorFileName - where the output should be written.
	 * @throws GeoModelLocationException */
	public String traverseAllLinks(String rdfFileName, String mapFileName, String errorFileName) throws GeoModelLocationException{
		// A fresh buffer per run, so the error file holds only this run's messages.
		errorLog = new StringBuffer();
		// The places and start points of an earlier run are not carried into this one.
		myMapPlaces.clear();
		countStartPoint = 1;
		// Make triple structure:
		myRDFModel = new RDFModel();
		// Initialise:
		myRDFModel.asXML();
		
		// The graph must exist before any MapPlace is made, because getMapPlace hands its GML
		// document to each new MapPlace.
		myGeoModelGraph = new GeoModelGraph(this);
		GeoModelLink[] allLinks = myGeoModelRunner.getMyGeoModelLinkSet().getAllLinks();
		// The link array may hold null slots; those are skipped and every other link goes through
		// interpretTriple, which applies the paragraph filter.
		for(int i=0;i<allLinks.length;i++){
			GeoModelLink currLink = allLinks[i];
			if(currLink != null) interpretTriple(currLink);
		}

		
		// Print to file:
		String rdfText = myRDFModel.asXML();
		// In demo mode no RDF file is written, but the RDF model built above is still used by the
		// steps below.
		if(! myGeoModelRunner.isRunningDemo()){
			PrintWriter pwRDF = null;
			try {
				// If the file cannot be opened, the stack trace is printed and the run goes on
				// without an RDF file; the null check below guards the write.
				pwRDF = new PrintWriter(rdfFileName, "UTF-8");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if (pwRDF != null) {
				pwRDF.print(rdfText);
				pwRDF.close();
			}
		}
		
		// Order matters: addInfoToMapPlaces fills this GeoMap from the RDF model, inferGeometry
		// needs that information, and the GML is produced last.
		myGeoMap = new GeoMap(this);
		addInfoToMapPlaces();
		myGeoMap.inferGeometry();
		myGeoMap.produceGMLFiles(mapFileName);
		
		// The map's text form goes into the log as well as being returned.
		errorLog.append("\n" + myGeoMap.toString());
		try {
			// A failed write aborts the run with GeoModelLocationException, so the relation maps
			// are not made and the paragraph filter is not cleared.
			FileUtils.writeTextFile(errorFileName, errorLog.toString());
		} catch (IOException e) {
			throw new GeoModelLocationException("The error log could not be written: " + e.getMessage());
		}
		
		// Make Relation Map Series!
		makeRelationMapSeries();
		// A paragraph filter holds for the run it was set for only.
		parasToUse = null;
		
		return myGeoMap.toString();
	}
	
	/**
	 * Writes an SVG possibility map and a text dump for each MapPlace, taking the places in
	 * MapPlaceComparator order. Every map is drawn around the same fixed origin, with a fan for
	 * each direction relation, a fan for each distance-only relation and a rectangle and label for
	 * each place this one is part of. Files go under mapPath plus possibilityMaps, named map plus
	 * the place id with .svg and .txt endings. A write failure is turned into
	 * GeoModelLocationException and stops the series.
	 */
	private void makeRelationMapSeries() throws GeoModelLocationException{
		MapPlace[] mapPlaces = getAllMapPlacesSortedConnectivity();
		
		// Each place is its own map centre at (500, 500); positions are not shared between maps.
		double myX = 500;
		double myY = 500;
		
		String mapFilePath = mapPath + "possibilityMaps/";
		
		for(int j=0;j<mapPlaces.length;j++){
			MapPlace me = mapPlaces[j];
			
			String myId = me.getId();
			String myName = me.getName();
			
			MapSvg myMap;
			try {
				myMap = new MapSvg("Map of place " + myName + " with id " + myId);
			} catch (GeoLocationException e) {
				e.printStackTrace();
				myMap = null;
			}

			// Add direction and distance relations:
			MapPlace[] myDirs = me.getMyDirectionRelationPlaces();
			MapPlace[] myDists = me.getMyDistanceRelationPlaces();
			int i;
			// Fans for places reached by a direction: the angle comes from the stored direction
			// and the length from the stored distance.
			for (i = 0; i < myDirs.length; i++) {
				// Put the one with direction relation first:
				MapPlace theOther = myDirs[i];
				Double direction = me.getDirectionRelation(theOther);
				Double distance = me.getDistanceRelation(theOther);
				// A place with a direction but no distance gets DEFAULT_DISTANCE, so its fan
				// reaches 6 * MapSvg.MAP_SCALE.
				if(distance == null){
					distance = DEFAULT_DISTANCE;
				}
				System.err.println("Default distance...");
				// The same scaled distance is passed for both length arguments of the fan.
				myMap.addPossibilityFan(myId, theOther.getId(),myX,myY,direction,DEFALT_SPAN_WIDTH,distance*MapSvg.MAP_SCALE,distance*MapSvg.MAP_SCALE);
			}
			// Only distance relations without a direction relation are drawn here; places with
			// both were drawn by the loop above.
			for (i = 0; i < myDists.length; i++) {
				MapPlace theOther = myDists[i];
				Double direction;
				Double distance;
				if(me.getDirectionRelation(theOther) == null){
					direction = DEFAULT_ANGLE;
					System.err.println("Default angle...");
					distance = me.getDistanceRelation(theOther);
					// Make real length:
					System.out.println("Before norm: " + distance);
					// Only this branch passes the distance through
					// GeoTransformations.normaliseLength before scaling; the loop above scales the
					// raw distance.
					distance = GeoTransformations.normaliseLength(distance);
					System.out.println("After norm: " + distance);
					myMap.addPossibilityFan(myId, theOther.getId(),myX,myY,direction,DEFALT_SPAN_WIDTH,distance*MapSvg.MAP_SCALE,distance*MapSvg.MAP_SCALE);
				}
			}
			
			// Is part of:
			String[] myParts = me.getIsPartOf();
			// Every parent is drawn at the same spot, 10 units up and left of the centre;
			// getMapPlace creates an entry for a parent id that has none.
			for(i=0;i<myParts.length;i++){
				MapPlace theOther = getMapPlace(myParts[i]);
				myMap.addRectangle("partOf",myX-10,myY-10);
				myMap.addText("test",theOther.getId(),myX-10,myY-10);
			}
			
			// Places with no drawn element get no files at all.
			if(myMap.countElements() > 0){
			try {
				FileUtils.writeTextFile(mapFilePath + "map" + myId + ".svg", myMap.getSvgString());
				FileUtils.writeTextFile(mapFilePath + "map" + myId + ".txt", me.toString());
			} catch (IOException e) {
				throw new GeoModelLocationException("The relation map could not be written: " + e.getMessage());
			}
			}
			
		}
	}
	
	/** Only consider links from particular paragraphs */
	public String traverseAllLinks(String[] parasToUse) throws GeoModelLocationException {
		// Output names use the first paragraph id, so an empty array throws
		// ArrayIndexOutOfBoundsException. The three-argument overload clears parasToUse after the
		// run.
		this.parasToUse = new ExtendableStringList(parasToUse);
		// Output names use the first paragraph id, and the map name passed on carries no file
		// ending, unlike the RDF and error log names.
		String path = mapPath + "layerMaps/";
		return traverseAllLinks(path + "rdfFirstPara" + parasToUse[0] +  ".rdf", path + "mapFirstPara" + parasToUse[0], path + "errorLogFirstPara" + parasToUse[0] + ".txt");
	}

	/** Only consider links from particular paragraphs */
	public String traverseAllLinks(int firstPara, int lastPara) throws GeoModelLocationException {
		// Paragraph ids are built by EddDataUtils.enumerateList from the range and the Schn1_
		// prefix; useThisObject compares them with the ids nodes report through getIdOfPara.
		parasToUse = new ExtendableStringList(EddDataUtils.enumerateList(firstPara, lastPara, "Schn1_"));
		String path = mapPath + "layerMaps/";
		return traverseAllLinks(path + "rdfFirstPara" + firstPara +  ".rdf", path + "mapFirstPara" + firstPara, path + "errorLogFirstPara" + firstPara + ".txt");
	}

	/** Only consider links from the paragraphs where the given person is speaker */
	public String traverseAllLinks(String personId) throws GeoModelLocationException {
		// An id shorter than 6 characters is read as an order number, so it must be digits or
		// Integer.parseInt throws NumberFormatException. A longer id is looked up as it stands,
		// and only its text after the first 6 characters is used in the file names, so an id
		// xxxxxx42 gives files ending in Person42.
		if(personId.length() < 6){
			// Then do person from order number
			parasToUse = myGeoModelRunner.getMyGeoModelPersonReg().getGeoModelPersonFromId(Integer.parseInt(personId)).getIdToParasWhereIAmSpeaker();
		}
		else {
			parasToUse = myGeoModelRunner.getMyGeoModelPersonReg().getGeoModelPersonFromId(personId).getIdToParasWhereIAmSpeaker();
			personId = personId.substring(6);
		}
		String path = mapPath + "layerMaps/";
		return traverseAllLinks(path + "rdfPerson" + personId +  ".rdf", path + "mapPerson" + personId, path + "errorLogPerson" + personId + ".txt");
	}

	private void checkPartOf(){
	}
	
	/**
	 * Lays out every MapPlace in connectivity order. A place still without coordinates starts a
	 * new level at (0, 0); each place then places its parts, direction and distance neighbours and
	 * between pairs relative to itself before calling setMyCoordinates. Places already set by an
	 * earlier place keep their coordinates, so later places extend outward from them.
	 */
	private void setAllCoordinates(){
		MapPlace[] mapPlaces = getAllMapPlacesSortedConnectivity();
		int level = 0;
		for(int i=0;i<mapPlaces.length;i++){
			// A place without coordinates starts a new level:
			if(mapPlaces[i].getX() == null){
				level++;
				errorLog.append("We have a division here! " + mapPlaces[i].getId() + " Set a new level:" + level + "\n");
				mapPlaces[i].setX(0.0);
				mapPlaces[i].setY(0.0);
			}
			// A place placed by an earlier neighbour inherits the current level number.
			mapPlaces[i].setMyLevel(level);
			// Set coordinates for elements relative to starting point:
			addMyParts(mapPlaces[i]);
			addMyDirsAndDists(mapPlaces[i]);
			addMyBetweens(mapPlaces[i]);
			// Called only after the neighbours have been positioned from this place.
			mapPlaces[i].setMyCoordinates();
		}
	}

	/**
	 * Positions the pairs this place lies between, relative to its own coordinates, which must
	 * already be set. If one place of a pair is set, the other is mirrored through this place:
	 * with this place at (0, 0) and the first at (100, 50), the second goes to (-100, -50). If
	 * both are set, only a log line is written. If neither is set, both get default positions.
	 */
	private void addMyBetweens(MapPlace me) {
		double startX = me.getX();
		double startY = me.getY();
		String sourceId = me.getId();
		String[][] between = me.getBetween();
		for (int i = 0; i < between.length; i++) {
			String between1Id = between[i][0];
			String between2Id = between[i][1];
			MapPlace between1 = getMapPlace(between1Id);
			MapPlace between2 = getMapPlace(between2Id);
			if (between1.getX() != null) { // It means it is either both or one: if both - report!
				if (between2.getX() != null) {
					errorLog.append("Situation: Between 1 " + between1Id
							+ " and Between 2 " + between2Id + " (for " + sourceId
							+ ") already has coordinates.\n");
				}
				else { // The first one has coordinates. Add vector in the new direction:
					double between1X = between1.getX();
					double between1Y = between1.getY();
					// Reflection through the source point: the new point is as far from the source
					// as the known one, on the opposite side.
					double between2X = startX - (between1X - startX);
					double between2Y = startY - (between1Y - startY);
					between2.setX(between2X);
					between2.setY(between2Y);
				}
			}
			else if (between2.getX() != null) { //only the second one has coordinates.
					double between2X = between2.getX();
					double between2Y = between2.getY();
					double between1X = startX - (between2X - startX);
					double between1Y = startY - (between2Y - startY);
					between1.setX(between1X);
					between1.setY(between1Y);	
			}
			else { // Ok, none have. Set both.
				double between1X = startX + Math.sin(DEFAULT_BETWEEN_FIRST_DIRECTION) * DEFAULT_BETWEEN_DISTANCE * SCALE;
				double between1Y = startY + Math.cos(DEFAULT_BETWEEN_FIRST_DIRECTION) * DEFAULT_BETWEEN_DISTANCE * SCALE;
				double between2X = startX + Math.sin(DEFAULT_BETWEEN_FIRST_DIRECTION + DEFAULT_BETWEEN_ANGLE) * DEFAULT_BETWEEN_DISTANCE * SCALE;
				double between2Y = startY + Math.cos(DEFAULT_BETWEEN_FIRST_DIRECTION + DEFAULT_BETWEEN_ANGLE) * DEFAULT_BETWEEN_DISTANCE * SCALE;
				between1.setX(between1X);
				between1.setY(between1Y);
				between2.setX(between2X);
				between2.setY(between2Y);
			}
		}
	}

	/**
	 * Positions neighbours from this place's coordinates. The x offset uses the sine and the y
	 * offset the cosine, so direction 0 moves only y; the length is distance * SCALE, so 2 km
	 * gives 2000 units. Neighbours with coordinates already are logged and left where they are, so
	 * the first place to reach a neighbour decides its position.
	 */
	private void addMyDirsAndDists(MapPlace me) {
		MapPlace[] myDirs = me.getMyDirectionRelationPlaces();
		MapPlace[] myDists = me.getMyDistanceRelationPlaces();
		int i;
		for (i = 0; i < myDirs.length; i++) {
			// Put the one with direction relation first:
			MapPlace theOther = myDirs[i];
			if (theOther.getX() != null) {
				errorLog.append("We have a direction where the place is already set! "
						+ theOther.getId() + " coming from " + me.getId() + "\n");
			}
			else {
				Double direction = me.getDirectionRelation(theOther);
				Double distance = me.getDistanceRelation(theOther);
				// A direction without a distance falls back to DEFAULT_DISTANCE, 6 km or 6000
				// units.
				if(distance == null) distance = DEFAULT_DISTANCE;
				
				theOther.setX(me.getX() + Math.sin(direction) * distance * SCALE);
				theOther.setY(me.getY() + Math.cos(direction) * distance * SCALE);
			}
		}
		for (i = 0; i < myDists.length; i++) {
			MapPlace theOther = myDists[i];
			Double direction;
			Double distance;
			// This branch acts only on a distance neighbour that also has a direction relation and
			// no coordinates yet; it then uses DEFAULT_ANGLE with the stored distance.
			if(me.getDirectionRelation(theOther) != null){
				if (theOther.getX() != null) {
					errorLog.append("We have a distance where the place is already set! "
							+ theOther.getId() + " coming from " + me.getId() + "\n");
				}
				else {
					direction = DEFAULT_ANGLE;
					distance = me.getDistanceRelation(theOther);
					theOther.setX(me.getX() + Math.sin(direction) * distance * SCALE);
					theOther.setY(me.getY() + Math.cos(direction) * distance * SCALE);
				}
			}
		}
 	}

	/**
	 * Parents and parts of this place that have no coordinates get exactly its coordinates; those
	 * that already have some are only logged. Both lists are taken from the part-of pairs recorded
	 * by addPartOfPair.
	 */
	private void addMyParts(MapPlace me) {
		String[] partOf = me.getIsPartOf();
		int i;
		for(i=0;i<partOf.length;i++){
			MapPlace theOther = getMapPlace(partOf[i]);
			if(theOther.getX() == null){
				theOther.setX(me.getX());
				theOther.setY(me.getY());
			}
			else {
				errorLog.append("We have a part of where the place is already set! Probably fine, just telling you. " + theOther.getId() + "\n");
			}
		}
		String[] hasParts = me.getHasParts();
		for(i=0;i<hasParts.length;i++){
			MapPlace theOther = getMapPlace(hasParts[i]);
			if(theOther.getX() == null){
				theOther.setX(me.getX());
				theOther.setY(me.getY());
			}
			else {
				errorLog.append("We have a has parts where the place is already set! Probably fine, just telling you. " + theOther.getId() + "\n");
			}
		}
		
	}

	/**
	 * Records the relation on both sides, so the smaller place lists the bigger one as a parent
	 * and the bigger lists the smaller as a part.
	 */
	private void addPartOfPair(String smaller, String bigger){
		getMapPlace(smaller).addIsPartOf(bigger);
		getMapPlace(bigger).addHasParts(smaller);
	}
	
	/**
	 * The distance is stored in both directions with the same value; a string that is not a number
	 * makes Double.valueOf throw NumberFormatException.
	 */
	private void addDistance(MapPlace domain, MapPlace range, String distance){
		Double distNum = Double.valueOf(distance);
		domain.setDistanceRelation(range, distNum);
		range.setDistanceRelation(domain, distNum); // The same
	}
	
	/**
	 * The domain gets the given direction and the range the opposite one, so 90 gives 270 back and
	 * 270 gives (270+180)%360 = 90.
	 */
	private void addDirection(MapPlace domain, MapPlace range, String direction){
		Double dirNum = Double.parseDouble(direction);
		domain.setDirectionRelation(range, dirNum);

		// The opposite direction for the reverse relation:
		dirNum = (dirNum+ 180)%360;
		range.setDirectionRelation(domain, dirNum);
	}
	
	/**
	 * Entries come out in HashMap order, which is not fixed.
	 */
	public String dumpPartsLists(){
		StringBuffer sb = new StringBuffer();
		Iterator<Map.Entry<String, MapPlace>> it = myMapPlaces.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry<String,MapPlace> pairs = it.next();
	        sb.append(pairs.getValue().formatPartRelations());
	    }
		return sb.toString();
	}
	
	
	
	
	/**
	 * Reads the RDF model subject by subject and fills the GeoMap and the MapPlace table. For each
	 * subject id it first gets the matching GeoPlace, GeoEvent or GeoPerson according to isPlace,
	 * isEvent and isPerson, and then dispatches each predicate through propertyType. The
	 * place-relationship branches use domainGeoPlace, so they expect a subject that passed
	 * isPlace. Each object id is looked up without the prefix, since the predicates and objects
	 * are compared as bare strings. At the end every subject gets a MapPlace with a name taken
	 * from its node.
	 */
	private void addInfoToMapPlaces() throws GeoModelLocationException{
		String[] domainUrls = myRDFModel.getAllDomainUrls();
		for(int i=0;i<domainUrls.length;i++){
			String thisDomainUrl = domainUrls[i];
			String[][] thesePredAndObj = myRDFModel.getPropsAndObjs(baseUri + thisDomainUrl); 
			String annotation ="";
			String typeOfPlace = "";
			GeoModelLinkable domainGeoModelLinkable = myGeoModelRunner.findNodeWithId(thisDomainUrl);
			GeoPlace domainGeoPlace;
			// A subject may be none of place, event or person; the matching variable then stays
			// null.
			if (isPlace(thisDomainUrl)) {
				domainGeoPlace = myGeoMap.getGeoPlace(thisDomainUrl);
			} else
				domainGeoPlace = null;
			GeoEvent domainGeoEvent;
			if (isEvent(thisDomainUrl)) {
				domainGeoEvent = myGeoMap.getGeoEvent(thisDomainUrl);
			} else
				domainGeoEvent = null;
			GeoPerson domainGeoPerson;
			if (isPerson(thisDomainUrl)) {
				domainGeoPerson = myGeoMap.getGeoPerson(thisDomainUrl,
						myGeoModelRunner.getMyGeoModelPersonReg().getGeoModelPersonFromId(thisDomainUrl));
				domainGeoPerson.setLocalName(domainGeoModelLinkable.getName());
			} else
				domainGeoPerson = null;
			// Each row holds a predicate and an object, both without the base prefix, as the
			// prefix checks in propertyType rely on.
			for(int j=0;j<thesePredAndObj.length;j++){
				String prop = thesePredAndObj[j][0];
				String obj = thesePredAndObj[j][1];
				String propType = propertyType(prop);
				
				if(propType.equals("distance")){
					GeoPlace rangeGeoPlace = myGeoMap.getGeoPlace(obj);
					GeoRelationship currentGeoRelationship = domainGeoPlace.getGeoRelationship(rangeGeoPlace);
					// The first 12 characters are the distance_km_ prefix, so distance_km_22.4
					// gives 22.4; the number goes both into the GeoRelationship and into the
					// symmetric MapPlace distance.
					currentGeoRelationship.setDistance(Double.valueOf(prop.substring(12)));
					addDistance(getMapPlace(thisDomainUrl), getMapPlace(obj), prop.substring(12));
				}
				else if(propType.equals("direction")){
					GeoPlace rangeGeoPlace = myGeoMap.getGeoPlace(obj);
					GeoRelationship currentGeoRelationship = domainGeoPlace.getGeoRelationship(rangeGeoPlace);
					// The first 10 characters are the direction_ prefix, so direction_45.0 gives
					// 45.0, stored on the relationship and, with its opposite, on both MapPlace
					// entries.
					currentGeoRelationship.setDirection(Double.valueOf(prop.substring(10)));
					addDirection(getMapPlace(thisDomainUrl), getMapPlace(obj), prop.substring(10));
				}
				else if(propType.equals("between")){
					GeoPlace rangeGeoPlace = myGeoMap.getGeoPlace(obj);
					GeoRelationship currentGeoRelationship = domainGeoPlace.getGeoRelationship(rangeGeoPlace);
					// A between predicate only sets a flag on the relationship; no between pair is
					// added to a MapPlace here.
					currentGeoRelationship.setBetween(true);
				}
				else if(propType.equals("type_of_place")){
					domainGeoPlace.addType(obj);
				}
				else if(propType.equals("has_length")){
					// If the measurement node cannot be read, or its distance parses to null and
					// unboxing throws, the NullPointerException is logged and the place gets the
					// length -1.
					double length = -1;
					try{
					length = parseAddedNodeDistanceMeasurement(obj);
					}
					catch(NullPointerException e){
						errorLog.append("Wrong length for a has_length expression. Domain: " + thisDomainUrl + ". Range: " + obj + ".\n");
					}
					domainGeoPlace.setLength(length);
				}
				else if(propType.equals("has_width")){
					double width = -1;
					try{
					width = parseAddedNodeDistanceMeasurement(obj);
					}
					catch(NullPointerException e){
						errorLog.append("Wrong width for a has_length expression. Domain: " + thisDomainUrl + ". Range: " +obj + ".");
					}
					domainGeoPlace.setWidth(width);
				}
				else if(propType.equals("has_direction")){
					// parseAddedNodeDirection can return null, and that null is passed on
					// unchanged.
					Double angle = parseAddedNodeDirection(obj);
					domainGeoPlace.setDirection(angle);
				}
				else if(propType.equals("part_of")){
					GeoPlace rangeGeoPlace = myGeoMap.getGeoPlace(obj);
					GeoRelationship currentGeoRelationship = domainGeoPlace.getGeoRelationship(rangeGeoPlace);
					currentGeoRelationship.setPartOf(true);
					addPartOfPair(thisDomainUrl, obj);
					// part_of is 7 characters long; a longer predicate such as part_of_112.5
					// carries a direction after the underscore, read from index 8.
					if(prop.length() > 7){
						currentGeoRelationship.setPartOfDirection(Double.valueOf(prop.substring(8)));
					}
				}
				else if(propType.equals("includes")){
					GeoPlace rangeGeoPlace = myGeoMap.getGeoPlace(obj);
					// includes is the reverse of part_of: the object is part of the subject, so
					// the relationship is taken from the object's side and the pair is recorded
					// with the object as the smaller place.
					GeoRelationship currentGeoRelationship = rangeGeoPlace.getGeoRelationship(domainGeoPlace);
					currentGeoRelationship.setPartOf(true);
					addPartOfPair(obj, thisDomainUrl);
				}
				else if(propType.equals("has_actor")){
					// The subject must be an event; otherwise the NullPointerException becomes
					// GeoModelLocationException and the whole run stops.
					GeoPerson rangeGeoPerson = myGeoMap.getGeoPerson(obj,
							myGeoModelRunner.getMyGeoModelPersonReg().getGeoModelPersonFromId(obj));
					try {
						domainGeoEvent.addPersonAsParticipant(rangeGeoPerson); 
					} catch (NullPointerException e) {
						throw new GeoModelLocationException("domainGeoEvent is null in has_actor relationship. Domain: " + thisDomainUrl + ". Range: " + obj + ".");
					}
				}
				else if(propType.equals("dwells")){
					// Let "dwells" trigger a new anonymous event
					GeoPlace rangeGeoPlace = myGeoMap.getGeoPlace(obj);
					// Each dwells triple creates its own anonymous event, tied to the place and
					// the dwelling person, with the type dwells.
					GeoEvent anonGeoEvent = myGeoMap.addGeoEvent();
					rangeGeoPlace.addEvent(anonGeoEvent.getId());
					anonGeoEvent.addPersonAsParticipant(domainGeoPerson);
					anonGeoEvent.setTakesPartAtPlace(rangeGeoPlace);
					anonGeoEvent.setType(propType);
				}
				else if(propType.equals("takes_place_at")){
					GeoPlace rangeGeoPlace = myGeoMap.getGeoPlace(obj);
					// The subject is expected to be an event; the place and the event are linked
					// in both directions.
					domainGeoEvent.setTakesPartAtPlace(rangeGeoPlace);
					rangeGeoPlace.addEvent(domainGeoEvent.getId());
				}
				else if(propType.equals("type_of_event")){
					domainGeoEvent.setType(obj);
				}
				else if(propType.equals("has_text")){
					// Only places keep the text; interpretTriple adds a has_text literal for the
					// subject of every kept link, so events and persons also reach this branch.
					if(domainGeoPlace != null) 
						domainGeoPlace.addAnnotation(obj);
				}
				else if(propType.equals("unknown_link_type")){
					// Already reported by interpretProp
				}
				else{
					// Predicates with no branch, such as time_before from interpretProp, are
					// logged here and otherwise ignored.
					errorLog.append("Another property type: " + propType + "\n");
				}
			}
			// Runs for every subject, so each subject ends up with a MapPlace entry even if no
			// predicate created one.
			addAnnotation(thisDomainUrl,annotation);
			addType(thisDomainUrl,typeOfPlace);
			addName(thisDomainUrl,domainGeoModelLinkable.toString());
		}
	}
	
	/**
	 * Returns the entry for an id, creating and storing an empty one when none exists, so it never
	 * returns null, and every lookup, even one made only to check, adds the id to the table. It
	 * needs myGeoModelGraph to be set.
	 */
	MapPlace getMapPlace(String id) {
		System.out.println("Finding map place: " + id);
		MapPlace thisMapPlace = myMapPlaces.get(id);
		if (thisMapPlace == null) {
			thisMapPlace = new MapPlace(this, id, myGeoModelGraph.getMyGmlDoc());
			myMapPlaces.put(id, thisMapPlace);
		}
		return thisMapPlace;
	}
	
	/** Draw a new GML part: the target is placed at the given direction (degrees) and distance (km)
	 *  from the source, together with the source's part and between relations.
	 * */
	private void drawGml(String sourceId, String targetId, String linkType, String dirStr, String distStr){
		MapPlace sourcePlace = getMapPlace(sourceId);
		MapPlace targetPlace = getMapPlace(targetId);
		GeoModelLinkable linkable = myGeoModelRunner.findNodeWithId(sourceId);
		String sourceRealName = linkable.toString();
		linkable = myGeoModelRunner.findNodeWithId(targetId);
		String targetRealName = linkable.toString(); 
		// The direction string is in degrees and is converted to radians, so 90 gives sine 1 and
		// cosine 0 and the target lies dist * SCALE units along x from the source.
		Double dir = Math.toRadians(Double.parseDouble(dirStr));
		Double dist = Double.parseDouble(distStr);
		Double startX = 0.0;
		Double startY = 0.0;
		Double possibleStartX = sourcePlace.getX();
		Double possibleTargetX = targetPlace.getX();
		// When both places already have coordinates, a message is logged and drawing starts from
		// the source's stored position.
		if (possibleStartX != null) {
			if (possibleTargetX != null) {
				errorLog.append("Ooops! " + sourceId + " and " + targetId
						+ " both have coordinates already.\n");
				startX = possibleStartX;
				startY = sourcePlace.getY();
			}
			else if (possibleTargetX != null) {
				errorLog.append("Ooops! Only have coordinates for target, need new calculation. Source: "
						+ sourceId + ". Target: " + targetId + "\n");
			}
		}		
		// Set coordinates:
		if (possibleStartX == null) {
			// A source without coordinates gets the next fresh start point and is drawn as a
			// rectangle; the counter then advances for the next one.
			startX = START_X + OFFSET_X * countStartPoint;
			startY = START_Y + OFFSET_Y * countStartPoint;
			countStartPoint++;
			sourcePlace.setX(startX);sourcePlace.setY(startY);
			// Following line: drawing the "new" source point. 
			myGeoModelGraph.addRectangleGml(sourceId, sourceRealName,startX,startY); 
		}
		
		String[] sourceIsPartOf = sourcePlace.getIsPartOf();
		for(int i=0;i<sourceIsPartOf.length;i++){
			// A parent that already has coordinates is logged but still drawn, shifted 10 units
			// further up and left for each earlier parent.
			if (myMapPlaces.get(sourceIsPartOf[i]) != null
					&& myMapPlaces.get(sourceIsPartOf[i]).getX() != null) {
				errorLog.append("Oh no! Already have coordinates for " + sourceIsPartOf[i] + " although it is supposed to be around " + sourceId + ".\n");
			}
			GeoModelLinkable partRelPlace = myGeoModelRunner.findNodeWithId(sourceIsPartOf[i]);
			myGeoModelGraph.addRectangleGml(sourceIsPartOf[i],partRelPlace.toString(),startX - 10*i,startY - 10*i,1);			
		}
	
		String[] sourceHasParts = sourcePlace.getHasParts();
		for(int i=0;i<sourceHasParts.length;i++){
			if (myMapPlaces.get(sourceHasParts[i]) != null && myMapPlaces.get(sourceHasParts[i]).getX() != null) {
				errorLog.append("Oh no! Already have coordinates for " + sourceHasParts[i] + " although it is supposed to be a part of " + sourceId + ".\n");
			}
			GeoModelLinkable partRelPlace = myGeoModelRunner.findNodeWithId(sourceHasParts[i]);
			myGeoModelGraph.addRectangleGml(sourceHasParts[i],partRelPlace.toString(),startX + 10*i,startY + 10*i,-1);			
		}
		
		// The target position is computed even when the target already has coordinates; only an
		// unplaced target takes it.
		Double targetX = startX + Math.sin(dir)*dist*SCALE;
		Double targetY = startY + Math.cos(dir)*dist*SCALE;
		// The final link line is drawn to the computed point, not to coordinates the target may
		// already hold.
		if (possibleTargetX == null) { // not yet coordinates
			targetPlace.setX(targetX); targetPlace.setY(targetY);
			myGeoModelGraph.addRectangleGml(targetId, targetRealName,targetX,targetY); 
		}
		// The same mirroring rule as addMyBetweens, but here the between places are only drawn
		// with their lines; their coordinates are not stored.
		String[][] between = sourcePlace.getBetween();
		for (int i = 0; i < between.length; i++) {
			String between1Id = between[i][0];
			String between2Id = between[i][1];
			MapPlace between1 = getMapPlace(between1Id);
			MapPlace between2 = getMapPlace(between2Id);
			if (between1.getX() != null) { // It means it is either both or one: if both - report!
				if (between2.getX() != null) {
					errorLog.append("Situation: Between 1 " + between1Id
							+ " and Between 2 " + between2Id + " (for " + sourceId
							+ ") already has coordinates.\n");
				}
				else { // The first one has coordinates. Add vector in the new direction:
					double between1X = between1.getX();
					double between1Y = between1.getY();
					double between2X = startX - (between1X - startX);
					double between2Y = startY - (between1Y - startY);
					myGeoModelGraph.addRectangleGml(between2Id, myGeoModelRunner.findNodeWithId(between2Id).toString(), between2X, between2Y);
					myGeoModelGraph.addLineGml(sourceId + "-" + between2Id,"between",startX,startY,between2X,between2Y);
				}
			}
			else if (between2.getX() != null) { //only the second one has coordinates.
					double between2X = between2.getX();
					double between2Y = between2.getY();
					double between1X = startX - (between2X - startX);
					double between1Y = startY - (between2Y - startY);
					myGeoModelGraph.addRectangleGml(between1Id, myGeoModelRunner.findNodeWithId(between1Id).toString(), between1X, between1Y);
					myGeoModelGraph.addLineGml(sourceId + "-" + between1Id,"between",startX,startY,between1X,between1Y);	
			}
			else { // Ok, none have. Set both.
				double between1X = startX + Math.sin(DEFAULT_BETWEEN_FIRST_DIRECTION) * DEFAULT_BETWEEN_DISTANCE * SCALE;
				double between1Y = startY + Math.cos(DEFAULT_BETWEEN_FIRST_DIRECTION) * DEFAULT_BETWEEN_DISTANCE * SCALE;
				double between2X = startX + Math.sin(DEFAULT_BETWEEN_FIRST_DIRECTION + DEFAULT_BETWEEN_ANGLE) * DEFAULT_BETWEEN_DISTANCE * SCALE;
				double between2Y = startY + Math.cos(DEFAULT_BETWEEN_FIRST_DIRECTION + DEFAULT_BETWEEN_ANGLE) * DEFAULT_BETWEEN_DISTANCE * SCALE;
				myGeoModelGraph.addRectangleGml(between1Id, myGeoModelRunner.findNodeWithId(between1Id).toString(), between1X, between1Y);
				myGeoModelGraph.addLineGml(sourceId + "-" + between1Id,"between",startX,startY,between1X,between1Y);
				myGeoModelGraph.addRectangleGml(between2Id, myGeoModelRunner.findNodeWithId(between2Id).toString(), between2X, between2Y);
				myGeoModelGraph.addLineGml(sourceId + "-" + between2Id,"between",startX,startY,between2X,between2Y);
			}
		}
		// The link line is drawn last and is labelled with the link type.
		myGeoModelGraph.addLineGml(sourceId + "-" + targetId,linkType,startX,startY,targetX,targetY);
	}
	
	/**
	 * Each of these helpers goes through getMapPlace, so it creates the entry when the id has
	 * none.
	 */
	private void addAnnotation(String sourceId, String annotation){
		getMapPlace(sourceId).setAnnotation(annotation);
	}
	
	private void addType(String sourceId, String type){
		getMapPlace(sourceId).setType(type);
	}
	
	private void addName(String sourceId, String name){
		getMapPlace(sourceId).setName(name);
	}
	
	private void addBetween(String sourceId, String[] betweenPair){
		getMapPlace(sourceId).setBetween(betweenPair[0], betweenPair[1]);
	}
	
	/** Determine whether to use something from a paragraph or not. */
	private boolean useThisObject(String id) {
		// Without a filter every object is used. With one, null ids, ids of 4 characters or fewer
		// and ids with no node are rejected.
		boolean ret = false;
		if (parasToUse == null)
			ret = true;
		else {
			if (id != null && id.length() > 4) {
				GeoModelLinkable linkable = myGeoModelRunner.findNodeWithId(id);
				if (linkable != null) {
					String idPara = linkable.getIdOfPara();
					// A node with no paragraph id is used only if it is a person who speaks in at
					// least one filtered paragraph; any other such node is rejected.
					if (idPara == null) {
						// A person: use the paragraphs where the person is speaker
						if (linkable instanceof GeoModelPerson) {
							GeoModelPerson person = (GeoModelPerson) linkable;
							String[] paras = person.getIdToParasWhereIAmSpeaker().getListNoNulls();
							for (int i = 0; i < paras.length; i++) {
								if (parasToUse.findObject(paras[i]) > -1)
									ret =  true;
							}
							return ret;
						}
					} else {
						if (parasToUse.findObject(idPara) > -1)
							ret = true;
					}
				}
			}
		}
		return ret;
	}

	/** The two methods: interpretTriple and interpretProp are used for determining what is being stated about places. */
	private void interpretTriple(GeoModelLink prop){
		// Both ends are checked, so a link is kept when either its source or its target belongs to
		// a filtered paragraph.
		prop.getType();
		GeoModelLinkable domain = prop.getFrom();
		String domainId = domain.getId();
		GeoModelLinkable range = prop.getTo();
		String rangeId = range.getId();
		
		myRDFModel.asXML();
		
		// The parsed info is expected to hold a root whose first child is an element named after
		// the relation type, with the value as its text. A missing level throws
		// NullPointerException, and the type then becomes Unparsed plus the raw type, which
		// interpretProp logs as not parsed.
		if(useThisObject(domainId) || useThisObject(rangeId)){
			Document propParsedType = prop.getParsedInfo();
			String mainParsedType;
			String value;
			try{
				Element parsedTypeMainElement = (Element) propParsedType.getFirstChild().getFirstChild();
				mainParsedType = parsedTypeMainElement.getNodeName();
				value = parsedTypeMainElement.getTextContent();
			} catch (NullPointerException e) {
				mainParsedType = "Unparsed: " + prop.getType();
				value = "";
			}
			String realValue = interpretProp(mainParsedType,value);
	
			// If there are corefs, use the preferred coref id on both sides:
			String domainCorefId = myGeoModelRunner.getMyGeoModelCoref().findMyPreferredCorefId(domainId);
			String rangeCorefId = myGeoModelRunner.getMyGeoModelCoref().findMyPreferredCorefId(rangeId);
			// The predicate is the string interpretProp made, such as distance_km_22.4;
			// addInfoToMapPlaces reads the number back from it.
			myRDFModel.addTriplet(baseUri + domainCorefId,baseUri + realValue,baseUri + rangeCorefId);
			// One has_text literal is added for each kept link, so a subject that appears in
			// several links gets the same text several times.
			myRDFModel.addLiteralTriplet(baseUri + domainCorefId,
					baseUri + "has_text", domain.toString());
		}
	}
	
	private String interpretProp(String type, String value) {
		// Maps a parsed relation type and its value to a predicate string. Counted distances
		// multiply the value by a unit, so 2 for spaceDistanceRifleshot gives distance_km_0.4 and
		// 1.5 for spaceDistanceDayTravel gives distance_km_75.0. A value that is not a number
		// makes Double.parseDouble throw NumberFormatException, which is not caught in this class.
		// Types with a fixed distance ignore the value.
		String returnString = "";
		if (type.equals("spaceHasLength"))
			returnString = "has_length";
		else if (type.equals("spaceHasWidth"))
			returnString = "has_width";
		else if (type.equals("spaceHasDircection"))
			returnString = "has_direction";
		else if (type.equals("spaceDistanceMileUnknown")){
			double inputNumber = Double.parseDouble(value);
			double result = inputNumber * MILE_UNKNOWN;
			returnString = "distance_km_" + result;
		}
		else if (type.equals("spaceDistanceMileOld")){
			double inputNumber = Double.parseDouble(value);
			double result = inputNumber * MILE_OLD;
			returnString = "distance_km_" + result;
		}
		else if (type.equals("spaceDistanceMileMountain")){
			double inputNumber = Double.parseDouble(value);
			double result = inputNumber * MILE_MOUNTAIN;
			returnString = "distance_km_" + result;
		}
		else if (type.equals("spaceDistanceMileVillage")){
			double inputNumber = Double.parseDouble(value);
			double result = inputNumber * MILE_VILLAGE;
			returnString = "distance_km_" + result;
		}
		else if (type.equals("spaceDistanceMileNew")){
			double inputNumber = Double.parseDouble(value);
			double result = inputNumber * MILE_NEW;
			returnString = "distance_km_" + result;
		}
		else if (type.equals("spaceDistanceMileNewSwedish")){
			double inputNumber = Double.parseDouble(value);
			double result = inputNumber * MILE_NEW_SWEDISH;
			returnString = "distance_km_" + result;
		}
		else if (type.equals("spaceDistanceDayTravel")){
			double inputNumber = Double.parseDouble(value);
			double result = inputNumber * DAY_TRAVEL;
			returnString = "distance_km_" + result;
		}
		else if (type.equals("spaceDistanceSteps")){
			double inputNumber = Double.parseDouble(value);
			double result = inputNumber * STEP;
			returnString = "distance_km_" + result;
		}
		else if (type.equals("spaceDistanceRifleshot")){
			double inputNumber = Double.parseDouble(value);
			double result = inputNumber * RIFLESHOT;
			returnString = "distance_km_" + result;
		}
		else if (type.equals("spaceDistanceLong")){
			// A fixed distance from the constants, so spaceDistanceLong always gives
			// distance_km_100.0.
			returnString = "distance_km_" + LONG;
		}
		else if (type.equals("spaceClose")){
			returnString = "distance_km_" + CLOSE;
		}
		else if (type.equals("spaceDistanceShort")){
			returnString = "distance_km_" + CLOSE;
		}
		else if (type.equals("spaceDistanceABit")){
			returnString = "distance_km_" + ABIT;
		}
		else if (type.equals("spaceTouch")){
			// Touching places, rivers running from or into a place and bordering places all get
			// distance_km_0.0.
			returnString = "distance_km_" + TOUCH;
		}
		else if (type.equals("spaceRiverRunsFrom")
				|| type.equals("spaceRiverRunsInto")) {
			returnString = "distance_km_" + TOUCH;
		}
		else if (type.equals("spaceBorders")) {
			returnString = "distance_km_" + TOUCH;
		}
		else if (type.equals("spaceDirection")
				|| type.equals("spaceDirectionLength")) { // And disregard distance
			// An unknown direction name is logged. A numeric value is kept as the direction; any
			// other text makes an unknown link type.
			Double resultObj = directionMap.get(value);
			// A compass name gives its angle, so north-east gives direction_45.0. Any other value
			// is logged; a number such as 100 is still kept as direction_100.0, while other text
			// gives unknown_link_type.
			if(resultObj == null){
				errorLog.append("No direction: " + value + "\n");
				try {
					returnString = "direction_" + Double.valueOf(value);
				} catch (NumberFormatException e) {
					returnString = "unknown_link_type";
				}
			}
			else{
				returnString = "direction_" + resultObj;
			}
		}
		else if (type.equals("hasBorderOnSide")) {
			Double resultObj = directionMap.get(value);
			if(resultObj == null){
				errorLog.append("No direction: " + value + "\n");
				returnString = "distance_km_" + TOUCH;
			}
			else{
				// Both parts are joined with # into one predicate, so west gives
				// distance_km_0.0#direction_270.0.
				returnString = "distance_km_" + TOUCH + "#direction_" + resultObj;
			}
		}
		else if (type.equals("spaceBetween")) 
			returnString = "between";
		else if (type.equals("spacePartOf")) {
			// A compass name adds a direction, so east-south-east gives part_of_112.5; any other
			// value, including an empty one, gives plain part_of without a log line.
			Double resultObj = directionMap.get(value);
			if(resultObj == null){
				returnString = "part_of";
			}
			else{
				returnString = "part_of_" + resultObj;
			}
		}
		else if (type.equals("spaceIncludes"))
			returnString = "includes";
		else if (type.equals("placeType"))
			returnString = "type_of_place";
		else if (type.equals("eventType"))
			returnString = "type_of_event";
		else if (type.equals("actorDwelling"))
			returnString = "dwells";
		else if (type.equals("eventActor"))
			returnString = "has_actor";
		else if (type.equals("eventPlace"))
			returnString = "takes_place_at";
		else if (type.equals("timeBefore"))
			returnString = "time_before";
		else if (type.equals(""))
			returnString = "";
		else{
			// Unknown types are logged and given a predicate that addInfoToMapPlaces skips.
			errorLog.append("Not parsed: " + type + ": " + value + "\n");
			returnString = "unknown_link_type";
		}
		
		return returnString;
	}
	
	/** For formatting different direction, distance and part-of relations into one type. */
	private String propertyType(String prop) {
		// A null predicate gives an empty type. Predicates starting with distance, direction or
		// part_of are reduced to that prefix, and any other predicate is returned whole. The
		// length checks keep substring from throwing on short strings such as has_text.
		String type = "";
		if (prop != null) {
			if(prop.length() >= 8 && prop.substring(0,8).equals("distance"))
				type = "distance";
			else if (prop.length() >= 9 && prop.substring(0,9).equals("direction"))
				type = "direction";
			else if (prop.length() >= 7 && prop.substring(0,7).equals("part_of"))
				type = "part_of";
			else 
				type = prop;
		}
		return type;
	}
	
	private Double parseAddedNodeDistanceMeasurement(String nodeId){
		// The id must belong to an AddedNode, or the cast throws ClassCastException. Its parsed
		// document is run through interpretProp, and the number after the 12-character
		// distance_km_ prefix is returned.
		AddedNode node = (AddedNode) myGeoModelRunner.findNodeWithId(nodeId);
		Document nodeParsedInfo = node.getParsedDoc();
		Double km = null; 
		String mainParsedInfo;
		String value;
		try {
			Element parsedInfoMainElement = (Element) nodeParsedInfo.getFirstChild().getFirstChild();
			mainParsedInfo = parsedInfoMainElement.getNodeName();
			value = parsedInfoMainElement.getTextContent();
		} catch (NullPointerException e) {
			mainParsedInfo = "Unparsed: " + node.getContent();
			value = "";
		}

		String realValue = interpretProp(mainParsedInfo,value);
		// Expect here form: "distance_km_15.0"
		try {
			// A result that is not a distance leaves text after index 12 that Double.valueOf
			// rejects; that is printed and null is returned.
			km = Double.valueOf(realValue.substring(12));
		} catch (NumberFormatException e) {
			System.err.println("Wrong parsing of distace for " + nodeId);
		}
		
		return km;
	}
	
	private Double parseAddedNodeDirection(String nodeId){
		// Works like the distance parser but strips the 10-character direction_ prefix, so a node
		// parsed as spaceDirection with the value south gives 180.0.
		AddedNode node = (AddedNode) myGeoModelRunner.findNodeWithId(nodeId);
		Document nodeParsedInfo = node.getParsedDoc();
		Double dir = null; 
		String mainParsedInfo;
		String value;
		try {
			Element parsedInfoMainElement = (Element) nodeParsedInfo.getFirstChild().getFirstChild();
			mainParsedInfo = parsedInfoMainElement.getNodeName();
			value = parsedInfoMainElement.getTextContent();
		} catch (NullPointerException e) {
			mainParsedInfo = "Unparsed: " + node.getContent();
			value = "";
		}

		String realValue = interpretProp(mainParsedInfo,value);
		// Expect here form: "direction_15.0"
		try {
			// Text after the prefix that is not a number is printed and null is returned.
			dir = Double.valueOf(realValue.substring(10));
		} catch (NumberFormatException e) {
			System.err.println("Wrong parsing of direction for " + nodeId + " with direction: " + realValue);
		}
		
		return dir;
	}
	
	/** We want to extract all map places here, before starting to set coordinates. So we also want them in an object. */
	private MapPlace[] getAllMapPlaces() {
		// The keys are copied to an array first, and each lookup finds an existing entry, so
		// getMapPlace adds nothing here; the order follows the HashMap.
		Set<String> set = myMapPlaces.keySet();
		String[] idArr = new String[0];
		idArr = set.toArray(idArr);
		MapPlace[] mapPlaceArr = new MapPlace[idArr.length];
		for(int i=0;i<idArr.length;i++){
			mapPlaceArr[i] = getMapPlace(idArr[i]);
		}
		return mapPlaceArr;
    	
	}
	
	/** We want to extract all map places here, before starting to set coordinates. But it is nice to start with the mapPlaces that have most relations to others. */
	private MapPlace[] getAllMapPlacesSortedConnectivity() {
    	Comparator<MapPlace> mpc = new MapPlaceComparator();
    	MapPlace[] mapPlaces = getAllMapPlaces();
    	
    	// Arrays.sort on objects is stable, so places the comparator ranks equal keep their
    	// HashMap order.
    	Arrays.sort(mapPlaces, mpc); 
    	return mapPlaces;
	}

	
	/**
	 * A place is a GeoModelPlace, an AddedNode of type rs: place or name: place, or a
	 * GeoModelElement of type place; an unknown id gives null, which fails every instanceof check
	 * and returns false.
	 */
	private boolean isPlace(String id) {
		GeoModelLinkable linkable = myGeoModelRunner.findNodeWithId(id);
		boolean retVal = false;
		if (linkable instanceof GeoModelPlace)
			retVal = true;
		else if (linkable instanceof AddedNode) {
			AddedNode adnode = ((AddedNode) linkable);
			if (adnode.getType().equals("rs: place")
					|| adnode.getType().equals("name: place"))
				retVal = true;
		} else if (linkable instanceof GeoModelElement) {
			GeoModelElement element = (GeoModelElement) linkable;
			if (element.getType().equals("place"))
				retVal = true;
		}
		return retVal;
	}
	
	/**
	 * Only AddedNodes can be events, with the type rs: event, rs: reoccurring event or position.
	 */
	private boolean isEvent(String id) {
		GeoModelLinkable linkable = myGeoModelRunner.findNodeWithId(id);
		boolean retVal = false;
		if (linkable instanceof AddedNode) {
			AddedNode adnode = ((AddedNode) linkable);
			if (adnode.getType().equals("rs: event")
					|| adnode.getType().equals("rs: reoccurring event")
					|| adnode.getType().equals("position"))
				retVal = true;
		} 
		return retVal;
	}

	
	/**
	 * The same pattern as isPlace, with the person types.
	 */
	private boolean isPerson(String id) {
		GeoModelLinkable linkable = myGeoModelRunner.findNodeWithId(id);
		boolean retVal = false;
		if (linkable instanceof GeoModelPerson)
			retVal = true;
		else if (linkable instanceof AddedNode) {
			AddedNode adnode = ((AddedNode) linkable);
			if (adnode.getType().equals("rs: person"))
				retVal = true;
		} else if (linkable instanceof GeoModelElement) {
			GeoModelElement element = (GeoModelElement) linkable;
			if (element.getType().equals("person"))
				retVal = true;
		}
		return retVal;
	}

	
	/** For printing info about all registered places.*/
	private String getMapPlacesInfo(){
		// One line per place in HashMap order, each from MapPlace.toString.
		StringBuffer retSB = new StringBuffer("Information about the places:\n\n");
		Collection<MapPlace> mapPlaceColl = myMapPlaces.values();
		Iterator<MapPlace> mapPlaceIter = mapPlaceColl.iterator();
		
		while(mapPlaceIter.hasNext()){
			MapPlace thisMapPlace = mapPlaceIter.next();
			retSB.append(thisMapPlace.toString() + "\n");
		}
		
		return retSB.toString();
	}
	
	public void addToErrorLog(String addStr){
		// errorLog is created by traverseAllLinks, so this works only once a run has started.
		errorLog.append(addStr);
	}
	
	public GeoModelRunner getMyGeoModelRunner(){
		return myGeoModelRunner;
	}
	
	/** The folder the maps are written under, as geomodel.mappath gives it. */
	public String getMapPath(){
		return mapPath;
	}

}
