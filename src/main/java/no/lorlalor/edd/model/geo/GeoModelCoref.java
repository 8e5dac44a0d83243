package no.lorlalor.edd.model.geo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

import no.lorlalor.edd.utils.datautils.ExtendableObjectList;
import no.lorlalor.edd.utils.datautils.ExtendableStringList;
import no.lorlalor.edd.utils.datautils.MessageViewer;
import no.lorlalor.edd.utils.datautils.TableCallbackInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class will handle coreferences.
 */
public class GeoModelCoref extends JSplitPane implements TableCallbackInterface {
	GeoModelRunner myGeoModelRunner;
	private Map<String, ExtendableStringList> myCorefCache = new HashMap<String, ExtendableStringList>();
	private GeoModelCorefTableView myGeoModelCorefTableView;
	private GeoModelPlaceRegTableView myGeoModelPlaceRegTableView;
	private JSplitPane splitPaneTables;
	private GeoModelCorefDashboard myGeoModelCorefDashboard;
	
	public GeoModelCoref(GeoModelRunner inGeoModelRunner) {
		super(JSplitPane.HORIZONTAL_SPLIT);
		myGeoModelRunner = inGeoModelRunner;
		myGeoModelCorefTableView = new GeoModelCorefTableView(this);
		myGeoModelPlaceRegTableView = new GeoModelPlaceRegTableView(this);
		myGeoModelCorefDashboard = new GeoModelCorefDashboard(myGeoModelRunner);
		splitPaneTables = new JSplitPane(JSplitPane.VERTICAL_SPLIT, myGeoModelCorefTableView, myGeoModelPlaceRegTableView);
		splitPaneTables.setDividerLocation(595);
		setLeftComponent(myGeoModelCorefDashboard);
		setRightComponent(splitPaneTables);
		setDividerLocation(GeoModel.COREF_MAIN_DIVIDER);
	}
		
	
	/**
	 * Each call appends without checking for duplicates, so adding the same pair twice stores each
	 * id twice in the other's list.
	 */
	public boolean addCoref(String sourceId, String targetId) {
		// How it works: 
		// When we add an edge between to nodes we will insert them to each others lists.
		
		ExtendableStringList sourceList = myCorefCache.get(sourceId);
		if (sourceList == null) {
			myCorefCache.put(sourceId, new ExtendableStringList(targetId));
		} else {
			sourceList.addElem(targetId);
		}
		
		ExtendableStringList targetList = myCorefCache.get(targetId);
		if (targetList == null) {
			myCorefCache.put(targetId, new ExtendableStringList(sourceId));
		} else {
			targetList.addElem(sourceId);
		}
		
		return true;
	}
	
	public boolean removeCoref(String sourceId, String targetId) {
		// How it works: 
		// When we remove an edge between to nodes we will remove it from each others lists.
		
		ExtendableStringList sourceList = myCorefCache.get(sourceId);
		if (sourceList == null) {
			System.err.println("Prøver å fjerne en coref som ikke finnes! Fra " + sourceId + " til " + targetId);
		} else {
			// This nulls only the first matching entry. A pair added twice needs two removals
			// before geoModelCorefPair reports it gone.
			sourceList.nullFirstObjectInList(targetId);
		}
		
		ExtendableStringList targetList = myCorefCache.get(targetId);
		if (targetList == null) {
			System.err.println("Prøver å fjerne en coref som ikke finnes! Fra " + targetId + " til " + sourceId);
		} else {
			targetList.nullFirstObjectInList(sourceId);
		}

		// Returns true even when one or both lists were missing; the missing side is only reported
		// on stderr.
		return true;
	}
	
	
	public String findMyPreferredCorefId(String myId) {
		// Retrieving a coref network and return what we think to be the preferred coref id
		// from that network: ids not starting with an n come first, and among those
		// the first one in alphabetical order.
		
		String retId = myId;

		// For a null id this is empty, so the method returns null.
		String[] allCorefs = findAllMyCorefIds(myId);

		for (int i=0; i<allCorefs.length; i++) {
			if (allCorefs[i] != null) {
				if (allCorefs[i].length() >= 1) {
					if (allCorefs[i].substring(0, 1).equals("n")) {
						// Prefixing "z" pushes ids starting with "n" behind all others in the
						// sort. For example, {"n12", "p3", "a7"} becomes {"zn12", "p3", "a7"},
						// which sorts to {"a7", "p3", "zn12"}, so "a7" is returned. If only n-ids
						// exist, {"n5", "n2"} sorts to "zn2" first and gives "n2".
						allCorefs[i] = "z" + allCorefs[i];
					}
				}
			}
		}
		
		if (allCorefs.length > 0) {
			Arrays.sort(allCorefs);
			for (int i=0; i<allCorefs.length; i++) {
				if (allCorefs[i] != null) {
					if (allCorefs[i].length() >=1 ) {
						if (allCorefs[i].substring(0, 1).equals("z")) {
							allCorefs[i] = allCorefs[i].substring(1);
						}
					}			
				}					
			}
			retId = allCorefs[0];
			
			return retId;
		} else {
			return retId;
		}
	}

