package no.lorlalor.edd.model.geo;

import java.io.IOException;
import java.util.Date;

import no.lorlalor.edd.utils.datautils.ExtendableObjectList;
import no.lorlalor.edd.utils.xmlutils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A standoff node added to a paragraph of the text: a type, a content and an optional parsed info
 * given as XML. The twin of GeoModelLink, kept in an AddedNodeSet.
 */
public class AddedNode implements GeoModelLinkable {

	/**
	 * The set this node belongs to.
	 */
	private AddedNodeSet myAddedNodeSet;

	/**
	 * The number of this node, as in "node" + number.
	 */
	private int nodeId;

	/**
	 * The type of the node, e.g. "rs: place".
	 */
	private String type;

	/**
	 * The content of the node.
	 */
	private String content;

	/**
	 * The id of the paragraph node this node is added to.
	 */
	private String parentNodeId;

	/**
	 * The coref id, the node's own id until set to another.
	 */
	private String corefId;

	/**
	 * The parsed info, as a document whose root holds the parsed XML.
	 */
	private Document parsedInfo;

	/**
	 * True from the empty constructor until setValues fills the node.
	 */
	private boolean isEmpty;

	/**
	 * When the node was made.
	 */
	private Date createdDate;

	/**
	 * List of ids of the nodes whose coref points to this node.
	 */
	private ExtendableObjectList corefBackList = new ExtendableObjectList();

	/**
	 * Constructor of an empty node.
	 * 
	 * @param inAddedNodeSet
	 *            the set the node belongs to.
	 * @param inNodeId
	 *            the number of the node.
	 */
	AddedNode(AddedNodeSet inAddedNodeSet, int inNodeId) {
		myAddedNodeSet = inAddedNodeSet;
		nodeId = inNodeId;
		type = "";
		content = "";
		corefId = getId();
		createdDate = new Date();
		isEmpty = true;
	}

	/**
	 * Constructor of a filled node.
	 * 
	 * @param inAddedNodeSet
	 *            the set the node belongs to.
	 * @param inNodeId
	 *            the number of the node.
	 * @param inType
	 *            the type.
	 * @param inContent
	 *            the content.
	 * @param inParentNodeId
	 *            the id of the paragraph node.
	 * @param inCorefId
	 *            the coref id.
	 * @param inCreatedDate
	 *            when the node was made, in milliseconds since the epoch.
	 */
	AddedNode(AddedNodeSet inAddedNodeSet, int inNodeId, String inType, String inContent,
			String inParentNodeId, String inCorefId, long inCreatedDate) {
		this(inAddedNodeSet, inNodeId);
		createdDate = new Date(inCreatedDate);
		setValues(inType, inContent, inParentNodeId, inCorefId);
	}

	/**
	 * Fill the node with the given values.
	 * 
	 * @param inType
	 *            the type.
	 * @param inContent
	 *            the content.
	 * @param inParentNodeId
	 *            the id of the paragraph node.
	 * @param inCorefId
	 *            the coref id; null keeps the present one.
	 */
	void setValues(String inType, String inContent, String inParentNodeId, String inCorefId) {
		type = inType;
		content = inContent;
		parentNodeId = inParentNodeId;
		isEmpty = false;
		if (inCorefId != null) {
			setCorefId(inCorefId);
		}
	}

	/**
	 * Is the node still empty?
	 * 
	 * @return true until the node has been filled.
	 */
	boolean getIsEmpty() {
		return isEmpty;
	}

