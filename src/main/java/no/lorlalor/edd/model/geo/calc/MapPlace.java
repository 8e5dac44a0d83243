package no.lorlalor.edd.model.geo.calc;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import no.lorlalor.edd.utils.datautils.ExtendableObjectList;
import no.lorlalor.edd.utils.datautils.ExtendableStringList;
import no.lorlalor.edd.utils.geoutils.GeoTransformations;
import no.lorlalor.edd.utils.xmlutils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**A class for handling relationships between map places.*/
public class MapPlace {

	/**Geographical coordinates for this place.*/
	private Double x = null, y = null;	
	
	/**Id for this place.*/
	private String myId;
	
	/**Place ids which are larger. A polygon might figure as a part.*/
	private ExtendableStringList isPartOf= new ExtendableStringList();

	/**Place ids for the parts (smaller polygons), i.e. which
	 * this polygon "contains".
	 */
	private ExtendableStringList hasParts = new ExtendableStringList();
	
	/**A map of other places, and their distances to this one.*/
	private Map<MapPlace,Double> distanceRelations = new HashMap<MapPlace,Double>();
	
	/**A map of other places, and their directions from this one (null is not 
	 * known).*/
	private Map<MapPlace,Double> directionRelations = new HashMap<MapPlace,Double>();
	
	/**An annotation.*/
	private String annotation = "";
	
	/**A place type indicator.
	 */
	private String typeOfPlace = "";
	
	/**An optional name of the place. May also be null.*/
	private String name = "";
	
	/**Length of the polygon.*/
	private Double length = null;
	
	/**Width of the polygon.*/
	private Double width = null;

	/**True if this place has explicit size, false if size will be
	 * deduced, or is not known.*/
	private boolean explicitSize = false;
	
	/**Direction of the polygon, in degrees.*/
	private Double direction = 90D;
	
	/**Pairs of other places that this one is between.*/
	private ExtendableObjectList between = new ExtendableObjectList();
	
	/**A reference back to the graph traversal that this is a part of.*/
	private GraphTraversal myGraphTraversal;

	/**The document to which the GML fragment for this place pertains.*/
	private Document myGmlDoc;
	
	/**The feature collection element of the resulting GML.*/
	private Element myFeatureCollectionElem;
	
	/**The feature element of the resulting GML.*/
	private Element featElem;
	
	/**The coordinates element as part of the resulting GML.*/
	private Element coordinatesElem;
	
	/**Part of the resulting GML.*/
	private Node myGmlFragment;

	/**Number of relations added to this place.*/
	private int connectivity = 0;
	
	private Integer myLevel = 0;
	
	/**A place in a map. A map place can have several relations with other places,
	 * or point to others saying that the other place is larger, i.e. contains,
	 * it.*/
	public MapPlace(GraphTraversal inGraphTraversal, String id, Document inGmlDoc) {

		myGraphTraversal = inGraphTraversal;

		myId = id;
		
		// Every place creation is reported on standard output.
		System.out.println("Creating place: " + id);
		
		myGmlDoc = inGmlDoc;
		
		// The document must already contain an ogr:FeatureCollection element. item(0) gives null
		// otherwise, and the appendChild in makeXmlCore then throws a NullPointerException.
		// myGmlDoc has to be assigned before this line and before makeXmlCore.
		myFeatureCollectionElem = (Element)myGmlDoc.getElementsByTagName("ogr:FeatureCollection").item(0);
		
		// Every constructed place attaches its featureMember to the collection right away, so it
		// appears in the GML even if getGmlFragment is never called.
		makeXmlCore();
	}
	
	/**Sets a direction relation to a target place, in degrees.
	 * @param to The place to which this is defined.
	 * @param direction The direction to that place, in degrees.
	 */
	public void setDirectionRelation(MapPlace to, Double direction) {
		directionRelations.put(to, direction);
		// The counter grows on every call, even when an existing relation to the same place is
		// replaced. It counts calls, not distinct neighbours.
		connectivity++;
	}
	
	/**Returns the direction relation to a target place, in degrees.
	 * @param to The place to which it is defined.
	 * @return The direction to that place, in degrees, or null if not known.
	 */
	public Double getDirectionRelation(MapPlace to) {
		return directionRelations.get(to);
	}

