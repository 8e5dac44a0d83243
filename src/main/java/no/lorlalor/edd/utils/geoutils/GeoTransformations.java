package no.lorlalor.edd.utils.geoutils;

import no.lorlalor.edd.utils.misc.MathMethods;

public class GeoTransformations {
	
	/**
	 * Creates a rectangle from its sizes, with a corner in the origin. The rectangle is returned as a ready made String.
	 * 
	 * @param sizeX size of the X axis
	 * @param sizeY size of the Y axis
	 * @param rotationDeg rotation angle in degrees
	 * @return the rectangle as space separated points in the form: <code>X,Y,0 X,Y,0 X,Y,0 X,Y,0 X,Y,0</code>
	 * @throws NumberFormatException if sizeX or sizeY are equal or lower than zero.
	 */
	public static String rotateRectangle(double sizeX, double sizeY, double rotationDeg){
		// Corner stays at the origin.
		return rotateRectangle(sizeX, sizeY, rotationDeg, 0, 0);
	}
	
	/**
	 * Creates a rectangle from its sizes. The rectangle is returned as a ready made String. The rectangle is rotated
	 * to reflect the rotation angle in degrees and translated by the offsets.
	 * <p>
	 * The angle given must be from 0 (inclusive) to 360 (exclusive) degrees.
	 * 
	 * @param sizeX size of the X axis
	 * @param sizeY size of the Y axis
	 * @param rotationDeg rotation angle in degrees, from <code>0 to 360</code>.
	 * @param offsetX X position of the rotation axis.
	 * @param offsetY Y position of the rotation axis.
	 * @return the rectangle as space separated points in the form: <code>X,Y,0 X,Y,0 X,Y,0 X,Y,0 X,Y,0</code>
	 * @throws NumberFormatException if sizeX or sizeY are equal or lower than zero.
	 * @throws NumberFormatException if rotation degree is outside 0 to 360
	 */
	public static String rotateRectangle(double sizeX, double sizeY, double rotationDeg, double offsetX, double offsetY){
		// Checked before the angle, so bad sizes throw even when the angle is also invalid.
		if(sizeX<=0 || sizeY <=0) throw new NumberFormatException("Size must be a positive double. sizeX: "+sizeX+" sizeY: "+sizeY);
		
		// Shifts the angle by -90 degrees (modulo 360).
		rotationDeg = fixAngleDeg(rotationDeg);
		
		double rotationRad = Math.toRadians(rotationDeg);
		// These are the diagonal's angle and length: a 3 by 4 rectangle gives atan(4/3), about
		// 53.13 degrees, and radius 5.
		double angleInRectangle = Math.atan(sizeY/sizeX);
		double radiusInRectangle = Math.sqrt(Math.pow(sizeX,2)+Math.pow(sizeY, 2));
		// Start point on the X axis, the size is also the distance.
		double angleXCut = Math.toRadians(0);
		double radiusXCut = sizeX;
		// End point on the Y axis.
		double angleYCut = Math.toRadians(90);
		double radiusYCut = sizeY;
		// Cos, X axis, how much on the X axis, rotation degree added.
		double xCutTransX = Math.cos(angleXCut+rotationRad)*radiusXCut;
		// Sin, Y axis, how much on the Y axis, rotation degree added.
		double xCutTransY = Math.sin(angleXCut+rotationRad)*radiusXCut;
		// Need two translations on the size point, because it needs to be able to be true on both axis.
		double sizePointTransX = Math.cos(angleInRectangle+rotationRad)*radiusInRectangle;
		double sizePointTransY = Math.sin(angleInRectangle+rotationRad)*radiusInRectangle;
		// End point on the Y axis.
		double yCutTransX = Math.cos(angleYCut+rotationRad)*radiusYCut;
		double yCutTransY = Math.sin(angleYCut+rotationRad)*radiusYCut;
		// Returns a ready made KML coordinate String.
		return Double.toString(offsetX)+","+offsetY+","+"0 "+
		Double.toString(MathMethods.round(xCutTransX, 5)+offsetX)+","+Double.toString(MathMethods.round(xCutTransY, 5)+offsetY)+","+"0 "+
		Double.toString(MathMethods.round(sizePointTransX, 5)+offsetX)+","+Double.toString(MathMethods.round(sizePointTransY, 5)+offsetY)+","+"0 "+
		Double.toString(MathMethods.round(yCutTransX, 5)+offsetX)+","+Double.toString(MathMethods.round(yCutTransY, 5)+offsetY)+","+"0 "+
		Double.toString(offsetX)+","+Double.toString(offsetY)+","+"0";		
	}
	
