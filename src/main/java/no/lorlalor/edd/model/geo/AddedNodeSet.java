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
 * Set of AddedNode objects, including a table with links to parent nodes and
 * methods to read them from the file structure and from the node stream in the
 * text.
 */
public class AddedNodeSet {

	/**
	 * The last node id used. Max node number should not be visible outside of
	 * the AddedNodeSet.
	 */
	private int nodeCounter = 0;

	/**
	 * Index of all added nodes, by node id. Not synchronized.
	 */
	private Map<String, AddedNode> geoModelAddedNodeIndex = new HashMap<String, AddedNode>();

	/**
	 * Map of all elements that link to an added node, by the parent node. Not
	 * synchronized.
	 */
	private Map<String, ExtendableObjectList> geoModelAddedNodeByParent = new HashMap<String, ExtendableObjectList>();

	/**
	 * Reference to my GeoModelRunner
	 */
	private GeoModelRunner myGeoModelRunner;

	/**
	 * Constructor with the reading into memory included.
	 * 
	 * @param inGeoModelRunner
	 *            the GeoModelRunner in which this AddedNodeSet runs.
	 */
	public AddedNodeSet(GeoModelRunner inGeoModelRunner) {
		// readParsedInfoTable runs after the runner reference is set, so it may use the runner.
		myGeoModelRunner = inGeoModelRunner;
		readParsedInfoTable();
	}

	/**
	 * Dump all node information.
	 */
	void dump() {
		System.out.print("Dump AddedNodeSet:\n");
		// Only entries stored under exactly "node" + i, for i from 1 to nodeCounter, are visited.
		// Gaps in the numbering give null and are skipped.
		for (int i = 1; i <= nodeCounter; i++) {
			AddedNode thisAddedNode = geoModelAddedNodeIndex.get("node"
					+ i);
			if (thisAddedNode != null) {
				thisAddedNode.dump();
			}
		}
		System.out.print("\n");
	}

	/**
	 * Get a string with all active nodes in this AddedNodeSet, as rdf.
	 * 
	 * @return string with rdf of the active nodes.
	 */
	String getAddedNodeSet() {
		// Output follows numeric id order, not map order. Empty nodes are left out.
		String returnString = "";
		AddedNode thisAddedNode = null;
		for (int i = 1; i <= nodeCounter; i++) {
			thisAddedNode = geoModelAddedNodeIndex.get("node" + i);
			if (thisAddedNode != null && !(thisAddedNode.getIsEmpty()))
				returnString += thisAddedNode.getRdf();
		}
		return returnString;
	}

	/**
	 * Get a string with all added node types in an HTML table.
	 * 
	 * @return string with HTML table of the types.
	 */
	String getAddedNodeTypesHtmlTable() {
		String returnString = DomUtils.getXhtmlHeader("Added node types")
				+ "<table border='1'>\n"
				+ "<tr><th>ID</th><th>Type</th><th>Innhold</th></tr>\n";
		AddedNode thisAddedNode = null;
		for (int i = 1; i <= nodeCounter; i++) {
			thisAddedNode = geoModelAddedNodeIndex.get("node" + i);
			if (thisAddedNode != null && !(thisAddedNode.getIsEmpty()))
				returnString += thisAddedNode.getAddedNodeTypeHtmlTable();
		}
		return returnString + "</table>\n" + DomUtils.getXhtmlFooter();
	}

	/**
	 * Find all AddedNodes that are pointing to a given parent node id.
	 * 
	 * @param parentId
	 *            id of the given parent node.
	 * @return list of the added nodes found, indexed by parent node id, null if
	 *         none.
	 */
	AddedNode[] getAddedNodeByParent(String parentId) {
		// Returns null, not an empty array, for a parent id that never had an added node, so
		// callers must check for null.
		ExtendableObjectList objectListObject = geoModelAddedNodeByParent
				.get(parentId);
		if (objectListObject != null) {
			Object[] objectList = objectListObject.getList();
			int length = objectList.length;
			AddedNode[] addedNodeList = new AddedNode[length];
			for (int i = 0; i < length; i++)
				addedNodeList[i] = (AddedNode) objectList[i];
			return addedNodeList;
		} else
			return null;
	}

	/**
	 * Add a node id to the set of those belonging to a given parent, unless it
	 * is already there.
	 * 
	 * @param nodeId
	 *            The parent node id to be updated.
	 * @param newNode
	 *            The added node to be added.
	 */
	private void addNodeByParent(String nodeId, AddedNode newNode) {
		// The list is created with the first child of a parent. Later children are added only if
		// that list does not already hold them.
		ExtendableObjectList existingAddedNode = geoModelAddedNodeByParent
				.get(nodeId);

		if (existingAddedNode == null) {
			geoModelAddedNodeByParent.put(nodeId, new ExtendableObjectList(
					newNode));
		} else {
			existingAddedNode.addElemUnlessAlreadyThere(newNode);
		}
	}

