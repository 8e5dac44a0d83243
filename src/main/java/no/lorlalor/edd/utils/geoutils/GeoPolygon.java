package no.lorlalor.edd.utils.geoutils;

/** A polygon represented by a GeoPolyline.
 * A GeoPolygon can be constructed from one GeoPolyLine directly, or
 * from 4 coordinates which defines two opposite corners of a rectangle.
 * 
 *
 */
public class GeoPolygon extends GeoFeature {

	/** This polygon is partially represented by a GeoPolyLine */
	private GeoPolyline myLine;
	
	/** The central point of this polygon */
	private GeoPoint myMidpoint;
	
	
	/** The bounding points of this polygon, opposite corners */
	private GeoPoint myBoundingPoint1, myBoundingPoint2;
	
	/** Constructor needing a GeoPolyLine, which represents this polygon.
	 * 
	 * @param inGeoPolyline the GeoPolyLine to represent this polygon
	 */
	public GeoPolygon(GeoPolyline inGeoPolyline) {
		// Midpoint and bounding points stay null here. moveMe, getMyArea, the isWithinMe methods,
		// changeMySize and the min/max and size getters all need the rectangle constructor.
		myLine = inGeoPolyline;
		myMidpoint = null;
	}

	/** Constructor creating a rectangle polygon and the associated GeoPolyLine.
	
	 * @param x1 x-coordinate of the first point
	 * @param y1 y-coordinate of the first point
	 * @param x2 x-coordinate of the second point
	 * @param y2 y-coordinate of the second point
	 */
	public GeoPolygon(double x1, double y1, double x2, double y2) {
		// Corner order is (x1,y1), (x1,y2), (x2,y2), (x2,y1), and back to (x1,y1).
		double[] coordArr = {x1, y1, x1, y2, x2, y2, x2, y1, x1, y1}; // The first point is repeated to close the ring
		myLine = new GeoPolyline(coordArr);
		// Taken before sorting; the result is the same for either corner order. (0,0) and (4,2)
		// give (2,1).
		myMidpoint = new GeoPoint(x1 + (x2-x1)/2, y1 + (y2-y1)/2);
		
		// Sorting after the ring is built keeps the ring in the caller's order. From here on,
		// point 1 holds the minimum and point 2 the maximum, which isWithinMe relies on.
		if (x1 > x2) {
			double dummy = x1;
			x1 = x2;
			x2 = dummy;
		}
		
		if (y1 > y2) {
			double dummy = y1;
			y1 = y2;
			y2 = dummy;
		}
		
		myBoundingPoint1 = new GeoPoint(x1, y1);
		myBoundingPoint2 = new GeoPoint(x2, y2);
	}
	
	

	/** Returns the points of this polygon as a coordinate list
	 * (delegated to the included GeoPolyLine object).
	 * 
	 * @return the coordinate list of the points of this polygon
	 */
	@Override
	public String asCoordList() {
		return myLine.asCoordList();
	}

	/** Creates an XML snippet of this polygon.
	 * 
	 * @return polygon in XML (String)
	 */
	@Override
	public String asGML() {
		
		return   "<gml:Polygon srsName='"+ coordSyst+"'>\n"
        	+ "<gml:outerBoundaryIs>\n"
        	+ "<gml:LinearRing>\n"
        	+ "<gml:coordinates decimal='.' cs=',' ts=' '>" + asCoordList() + "</gml:coordinates>\n"
        	+  "</gml:LinearRing>\n</gml:outerBoundaryIs>\n</gml:Polygon>\n";
    }
	

	@Override
	public GeoPoint getMidpoint() {
		return myMidpoint;
	}

	/** Move this polygon and return a reference to itself.
	 * 
	 * @param offsetX the size of the move in x direction
	 * @param offsetY the size of the move in y direction
	 * @return this polygon
	 */
	public GeoPolygon moveMe(double offsetX, double offsetY) {
		// The line moves in place, but the bounding points and midpoint are replaced by new
		// objects. A midpoint obtained earlier therefore stays where it was.
		myLine.moveMe(offsetX, offsetY);
		double x1 = myBoundingPoint1.getX() + offsetX;
		double y1 = myBoundingPoint1.getY() + offsetY;
		double x2 = myBoundingPoint2.getX() + offsetX;
		double y2 = myBoundingPoint2.getY() + offsetY;
		
		myBoundingPoint1 = new GeoPoint(x1, y1);
		myBoundingPoint2 = new GeoPoint(x2, y2);
		myMidpoint = new GeoPoint(x1 + (x2-x1)/2, y1 + (y2-y1)/2);
		return this;
	}

	/** Returns the area of the bounding box of this polygon.
	 * 
	 * @return the area
	 */
	public double getMyArea() {
		return Math.abs(myBoundingPoint2.getX() - myBoundingPoint1.getX()) * Math.abs(myBoundingPoint2.getY() - myBoundingPoint1.getY());
	}