	/**Returns the places to which this place has direction relations.
	 * @return An array of the places to which this place has directions.
	 */
	public MapPlace[] getMyDirectionRelationPlaces() {
		Set<MapPlace> set = directionRelations.keySet();
		// An empty array is passed only to fix the element type; toArray returns a new array of
		// the right size. The order follows the HashMap and is not defined.
		MapPlace[] mpa = new MapPlace[0];
		
		return set.toArray(mpa);
	}
	
	/**Sets a distance relation to a target place.
	 * @param to The place to which this is defined.
	 * @param distance The distance to that place.
	 */
	public void setDistanceRelation(MapPlace to, Double distance) {
		distanceRelations.put(to, distance);
		// The counter grows on every call, even when an existing relation to the same place is
		// replaced.
		connectivity++;
	}
	
	/**Returns the distance relation to a target place.
	 * @param to The place to which it is defined.
	 * @return The distance to that place, or null if not known.
	 */
	public Double getDistanceRelation(MapPlace to) {
		return distanceRelations.get(to);
	}

	/**Returns the places to which this place has distance relations.
	 * @return An array of the places to which this place has distances.
	 */
	public MapPlace[] getMyDistanceRelationPlaces() {
		Set<MapPlace> set = distanceRelations.keySet();
		MapPlace[] mpa = new MapPlace[0];
		
		return set.toArray(mpa);
	}

	/**Updates the coordinates and level of this place and returns its GML
	 * fragment.
	 * @return The GML fragment.
	 */
	public Node getGmlFragment() {
		
		addCoordinates();
		
		// The level is rewritten on each call, which moves the ogr:Level element to the end of the
		// feature element.
		addOrUpdateElemUnderFeatElem("ogr:Level", Integer.toString(getMyLevel().intValue()));
		
		return myGmlFragment;
	}
	
	/**Constructs the core of the XML for GML and sets up elements ready for
	 * modification.
	 *
	 */
	private void makeXmlCore() {
		
		myGmlFragment = myGmlDoc.createElement("gml:featureMember");
		myFeatureCollectionElem.appendChild(myGmlFragment);
		
		featElem = myGmlDoc.createElement("ogr:placeRectangular");
		featElem.setAttribute("fid", myId);
		myGmlFragment.appendChild(featElem);
		
		addOrUpdateElemUnderFeatElem("ogr:Id", myId);
		
		Element newElemGeoProp = myGmlDoc.createElement("ogr:geometryProperty");
		featElem.appendChild(newElemGeoProp);
		
		Element newElemPoly = myGmlDoc.createElement("gml:Polygon");
		newElemGeoProp.appendChild(newElemPoly);
		
		Element newElemOuterBound = myGmlDoc.createElement("gml:outerBoundaryIs");
		newElemPoly.appendChild(newElemOuterBound);

		Element newElemLinRing = myGmlDoc.createElement("gml:LinearRing");
		newElemOuterBound.appendChild(newElemLinRing);
		
		coordinatesElem = myGmlDoc.createElement("gml:coordinates");
		newElemLinRing.appendChild(coordinatesElem);
		
		// This second call removes the ogr:Id added above and appends it again after the geometry
		// property.
		addOrUpdateElemUnderFeatElem("ogr:Id", myId);
	}
	
	/**Replaces the content of the coordinates element with the rectangle
	 * computed from the current size and direction.
	 */
	private void addCoordinates() {
		
		// length and width start as null. They get values only from setLength/setWidth or from
		// setMyCoordinates, so one of these should run before the coordinates are built.
		Double length = getLength();
		Double width = getWidth();
		Double direction = getDirection();
		
		// Old text is cleared first so the coordinates element always holds exactly one text node,
		// which reflects the latest size, direction and position.
		DomUtils.removeAllChildren(coordinatesElem);
		coordinatesElem.appendChild(myGmlDoc.createTextNode(makeRectangleCoordinates(
				length, width, direction)));
	}

	/**Removes child elements of the feature element with the given name and
	 * appends a new one holding the given text.
	 */
	private void addOrUpdateElemUnderFeatElem(String elemName, String textValue) {

		NodeList featChildren = featElem.getChildNodes();
		Element thisElem;
		
		for(int i = 0; i < featChildren.getLength(); i++) {
			
			if(featChildren.item(i).getNodeType() != Element.ELEMENT_NODE)
				continue;
			
			thisElem = (Element)featChildren.item(i);
			
			if(thisElem.getNodeName().equals(elemName))
				featElem.removeChild(thisElem);
		}
		
		// The new element always goes last under the feature element, so each update reorders the
		// children.
		Element elemForUpdate;
		elemForUpdate = myGmlDoc.createElement(elemName);
		elemForUpdate.appendChild(myGmlDoc.createTextNode(textValue));
		featElem.appendChild(elemForUpdate);

	}
	
