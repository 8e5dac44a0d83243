package no.lorlalor.edd.model.geo;

import java.util.Date;

import no.lorlalor.edd.utils.datautils.EddChainable;
import no.lorlalor.edd.utils.datautils.ExtendableObjectList;
import no.lorlalor.edd.utils.datautils.MessageViewer;
import no.lorlalor.edd.utils.xmlutils.DomUtils;

import org.w3c.dom.Element;

/**
 * Wraps one DOM element of the text as a linkable node. Elements are chained through
 * nextGeoModelElement and can never be removed.
 */
public class GeoModelElement implements GeoModelLinkable, EddChainable {
	
	Element myDomElement;
	GeoModelElement nextGeoModelElement;
	GeoModelPerson myPersonElement;
	
	String corefId;		// Not necessarily the same as the ID
	private Date corefChangedDate;
	
	ExtendableObjectList corefBackList = new ExtendableObjectList();	// List of pointers in coref nodes to the element

	private GeoModelRunner myGeoModelRunner;
	
	private ExtendableObjectList oldCorefs;		// History of set corefIds in form <corefId>' '<date>
	
	public GeoModelElement(GeoModelRunner inGeoModelRunner, Element inSchnitlerElement) {
		
		myGeoModelRunner = inGeoModelRunner;
		myDomElement = inSchnitlerElement;
		// The coref starts as the element's own xml:id. The date stays null until setCorefId
		// changes it, so getRdf writes nothing for untouched elements.
		corefId = getId();
		corefChangedDate = null;
		
		oldCorefs = new ExtendableObjectList();
		
	}
	
	GeoModelPerson getMyPersonElement() {
		
		return myPersonElement;
		
	}
	
	
	void setMyPersonElement(GeoModelPerson newElem) {
		
		myPersonElement = newElem;
		
	}
	
	
	void setNextElement(GeoModelElement inNextGeoModelElement) {
		
		nextGeoModelElement = inNextGeoModelElement;
		
	}
	
	
	public String toString() {
		
		return myDomElement.getTextContent();
		
	}

	
	public String getId() {
		
		return myDomElement.getAttribute("xml:id");
		
	}
	
	
	/**
	 * A linked person overrides the stored corefId.
	 */
	public String getCorefId() {
		
		if (myPersonElement != null) {
			return myPersonElement.getId();
		} else {
			return corefId;
		}
		
	}
	
	
	String getRdf() {
		
		String returnString = "";
		// Only elements whose coref was changed and that have no linked person are exported. The
		// date is written as milliseconds since the epoch.
		if (myPersonElement == null && corefChangedDate != null) {
			returnString = "<elementCoref><elementId>" + this.getId()
				+ "</elementId><corefId>" + this.getCorefId()
				+ "</corefId><corefChangedDate>"
				+ corefChangedDate.getTime() + "</corefChangedDate></elementCoref>\n";
		}
		return returnString;
	}
	
	
	public boolean removeObject() {
		
		return false;	// Element can never be removed!
		
	}
	
	
	public EddChainable next() {
		
		return nextGeoModelElement;
		
	}
	
	
	public void setNext(EddChainable newNext) {
		
		// Throws ClassCastException if the chain is given another EddChainable type.
		this.setNextElement((GeoModelElement)newNext);
		
	}
	
	
	/**
	 * Returns false when a person is linked, leaving everything unchanged, or when the target id
	 * cannot be found. In that second case the new corefId and date are still stored. The corefId
	 * must not be null, because equals is called on it. A new id first removes the pair with the old
	 * coref id and the old backlink. Setting the current id again skips history and backlink but
	 * still registers the pair with the coref model.
	 */
	public boolean setCorefId(String corefId) {
		
		boolean returnVal=true;
		if (myPersonElement != null) {
			returnVal = false;
		} else {
			if (!corefId.equals(this.corefId)) {
				// The old pair and backlink go, unless the old coref was the element's own id.
				if (!this.corefId.equals(getId())) {
					myGeoModelRunner.getMyGeoModelCoref().removeCoref(this.getId(), this.corefId);
					GeoModelLinkable oldCorefObject = myGeoModelRunner.findNodeWithId(this.corefId);
					if (oldCorefObject != null) {
						oldCorefObject.removeCorefBacklink(this.getId());
					}
				}
				// The history entry is the id, a space, then Date.toString of now.
				oldCorefs.addElem(corefId + " " + new Date());
				this.corefId = corefId;
				corefChangedDate = new Date();
				GeoModelLinkable corefBacklinkObject = myGeoModelRunner.findNodeWithId(corefId);
				if (corefBacklinkObject == null) {
					returnVal = false;
					System.err.println("Could not set coref backlink on " + corefId + " as this object cannot be found.");
					MessageViewer.errMessage(myGeoModelRunner.mainFrame, "Could not set coref backlink on " + corefId + "\nas this object cannot be found.");
				} else {
					corefBacklinkObject.addCorefBacklink(this.getId());
				}
			}
			
			myGeoModelRunner.getMyGeoModelCoref().addCoref(this.getId(), corefId);
		}
		
		return returnVal;
		
	}
	
	
	public String getInfoHtml() {
		
		String infoString = DomUtils.getXhtmlHeader("Link " + getId());
		infoString += "<h3>Node " + getId() + "</h3>\n";
		String[] corefList;
		corefList = myGeoModelRunner.getMyGeoModelCoref().findAllMyCorefIds(this.getId());
		if (corefList != null && corefList.length > 0) {
			infoString += "<h4>Coref IDs</h4>\n<ul>\n";
			for (int i=0;i<corefList.length;i++) {
				infoString += "<li>"+corefList[i]+"</li>\n";
			}
			infoString += "</ul>\n";
		}
		infoString += DomUtils.getXhtmlFooter();
		
		return infoString;
		
	}

	
	public boolean addCorefBacklink(String corefId) {
		
		this.corefBackList.addElem(corefId);
		return true;
		
	}
	
	
	public String[] getCorefBacklinkList() {
		
		// Entries nulled by removeCorefBacklink are skipped, so the array holds only live
		// backlinks.
		Object[] backListObj = corefBackList.getListNoNulls();
		String[] returnStringArr = new String[backListObj.length];
		for (int i=0;i<backListObj.length;i++) {
			returnStringArr[i]=(String)backListObj[i];
		}
		return returnStringArr;
		
	}

	
	public boolean removeCorefBacklink(String corefId) {
		
		// Only the first matching entry is nulled, so a second copy added by addCorefBacklink
		// remains.
		return corefBackList.nullFirstObjectInList(corefId);
		
	}
	
	
	public String getIdOfPara() {
		
		return myGeoModelRunner.getIdOfSurroundingPara(this.getId());
		
	}
	
	
	public String getHtmlTableTr() {
		
		return new StringBuilder("<tr><td>")
			.append(getId())
			.append("</td>\n<td>")
			.append(this.toString())
			.append("</td>\n<td>")
			.append(myGeoModelRunner.getIdOfSurroundingPara(getId()))
			.append("</td>\n<td>")
			.append(myGeoModelRunner.findPageNumForNode(getId()))
			.append("</td></tr>\n").toString();

	}
	
	
	public String getType() {
		
		// For name elements the type attribute is the type, and it is empty if absent. Other
		// elements report their tag name.
		String type = myDomElement.getNodeName();
		if (type.equals("name")) {
			type = myDomElement.getAttribute("type");
		}
		
		return type;
		
	}
	
	public String getName() {
		
		String type = myDomElement.getNodeName();
		if (type.equals("name")) {
			return this.toString();
		}
		
		return "";
		
	}

}
