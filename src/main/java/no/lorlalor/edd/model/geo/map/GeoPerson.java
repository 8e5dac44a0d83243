/*
 * Holds a person's id, an optional link to a model person, and a local name used only when that
 * link is null. The preferred name comes from the linked person when there is one, and toString
 * prints the id followed by that name.
 */
package no.lorlalor.edd.model.geo.map;

import no.lorlalor.edd.model.geo.GeoModelPerson;
import no.lorlalor.edd.utils.datautils.ExtendableObjectList;

/**
 * Holds the GEO representation of the person
 */
public class GeoPerson {
    String id;
    String name;
    GeoModelPerson myGeoModelPerson;
    ExtendableObjectList takesPartInEvents;

    public GeoPerson(String id, GeoModelPerson inGeoModelPerson) {
	this.id = id;
	this.myGeoModelPerson = inGeoModelPerson;
    }

    public String getMyPreferredName() {
        // A linked model person overrides any name given to setLocalName; with neither set, the
        // result is null.
        if ( myGeoModelPerson != null ) return myGeoModelPerson.getName();
        return this.name;
    }

    public void setLocalName(String name) {
        this.name = name;
    }

    public GeoModelPerson getMyGeoModelPerson() {
        return myGeoModelPerson;
    }

    public void setMyGeoModelPerson(GeoModelPerson myGeoModelPerson) {
        this.myGeoModelPerson = myGeoModelPerson;
    }

    public String getId() {
        return id;
    }

    /**
     * Utility for converting from ExtendableObjectList to GeoPerson array
     */
    public static GeoPerson[] toGeoPersonArr(ExtendableObjectList objList) {
	// Empty slots are dropped, so for a list holding three persons and one null slot the result
	// has length three.
	Object[] objArray = objList.getListNoNulls();
	GeoPerson[] geoPersonArray = new GeoPerson[objArray.length];
	for ( int i = 0; i < objArray.length; i++ ) {
	    geoPersonArray[i] = (GeoPerson) objArray[i];
	}
	return geoPersonArray;
    }
    public String toString() {
	StringBuffer sb = new StringBuffer(
		"\n      Person "+this.getId()
	    );
	sb.append(", "+this.getMyPreferredName()); 
	return sb.toString();
    }

}