	/**Returns the id of this place.
	 * @return The id.
	 */
	public String getId() {
		return myId;
	}
	
	/**Sets the length of this place.
	 * @param inLen The length to set.
	 */
	public void setLength(Double inLen) {
		
		length = inLen;
		// Setting the length alone still flags the whole size as explicit.
		explicitSize = true;
	}
	
	/**Sets the width of this place.
	 * @param inWid The width to set.
	 */
	public void setWidth(Double inWid) {
		
		width = inWid;
		// Setting the width alone still flags the whole size as explicit.
		explicitSize = true;
	}
	
	/**Sets the direction of this place.
	 * @param degrees The direction to set.
	 */
	public void setDirection(Double degrees) {
		
		direction = degrees;
	}
	
	/**Returns the length of this place.
	 * @return The length.
	 */
	public Double getLength() { return length; }
	
	/**Returns the width of this place.
	 * @return The width.
	 */
	public Double getWidth() { return width; }
	
	/**Returns the direction of this place.
	 * @return The direction of this place.
	 */
	public Double getDirection() { return direction; }
		
	/**Adds the names of two places to a list of between relations for this
	 * place.
	 * @param id1 The name of one of the places that this is between, one.
	 * @param id2 The name of one of the places that this is between, two.
	 */
	public void setBetween(String id1, String id2) {
		
		String[] betweenPair = new String[2];
		
		betweenPair[0] = id1;
		betweenPair[1] = id2;
		
		between.addElemUnlessAlreadyThere(betweenPair);
		// The counter grows even when the pair was already in the list and not added.
		connectivity++;
	}
	
	/**Returns an array of the between pairs.
	 * @return Pairs in an two-dimensional array.
	 */
	public String[][] getBetween() {

		String[][] retStrArr;
		
		// The number of stored pairs. Each element is a two-string array, since setBetween is the
		// only method that adds to this list.
		int nextFree = between.getNextFree();
		
		if(nextFree > 0) {
			
			retStrArr = new String[nextFree][2];
			
			for(int i = 0; i < nextFree; i++) {
				retStrArr[i] = (String [])between.getElem(i);
			}
			
			return retStrArr;
			
		} else {
			
			// With no pairs, an empty array is returned rather than null, so callers can test its
			// length.
			retStrArr = new String[0][0];
			
			return retStrArr;
		}
	}
	
	/**Sets an annotation for this place.
	 * @param inAnnot The annotation to set.
	 */
	public void setAnnotation(String inAnnot) {
		
		annotation = inAnnot;
		// The GML element is replaced together with the field, so the two stay in step.
		addOrUpdateElemUnderFeatElem("ogr:Annotation", inAnnot);
	}
	
	/**Returns the annotation on this place. 
	 * @return The annotation, a string.
	 */
	public String getAnnotation() {
		return annotation;
	}
	
	/**Sets the place type for this place.
	 * @param inType The place type to set.
	 */
	public void setType(String inType) {
		
		typeOfPlace = inType;
		addOrUpdateElemUnderFeatElem("ogr:Type", inType);
	}
	
	/**Returns the place type of this place. 
	 * @return The type, a string.
	 */
	public String getType() {
		return typeOfPlace;
	}
	
	/**Sets a name for this place.
	 * @param inName The name to set.
	 */
	public void setName(String inName) {
		
		name = inName;
		addOrUpdateElemUnderFeatElem("ogr:Name", inName);
	}
	
	/**Returns the name of this place. 
	 * @return The name, a string.
	 */
	public String getName() {
		return name;
	}
		
	/**Returns a string representation of the containment relations with other
	 * places, which this one declares.
	 * @return A string representation.
	 */
	public String formatPartRelations() {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(getId() + " er del av: ");
		
		for(int i = 0; i < isPartOf.getNextFree(); i++) {
			sb.append(isPartOf.getElem(i) + ", ");
		}

		sb.append("\n");

		sb.append(getId() + " har delene: ");
		
		for(int i = 0; i < hasParts.getNextFree(); i++) {
			sb.append(hasParts.getElem(i) + ", ");
		}

		sb.append("\n");
		
		return sb.toString();
	}
	