	public String[] findAllMyCorefIds(String myId) {
		return findAllMyCorefIds(myId, new HashMap<String, String>());
	}

	private String[] findAllMyCorefIds(String myId, HashMap<String, String> checkedIds) {
		// Starting in the node we go out through all the coref paths that we know about. 
		// This is implemented to avoid loops. We also avoid repeating entries in the return list. 
		// 
		// And, mine is the first in the return array
		
		if ((myId != null) && (checkedIds.get(myId) == null)) {
			// checkedIds is shared by the whole recursion, so in a cycle such as A–B–A each id is
			// expanded once and the walk ends.
			checkedIds.put(myId, "found");	// Putting the ID in the check so we won't check it twice
			ExtendableStringList theCorefsICollected = new ExtendableStringList(myId);

			ExtendableStringList myCorefs = myCorefCache.get(myId);

			if (myCorefs != null) {
				// Slots emptied by removeCoref are still visited. Their null id returns an empty
				// array from the recursion, which has no effect on the result.
				for (int i=0;i<myCorefs.getNextFree();i++) {
					theCorefsICollected.addStringArray(findAllMyCorefIds(myCorefs.getElem(i), checkedIds));	// Recursion is your friend
				}
			}
			return theCorefsICollected.removeDuplicatesAndNulls();
		} else {
			return new String[0];
		}
	}	 


	/**
	 * Collecting all place names for the TableView for coref. Each entry consists of the
	 * node id, the coref id, the page number, the length of the surrounding paragraph text,
	 * and the text content of the name element.
	 * @return list of String arrays, one per place name
	 */
	ExtendableObjectList getAllPlaceNamesFromTEI() {
		ExtendableObjectList returnList = new ExtendableObjectList();
		Document rootElem = myGeoModelRunner.getTeiRootNode();
		// The DOM returns "" for a missing attribute, so name elements without a type never match
		// "place" and are skipped.
		NodeList listNodes = rootElem.getElementsByTagName("name");
		
		for (int i=0;i<listNodes.getLength();i++) {
			Element nameElem = (Element)listNodes.item(i);
			String nameType = nameElem.getAttribute("type");
			if (nameType.equals("place")) {
				String nodeId = nameElem.getAttribute("xml:id");
				String corefId;
				GeoModelElement thisElementObj = (GeoModelElement)myGeoModelRunner.findNodeWithId(nodeId);
				if (thisElementObj != null) {
					corefId = thisElementObj.getCorefId();
				} else {
					// "noCorefId" is shown when no model node exists for the id.
					corefId = "noCorefId";
				}
				String nodeString = nameElem.getTextContent();
				// Size is the character count of the untagged surrounding paragraph text.
				String size = Integer.toString(myGeoModelRunner.getTextFromSurroundingPara(nodeId, false).length()); 
				String page = myGeoModelRunner.findPageNumForNode(nodeId);
				// The field order must match GeoModelCorefTableView.loadTable, which reads indices
				// 0 to 4 as nodeId, corefId, page, size and node content.
				String[] nameInfo = new String[] {nodeId, corefId, page, size, nodeString};
				returnList.addElem(nameInfo);
			}
		}
		return returnList;
	}
	
	public GeoModelCorefTableView getMyGeoModelCorefTableView() {
		return myGeoModelCorefTableView;
	}

	/**
	 * These will not do anything.
	 *
	 */
	public void cellLeft(int column, int row) {
		
	}
	public void rowSelected(String rowValue, String tableType) {
		
	}
	public void tableEscape() {	
	}
	
	/**
	 * Setting the coref value of the given linkables to the main value, asking the user
	 * first when a linkable already has a coref value different from its own ID.
	 */
	boolean corefGeoModelLinkables(String idMainValue, String[] geoModelLinkableIds)  throws GeoModelCorefErrorException {
		boolean success = true;
		int countIds = geoModelLinkableIds.length;
		for (int i=0; i<countIds; i++) {
			String thisId = geoModelLinkableIds[i];
			GeoModelLinkable thisGeoModelLinkable = myGeoModelRunner.findNodeWithId(thisId);
			String thisCorefId = thisGeoModelLinkable.getCorefId();
			// An id equal to its own coref id counts as not yet linked, so it is set without
			// asking.
			if (thisId.equals(thisCorefId)) {
				if (!thisGeoModelLinkable.setCorefId(idMainValue)) throw new GeoModelCorefErrorException("Not able to set coref for " + thisId);
			} else {
				// The dialog preselects No, so by default an existing coref value is kept.
				int answer = MessageViewer.questionPreselectedNo(myGeoModelRunner.mainFrame, "The coref value already set to something different than the ID for " + thisId + "\nStill set?");
				if (answer == JOptionPane.YES_OPTION) {
					if (!thisGeoModelLinkable.setCorefId(idMainValue)) throw new GeoModelCorefErrorException("Not able to set coref for " + thisId);
				}
			}
		}
		// success never changes. The method returns true whenever it returns normally, and
		// failures come as exceptions.
		return success; 
	}
	
