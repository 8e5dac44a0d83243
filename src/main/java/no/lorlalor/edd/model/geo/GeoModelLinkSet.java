package no.lorlalor.edd.model.geo;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import no.lorlalor.edd.utils.datautils.ExtendableObjectList;
import no.lorlalor.edd.utils.xmlutils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** 
 * GeoModelLinkSet: Overall collection of links.
 */
public class GeoModelLinkSet {

	/*
	 * -------------------------------------------------------------------------- 
	 * Data fields:
	 * --------------------------------------------------------------------------
	 */

	/** 
	 * linkCounter: counter which gives next free GeoModelLink id number.
	 */
	private int linkCounter;

	/* 
	 * Indexes into the GeoModelLink set: 
	 *
	 * _id string id to GeoModelLink object.
	 */
	/*
	 * geoModelLinkIndex: ID to object, i.e. getting 'linkId' string
	 */
	private Map<String,GeoModelLink> geoModelLinkIndex;
	/*
	 * geoModelLinkFromIndex: e.g. 'sched23' to link from it, asserting relation 
	 * 'fulfilledby' to 'sched21'. Hence, getting initial 'nodeId' string.
	 */
	private Map<String,ExtendableObjectList> geoModelLinkFromIndex;
	/*
	 * geoModelLinkToIndex: e.g. 'sched21' to link from 'sched23', asserting 
	 * relation 'fulfilledby'.  Hence, getting last 'nodeId' string.
	 */
	private Map<String,ExtendableObjectList> geoModelLinkToIndex;
	/*
	 * myGeoModelRunner: refernce to out most object GeoModelRunner
	 */
	private GeoModelRunner myGeoModelRunner;

        /*
	 * -------------------------------------------------------------------------- 
	 * Constructor and internal indexing
	 * --------------------------------------------------------------------------
	 */

	/**
	 * GeoModelLinkSet constructor: Creates the empty GeoModelLinkSet.
	 * @param   inGeoModelRunner  the out most controller. 
	 */
	public GeoModelLinkSet(GeoModelRunner inGeoModelRunner) {
		// Link ids have the form "link" + number. The loops below visit only "link1" up to "link"
		// + linkCounter, so the counter must stay at or above the highest number in use.
		linkCounter = 0;
		geoModelLinkIndex = new HashMap<String,GeoModelLink>();
		geoModelLinkFromIndex = new HashMap<String,ExtendableObjectList>();
		geoModelLinkToIndex = new HashMap<String,ExtendableObjectList>();
		myGeoModelRunner = inGeoModelRunner;
	}

        /**
	 * addFromIndex: adds a link to the list for geoModelLinkFromIndex.
	 * @param   nodeId      which string to use as index into the Hasmap
	 * @param   newLink     the link to add. 
	 */
	private void addFromIndex(String nodeId, GeoModelLink newLink) {
		// Same pattern as addToIndex. A nodeId gets a list only once it has a link, so a missing
		// key means "no links from here".
		ExtendableObjectList existingLink = geoModelLinkFromIndex.get(nodeId);
		if (existingLink == null ) {
			// 1st entry in the list for this index
			geoModelLinkFromIndex.put(nodeId, new ExtendableObjectList(newLink));
		} else {
			// This keeps one entry per link when the same row is inserted again or an empty link
			// is filled in.
			existingLink.addElemUnlessAlreadyThere(newLink);
		}
	}

        /**
	 * addToIndex: adds a link to the list for geoModelLinkToIndex
	 * @param   nodeId      which string to use as index into the Hashmap
	 * @param   newLink     link to add.  
	 */
	private void addToIndex(String nodeId, GeoModelLink newLink) {
		ExtendableObjectList existingLink = geoModelLinkToIndex.get(nodeId);
		if (existingLink == null ) {
			// 1st entry in list for this index
			geoModelLinkToIndex.put(nodeId, new ExtendableObjectList(newLink));
		} else {
			// This is the duplicate guard for the to-side, mirroring addFromIndex.
			existingLink.addElemUnlessAlreadyThere(newLink);
		}
	}

	/*
	 * -------------------------------------------------------------------------- 
	 * Insering data functions: 
	 * --------------------------------------------------------------------------
	 */
        
	/**
	 * insertLinks: inserts the 'row' elements of the given document into the
         *               link set.
	 * @param   linksDoc    the document holding the link rows.
	 */
	void insertLinks(Document linksDoc) {
		// Rows are searched at any depth of the document, not only directly under the root.
		NodeList rows = linksDoc.getElementsByTagName("row");
		insertLinks(rows);
	}


