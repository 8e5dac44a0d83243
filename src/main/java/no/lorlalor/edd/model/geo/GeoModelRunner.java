package no.lorlalor.edd.model.geo;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.parsers.ParserConfigurationException;

import no.lorlalor.edd.model.geo.calc.GraphTraversal;
import no.lorlalor.edd.utils.datautils.EddTableModel;
import no.lorlalor.edd.utils.datautils.MessageViewer;
import no.lorlalor.edd.utils.datautils.TableCallbackInterface;
import no.lorlalor.edd.utils.datautils.TableDialog;
import no.lorlalor.edd.utils.fileutils.FileUtils;
import no.lorlalor.edd.utils.menuutils.MenuInterface;
import no.lorlalor.edd.utils.menuutils.MenuStorage;
import no.lorlalor.edd.utils.geoutils.GeoLocationException;
import no.lorlalor.edd.utils.xmlutils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The controller of GeoModel and the content pane of its window. Reads the text, the registers
 * and the stored annotations, builds the model from them, lays out the tabs and answers the
 * menu.
 */
public class GeoModelRunner extends JPanel implements MenuInterface, TableCallbackInterface {

	private static final long serialVersionUID = 1L;

	/**
	 * The TEI text, in the data folder.
	 */
	static final String TEXT_FILE = "schnitlerText.xml";

	/**
	 * The person register, in the data folder.
	 */
	static final String PERSON_REG_FILE = "personReg.xml";

	/**
	 * The links from persons to their name elements, in the data folder.
	 */
	static final String PERSON_LINKS_FILE = "personNameLinks.xml";

	/**
	 * The links from persons to the paragraphs they speak, in the data folder.
	 */
	static final String SPEAKER_LINKS_FILE = "speakerLinks.xml";

	/**
	 * The place register, in the data folder.
	 */
	static final String PLACE_REG_FILE = "placeReg.xml";

	/**
	 * The stored annotations, in the data folder.
	 */
	static final String ANNOTATIONS_FILE = "storedAnnotations.xml";

	/**
	 * The menu bar: each item's name is the choice given to menuChoice.
	 */
	private static final String MENU_XML = "<eddMenu>"
			+ "<menu name='File'><menuItem name='Save annotations' description='Write the links, added nodes, corefs and geographical descriptions' keyStroke='control S'/></menu>"
			+ "<menu name='Edit'>"
			+ "<menuItem name='New link' description='Add an empty link to the link table' keyStroke='control L'/>"
			+ "<menuItem name='New added node' description='Add an empty added node to the entity table' keyStroke='control N'/>"
			+ "<menuItem name='Delete selected link' description='Delete the link selected in the link table'/>"
			+ "<menuItem name='Delete selected added node' description='Delete the added node selected in the entity table'/>"
			+ "</menu>"
			+ "<menu name='Reports'>"
			+ "<menu name='Persons'>"
			+ "<menuItem name='All persons' description='All persons of the register'/>"
			+ "<menuItem name='Persons with paragraphs' description='The persons who speak paragraphs'/>"
			+ "<menuItem name='Speakers with text' description='The speakers with the text they speak'/>"
			+ "<menuItem name='Table of speaking persons' description='Counts of paragraphs, entities and links of each speaker'/>"
			+ "<menuItem name='One person with text' description='One person, asked for by number, with the text spoken'/>"
			+ "</menu>"
			+ "<menuItem name='Info on a node' description='Information on the node with an id asked for'/>"
			+ "<menuItem name='Link types' description='The types of all links'/>"
			+ "<menuItem name='Added node types' description='The types of all added nodes'/>"
			+ "<menuItem name='Places' description='The place register'/>"
			+ "<menuItem name='Places as GML' description='The places with a geographical description, as GML'/>"
			+ "<menuItem name='Coref report' description='Counts of corefs of each kind of node'/>"
			+ "</menu>"
			+ "<menu name='Maps'>"
			+ "<menuItem name='Map of all links' description='RDF, GML layers and error log from all links' keyStroke='control M'/>"
			+ "<menuItem name='Map of a paragraph range' description='The map of the links of the paragraphs from a first to a last number'/>"
			+ "<menuItem name='Map of this paragraph' description='The map of the links of the paragraph shown'/>"
			+ "<menuItem name='Map of one speaker' description='The map of the links of the paragraphs a person speaks'/>"
			+ "<menuItem name='Parts lists of the last map' description='The part-of relations of the places of the last map'/>"
			+ "</menu>"
			+ "<menu name='Navigate'><menuItem name='Go to paragraph' description='Show the paragraph with a given number' keyStroke='control G'/></menu>"
			+ "</eddMenu>";

	/**
	 * The reports of the menu that ask nothing.
	 */
	private static final List<String> REPORTS = Arrays.asList("All persons", "Persons with paragraphs",
			"Speakers with text", "Table of speaking persons", "Link types", "Added node types", "Places",
			"Places as GML", "Coref report");

	/**
	 * The reports of the menu that are HTML; the others are plain text.
	 */
	private static final List<String> HTML_REPORTS = Arrays.asList("Table of speaking persons", "Info on a node",
			"Link types", "Added node types", "Places");

	/**
	 * The window this runner is the content pane of.
	 */
	public JFrame mainFrame;

	/**
	 * The local folder of the data, ending with a separator.
	 */
	private String myPathStoredFiles;

	/**
	 * True when the data was read from the web folder: then nothing is written.
	 */
	private boolean runningDemo = false;

	/**
	 * The TEI text.
	 */
	private Document teiRootNode;

	/**
	 * Every element of the text with an xml:id, in document order.
	 */
	private GeoModelElement[] myElements;

	/**
	 * The elements of the text, by xml:id.
	 */
	private Map<String, GeoModelElement> elementIndex = new HashMap<String, GeoModelElement>();