	void loadPlaceRegTable() {
		myGeoModelPlaceRegTableView.loadTable(myGeoModelRunner.getMyGeoModelPlaceReg().getAllPlaces());		
	}
	
	GeoModelPlaceRegTableView getMyGeoModelPlaceRegTableView() {
		return myGeoModelPlaceRegTableView;
	}
	
	GeoModelCorefDashboard getMyGeoModelCorefDashboard() {
		return myGeoModelCorefDashboard;
	}
	
	/**
	 * Checks whether a coref edge from the source to the target is known in this module.
	 * It relies on this module being updated when changes occur anywhere else.
	 */
	public boolean geoModelCorefPair(String sourceId, String targetId) {
		// Only the source's list is checked. Pairs added through addCoref are stored in both
		// directions, so for those the answer does not depend on argument order.
		ExtendableStringList sourceList = myCorefCache.get(sourceId);
		if (sourceList == null) {
			return false;
		} else {
			int found = sourceList.findObject(targetId);
			if (found == -1) {
				return false;
			} else {
				return true;
			}
		}
	}
		
	@Override
	/**
	 * Will deliver a status report based on all the data in the register
	 */
	public String toString() {
		ExtendableObjectList places = myGeoModelRunner.getMyGeoModelPlaceReg().getAllPlaces();
		int placeWithCoref = 0;
		int placeWithoutCoref = 0;
		for (int i = 0; i < places.getNextFree(); i++) {
			String[] placeString = (String[])(places.getElem(i));
			GeoModelPlace place = myGeoModelRunner.getMyGeoModelPlaceReg().getGeoModelPlace(placeString[0]); 
			if (place != null) {
				// A node counts as having a coref when its coref id is set and differs from its
				// own id, or when other nodes point back to it. Objects.equals tolerates null ids.
				// The same rule is used for every category below.
				if ((!Objects.equals(place.getId(), place.getCorefId()) && (place.getCorefId() != null)) || (place.getCorefBacklinkList().length != 0)) {
					placeWithCoref++;
				} else {
					placeWithoutCoref++;				
				}
			}
		}
		GeoModelPerson[] persons = myGeoModelRunner.getMyGeoModelPersonReg().getGeoModelPersons();
		int personWithCoref = 0;
		int personWithoutCoref = 0;
		for (int i=0; i<persons.length; i++) {
			if (persons[i] != null) {
				if ((!Objects.equals(persons[i].getId(), persons[i].getCorefId()) && (persons[i].getCorefId() != null)) || (persons[i].getCorefBacklinkList().length != 0)) {
					personWithCoref++;
				} else {
					personWithoutCoref++;
				}
			}
		}
		AddedNode[] addedNodes = myGeoModelRunner.getMyAddedNodeSet().getAddedNodes(); 
		int addedNodeWithCoref = 0;
		int addedNodeWithoutCoref = 0;
		for (int i=0; i<addedNodes.length; i++) {
			if (addedNodes[i] != null) {
				if ((!Objects.equals(addedNodes[i].getId(), addedNodes[i].getCorefId()) && (addedNodes[i].getCorefId() != null)) || (addedNodes[i].getCorefBacklinkList().length != 0)) {
					addedNodeWithCoref++;
				} else {
					addedNodeWithoutCoref++;
				}
			}
		}		
		GeoModelElement[] elements = myGeoModelRunner.getElements();
		int placeElemWithCoref = 0;
		int placeElemWithoutCoref = 0;
		int persElemWithCoref = 0;
		int persElemWithoutCoref = 0; 
		// Only elements of type "person" or "place" are counted. Elements of any other type appear
		// in neither total.
		for (int i=0; i<elements.length; i++) {
			if (elements[i] != null) {
				if (elements[i].getType().equals("person")) {
					if ((!Objects.equals(elements[i].getId(), elements[i].getCorefId()) && (elements[i].getCorefId() != null)) || (elements[i].getCorefBacklinkList().length != 0)){
						persElemWithCoref++;
					} else {
						persElemWithoutCoref++;
					}
				} else if (elements[i].getType().equals("place")) {
					if ((!Objects.equals(elements[i].getId(), elements[i].getCorefId()) && (elements[i].getCorefId() != null)) || (elements[i].getCorefBacklinkList().length != 0)) {
						placeElemWithCoref++;
					} else {
						placeElemWithoutCoref++;
					}
				}
			}
		}
		
		return "Co-reference report\n-------------------\n\n" + "Places in the register: "+placeWithCoref+" with coref and "+ placeWithoutCoref+" without.\n"+
		"Persons in the register: "+personWithCoref+" with coref and " + personWithoutCoref +" without.\n" +
		"Added nodes: " + addedNodeWithCoref + " with coref and " + addedNodeWithoutCoref + " without.\n" + 
		"Place elements: " + placeElemWithCoref + " with coref and " + placeElemWithoutCoref + " without.\n" + 
		"Person elements: " + persElemWithCoref + " with coref and " + persElemWithoutCoref +" without.\n";
	}
}