	/**
	 * insertLinks: inserts the data given in the parameter to the link set, 
         *              filling in values of existing links only if these
         *              are empty.
	 * @param   inNodeList  the node list.
	 */
	void insertLinks(NodeList inNodeList) {
		for (int i = 0; i < inNodeList.getLength(); i++) {
			// Get values from node:
			Element rowElem = (Element) inNodeList.item(i);
			// The linkId, linkType, from and to tags must all be present. A missing tag makes
			// item(0) null and throws out of the whole insert, leaving earlier rows inserted.
			String linkId = rowElem.getElementsByTagName("linkId").item(0)
					.getTextContent();                                
			String linkType = rowElem.getElementsByTagName("linkType").item(0)
                                      .getTextContent();                                
			String fromInVal = rowElem.getElementsByTagName("from").item(0)
					.getTextContent();
			String toInVal = rowElem.getElementsByTagName("to").item(0)
					.getTextContent();
			String linkTypeParsed;
			try {
				// The linkTypeParsed tag is optional. If it is absent or unreadable, the link gets
				// "" as its parsed type.
				NodeList linkTypeParsedNodeList = rowElem.
									getElementsByTagName("linkTypeParsed");
				if ( (linkTypeParsedNodeList != null) &&
				     (linkTypeParsedNodeList.getLength() > 0) ) {
				    linkTypeParsed = 
									 DomUtils.xmlNodeContents(linkTypeParsedNodeList.item(0));
				} else {
                    linkTypeParsed = "";
				}
			} catch ( IOException e1 ) {
                linkTypeParsed = "";
            }
			long dateLong;
			try {
				// A missing createdDate tag gives a null item and lands in the
				// NullPointerException branch. Either way the link is stamped with the current
				// time in milliseconds.
				String dateString = rowElem.getElementsByTagName("createdDate")
                                      .item(0).getTextContent();
				dateLong = Long.parseLong(dateString);
			} catch (NullPointerException e) {
		          dateLong = (new Date()).getTime();
			} catch (NumberFormatException e) {
		          dateLong = (new Date()).getTime();
			}
			// An empty linkId means the row was never given an id. Here from and to are numbers,
			// not node ids, and a non-numeric value throws.
			if ( linkId.length() < 1 ){
				// No id in table, creating a new link:
				System.err.println("GeoModelLinkSet.insertLinks: This should never " +
					"happen.");
				// The counter is bumped before use, so "link" + n and the id number n agree.
				linkId = "link" + (++linkCounter);
				// The from and to values are entity table numbers here, so
				// they are translated to node ids first.
				String from = myGeoModelRunner.getNodeIdFromEntTable( Integer.
					parseInt(fromInVal) );
				GeoModelLinkable fromElem = myGeoModelRunner.findNodeWithId(from);
				String to = myGeoModelRunner.getNodeIdFromEntTable( Integer.
					parseInt(toInVal) );
				GeoModelLinkable toElem = myGeoModelRunner.findNodeWithId(to);
				// Rows without an id get creation date 0 rather than dateLong.
				GeoModelLink thisLink = new GeoModelLink(this, linkCounter, 
                                      fromElem, toElem, linkType, 0L);
				geoModelLinkIndex.put(linkId, thisLink);
				addFromIndex(from, thisLink);
				addToIndex(to, thisLink);
			} else {
				// Link has already an id:
				GeoModelLink thisLink = geoModelLinkIndex.get(linkId);
				if ( thisLink == null) {
					// Add a completely new link:
					int linkIdNum = Integer.parseInt(linkId.substring(4));
					// The counter is raised to one past the loaded number so that later
					// createEmptyLink calls cannot reuse it. For example, loading "link40" with
					// the counter at 3 sets it to 41.
					if ( linkIdNum >= linkCounter ) {
						linkCounter = linkIdNum + 1;
					}
					String from = fromInVal;
					GeoModelLinkable fromElem = myGeoModelRunner.findNodeWithId(from);
					String to = toInVal;
					GeoModelLinkable toElem = myGeoModelRunner.findNodeWithId(to);
					thisLink = new GeoModelLink( this, linkIdNum, fromElem, toElem, 
						                  linkType, dateLong );
					geoModelLinkIndex.put(linkId, thisLink);
					addFromIndex(from, thisLink);
					addToIndex(to, thisLink);
					// A parsed type that GeoModelLinkException rejects is dropped, and the link is
					// kept without it.
					try {
						thisLink.setParsedType(linkTypeParsed);
					} catch (GeoModelLinkException e) {
					}
				} else if (thisLink.isEmpty()) {
					String from = fromInVal;
					GeoModelLinkable fromElem = myGeoModelRunner.findNodeWithId(from);
					String to = toInVal;
					GeoModelLinkable toElem = myGeoModelRunner.findNodeWithId(to);
					// The date of the row is not applied to an existing placeholder.
					thisLink.setValues(fromElem, toElem, linkType);
					addFromIndex(from, thisLink);
					addToIndex(to, thisLink);
					try {
						thisLink.setParsedType(linkTypeParsed);
					} catch (GeoModelLinkException e) {
					}
				}
			}
		}
	}