	/**
	 * The paragraphs of the text, in document order: the nodes shown one at a time.
	 */
	private Element[] paraNodes;

	/**
	 * The number in paraNodes of each paragraph, by xml:id.
	 */
	private Map<String, Integer> paraNumberIndex = new HashMap<String, Integer>();

	/**
	 * The number in paraNodes of the paragraph shown.
	 */
	private int currentNodeNumber = 0;

	/**
	 * True while the Text tab is shown: then its tables hold what the user types, kept in the model
	 * on leaving the tab or choosing a menu job.
	 */
	private boolean textTabShown = true;

	private GeoModelPersonReg myGeoModelPersonReg;
	private GeoModelPlaceReg myGeoModelPlaceReg;
	private AddedNodeSet myAddedNodeSet;
	private GeoModelLinkSet myGeoModelLinkSet;
	private GeoModelCoref myGeoModelCoref;
	private NodeListView myNodeListView;
	private GeoModelTableViewEntities myGeoModelTableViewEntities;
	private GeoModelTableViewProperties myGeoModelTableViewProperties;
	private GeoModelProperties myGeoModelProperties;
	private GeoModelAddedNodes myGeoModelAddedNodes;
	private GeoModelNetworkVisualise myGeoModelNetworkVisualise;

	/**
	 * The tabs: Text, Coref, Properties, Added nodes and Network.
	 */
	private JTabbedPane myTabs;

	/**
	 * The traversal of the last map made, null before the first.
	 */
	private GraphTraversal myLastGraphTraversal;

	/**
	 * Read the data, build the model and lay out the window, showing the first paragraph.
	 * 
	 * @param inFrame
	 *            the window this runner becomes the content pane of; its menu bar is set here.
	 */
	public GeoModelRunner(JFrame inFrame) {
		super(new BorderLayout());
		mainFrame = inFrame;
		myPathStoredFiles = System.getProperty("geomodel.path", GeoModel.PATH_STORED_FILES);
		if (!myPathStoredFiles.endsWith("/")) {
			myPathStoredFiles += "/";
		}
		try {
			buildModel();
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException("The data in " + myPathStoredFiles + " is malformed: " + e.getMessage(), e);
		}
		loadStoredAnnotations();
		layOut();
		myNodeListView.renewText(getTextFromSelectedNode(0), getIdFromThisNode());
		populateNodeTable();
	}

	/**
	 * Read a file of the data: from the local folder, or from the web folder when running demo.
	 * 
	 * @param fileName
	 *            the name of the file.
	 * @return the document, or null if it cannot be read.
	 */
	private Document readDataFile(String fileName) {
		if (runningDemo) {
			return DomUtils.parseXMLUrl(System.getProperty("geomodel.url", GeoModel.URL_STORED_FILES) + fileName);
		}
		return DomUtils.parseXMLFile(myPathStoredFiles + fileName);
	}

	/**
	 * Read a file of the data that must be there.
	 * 
	 * @param fileName
	 *            the name of the file.
	 * @return the document element of the file.
	 */
	private Element readRequiredDataFile(String fileName) {
		Document doc = readDataFile(fileName);
		if (doc == null) {
			throw new IllegalStateException("Cannot read " + fileName + " from " + (runningDemo ? "the web folder." : myPathStoredFiles));
		}
		return doc.getDocumentElement();
	}

	/**
	 * Read the text and the registers and build the model from them.
	 * 
	 * @throws DatatypeConfigurationException
	 *             if the registers or their links are malformed.
	 */
	private void buildModel() throws DatatypeConfigurationException {
		teiRootNode = readDataFile(TEXT_FILE);
		if (teiRootNode == null) {
			runningDemo = true;
			teiRootNode = readRequiredDataFile(TEXT_FILE).getOwnerDocument();
		}
		// The elements with an id, chained in document order.
		NodeList allElements = teiRootNode.getElementsByTagName("*");
		GeoModelElement prevElement = null;
		int countElements = 0;
		GeoModelElement[] tempElements = new GeoModelElement[allElements.getLength()];
		for (int i = 0; i < allElements.getLength(); i++) {
			Element thisElem = (Element) allElements.item(i);
			if (thisElem.getAttribute("xml:id").length() > 0) {
				GeoModelElement thisElement = new GeoModelElement(this, thisElem);
				if (prevElement != null) {
					prevElement.setNextElement(thisElement);
				}
				prevElement = thisElement;
				tempElements[countElements++] = thisElement;
				elementIndex.put(thisElement.getId(), thisElement);
			}
		}
		myElements = new GeoModelElement[countElements];
		System.arraycopy(tempElements, 0, myElements, 0, countElements);
		// The paragraphs of the body are the nodes shown.
		NodeList bodies = teiRootNode.getElementsByTagName("body");
		Element textRoot = bodies.getLength() > 0 ? (Element) bodies.item(0) : teiRootNode.getDocumentElement();
		NodeList paras = textRoot.getElementsByTagName("p");
		paraNodes = new Element[paras.getLength()];
		for (int i = 0; i < paras.getLength(); i++) {
			paraNodes[i] = (Element) paras.item(i);
			paraNumberIndex.put(paraNodes[i].getAttribute("xml:id"), i);
		}

		GeoModelPersonTitCat myGeoModelPersonTitCat = new GeoModelPersonTitCat(teiRootNode.getElementsByTagName("taxonomy"));
		myGeoModelPersonReg = new GeoModelPersonReg(this, readRequiredDataFile(PERSON_REG_FILE), myGeoModelPersonTitCat);
		myGeoModelPersonReg.addLinksPersonregNamenodes(readRequiredDataFile(PERSON_LINKS_FILE));
		myGeoModelPersonReg.addSpeakersOfParagraphs(readRequiredDataFile(SPEAKER_LINKS_FILE));
		myGeoModelPlaceReg = new GeoModelPlaceReg(this, readRequiredDataFile(PLACE_REG_FILE));
		myAddedNodeSet = new AddedNodeSet(this);
		myGeoModelLinkSet = new GeoModelLinkSet(this);
		myGeoModelCoref = new GeoModelCoref(this);
	}