	/**
	 * Insert AddedNode objects for each node in the file, or refresh if the
	 * node is already there.
	 * 
	 * @param nodesDoc
	 *            The document with the nodes, as an XML document.
	 */
	void insertAddedNodes(Document nodesDoc) {
		String parentNodeId;
		NodeList rows = nodesDoc.getElementsByTagName("row");
		// Every row in this document gets the same parent: the node currently shown in the node
		// list view. Any ownership stored in the rows is not used.
		parentNodeId = myGeoModelRunner.getNodeListView().getIdNumThisNode();
		for (int i = 0; i < rows.getLength(); i++) {
			String nodeId, type, content, corefId, infoTypeParsed;
			Element rowElem = (Element) rows.item(i);
			// nodeId, nodeType, nodeContent and corefId must each be present in the row. item(0)
			// returns null for a missing element, and getTextContent then throws.
			nodeId = rowElem.getElementsByTagName("nodeId").item(0)
					.getTextContent();
			// The id must be "node" followed by at least one character. The suffix is parsed as an
			// int below, e.g. "node12" gives 12.
			if (nodeId == null || nodeId.length() <= 4
					|| !nodeId.substring(0, 4).equals("node")) {
				continue;
			}
			type = rowElem.getElementsByTagName("nodeType").item(0)
					.getTextContent();
			content = rowElem.getElementsByTagName("nodeContent").item(0)
					.getTextContent();
			try {
				NodeList infoTypeParsedNodeList = rowElem
						.getElementsByTagName("infoTypeParsed");
				if (infoTypeParsedNodeList != null
						&& infoTypeParsedNodeList.getLength() > 0)
					infoTypeParsed = DomUtils
							.xmlNodeContents(infoTypeParsedNodeList.item(0));
				else
					infoTypeParsed = "";
			} catch (IOException e) {
				// no need to go on catching it.
				infoTypeParsed = "";
			}
			corefId = rowElem.getElementsByTagName("corefId").item(0)
					.getTextContent();
			// An empty coref falls back to the node's own id, so the node corefers with itself.
			if (corefId == null || corefId.length() < 1)
				corefId = nodeId;
			AddedNode thisAddedNode = geoModelAddedNodeIndex
					.get(nodeId);
			// An existing node keeps its numeric id and creation date. Only type, content, parent
			// and coref are refreshed.
			if (thisAddedNode != null) {
				thisAddedNode.setValues(type, content, parentNodeId, corefId);
			} else {
				int nodeIdInt = Integer.parseInt(nodeId.substring(4));
				thisAddedNode = new AddedNode(this, nodeIdInt, type, content,
						parentNodeId, corefId, 0L);
				geoModelAddedNodeIndex.put(nodeId, thisAddedNode);
				// nodeCounter keeps the highest id seen, so createEmptyAddedNode never reuses one.
				// Reading node7 after node3 sets it to 7, and the next new node is node8.
				if (nodeIdInt > nodeCounter)
					nodeCounter = nodeIdInt;
			}
			// A parse failure is ignored so that one bad row does not stop the rest. The node
			// keeps the values already set.
			try {
				thisAddedNode.setParsedInfo(infoTypeParsed);
			} catch (GeoModelLinkException e) {
				// do not stop on that error in this method
			}
			addNodeByParent(parentNodeId, thisAddedNode);

		}
	}