	/*
	 * -------------------------------------------------------------------------- 
	 * Methods for getting links from the indexes:
	 * --------------------------------------------------------------------------
	 */

	/** 
	 * translateToGeoModelClassArray: translate object list returned by the 
         *              indexing, to an array of GeoModelLink.
	 * @param   objectListObject objectList 
	 * @return  corresponding GeoModelLink array. 
	 */
	private GeoModelLink[] translateToGeoModelClassArray(
                              ExtendableObjectList objectListObject ){
            if (objectListObject != null) {
    	        // The lists can hold null slots, for example where removeLink blanked a link out.
    	        // Callers must skip null elements.
    	        Object[] objectList = objectListObject.getList(); // may have null elements
	            int length = objectList.length;
	            GeoModelLink[] linkList = new GeoModelLink[length];           
	            for (int i = 0; i < length; i++) {
	            	linkList[i] = (GeoModelLink) objectList[i];
	            }
	            return linkList;
	        } else {
		        // Null, not an empty array, means the node has no list at all.
		        return null;
	        }
	}

        /** 
	 * getLinkFrom: gets the links from given node. 
	 * @param   nodeId the from nodeId. 
	 * @return  array of GeoModelLink from the link set of given nodeId. 
	 */
	public GeoModelLink[] getLinkFrom(String nodeId) {
		ExtendableObjectList objectListObject = geoModelLinkFromIndex.get(nodeId);
		return translateToGeoModelClassArray(objectListObject);
	}


	/** 
	 * getLinkTo: gets the links given to node.
	 * @param   nodeId nodeId. 
	 * @return  array of GeoModelLink to the link set of given nodeID. 
	 */
	public GeoModelLink[] getLinkTo(String nodeId) {
		ExtendableObjectList objectListObject = geoModelLinkToIndex.get(nodeId);
		return translateToGeoModelClassArray(objectListObject);
	}

	/*
	 * -------------------------------------------------------------------------- 
	 * Methods for asking link infor, making the whole linkSet, and dumping it all:
	 * --------------------------------------------------------------------------
	 */

	/** 
	 * getLinkSet: packs all link into RDF XML. 
	 * @return  string with all links on RDF-XML form.
	 */
	String getLinkSet() {
		String returnString = "";
		GeoModelLink thisLink = null;
		// Output follows id-number order, with gaps skipped.
		for (int i = 1; i <= linkCounter; i++) {
			thisLink = geoModelLinkIndex.get("link" + i);
			if (thisLink != null) {
				returnString += thisLink.getRdf();
			}
		}
		return returnString;
	}

	public GeoModelLink[] getAllLinks() {
		// Index 0 is always null and index i holds "link" + i. Removed or never-used numbers leave
		// null slots, e.g. a counter of 3 gives length 4.
		GeoModelLink[] allLinks = new GeoModelLink[linkCounter + 1];
		for (int i = 1; i <= linkCounter; i++) {
			allLinks[i] = geoModelLinkIndex.get("link" + i);
		}
		return allLinks;		
	}

        /** 
	 * getLinkTypesHtmlTable: gives an html table with the local links, for
         *                         use in reporting.
	 * @return  string with table in html, including head and foot. 
	 */
	String getLinkTypesHtmlTable() {
		String returnString = DomUtils.getXhtmlHeader("Link types") +
				"<table border='1'>\n" +
				"<tr><th>ID</th><th>Type</th><th>Innhold</th></tr>\n";
		GeoModelLink thisLink = null;
		for (int i = 1; i <= linkCounter; i++) {
			thisLink = geoModelLinkIndex.get("link" + i);
			if (thisLink != null) {
				returnString += thisLink.getLinkTypeHtmlTable();
			}
		}
		return returnString + "</table>\n" + DomUtils.getXhtmlFooter();
	}