	/**
	 * Read the stored annotations back, if they are there: added nodes, links, person corefs,
	 * element corefs and the geographical descriptions of places.
	 */
	private void loadStoredAnnotations() {
		Document annotations = readDataFile(ANNOTATIONS_FILE);
		if (annotations == null) {
			return;
		}
		myAddedNodeSet.insertAddedNodes(annotations.getElementsByTagName("entity"));
		myGeoModelLinkSet.insertLinks(annotations.getElementsByTagName("property"));
		myGeoModelPersonReg.insertCorefs(annotations.getElementsByTagName("personCoref"));
		NodeList elementCorefs = annotations.getElementsByTagName("elementCoref");
		for (int i = 0; i < elementCorefs.getLength(); i++) {
			Element rowElem = (Element) elementCorefs.item(i);
			GeoModelElement thisElement = elementIndex.get(rowElem.getElementsByTagName("elementId").item(0).getTextContent());
			if (thisElement != null) {
				thisElement.setCorefId(rowElem.getElementsByTagName("corefId").item(0).getTextContent());
			}
		}
		try {
			myGeoModelPlaceReg.setGeoModelPlacesWithGeoInfo(annotations.getElementsByTagName("placeInfo"));
		} catch (GeoModelException | GeoLocationException e) {
			System.err.println("Stored geographical description not read: " + e.getMessage());
		}
	}

	/**
	 * Lay out the menu bar and the tabs Text, Coref, Properties, Added nodes and Network.
	 */
	private void layOut() {
		if (mainFrame != null) {
			mainFrame.setJMenuBar(new MenuStorage(MENU_XML, this).getMenuBar());
		}
		myNodeListView = new NodeListView(this);
		myGeoModelTableViewEntities = new GeoModelTableViewEntities(this);
		myGeoModelTableViewProperties = new GeoModelTableViewProperties(this);
		JSplitPane splitPaneTables = new JSplitPane(JSplitPane.VERTICAL_SPLIT, myGeoModelTableViewEntities,
				myGeoModelTableViewProperties);
		splitPaneTables.setDividerLocation(GeoModel.TABLE_DIVIDER);
		JSplitPane splitPaneText = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, myNodeListView, splitPaneTables);
		splitPaneText.setDividerLocation(GeoModel.MAIN_DIVIDER);

		myGeoModelCoref.loadPlaceRegTable();
		myGeoModelProperties = new GeoModelProperties(this);
		myGeoModelAddedNodes = new GeoModelAddedNodes(this);
		myGeoModelNetworkVisualise = new GeoModelNetworkVisualise(this);