	/**
	 * Same corner math as the String version, anchored on the polygon's minimum X and Y and sized
	 * by its length and width.
	 */
	public static GeoPolygon rotateRectangle(GeoPolygon polyIn, double rotationDeg) {		
		double sizeX = polyIn.getMyLength();
		double sizeY = polyIn.getMyWidth();
		double offsetX = polyIn.getMinX();
		double offsetY = polyIn.getMinY();
		if(sizeX<=0 || sizeY <=0) throw new NumberFormatException("Size must be a positive double. sizeX: "+sizeX+" sizeY: "+sizeY);
		
		// Shifts the angle by -90 degrees (modulo 360).
		rotationDeg = fixAngleDeg(rotationDeg);
		
		double rotationRad = Math.toRadians(rotationDeg);
		double angleInRectangle = Math.atan(sizeY/sizeX);
		double radiusInRectangle = Math.sqrt(Math.pow(sizeX,2)+Math.pow(sizeY, 2));
		// Start point on the X axis, the size is also the distance.
		double angleXCut = Math.toRadians(0);
		double radiusXCut = sizeX;
		// End point on the Y axis.
		double angleYCut = Math.toRadians(90);
		double radiusYCut = sizeY;
		// Cos, X axis, how much on the X axis, rotation degree added.
		double xCutTransX = Math.cos(angleXCut+rotationRad)*radiusXCut;
		// Sin, Y axis, how much on the Y axis, rotation degree added.
		double xCutTransY = Math.sin(angleXCut+rotationRad)*radiusXCut;
		// Need two translations on the size point, because it needs to be able to be true on both axis.
		double sizePointTransX = Math.cos(angleInRectangle+rotationRad)*radiusInRectangle;
		double sizePointTransY = Math.sin(angleInRectangle+rotationRad)*radiusInRectangle;
		// End point on the Y axis.
		double yCutTransX = Math.cos(angleYCut+rotationRad)*radiusYCut;
		double yCutTransY = Math.sin(angleYCut+rotationRad)*radiusYCut;
		// Five points; the first is repeated last to close the ring.
		double[] pointsOfLine = new double[10];
		pointsOfLine[0]=offsetX;
		pointsOfLine[1]=offsetY;
		pointsOfLine[2]=MathMethods.round(xCutTransX, 5)+offsetX;
		pointsOfLine[3]=MathMethods.round(xCutTransY, 5)+offsetY;
		pointsOfLine[4]=MathMethods.round(sizePointTransX, 5)+offsetX;
		pointsOfLine[5]=MathMethods.round(sizePointTransY, 5)+offsetY;
		pointsOfLine[6]=MathMethods.round(yCutTransX, 5)+offsetX;
		pointsOfLine[7]=MathMethods.round(yCutTransY, 5)+offsetY;
		pointsOfLine[8]=offsetX;
		pointsOfLine[9]=offsetY;
		return new GeoPolygon(new GeoPolyline(pointsOfLine));		
	}

	/**
	 * Subtracts 90 modulo 360: 0 becomes 270, 90 becomes 360 and 180 becomes 90. Input must lie in
	 * [0, 360); 360 or any negative value throws NumberFormatException.
	 */
	static double fixAngleDeg(double rotationDeg) {
		if(rotationDeg>=0 && rotationDeg<=90){
			rotationDeg = rotationDeg+270;
		} else if (rotationDeg>90 && rotationDeg<360){
			rotationDeg = rotationDeg-90;
		} else throw new NumberFormatException("Rotation degree outside boundary (0-360): " + rotationDeg);
		return rotationDeg;
	}
	
	/**
	 * Method for normalising length. Multiplies the length by the number of whole 10 000 units it contains.
	 * @param length The length/width to be normalised.
	 * @return The normalised length/width.
	 */
	public static double normaliseLength(double length){
		// The cast applies to distance before the integer division, so factor counts whole units
		// of 10000: 25000 gives 25.0, factor 2, result 50000. Anything under 10000 returns 0.
		double distance = length/1000;
		int factor = (int)distance/10;
		return factor*length;
	}
	
	/**
	 * A method for checking if a GeoPoint is between two other GeoPoints. 
	 * Uses axis x-y. Only works on the X and Y axis, not on Z.
	 * @param centre The point to be checked if it is between the two other points.
	 * @param between1 One point for the line.
	 * @param between2 Another point for line.
	 * @return true if centre is between between1 and between2
	 */
	public static boolean isBetween(GeoPoint centre, GeoPoint between1, GeoPoint between2){
		boolean is = false;
		double lowX = Math.min(between1.getX(), between2.getX());
		double highX = Math.max(between1.getX(), between2.getX());
		double lowY = Math.min(between1.getY(), between2.getY());
		double highY = Math.max(between1.getY(), between2.getY());
		// This is a bounding-box test only, and collinearity is not checked, so (3,1) lies between
		// (0,0) and (4,4). It is strict on one axis and inclusive on the other, so an endpoint
		// itself is never between, while a point on a horizontal or vertical segment can be.
		if(((lowX<centre.getX() && centre.getX()<highX) && (lowY<=centre.getY()&&centre.getY()<=highY))||
				((lowX<=centre.getX() && centre.getX()<=highX) && (lowY<centre.getY()&&centre.getY()<highY))){
			is=true;
		}
		return is;
	}
}