	/**
	 * Insert AddedNode objects for each node in the file, or refresh if the
	 * node is already there.
	 * 
	 * @param inNodeList
	 *            The NodeList with the nodes, as elements.
	 */
	void insertAddedNodes(NodeList inNodeList) {
		for (int i = 0; i < inNodeList.getLength(); i++) {
			String nodeId, type, content, parentNodeId, corefId, infoTypeParsed;
			Element rowElem = (Element) inNodeList.item(i);
			nodeId = rowElem.getElementsByTagName("nodeId").item(0)
					.getTextContent();
			if (nodeId == null || nodeId.length() <= 4
					|| !nodeId.substring(0, 4).equals("node")) {
				continue;
			}
			type = rowElem.getElementsByTagName("nodeType").item(0)
					.getTextContent();
			content = rowElem.getElementsByTagName("nodeContent").item(0)
					.getTextContent();
			try {
				NodeList infoTypeParsedNodeList = rowElem
						.getElementsByTagName("infoTypeParsed");
				if (infoTypeParsedNodeList != null
						&& infoTypeParsedNodeList.getLength() > 0)
					infoTypeParsed = DomUtils
							.xmlNodeContents(infoTypeParsedNodeList.item(0));
				else
					infoTypeParsed = "";
			} catch (IOException e) {
				// no need to go on catching it.
				infoTypeParsed = "";
			}
			// Unlike the Document variant, the parent is taken from each row's own ownedByNodeId.
			parentNodeId = rowElem.getElementsByTagName("ownedByNodeId").item(0)
					.getTextContent();
			long dateLong;
			// A missing createdDate element or a non-numeric value falls back to the current time.
			// The date is used only if the node is new.
			try {
				String dateString = rowElem.getElementsByTagName("createdDate")
						.item(0).getTextContent();
				dateLong = Long.parseLong(dateString);
			} catch (NullPointerException e) {
				// nullpointer: some nodes do not have a creation date
				dateLong = (new Date()).getTime();
			} catch (NumberFormatException e) {
				// numberformat: date is not filled in
				dateLong = (new Date()).getTime();
			}
			// Only a missing corefId element falls back to nodeId. An empty element keeps the
			// empty string here.
			try {
				corefId = rowElem.getElementsByTagName("corefId").item(0)
						.getTextContent();
			} catch (NullPointerException e) {
				// nullpointer: some nodes do not have corefs
				corefId = nodeId;
			}
			AddedNode thisAddedNode = geoModelAddedNodeIndex
					.get(nodeId);
			if (thisAddedNode != null) {
				thisAddedNode.setValues(type, content, parentNodeId, corefId);
			} else {
				int nodeIdInt = Integer.parseInt(nodeId.substring(4));
				thisAddedNode = new AddedNode(this, nodeIdInt, type, content,
						parentNodeId, corefId, dateLong);
				geoModelAddedNodeIndex.put(nodeId, thisAddedNode);
				if (nodeIdInt > nodeCounter)
					nodeCounter = nodeIdInt;
			}
			try {
				thisAddedNode.setParsedInfo(infoTypeParsed);
			} catch (GeoModelLinkException e) {
				// do not stop on that error in this method
			}
			addNodeByParent(parentNodeId, thisAddedNode);

		}
	}

	/**
	 * Create an empty new AddedNode with an unused ID.
	 * 
	 * @return the ID that was created.
	 */
	String createEmptyAddedNode() {
		// The counter is pre-incremented: with nodeCounter at 7 this creates "node8" and leaves
		// the counter at 8.
		String nodeId = "node" + (++nodeCounter);
		AddedNode thisNode = new AddedNode(this, nodeCounter);
		geoModelAddedNodeIndex.put(nodeId, thisNode);
		return nodeId;
	}

	/**
	 * Get the AddedNode with a given id.
	 * 
	 * @param id
	 *            the ID requested.
	 * @return the corresponding AddedNode object, or null if not found.
	 */
	AddedNode getAddedNode(String id) {
		return geoModelAddedNodeIndex.get(id);
	}

	/**
	 * Remove an addednode from the administrative handling in this
	 * addednodeset.
	 * 
	 * @param toBeRemoved
	 *            the AddedNode to be removed from the administration.
	 * @return always true.
	 */
	boolean removeAddedNode(AddedNode toBeRemoved) {
		// Every parent list is scanned because a node holds no reverse link to the parents that
		// list it.
		String nodeId = toBeRemoved.getId();
		geoModelAddedNodeIndex.remove(nodeId);
		Set<String> keySetParents = geoModelAddedNodeByParent.keySet();
		Iterator<String> iteratorParents = keySetParents.iterator();
		while (iteratorParents.hasNext()) {
			String thisParentId = iteratorParents.next();
			ExtendableObjectList thisObjectList = geoModelAddedNodeByParent
					.get(thisParentId);
			thisObjectList.nullObjectsInList(toBeRemoved);
		}
		return true;
	}

	/**
	 * Get the GeoModelRunner in which this AddedNodeSet is running.
	 * 
	 * @return the GeoModelRunner in which this AddedNodeSet is running.
	 */
	GeoModelRunner getMyGeoModelRunner() {
		return myGeoModelRunner;
	}

	/**
	 * Read the parsed info table. Currently does nothing.
	 */
	private void readParsedInfoTable() {
	}

	/**
	 * Get all AddedNode objects.
	 * 
	 * @return array with all the AddedNode objects in this set.
	 */
	public AddedNode[] getAddedNodes() {
		/* list of nodes */
		AddedNode[] returnList = new AddedNode[geoModelAddedNodeIndex.size()];
		Set<String> keys = geoModelAddedNodeIndex.keySet();
		/* Obtaining a iterator over a set */
		Iterator<String> keyIter = keys.iterator();
		int i = 0;
		while (keyIter.hasNext()) {
			String key = keyIter.next();
			returnList[i++] = geoModelAddedNodeIndex.get(key);
		}
		return returnList;
	}
}