		myTabs = new JTabbedPane();
		myTabs.addTab("Text", splitPaneText);
		myTabs.addTab("Coref", myGeoModelCoref);
		myTabs.addTab("Properties", myGeoModelProperties);
		myTabs.addTab("Added nodes", myGeoModelAddedNodes);
		myTabs.addTab("Network", myGeoModelNetworkVisualise);
		// Leaving the Text tab keeps what was typed there, and showing it again shows the model as it
		// is then. The Properties and Added nodes tabs show the links and added nodes as they are when
		// chosen.
		myTabs.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent inEvent) {
				if (myTabs.getSelectedIndex() == 0) {
					if (!textTabShown) {
						textTabShown = true;
						populateNodeTable();
					}
					return;
				}
				String message = keepTextTab();
				if (message != null) {
					myTabs.setSelectedIndex(0);
					MessageViewer.errMessage(mainFrame, message);
					return;
				}
				textTabShown = false;
				if (myTabs.getSelectedComponent() == myGeoModelProperties) {
					myGeoModelProperties.refreshTable();
				} else if (myTabs.getSelectedComponent() == myGeoModelAddedNodes) {
					myGeoModelAddedNodes.refreshTable();
				}
			}
		});
		add(myTabs, BorderLayout.CENTER);
	}

	/*
	 * -------------------------------------------------------------------------- 
	 * Lookups
	 * --------------------------------------------------------------------------
	 */

	/**
	 * Find the node with the given id: an element of the text, a person, a place, a link or an
	 * added node.
	 * 
	 * @param id
	 *            the id.
	 * @return the node, or null when no node has the id.
	 */
	public GeoModelLinkable findNodeWithId(String id) {
		if (id == null) {
			return null;
		}
		GeoModelLinkable found = elementIndex.get(id);
		if (found == null && id.startsWith("person")) {
			try {
				found = myGeoModelPersonReg.getGeoModelPersonFromId(id);
			} catch (NumberFormatException e) {
				found = null;
			}
		}
		if (found == null) {
			found = myGeoModelPlaceReg.getGeoModelPlace(id);
		}
		if (found == null) {
			found = myGeoModelLinkSet.getLink(id);
		}
		if (found == null) {
			found = myAddedNodeSet.getAddedNode(id);
		}
		return found;
	}

	/**
	 * Get the id of the paragraph a node of the text lies in.
	 * 
	 * @param nodeId
	 *            the id of the node, numbered in the paragraphs' scheme.
	 * @return the id of the paragraph, or null when the id is not of that scheme or no paragraph
	 *         is found.
	 */
	public String getIdOfSurroundingPara(String nodeId) {
		if (nodeId == null || !nodeId.matches("Schn1_[0-9]+")) {
			return null;
		}
		return myNodeListView.getIdOfSurroundingPara(nodeId);
	}

	/**
	 * Get the text of the paragraph a node of the text lies in.
	 * 
	 * @param nodeId
	 *            the id of the node.
	 * @param tagged
	 *            true to keep the tags of the paragraph's content.
	 * @return the text, "" when no paragraph is found.
	 */
	public String getTextFromSurroundingPara(String nodeId, boolean tagged) {
		String paraId = getIdOfSurroundingPara(nodeId);
		if (paraId == null) {
			return "";
		}
		return myNodeListView.getTextFromSurroundingPara(paraId, tagged);
	}

	/**
	 * Get the text of the paragraph with the given id.
	 * 
	 * @param nodeId
	 *            the id of the paragraph.
	 * @param tagged
	 *            true to keep the tags of the paragraph's content.
	 * @return the text, "" when no paragraph has the id.
	 */
	String getTextFromNodeNumber(String nodeId, boolean tagged) {
		int nodeNumber = findNodeNumberFromNodeId(nodeId);
		if (nodeNumber < 0) {
			return "";
		}
		if (tagged) {
			try {
				return DomUtils.xmlNodeContents(paraNodes[nodeNumber]);
			} catch (IOException e) {
				return "";
			}
		}
		return paraNodes[nodeNumber].getTextContent();
	}

	/**
	 * Find the page a node of the text starts on: the n of the nearest pb element before it.
	 * 
	 * @param nodeId
	 *            the id of the node.
	 * @return the page number, "" when the node is unknown or no page break comes before it.
	 */
	public String findPageNumForNode(String nodeId) {
		GeoModelElement thisElement = nodeId == null ? null : elementIndex.get(nodeId);
		String pageNum = "";
		if (thisElement != null) {
			NodeList pageBreaks = teiRootNode.getElementsByTagName("pb");
			for (int i = 0; i < pageBreaks.getLength(); i++) {
				Element pageBreak = (Element) pageBreaks.item(i);
				if ((pageBreak.compareDocumentPosition(thisElement.myDomElement) & Node.DOCUMENT_POSITION_FOLLOWING) == 0) {
					break;
				}
				pageNum = pageBreak.getAttribute("n");
			}
		}
		return pageNum;
	}

	/*
	 * -------------------------------------------------------------------------- 
	 * Node navigation
	 * --------------------------------------------------------------------------
	 */

	/**
	 * Find the number of the paragraph with the given id.
	 * 
	 * @param nodeId
	 *            the id of the paragraph.
	 * @return its number, -1 when no paragraph has the id.
	 */
	int findNodeNumberFromNodeId(String nodeId) {
		Integer nodeNumber = paraNumberIndex.get(nodeId);
		return nodeNumber == null ? -1 : nodeNumber.intValue();
	}

	/**
	 * Move to the next paragraph, unless at the last one.
	 * 
	 * @return the text of the paragraph moved to.
	 */
	String getTextFromNextNode() {
		if (currentNodeNumber < paraNodes.length - 1) {
			currentNodeNumber++;
		}
		return getTextFromThisNode();
	}

	/**
	 * Move to the previous paragraph, unless at the first one.
	 * 
	 * @return the text of the paragraph moved to.
	 */
	String getTextFromPrevNode() {
		if (currentNodeNumber > 0) {
			currentNodeNumber--;
		}
		return getTextFromThisNode();
	}

	/**
	 * Get the text of the paragraph shown.
	 * 
	 * @return the text.
	 */
	String getTextFromThisNode() {
		return paraNodes[currentNodeNumber].getTextContent();
	}

	/**
	 * Move to the paragraph with the given number.
	 * 
	 * @param nodeNumber
	 *            the number of the paragraph.
	 * @return the text of the paragraph.
	 */
	String getTextFromSelectedNode(int nodeNumber) {
		currentNodeNumber = nodeNumber;
		return getTextFromThisNode();
	}

	/**
	 * Get the id of the paragraph shown.
	 * 
	 * @return the id.
	 */
	String getIdFromThisNode() {
		return paraNodes[currentNodeNumber].getAttribute("xml:id");
	}

	/*
	 * -------------------------------------------------------------------------- 
	 * The Text tab's tables
	 * --------------------------------------------------------------------------
	 */

	/**
	 * Fill the Text tab's tables for the paragraph shown: its name and date elements and its added
	 * nodes, and every link from or to them once.
	 */
	void populateNodeTable() {
		myGeoModelTableViewEntities.clearTable();
		myGeoModelTableViewProperties.clearTable();
		NodeList paraElements = paraNodes[currentNodeNumber].getElementsByTagName("*");
		for (int i = 0; i < paraElements.getLength(); i++) {
			String nodeName = paraElements.item(i).getNodeName();
			GeoModelElement thisElement = elementIndex.get(((Element) paraElements.item(i)).getAttribute("xml:id"));
			if (thisElement != null && (nodeName.equals("name") || nodeName.equals("date"))) {
				myGeoModelTableViewEntities.putLine(thisElement.getId(), thisElement.getType(), thisElement.toString(),
						thisElement.getCorefId(), getGeoDescr(thisElement.getCorefId()));
			}
		}
		AddedNode[] addedNodes = myAddedNodeSet.getAddedNodeByParent(getIdFromThisNode());
		if (addedNodes != null) {
			for (int i = 0; i < addedNodes.length; i++) {
				if (addedNodes[i] != null) {
					myGeoModelTableViewEntities.putLine(addedNodes[i].getId(), addedNodes[i].getType(),
							addedNodes[i].getContent(), addedNodes[i].getCorefId(), getGeoDescr(addedNodes[i].getCorefId()));
				}
			}
		}
		String[] nodeIds = myGeoModelTableViewEntities.getAllNodeIds();
		for (int i = 0; i < nodeIds.length; i++) {
			putLinksInTable(myGeoModelLinkSet.getLinkFrom(nodeIds[i]));
			putLinksInTable(myGeoModelLinkSet.getLinkTo(nodeIds[i]));
		}
	}

	/**
	 * Put the links not yet there into the Text tab's link table.
	 * 
	 * @param inLinks
	 *            the links, may be null or hold nulls.
	 */
	private void putLinksInTable(GeoModelLink[] inLinks) {
		if (inLinks == null) {
			return;
		}
		for (int i = 0; i < inLinks.length; i++) {
			if (inLinks[i] != null && !myGeoModelTableViewProperties.linkInTable(inLinks[i].getId())) {
				myGeoModelTableViewProperties.putLine(inLinks[i].getId(), inLinks[i].getType(),
						inLinks[i].getFrom().getId(), inLinks[i].getTo().getId());
			}
		}
	}

	/**
	 * Get the geographical description of the place a coref id names.
	 * 
	 * @param corefId
	 *            the coref id.
	 * @return the description, "" when the id names no place.
	 */
	private String getGeoDescr(String corefId) {
		GeoModelPlace thisPlace = myGeoModelPlaceReg.getGeoModelPlace(corefId);
		return thisPlace == null ? "" : thisPlace.getGeographicalDescription();
	}

	/**
	 * Keep what was typed in the Text tab's tables, as keepNodeTable, and show the geographical
	 * descriptions refused.
	 */
	void leaveNodeTable() {
		String refused = keepNodeTable();
		if (refused != null) {
			MessageViewer.errMessage(mainFrame, refused);
		}
	}

	/**
	 * Keep what was typed in the Text tab's tables, as keepNodeTable, for a menu job or another tab.
	 * 
	 * @return null when all was kept, else what was refused or went wrong.
	 */
	String keepTextTab() {
		try {
			return keepNodeTable();
		} catch (NullPointerException e) {
			return "Link value formatted wrong. Correct or delete.\n" + e.toString();
		}
	}

	/**
	 * Keep what was typed in the Text tab's tables, when it is shown: the added nodes, the changed
	 * coref ids of the elements, the changed geographical descriptions of the places the coref ids
	 * name, and the new links. A refused description leaves the place as it was.
	 * 
	 * @return null, or the messages of the geographical descriptions refused.
	 */
	String keepNodeTable() {
		if (!textTabShown) {
			return null;
		}
		Document entityDoc;
		Document linkDoc;
		try {
			entityDoc = myGeoModelTableViewEntities.getTableAsXml();
			linkDoc = myGeoModelTableViewProperties.getTableAsXml();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("No XML parser.", e);
		}
		NodeList rows = entityDoc.getElementsByTagName("row");
		// A description is changed when it is not the one shown for the node's coref before this.
		Map<String, String> changedGeoDescrs = new HashMap<String, String>();
		for (int i = 0; i < rows.getLength(); i++) {
			Element rowElem = (Element) rows.item(i);
			GeoModelLinkable thisNode = findNodeWithId(rowElem.getElementsByTagName("nodeId").item(0).getTextContent());
			String geoDescr = rowElem.getElementsByTagName("geoDescr").item(0).getTextContent();
			if (thisNode != null && !geoDescr.equals(getGeoDescr(thisNode.getCorefId()))) {
				changedGeoDescrs.put(rowElem.getElementsByTagName("corefId").item(0).getTextContent().trim(), geoDescr);
			}
		}
		myAddedNodeSet.insertAddedNodes(entityDoc);
		for (int i = 0; i < rows.getLength(); i++) {
			Element rowElem = (Element) rows.item(i);
			GeoModelElement thisElement = elementIndex.get(rowElem.getElementsByTagName("nodeId").item(0).getTextContent());
			String corefId = rowElem.getElementsByTagName("corefId").item(0).getTextContent().trim();
			if (thisElement != null && corefId.length() > 0 && !corefId.equals(thisElement.getCorefId())) {
				thisElement.setCorefId(corefId);
			}
		}
		StringBuilder refused = new StringBuilder();
		EddTableModel entityTableModel = myGeoModelTableViewEntities.thisTableDialog.getTableModel();
		for (Map.Entry<String, String> change : changedGeoDescrs.entrySet()) {
			GeoModelPlace thisPlace = myGeoModelPlaceReg.getGeoModelPlace(change.getKey());
			if (thisPlace == null) {
				continue;
			}
			String oldGeoDescr = thisPlace.getGeographicalDescription();
			try {
				thisPlace.setGeographicalDescription(change.getValue());
			} catch (GeoModelException e) {
				refused.append(e.getMessage()).append("\n");
				try {
					thisPlace.setGeographicalDescription(oldGeoDescr);
				} catch (GeoModelException e2) {
					// A text the place refused before stays as it was.
				}
			}
			for (int i = 0; i < entityTableModel.getRowCount(); i++) {
				if (change.getKey().equals(entityTableModel.getValueAt(i, 5))) {
					entityTableModel.setValueAt(thisPlace.getGeographicalDescription(), i, 6);
				}
			}
		}
		myGeoModelLinkSet.insertLinks(linkDoc);
		return refused.length() > 0 ? refused.toString() : null;
	}

	/**
	 * Get the node id in the row of the Text tab's entity table whose Row column shows a number.
	 * 
	 * @param row
	 *            the number shown in the Row column.
	 * @return the node id, null when no row shows the number.
	 */
	String getNodeIdFromEntTable(int row) {
		EddTableModel entityTableModel = myGeoModelTableViewEntities.thisTableDialog.getTableModel();
		for (int i = 0; i < entityTableModel.getRowCount(); i++) {
			if (Integer.toString(row).equals(entityTableModel.getValueAt(i, 1))) {
				return myGeoModelTableViewEntities.getNodeIdInRow(i);
			}
		}
		return null;
	}

	/**
	 * A From or To cell of the link table was edited: a row number of the entity table becomes the
	 * node id in that row.
	 * 
	 * @param column
	 *            the column of the cell.
	 * @param row
	 *            the row of the cell.
	 */
	@Override
	public void cellLeft(int column, int row) {
		EddTableModel linkTableModel = myGeoModelTableViewProperties.thisTableDialog.getTableModel();
		Object value = linkTableModel.getValueAt(row, column);
		if (value == null) {
			return;
		}
		try {
			String nodeId = getNodeIdFromEntTable(Integer.parseInt(value.toString().trim()));
			if (nodeId != null) {
				linkTableModel.setValueAt(nodeId, row, column);
			}
		} catch (NumberFormatException e) {
			// Already a node id.
		}
	}

	/**
	 * Not in use.
	 */
	@Override
	public void rowSelected(String rowValue, String tableType) {
	}

	/**
	 * Not in use.
	 */
	@Override
	public void tableEscape() {
	}

	/*
	 * -------------------------------------------------------------------------- 
	 * Menu jobs
	 * --------------------------------------------------------------------------
	 */

	/**
	 * Do the job of the menu item chosen.
	 * 
	 * @param menuChoice
	 *            the name of the menu item.
	 */
	@Override
	public void menuChoice(String menuChoice) {
		String message = null;
		if (menuChoice.equals("Save annotations")) {
			MessageViewer.infoMessage(mainFrame, saveAnnotations());
		} else if (menuChoice.equals("New link")) {
			showTextTab();
			newLink();
		} else if (menuChoice.equals("New added node")) {
			showTextTab();
			newAddedNode();
		} else if (menuChoice.equals("Delete selected link")) {
			if (!showTextTab()) {
				message = deleteSelected(myGeoModelTableViewProperties, GeoModelLink.class);
			}
		} else if (menuChoice.equals("Delete selected added node")) {
			if (!showTextTab()) {
				message = deleteSelected(myGeoModelTableViewEntities, AddedNode.class);
			}
		} else if (menuChoice.equals("One person with text")) {
			message = showReport(menuChoice, MessageViewer.getInput(mainFrame, "Person number:"));
		} else if (menuChoice.equals("Info on a node")) {
			message = showReport(menuChoice, MessageViewer.getInput(mainFrame, "Node id:"));
		} else if (REPORTS.contains(menuChoice)) {
			message = showReport(menuChoice, "");
		} else if (menuChoice.equals("Map of all links")) {
			message = showMap("all", null, null);
		} else if (menuChoice.equals("Map of a paragraph range")) {
			String first = MessageViewer.getInput(mainFrame, "Number of the first paragraph:");
			String last = first == null ? null : MessageViewer.getInput(mainFrame, "Number of the last paragraph:");
			if (last != null) {
				message = showMap("range", first, last);
			}
		} else if (menuChoice.equals("Map of this paragraph")) {
			message = showMap("paragraph", getIdFromThisNode(), null);
		} else if (menuChoice.equals("Map of one speaker")) {
			String personId = MessageViewer.getInput(mainFrame, "Person id or number:");
			if (personId != null) {
				message = showMap("speaker", personId, null);
			}
		} else if (menuChoice.equals("Parts lists of the last map")) {
			if (myLastGraphTraversal == null) {
				message = "No map has been made yet.";
			} else {
				MessageViewer.longMessage(mainFrame, myLastGraphTraversal.dumpPartsLists(), menuChoice);
			}
		} else if (menuChoice.equals("Go to paragraph")) {
			String number = MessageViewer.getInput(mainFrame, "Go to paragraph number:");
			if (number != null) {
				message = gotoParagraph(number);
			}
		}
		if (message != null) {
			MessageViewer.errMessage(mainFrame, message);
		}
	}

	/**
	 * Write the stored annotations into the data folder: the links, the added nodes, the person
	 * and element corefs and the geographical descriptions of places. What was typed in the Text
	 * tab's tables is kept first. Nothing is written when running demo.
	 * 
	 * @return what was done, to tell the user.
	 */
	String saveAnnotations() {
		if (runningDemo) {
			return "Running demo on the web data: nothing is written.";
		}
		String message = keepTextTab();
		if (message != null) {
			return message;
		}
		StringBuilder annotations = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<geoModel>\n");
		annotations.append(myGeoModelLinkSet.getLinkSet());
		annotations.append(myAddedNodeSet.getAddedNodeSet());
		annotations.append(myGeoModelPersonReg.getGeoModelPersonsWithChangedCoref());
		for (int i = 0; i < myElements.length; i++) {
			annotations.append(myElements[i].getRdf());
		}
		annotations.append(myGeoModelPlaceReg.getGeoModelPlacesWithGeoInfo());
		annotations.append("</geoModel>\n");
		try {
			FileUtils.writeTextFile(myPathStoredFiles + ANNOTATIONS_FILE, annotations.toString());
		} catch (IOException e) {
			return "Could not save the annotations: " + e.getMessage();
		}
		return "Annotations saved in " + myPathStoredFiles + ANNOTATIONS_FILE;
	}

	/**
	 * Show the Text tab, as a click on it does, for an Edit menu job, which acts on its tables.
	 * 
	 * @return true when another tab was shown before, false when the Text tab was.
	 */
	private boolean showTextTab() {
		if (textTabShown) {
			return false;
		}
		myTabs.setSelectedIndex(0);
		return true;
	}

	/**
	 * Add an empty link to the link set and a line for it to the Text tab's link table.
	 * 
	 * @return the id of the link.
	 */
	String newLink() {
		String linkId = myGeoModelLinkSet.createEmptyLink();
		myGeoModelTableViewProperties.putLine(linkId, "", "", "");
		return linkId;
	}

	/**
	 * Add an empty added node to the added node set and a line for it to the Text tab's entity
	 * table.
	 * 
	 * @return the id of the added node.
	 */
	String newAddedNode() {
		String nodeId = myAddedNodeSet.createEmptyAddedNode();
		myGeoModelTableViewEntities.putLine(nodeId, "", "", nodeId, "");
		return nodeId;
	}

	/**
	 * Delete the node of the selected line of a Text tab table, and the line. The links from or to
	 * a deleted added node, which the Text tab's link table shows, go with it, lines and all.
	 * 
	 * @param view
	 *            the table.
	 * @param type
	 *            the kind of node that may be deleted there.
	 * @return null when done, else what went wrong.
	 */
	String deleteSelected(GeoModelTableView view, Class<? extends GeoModelLinkable> type) {
		int selectedRow = view.getSelectedRow();
		GeoModelLinkable toDelete = findNodeWithId(view.getNodeIdInRow(selectedRow));
		if (!type.isInstance(toDelete)) {
			return "Select the line of " + (type == AddedNode.class ? "an added node" : "a link") + " first.";
		}
		toDelete.removeObject();
		view.thisTableDialog.removeRow(selectedRow);
		if (type == AddedNode.class) {
			TableDialog linkTable = myGeoModelTableViewProperties.thisTableDialog;
			for (int i = linkTable.getTableModel().getRowCount() - 1; i >= 0; i--) {
				GeoModelLink link = myGeoModelLinkSet.getLink(myGeoModelTableViewProperties.getNodeIdInRow(i));
				if (link != null && (link.getFrom() == toDelete || link.getTo() == toDelete)) {
					link.removeObject();
					linkTable.removeRow(i);
				}
			}
		}
		if (view == myGeoModelTableViewEntities) {
			// The Row column shows each line's position again, as putLine numbers new lines.
			for (int i = selectedRow; i < view.thisTableDialog.getTableModel().getRowCount(); i++) {
				view.thisTableDialog.getTableModel().setValueAt(Integer.toString(i), i, 1);
			}
		}
		return null;
	}

	/**
	 * Show a report in a message window, HTML reports as HTML. What was typed in the Text tab's
	 * tables is kept first.
	 * 
	 * @param reportName
	 *            the name of the report, as in the menu.
	 * @param asked
	 *            the person number or node id asked for; null when the user cancelled.
	 * @return null when shown or cancelled, else what went wrong.
	 */
	String showReport(String reportName, String asked) {
		if (asked == null) {
			return null;
		}
		String message = keepTextTab();
		if (message != null) {
			return message;
		}
		String report = getReport(reportName, asked.trim());
		if (report == null) {
			return reportName.equals("Info on a node") ? "No node with id " + asked + "." : "No person with number " + asked + ".";
		}
		MessageViewer.longMessage(mainFrame, report, reportName, HTML_REPORTS.contains(reportName) ? "text/html" : "text/plain",
				600, 300, 700, 300);
		return null;
	}

	/**
	 * Get a report of the menu.
	 * 
	 * @param reportName
	 *            the name of the report, as in the menu.
	 * @param asked
	 *            the person number of "One person with text" or the node id of "Info on a node".
	 * @return the report, or null when no person or node has what was asked for.
	 */
	String getReport(String reportName, String asked) {
		if (reportName.equals("All persons")) {
			return myGeoModelPersonReg.FormatAllPersonsFull();
		} else if (reportName.equals("Persons with paragraphs")) {
			return myGeoModelPersonReg.FormatAllPersonsWithParagraphsFull();
		} else if (reportName.equals("Speakers with text")) {
			return myGeoModelPersonReg.FormatAllSpeakersWithText();
		} else if (reportName.equals("Table of speaking persons")) {
			return myGeoModelPersonReg.tableOfSpeakingPersons();
		} else if (reportName.equals("One person with text")) {
			GeoModelPerson thisPerson;
			try {
				thisPerson = myGeoModelPersonReg.getGeoModelPersonFromId(Integer.parseInt(asked));
			} catch (NumberFormatException e) {
				thisPerson = null;
			}
			return thisPerson == null ? null : thisPerson.formatPersonFullWithText();
		} else if (reportName.equals("Info on a node")) {
			GeoModelLinkable thisNode = findNodeWithId(asked);
			return thisNode == null ? null : thisNode.getInfoHtml();
		} else if (reportName.equals("Link types")) {
			return myGeoModelLinkSet.getLinkTypesHtmlTable();
		} else if (reportName.equals("Added node types")) {
			return myAddedNodeSet.getAddedNodeTypesHtmlTable();
		} else if (reportName.equals("Places")) {
			return myGeoModelPlaceReg.getInfoHtml();
		} else if (reportName.equals("Places as GML")) {
			return myGeoModelPlaceReg.asGML();
		} else if (reportName.equals("Coref report")) {
			return myGeoModelCoref.toString();
		}
		return null;
	}

	/**
	 * Make a map and show the description of it. What was typed in the Text tab's tables is kept
	 * first.
	 * 
	 * @param kind
	 *            "all", "range" (from the paragraph number first to last), "paragraph" (the
	 *            paragraph with id first) or "speaker" (the person with id or number first).
	 * @param first
	 *            as kind says.
	 * @param last
	 *            as kind says.
	 * @return null when shown, else what went wrong.
	 */
	String showMap(String kind, String first, String last) {
		String message = keepTextTab();
		if (message != null) {
			return message;
		}
		String description;
		try {
			description = makeMap(kind, first, last);
		} catch (NumberFormatException e) {
			return "Not a number: " + e.getMessage();
		} catch (NullPointerException e) {
			return kind.equals("speaker") ? "No such person: " + first : "The map could not be made: " + e.toString();
		} catch (GeoModelLocationException e) {
			return "The map could not be made: " + e.getMessage();
		}
		MessageViewer.longMessage(mainFrame, description, "Map", "text/plain", 100, 100, 700, 600);
		return null;
	}

	/**
	 * Make a map from the links: the RDF, one GML file a layer, the error log and the relation maps
	 * are written under the map folder; when running demo, only the error log and the relation maps.
	 * 
	 * @param kind
	 *            as showMap.
	 * @param first
	 *            as showMap.
	 * @param last
	 *            as showMap.
	 * @return the description of the map.
	 * @throws GeoModelLocationException
	 *             if the links cannot be put on a map.
	 */
	String makeMap(String kind, String first, String last) throws GeoModelLocationException {
		GraphTraversal thisGraphTraversal = new GraphTraversal(this);
		new File(thisGraphTraversal.getMapPath() + "layerMaps").mkdirs();
		new File(thisGraphTraversal.getMapPath() + "possibilityMaps").mkdirs();
		String description;
		if (kind.equals("range")) {
			description = thisGraphTraversal.traverseAllLinks(Integer.parseInt(first.trim()), Integer.parseInt(last.trim()));
		} else if (kind.equals("paragraph")) {
			description = thisGraphTraversal.traverseAllLinks(new String[] {first});
		} else if (kind.equals("speaker")) {
			description = thisGraphTraversal.traverseAllLinks(first.trim());
		} else {
			String path = thisGraphTraversal.getMapPath() + "layerMaps/";
			description = thisGraphTraversal.traverseAllLinks(path + "rdfAll.rdf", path + "mapAll", path + "errorLogAll.txt");
		}
		myLastGraphTraversal = thisGraphTraversal;
		return description;
	}

	/**
	 * Show the paragraph with the given number, or the first one above it.
	 * 
	 * @param number
	 *            the number, as typed.
	 * @return null when done, else what went wrong.
	 */
	String gotoParagraph(String number) {
		try {
			myNodeListView.gotoPara(Integer.parseInt(number.trim()));
		} catch (NumberFormatException e) {
			return "Not a paragraph number: " + number;
		} catch (IllegalArgumentException e) {
			return "No paragraph at or after number " + number.trim() + ".";
		} catch (NullPointerException e) {
			return "Link value formatted wrong. Correct or delete.\n" + e.toString();
		}
		return null;
	}

	/*
	 * -------------------------------------------------------------------------- 
	 * Parts of the model
	 * --------------------------------------------------------------------------
	 */

	/**
	 * Is the data read from the web folder? Then nothing is written.
	 * 
	 * @return true when running demo.
	 */
	public boolean isRunningDemo() {
		return runningDemo;
	}

	/**
	 * Get every element of the text with an xml:id.
	 * 
	 * @return the elements, in document order.
	 */
	public GeoModelElement[] getElements() {
		return myElements;
	}

	/**
	 * Get the TEI text.
	 * 
	 * @return the text document.
	 */
	Document getTeiRootNode() {
		return teiRootNode;
	}

	/**
	 * Get the view of the paragraph shown.
	 * 
	 * @return the node list view.
	 */
	NodeListView getNodeListView() {
		return myNodeListView;
	}

	/**
	 * Get the coref component, the Coref tab.
	 * 
	 * @return the coref component.
	 */
	public GeoModelCoref getMyGeoModelCoref() {
		return myGeoModelCoref;
	}

	/**
	 * Get the Coref tab's table of place names.
	 * 
	 * @return the table view.
	 */
	GeoModelCorefTableView getMyGeoModelCorefTableView() {
		return myGeoModelCoref.getMyGeoModelCorefTableView();
	}

	/**
	 * Get the person register.
	 * 
	 * @return the person register.
	 */
	public GeoModelPersonReg getMyGeoModelPersonReg() {
		return myGeoModelPersonReg;
	}

	/**
	 * Get the place register.
	 * 
	 * @return the place register.
	 */
	public GeoModelPlaceReg getMyGeoModelPlaceReg() {
		return myGeoModelPlaceReg;
	}

	/**
	 * Get the link set.
	 * 
	 * @return the link set.
	 */
	public GeoModelLinkSet getMyGeoModelLinkSet() {
		return myGeoModelLinkSet;
	}

	/**
	 * Get the added node set.
	 * 
	 * @return the added node set.
	 */
	public AddedNodeSet getMyAddedNodeSet() {
		return myAddedNodeSet;
	}

	/**
	 * Get the Text tab's entity table.
	 * 
	 * @return the table view.
	 */
	GeoModelTableViewEntities getMyGeoModelTableViewEntities() {
		return myGeoModelTableViewEntities;
	}

	/**
	 * Get the Text tab's link table.
	 * 
	 * @return the table view.
	 */
	GeoModelTableViewProperties getMyGeoModelTableViewProperties() {
		return myGeoModelTableViewProperties;
	}

	/**
	 * Get the Properties tab.
	 * 
	 * @return the Properties tab.
	 */
	GeoModelProperties getMyGeoModelProperties() {
		return myGeoModelProperties;
	}

	/**
	 * Get the Added nodes tab.
	 * 
	 * @return the Added nodes tab.
	 */
	GeoModelAddedNodes getMyGeoModelAddedNodes() {
		return myGeoModelAddedNodes;
	}

	/**
	 * Get the Network tab.
	 * 
	 * @return the Network tab.
	 */
	GeoModelNetworkVisualise getMyGeoModelNetworkVisualise() {
		return myGeoModelNetworkVisualise;
	}

}