	/**Adds a string with an id of a place which is larger than this, unless
	 * it is already in the list.
	 * @param largerPlaceId The id of the larger place.
	 */
	public void addIsPartOf(String largerPlaceId) {
		
		isPartOf.addElemUnlessAlreadyThere(largerPlaceId);
		// The counter grows even when the id was already in the list.
		connectivity++;
	}
	
	/**Adds a string with the id of a place which this is larger than, unless
	 * it is already in the list.
	 * @param smallerPlaceId The id of the smaller place.
	 */
	public void addHasParts(String smallerPlaceId) {
		
		hasParts.addElemUnlessAlreadyThere(smallerPlaceId);
		// The counter grows even when the id was already in the list.
		connectivity++;
	}
	
	/**Returns the ids of the larger places that this place is a part of, i.e. 
	 * the ids of the polygons which are larger than this one.
	 * @return An array of strings of the separate ids of the larger places.
	 */
	public String[] getIsPartOf() {
		// Null slots of the list are left out of the returned array.
		return isPartOf.getListNoNulls();
	}
		
	/**Returns the places that this place consists of, i.e. the polygons which are
	 * smaller than this one.
	 * @return An array of strings of the separate ids of the smaller places.
	 */
	public String[] getHasParts() {
		return hasParts.getListNoNulls();
	}
	
	/**Sets the x coordinate of this place.
	 * @param xIn The x value to set.
	 */
	public void setX(Double xIn) {
		
		x = xIn;	
	}
	
	/**Sets the y coordinate of this place.
	 * @param yIn The y value to set.
	 */
	public void setY(Double yIn) {
		
		y = yIn;
	}
	
	/**Returns the x coordinate of this place.
	 * @return The x value.
	 */
	public Double getX() {
		return x;
	}
	
	/**Returns the y coordinate of this place.
	 * @return The y value.
	 */
	public Double getY() {
		return y;
	}
	
	/**Returns a string formatted a coordinate list suitable for insertion in
	 * GML.
	 * @return A coordinate list.
	 */
	private String makeRectangleCoordinates(Double sizeX, Double sizeY,
			Double angleDeg) {
		
		// The rectangle is placed at this place's x and y, so those should be set before the
		// coordinates are built.
		return GeoTransformations.rotateRectangle(sizeX,
				sizeY, angleDeg, this.getX(), this.getY());			
	}

	/**Returns this place's connectivity level (i.e. how many connections/
	 * relations it has).
	 * @return The connectivity value.
	 */
	public int getConnectivity() {
		return connectivity;
	}
	
	/**Returns this place's level.
	 * @return The level (Integer).
	 */
	public Integer getMyLevel() {
		return myLevel;
	}

	/**Sets this place's level to the number given. It is reported as an element
	 * in the GML pertaining to this place. See getMyLevel().
	 * @param myLevel The level to set.
	 */
	public void setMyLevel(Integer myLevel) {
		this.myLevel = myLevel;
		// The level is also written into the GML, replacing any earlier ogr:Level element.
		addOrUpdateElemUnderFeatElem("ogr:Level", Integer.toString(myLevel.intValue()));
	}

	/**Sets the size of this place from the depth of its hasParts hierarchy,
	 * unless it has an explicit size, and updates the coordinates.*/
	public void setMyCoordinates() {

		// The touched list is shared across the whole descent, so a part reachable by two routes
		// is measured only along the first route that reaches it.
		int hasPartsCount = findHasPartsDepth(0, 
				new ExtendableStringList(this.getId()));
		
		// Either setter marks the size as explicit. If only the length was set, the width is still
		// null and is derived below, and the reverse also holds.
		if (length != null && explicitSize) {
			
			myGraphTraversal.errorLog.append("I already had length: " +
				this.getId() + "\n");
		} else {
			// The derived size grows with the depth of the parts hierarchy. Depth 0 gives 60 by
			// 30, and depth 2 gives 180 by 90.
			length = GeoModelGraph.STANDARD_RECTANGLE_SIZE_X * (hasPartsCount + 1);
		}
		if (width != null && explicitSize) {
			myGraphTraversal.errorLog.append("I already had width: " +
					this.getId() + "\n");
		} else {
			width = GeoModelGraph.STANDARD_RECTANGLE_SIZE_Y * (hasPartsCount + 1);
		}
		
		addCoordinates();
		
	}
	