	/** Checks if a point is within the bounding box of this polygon.
	 * Assumes the polygon is a rectangle.
	 * 
	 * @param gp the test point
	 * @return true if the point lies within the polygon (boundaries excluded)
	 */
	public boolean isWithinMe(GeoPoint gp) {
		
		// Boundaries are excluded. For box (0,0)-(4,2), (2,1) is inside but (4,1) is not.
		if (	(gp.getX() < myBoundingPoint2.getX()) &&
				(gp.getX() > myBoundingPoint1.getX()) &&
			
		    	(gp.getY() < myBoundingPoint2.getY()) &&
		    	(gp.getY() > myBoundingPoint1.getY())) {
			return true;
		}
		return false;
	}
	
	/** Checks whether all points included in a GeoPolyline is within the bounding box of this polygon.
	 * Assumes the polygon is a rectangle.
	 * 
	 * @param gp The polyline with points to check
	 * @return true if all points are inside the polygon
	 */
	public boolean isWithinMe(GeoPolyline gp) {
		// Every point is checked. A polyline with no points counts as within.
		boolean yes = true;
		GeoPoint[] points = gp.getMyPoints();
		for (int i=0; i<points.length; i++){
			if (!isWithinMe(points[i])) yes = false;
		}
		return yes;
	}
	
	/** Checks whether all points included in a GeoPolygon is within the bounding box of this polygon.
	 * Assumes the polygon is a rectangle.
	 * 
	 * @param gp The polygon with the line with points to check
	 * @return true if all points are inside the polygon
	 */
	public boolean isWithinMe(GeoPolygon gp) {
		// The repeated closing point of the ring is checked twice, which does not change the
		// result.
		return isWithinMe(gp.getMyLine());
	}

	/** Returns the GeoPolyline attached to this polygon.
	 * 
	 * @return the polyline
	 */
	public GeoPolyline getMyLine() {
		return myLine;
	}
	
	/** Changes the size of this polygon by a multiplication with a factor
	 * on each side. 
	 * Assumes the polygon will work as a rectangle.
	 * 
	 * @param factorLeftDown the multiplicative factor of the left and down sides
	 * @param factorRightTop the multiplicative factor of the right and top sides
	 * @return the area after changes
	 */
	public double changeMySize(double factorLeftDown, double factorRightTop) {
		
		// Example: box (0,0)-(4,2) with factors 1.5 and 1.0. Left and bottom move out by 2 and 1,
		// right and top stay put, giving (-2,-1)-(4,2) with area 18. A factor of 1 leaves that
		// side unchanged.
		double sizeX = Math.abs(myBoundingPoint2.getX() - myBoundingPoint1.getX());
		double sizeY = Math.abs(myBoundingPoint2.getY() - myBoundingPoint1.getY());
		
		double offsetXleft = sizeX*factorLeftDown - sizeX;
		double offsetYdown = sizeY*factorLeftDown - sizeY;
		
		double offsetXright = sizeX*factorRightTop - sizeX;
		double offsetYtop = sizeY*factorRightTop - sizeY;
		
		double newx1 = myBoundingPoint1.getX() - offsetXleft;
		double newy1 = myBoundingPoint1.getY() - offsetYdown;

		double newx2 = myBoundingPoint2.getX() + offsetXright;
		double newy2 = myBoundingPoint2.getY() + offsetYtop;
	
		// The ring is rebuilt from the new corners in the same corner order as the constructor.
		double[] coordArr = {newx1, newy1, newx1, newy2, newx2, newy2, newx2, newy1, newx1, newy1};
		myLine = new GeoPolyline(coordArr);
		myBoundingPoint1 = new GeoPoint(newx1, newy1);
		myBoundingPoint2 = new GeoPoint(newx2, newy2);
		myMidpoint = new GeoPoint(newx1 + (newx2-newx1)/2, newy1 + (newy2-newy1)/2);

		return getMyArea();
	}

	/** Returns the width in the x-dimension of this polygon.
	 * Assumes the polygon is a rectangle.
	 * 
	 * @return the length
	 */
	public double getMyLength() {
		return Math.abs(myBoundingPoint1.getX() - myBoundingPoint2.getX());
	}

	/** Returns the width in the y-dimension of this polygon.
	 * Assumes the polygon is a rectangle.
	 * 
	 * @return the width
	 */
	public double getMyWidth() {
		return Math.abs(myBoundingPoint1.getY() - myBoundingPoint2.getY());
	}
	
	/** Returns the minimum x value of this polygon.
	 * Assumes the polygon is a rectangle.
	 * 
	 * @return the min value
	 */
	public double getMinX() {
	return Math.min(myBoundingPoint1.getX(), myBoundingPoint2.getX());	
	}
	
	/** Returns the minimum y value of this polygon.
	 * Assumes the polygon is a rectangle.
	 * 
	 * @return the min value
	 */
	public double getMinY() {
	return Math.min(myBoundingPoint1.getY(), myBoundingPoint2.getY());	
	}

	/** Returns the maximum x value of this polygon.
	 * Assumes the polygon is a rectangle.
	 * 
	 * @return the max value
	 */
	public double getMaxX() {
	return Math.max(myBoundingPoint1.getX(), myBoundingPoint2.getX());	
	}

	/** Returns the maximum y value of this polygon.
	 * Assumes the polygon is a rectangle.
	 * 
	 * @return the max value
	 */
	public double getMaxY() {
	return Math.max(myBoundingPoint1.getY(), myBoundingPoint2.getY());	
	}
	
}
