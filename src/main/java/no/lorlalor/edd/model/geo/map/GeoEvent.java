/*
 * Holds one event: its id, optional start and end date strings, type, preferred name, the place it
 * happens at, and a growing list of participating persons. Persons join only through
 * addPersonAsParticipant, and toString reads them back through GeoPerson.toGeoPersonArr to print
 * each one after the event's own fields.
 */
package no.lorlalor.edd.model.geo.map;

import no.lorlalor.edd.utils.datautils.ExtendableObjectList;

/****************************************************
 * Implements one event
 ****************************************************/
public class GeoEvent {

    private String id;

    private String dateStart;

    private String dateEnd;
    
    private GeoPlace takesPartAtPlace;

    private ExtendableObjectList hasParticipants;

    private String myPreferredName;
    
    private String type;

    /** 
     * Constructor
     */
    public GeoEvent(String id, GeoPlace atPlace) {
	this.id = id;
	this.takesPartAtPlace = atPlace;
	this.hasParticipants = new ExtendableObjectList();
    }
    /** 
     * Constructor
     */
    public GeoEvent(String id) {
	this.id = id;
	// This constructor leaves takesPartAtPlace null, and toString calls getMyPreferredName on it,
	// so setTakesPartAtPlace must be called before printing.
	this.hasParticipants = new ExtendableObjectList();
    }
    
    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getId() {
        return id;
    }

    public GeoPlace getTakesPartAtPlace() {
        return takesPartAtPlace;
    }

    public void setTakesPartAtPlace(GeoPlace takesPartAtPlace) {
        this.takesPartAtPlace = takesPartAtPlace;
    }

    public String getMyPreferredName() {
        return myPreferredName;
    }

    public void setMyPreferredName(String myPreferredName) {
        this.myPreferredName = myPreferredName;
    }

    /**
     * Utility for converting from ExtendableObjectList to GeoEvent array
     */
    public static GeoEvent[] toGeoEventArr(ExtendableObjectList objList) {
	// getListNoNulls skips empty slots, so the array is exactly as long as the number of stored
	// events; any element that is not a GeoEvent makes the cast throw ClassCastException.
	Object[] objArray = objList.getListNoNulls();
	GeoEvent[] geoEventArray = new GeoEvent[objArray.length];
	for ( int i = 0; i < objArray.length; i++ ) {
	    geoEventArray[i] = (GeoEvent) objArray[i];
	}
	return geoEventArray;
    }

    public String toString() {
	StringBuffer sb = new StringBuffer(
		"\n  Geo event: "+this.getId() +
		"\n    Type: "+this.getType() +
		"\n    Date from "+this.getDateStart() +
		" to "+this.getDateEnd() +
		"\n    Name: "+this.getMyPreferredName() +
		"\n    Takes part at: "+this.getTakesPartAtPlace().getMyPreferredName()
	    );
	GeoPerson[] gp = GeoPerson.toGeoPersonArr(hasParticipants);
	// The header is written together with the first participant, so an event with no participants
	// prints no participants section at all.
	if ( gp.length > 0 ) sb.append("\n\n   Participants:\n -------------" + gp[0].toString());
	for ( int i = 1; i < gp.length; i++ ) { 
	    sb.append(gp[i].toString());
	}
	sb.append("\n");
	return sb.toString();
    }

    public GeoPerson addPersonAsParticipant(GeoPerson gp) {
	hasParticipants.addElem(gp);
	return gp;
    }
    /**
     * Get the type
     */
    public String getType() {
	return type;
    }
    /**
     * Set the type
     */
    public void setType(String type) {
	this.type = type;
    }
}