	/**
	 * Set the parsed info, given as an XML string. An empty or null string changes nothing.
	 * 
	 * @param xmlFragment
	 *            the XML string.
	 * @throws GeoModelLinkException
	 *             if the string is not XML.
	 */
	void setParsedInfo(String xmlFragment) throws GeoModelLinkException {
		if (xmlFragment != null && xmlFragment.length() >= 1) {
			if (!xmlFragment.substring(0, 1).equals("<")) {
				throw new GeoModelLinkException("The XML String in uncorrect, does not start with a tag:\n" + xmlFragment);
			}
			String xmlString;
			if (xmlFragment.length() > 5 && xmlFragment.substring(0, 5).equals("<?xml")) {
				xmlString = xmlFragment;
			} else {
				xmlString = "<?xml version='1.0' encoding='utf-8'?><parsedInfo>" + xmlFragment + "</parsedInfo>";
			}
			Document tryParsing = DomUtils.parseStringAsXML(xmlString);
			if (tryParsing == null) {
				throw new GeoModelLinkException("The XML String did not parse. Something wrong with the tags?\n" + xmlFragment);
			}
			// A whole document is put inside a parsedInfo element too, where the readers look.
			if (!tryParsing.getDocumentElement().getNodeName().equals("parsedInfo")) {
				Element wrapper = tryParsing.createElement("parsedInfo");
				wrapper.appendChild(tryParsing.replaceChild(wrapper, tryParsing.getDocumentElement()));
			}
			parsedInfo = tryParsing;
		}
	}

	/**
	 * Get the parsed info as a document.
	 * 
	 * @return the document, whose root holds the parsed XML; null if none is set.
	 */
	public Document getParsedDoc() {
		return parsedInfo;
	}

