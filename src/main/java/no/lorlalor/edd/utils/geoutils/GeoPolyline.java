/*
 * Holds a polyline built from a flat array of x,y pairs, keeping its points in order plus a
 * midpoint computed once from the endpoints. asGML wraps the space-separated coordinate list in a
 * GML LineString tagged with coordSyst. moveMe shifts every point and the stored midpoint
 * together, so the midpoint stays valid after translation.
 */
package no.lorlalor.edd.utils.geoutils;

import no.lorlalor.edd.utils.datautils.ExtendableObjectList;

public class GeoPolyline extends GeoFeature {
	private ExtendableObjectList myPoints = new ExtendableObjectList();	
	private GeoPoint myMidpoint;
	
	public GeoPolyline(double[] points) {
		// Reads the values two at a time as x then y, so the array must have even length; an odd
		// length makes points[i+1] go out of bounds.
		for(int i = 0;i<points.length;i = i + 2){			
			myPoints.addElem(new GeoPoint(points[i], points[i+1]));
		}	
		GeoPoint firstP = (GeoPoint)myPoints.getElem(0);
		GeoPoint lastP = (GeoPoint)myPoints.getElem(myPoints.getNextFree()-1);
		double x1 = firstP.getX();
		double y1 = firstP.getY();
		double x2 = lastP.getX();
		double y2 = lastP.getY();
		// Halfway between the first and last point, not along the path: (0,0) to (4,2) gives
		// (2,1).
		myMidpoint = new GeoPoint(x1+(x2-x1)/2, y1+(y2-y1)/2);
	}

	@Override
	public String asCoordList() {
		StringBuffer sb = new StringBuffer();
		GeoPoint[] gp = GeoPoint.toGeoPointArr(myPoints);
		// Every point, the last included, is followed by a space.
		for(int i=0; i<gp.length;i++) sb.append(gp[i].asCoordList()+" ");		
		return sb.toString();
	}

	@Override
	public String asGML() {
		return "<gml:LineString srsName='"+coordSyst+"'>\n" +
				"<gml:coordinates decimal='.' cs=',' ts=' '>" +
				asCoordList()+"</gml:coordinates>\n" +
				"</gml:LineString>\n";
		
	}

	@Override
	public GeoPoint getMidpoint() {
		return myMidpoint;
	}
	
	/**
	 * Moves the points and the midpoint.
	 */
	public GeoPolyline moveMe(double offsetX, double offsetY){
		GeoPoint eachPoint;
		for(int i = 0; i<myPoints.getNextFree(); i++){
			eachPoint = (GeoPoint)myPoints.getElem(i);
			eachPoint.moveMe(offsetX, offsetY);
		}
		myMidpoint.moveMe(offsetX, offsetY);
		return this;
	}
	
	public double getMyLength() {
		GeoPoint[] gp = GeoPoint.toGeoPointArr(myPoints);
		double prevX = gp[0].getX();
		double prevY = gp[0].getY();
		double offsetX;
		double offsetY;
		double length = 0;
		
		// Sums the straight lengths of consecutive segments: (0,0),(3,4),(3,10) gives 5 plus 6, so
		// 11.
		for(int i=1; i<gp.length;i++) {
			offsetX = Math.abs(gp[i].getX()-prevX);
			offsetY = Math.abs(gp[i].getY()-prevY);
			prevX = gp[i].getX();
			prevY = gp[i].getY();
			length = length + Math.sqrt(offsetX*offsetX + offsetY*offsetY);			
		}
		return length;
	}
	
	public GeoPoint[] getMyPoints(){
		return GeoPoint.toGeoPointArr(myPoints);
	}

}