	/*
	 * -------------------------------------------------------------------------- 
	 * Work methods:
	 * --------------------------------------------------------------------------
	 */

	/**
	 * createEmptyLink: creates an empty GeoModelLink object and registers it
 	 *					under a new link id.
	 * @return      id of the new link.
	 */
	String createEmptyLink() {
		String linkId = "link" + (++linkCounter);
		GeoModelLink thisLink = new GeoModelLink(this, linkCounter);
		geoModelLinkIndex.put(linkId, thisLink);
		return linkId;
	}

        /* For debugging */
	void dump() {
		System.out.print("\nGeoModelLinkSet dump: ");
		for (int i = 1; i <= linkCounter; i++) {
			GeoModelLink thisGeoModelLink = geoModelLinkIndex.
					get("link" + i);
			if ( thisGeoModelLink != null ) {
				thisGeoModelLink.dump();
			}
		}
		System.out.print("\n");
	}

	/**
	 * getLink: gets the link with the given link id.
	 * @param id  link id
	 * @return    the link, or null if not found
	 */
	public GeoModelLink getLink(String id) {
		return geoModelLinkIndex.get(id);
	}


	/**
	 * removeLink: removes the given link from the link set.
	 * @param toBeRemoved link to be removed from the list
	 * @return  if removed
	 */
        boolean removeLink(GeoModelLink toBeRemoved) {
        	String linkId = toBeRemoved.getLinkIdString();
        	GeoModelLink retRemove = geoModelLinkIndex.remove(linkId);

                int countRemoved;
                ExtendableObjectList thisObjectList;

                // Removing from from-indexes:
        	Set<String> keySetFrom = geoModelLinkFromIndex.keySet();
        	Iterator<String> iteratorSet = keySetFrom.iterator();
        	countRemoved = 0;
        	ExtendableObjectList idToBeRemovedFromFromList = 
                              new ExtendableObjectList();
        	while (iteratorSet.hasNext()) {
        		String thisId = iteratorSet.next();
        		thisObjectList = geoModelLinkFromIndex.get(thisId);
        		countRemoved += thisObjectList.nullObjectsInList(toBeRemoved);
        		if (thisObjectList.emptyList()) {
        			// remove entire list
        			idToBeRemovedFromFromList.addElem(thisId);
        		} 
                }
        	Object[] removeFromFromList = idToBeRemovedFromFromList.getList();
        	for (int i = 0; i < removeFromFromList.length; i++) {
        		String idToRemove = (String) removeFromFromList[i];
        		// The collected list can contain null slots, so these are skipped.
        		if (idToRemove != null) {
                    geoModelLinkFromIndex.remove(idToRemove);
                }
        	}

                // Removing from to-indexes:
        	Set<String> keySetTo = geoModelLinkToIndex.keySet();
        	iteratorSet = keySetTo.iterator();
        	// countRemoved is reset and counted again for the to-side.
        	countRemoved = 0;
        	ExtendableObjectList idToBeRemovedFromToList = new ExtendableObjectList();
        	while (iteratorSet.hasNext()) {
        		String thisId = iteratorSet.next();
        		thisObjectList = geoModelLinkToIndex.get(thisId);
        		countRemoved += thisObjectList.nullObjectsInList(toBeRemoved);
        		if (thisObjectList.emptyList()) {
        			// remove entire list
        			idToBeRemovedFromToList.addElem(thisId);
        		}
        	}
        	Object[] removeFromToList = idToBeRemovedFromToList.getList();
        	for (int i = 0; i < removeFromToList.length; i++) {
        		String idToRemove = (String) removeFromToList[i];
        		if (idToRemove != null) {
                    geoModelLinkToIndex.remove(idToRemove);
                }
        	}

        	// True only when the link was in the set.
        	return retRemove != null;
        }

	/*
	 * -------------------------------------------------------------------------- 
	 * Misc work methods for subclasses:
	 * --------------------------------------------------------------------------
	 */
        
	/**
	 * getMyGeoModelRunner: gives reference to myGeoModelRunner
	 * @return      reference to myGeoModelRunner
	 */
    GeoModelRunner getMyGeoModelRunner() {
    	return myGeoModelRunner;
    }

}