	/**
	 * Get the parsed info as an XML string.
	 * 
	 * @return the parsed XML, "" if none is set or it cannot be written.
	 */
	String getParsedInfo() {
		if (parsedInfo == null || parsedInfo.getDocumentElement().getFirstChild() == null) {
			return "";
		}
		try {
			return DomUtils.xmlFragment(parsedInfo.getDocumentElement().getFirstChild());
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Get the type.
	 * 
	 * @return the type.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Get the content.
	 * 
	 * @return the content.
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Get the node as a row of the stored annotations.
	 * 
	 * @return an entity element with the values of the node.
	 */
	String getRdf() {
		return "<entity><nodeId>" + getId() + "</nodeId><nodeType>" + DomUtils.escapeXml(type) + "</nodeType>"
				+ "<nodeContent>" + DomUtils.escapeXml(content) + "</nodeContent>"
				+ "<infoTypeParsed>" + getParsedInfo() + "</infoTypeParsed>"
				+ "<ownedByNodeId>" + parentNodeId + "</ownedByNodeId>"
				+ "<corefId>" + getCorefId() + "</corefId>"
				+ "<createdDate>" + createdDate.getTime() + "</createdDate></entity>\n";
	}

	/**
	 * Get the type and parsed info of the node as an HTML table row.
	 * 
	 * @return the HTML table row.
	 */
	String getAddedNodeTypeHtmlTable() {
		return "<tr><td>" + getId() + "</td>\n<td>" + type + "</td>\n<td>" + getParsedInfo() + "</td></tr>\n";
	}

	/**
	 * Print the node, for debugging.
	 */
	void dump() {
		System.out.println("DUMP AddedNode: nodeId: " + getId() + " type: " + type + " content: " + content
				+ " parent: " + parentNodeId + " corefId: " + corefId + " isEmpty: " + isEmpty
				+ " createdDate " + createdDate);
	}

	/**
	 * Get the id of the node.
	 * 
	 * @return "node" followed by the number of the node.
	 */
	@Override
	public String getId() {
		return "node" + nodeId;
	}

	/**
	 * Get the coref id.
	 * 
	 * @return the coref id.
	 */
	@Override
	public String getCorefId() {
		return corefId;
	}

	/**
	 * Set the coref id. A new value removes the pair with the old coref id and the backlink on the
	 * node it names, unless it was the node's own id, then puts a backlink on the node the new value
	 * names and registers the pair with the coref component.
	 * 
	 * @param inCorefId
	 *            the new coref id.
	 * @return false if no node has the new coref id; it is stored all the same.
	 */
	@Override
	public boolean setCorefId(String inCorefId) {
		boolean returnVal = true;
		if (!inCorefId.equals(corefId)) {
			GeoModelRunner myGeoModelRunner = myAddedNodeSet.getMyGeoModelRunner();
			if (!corefId.equals(getId())) {
				myGeoModelRunner.getMyGeoModelCoref().removeCoref(getId(), corefId);
				GeoModelLinkable oldCorefObject = myGeoModelRunner.findNodeWithId(corefId);
				if (oldCorefObject != null) {
					oldCorefObject.removeCorefBacklink(getId());
				}
			}
			corefId = inCorefId;
			GeoModelLinkable corefBacklinkObject = myGeoModelRunner.findNodeWithId(inCorefId);
			if (corefBacklinkObject == null) {
				returnVal = false;
				System.err.println("Could not set coref backlink on " + inCorefId + " as this object cannot be found.");
			} else {
				corefBacklinkObject.addCorefBacklink(getId());
			}
			myGeoModelRunner.getMyGeoModelCoref().addCoref(getId(), inCorefId);
		}
		return returnVal;
	}

	/**
	 * Get an HTML page on the node.
	 * 
	 * @return the HTML page.
	 */
	@Override
	public String getInfoHtml() {
		String infoString = DomUtils.getXhtmlHeader("Node " + getId());
		infoString += "<h3>Node " + getId() + "</h3>\n<p>" + type + ": " + content + "</p>\n";
		String[] corefList = myAddedNodeSet.getMyGeoModelRunner().getMyGeoModelCoref().findAllMyCorefIds(getId());
		if (corefList != null && corefList.length > 0) {
			infoString += "<h4>Coref IDs</h4>\n<ul>\n";
			for (int i = 0; i < corefList.length; i++) {
				infoString += "<li>" + corefList[i] + "</li>\n";
			}
			infoString += "</ul>\n";
		}
		return infoString + DomUtils.getXhtmlFooter();
	}

	/**
	 * Get the node as an HTML table row of id, content, paragraph and page.
	 * 
	 * @return the HTML table row.
	 */
	@Override
	public String getHtmlTableTr() {
		return "<tr><td>" + getId() + "</td>\n<td>" + toString() + "</td>\n<td>" + parentNodeId
				+ "</td>\n<td>" + myAddedNodeSet.getMyGeoModelRunner().findPageNumForNode(parentNodeId)
				+ "</td></tr>\n";
	}

	/**
	 * Remove the node from its set.
	 * 
	 * @return true.
	 */
	@Override
	public boolean removeObject() {
		return myAddedNodeSet.removeAddedNode(this);
	}

	/**
	 * Add the id of a node whose coref points to this node.
	 * 
	 * @param inCorefId
	 *            the id of that node.
	 * @return true.
	 */
	@Override
	public boolean addCorefBacklink(String inCorefId) {
		corefBackList.addElem(inCorefId);
		return true;
	}

	/**
	 * Remove the first backlink with the given id.
	 * 
	 * @param inCorefBacklink
	 *            the id to remove.
	 * @return true if it was found.
	 */
	@Override
	public boolean removeCorefBacklink(String inCorefBacklink) {
		return corefBackList.nullFirstObjectInList(inCorefBacklink);
	}

	/**
	 * Get the ids of the nodes whose coref points to this node.
	 * 
	 * @return the ids.
	 */
	@Override
	public String[] getCorefBacklinkList() {
		Object[] backListObj = corefBackList.getListNoNulls();
		String[] returnStringArr = new String[backListObj.length];
		for (int i = 0; i < backListObj.length; i++) {
			returnStringArr[i] = (String) backListObj[i];
		}
		return returnStringArr;
	}

	/**
	 * Get the id of the paragraph node this node is added to.
	 * 
	 * @return the paragraph id.
	 */
	@Override
	public String getIdOfPara() {
		return parentNodeId;
	}

	/**
	 * Get the name of the node, its content.
	 * 
	 * @return the content.
	 */
	@Override
	public String getName() {
		return content;
	}

	/**
	 * The content of the node.
	 * 
	 * @return the content.
	 */
	@Override
	public String toString() {
		return content;
	}

}
