/*
 * Represents a directed link from a domain GeoPlace to a range GeoPlace. It holds an optional
 * compass direction and distance, part-of and between flags, and URLs. Direction, distance and
 * partOfDirection use -1 to mean "not given". interpretDirAndDist fills in a default for a missing
 * value, then turns direction and distance into coordinates for the range, measured from the
 * domain's midpoint.
 */
package no.lorlalor.edd.model.geo.map;

import no.lorlalor.edd.model.geo.calc.GraphTraversal;
import no.lorlalor.edd.utils.datautils.ExtendableObjectList;
import no.lorlalor.edd.utils.datautils.ExtendableStringList;
import no.lorlalor.edd.utils.geoutils.GeoPoint;

public class GeoRelationship
{
	private String id; 
	private GeoPlace domain;
	private GeoPlace range;
	/**
	 * A value of -1 marks the direction as unset; interpretDirAndDist counts any value above -1 as
	 * given.
	 */
	private double direction = -1; // 0-360 degrees
	private double distance = -1;  // given in kilometers
	private boolean isPartOf = false;
	private double partOfDirection = -1;
	private boolean isBetween = false;
	private ExtendableStringList myUrls;

	public GeoRelationship (String id, GeoPlace source, GeoPlace target)
	{
		this.id = id;
		this.domain = source;
		this.range = target;
	}

	public double getDirection()
	{
		return direction;
	}

	public void setDirection(double direction)
	{
		this.direction = direction;
	}

	public double getDistance()
	{
		return distance;
	}

	public void setDistance(double distance)
	{
		this.distance = distance;
	}

	public boolean isPartOf()
	{
		return isPartOf;
	}

	public void setPartOf(boolean isPartOf)
	{
		this.isPartOf = isPartOf;
	}

	public boolean isBetween()
	{
		return isBetween;
	}

	public void setBetween(boolean isBetween)
	{
		this.isBetween = isBetween;
	}

	public String getId()
	{
		return this.id;
	}

	public GeoPlace getDomain()
	{
		return domain;
	}

	public GeoPlace getRange()
	{
		return range;
	}

	public String addUrl (String newUrl)
	{
		if (myUrls == null)
			myUrls = new ExtendableStringList();
		myUrls.addElem(newUrl);
		return newUrl;
	}

	public String toString() 
	{ StringBuffer sb = new StringBuffer();
		sb.append("\n Relationship " + this.getId()+" between "+this.getDomain().getId()+" and "+this.getRange().getId()+
			      " ("+ this.getRange().getMyPreferredName()+").");
		sb.append("\n   Direction: " + this.getDirection());
		sb.append("\n   Distance: " + this.getDistance());
		sb.append("\n   Between: " + this.isBetween()+". Part of: "+this.isPartOf());
		return sb.toString(); 
	}
	
	/**
	 * Null slots in the list are skipped, so the array length equals the count of non-null
	 * elements. Any element that is not a GeoRelationship raises ClassCastException.
	 */
	public static GeoRelationship[] toGeoRelArr (ExtendableObjectList objList) 
	{
		Object[] objArray = objList.getListNoNulls();
		GeoRelationship[] geoRelArray = new GeoRelationship [objArray.length];
		for (int i=0; i<objArray.length; i++)
			geoRelArray[i] = (GeoRelationship) objArray[i];
		return geoRelArray;
	}
	
	public boolean interpretDirAndDist()
	// places the range relative to the domain, using direction and distance (with defaults if only one is given)
	{	boolean combine = false;
		double direction = getDirection();
		double distance = getDistance();
		// If only one of the two values is given, the other takes its default from GraphTraversal.
		// If neither is given, nothing is placed and false is returned.
		if (distance<0 && direction>-1)
			distance = GraphTraversal.DEFAULT_DISTANCE; 
		if (direction<0 && distance>-1)
			direction = GraphTraversal.DEFAULT_DIRECTION;
		if (direction>-1 && distance>-1)
		{	if (getDomain().getMyLayerNum() == getRange().getMyLayerNum())
				getDomain().getMyGeoMap().getMyGraphTraversal().addToErrorLog("I am trying to combine distance/direction between the place "+
					this.getDomain().getId()+" and "+this.getRange().getId()+", but they are in the same layer already!" +
					"\n     They have coordinates "+this.getDomain().asCoordList()+" and "+this.getRange().asCoordList()+
						", respectively.\n"); 
			GeoPoint sourceMid = domain.getMidpoint(); 
			Double dirRad = Math.toRadians(direction);
			// A domain without a midpoint is first placed at the origin, so the range has a
			// reference point.
			if (sourceMid==null)
				sourceMid = domain.setMyLocation(0.0,0.0); // this sets domain coords as well;
			// Uses the compass convention: 0 degrees points along +Y and 90 along +X. For example,
			// direction 90 and distance 2 give an X offset of 2*SCALE and a Y offset of about
			// zero.
			Double targetX = sourceMid.getX()+Math.sin(dirRad)*distance*GraphTraversal.SCALE;
			// Snaps a coordinate within PRECISION of zero to exactly zero, removing floating-point
			// residue such as cos(90°).
			if (Math.abs(targetX)<GraphTraversal.PRECISION)
				targetX = 0.0;
			Double targetY = sourceMid.getY()+Math.cos(dirRad)*distance*GraphTraversal.SCALE;
			if (Math.abs(targetY)<GraphTraversal.PRECISION)
				targetY = 0.0;
			range.setMyLocation(targetX,targetY);
			combine = true; 
		}
		return combine;
	}

	public double getPartOfDirection()
	{
		return partOfDirection;
	}

	public void setPartOfDirection(double partOfDirection)
	{
		this.partOfDirection = partOfDirection;
	}

} // end class GeoRelationship