	/**Finds the largest number of steps of descent from the larger place down in
	 * hasParts titles of places.
	 * @param accumDepth The accumulated depth so far.
	 * @param touchedList The existing touched list.
	 * @return The deepest depth.
	 */
	private int findHasPartsDepth(int accumDepth, ExtendableStringList touchedList) {
		
		// A place already in the touched list returns the depth it was given. This stops cycles in
		// the hasParts relations from recursing without end.
		if(touchedList.findObject(this.getId()) == -1) {
			
			touchedList.addElem(this.getId());
			
		} else {
			
			return accumDepth;
		}

		String[] parts = this.getHasParts();

		if(parts != null && parts.length > 0) {

			accumDepth++;
			
			int eachDepth;
			
			// Each part starts from this place's depth plus one. accumDepth then keeps the largest
			// result, so the deepest branch decides.
			int prevAccumDepth = accumDepth;
			
			for(int i = 0; i < parts.length; i++) {

				// Every id in hasParts must resolve to a place in the traversal, or this call
				// throws a NullPointerException.
				eachDepth = myGraphTraversal.getMapPlace(parts[i]).
						findHasPartsDepth(prevAccumDepth, touchedList);

				if(eachDepth > accumDepth)
					accumDepth = eachDepth;
						
			}
			
			return accumDepth;
		}
			
		return accumDepth;
		
	}

	/**Reports if this place has an explicit size or if it was calculated
	 * as a derived size, based on its parts.
	 * @return True if explicit, false if derived.
	 */
	public boolean hasExplicitSize() {
		return explicitSize;
	}
	
	/**Returns the direction and distance relations of this place.
	 * @return The relations (directions and distances) as a formatted string.
	 */
	public String formatRelations() {

		StringBuffer retStrBf = new StringBuffer();
		
		MapPlace[] myDirs = getMyDirectionRelationPlaces();
		MapPlace[] myDists = getMyDistanceRelationPlaces();

		Double direction, distance;
		
		MapPlace theOther;
		
		for(int i = 0; i < myDirs.length; i++) {
			
			theOther = myDirs[i];

			direction = getDirectionRelation(theOther);
			distance = getDistanceRelation(theOther);
			
			retStrBf.append("Relation: " + theOther.getId() + " is in direction " + 
					direction + ".");

			// A place can have a direction without a distance, and then only the direction is
			// printed.
			if (distance != null)
				retStrBf.append(" Distance: " + distance);
			
			retStrBf.append("\n");
		}
		
		for(int i = 0; i < myDists.length; i++) {
			
			theOther = myDists[i];
			
			// Places that have a direction were already printed in the first loop, together with
			// any distance, so they are skipped here. A direction stored as null counts as absent,
			// so such a place appears in both loops.
			if(getDirectionRelation(theOther) != null) {
				continue;
			}
			
			distance = getDistanceRelation(theOther);
			
			retStrBf.append("Relation: " + theOther.getId() + " is in distance: " + 
					distance);

			retStrBf.append("\n");
		}
		
		return retStrBf.toString();
	}
	
	@Override
	public String toString() {
		
		StringBuffer retSB = new StringBuffer("Place ID: " + getId() + "\n");
		
		retSB.append("Name: " + getName() + "\n");
		
		// This text is empty until addCoordinates has run, either through setMyCoordinates or
		// getGmlFragment.
		retSB.append("Coordinates: " + coordinatesElem.getTextContent() + "\n");

		retSB.append("Level: " + getMyLevel());
		retSB.append("  Connectivity: " + getConnectivity() + "\n");
		
		retSB.append(formatRelations());
		
		String[] parts = getHasParts();
		
		if(parts.length > 0 ) {

			retSB.append("Has parts: ");
			
			for(int i = 0; i < parts.length; i++)
				retSB.append(parts[i] + ". ");
			
			retSB.append("\n");
			
		}

		parts = getIsPartOf();
		
		if(parts.length > 0 ) {

			retSB.append("Is part of: ");
			
			for(int i = 0; i < parts.length; i++)
				retSB.append(parts[i] + ". ");
			
			retSB.append("\n");
			
		}
		
		String[][] between = getBetween();
		
		if(between.length > 0 ) {

			retSB.append("Between: ");
			
			for(int i = 0; i < between.length; i++)
				retSB.append(between[i][0] + " and " + between[i][1] + ". ");
			
			retSB.append("\n");
			
		}
		
		return retSB.toString();
	}
}
