package no.lorlalor.edd.model.geo;

import java.io.IOException;

import javax.swing.JSplitPane;

import no.lorlalor.edd.utils.datautils.MessageViewer;
import no.lorlalor.edd.utils.datautils.TableCallbackInterface;
import no.lorlalor.edd.utils.xmlutils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Panel for working on parsed types of the contents of added node texts in
 * GeoModel.
 */
public class GeoModelAddedNodes extends JSplitPane implements
		TableCallbackInterface {

	private static final long serialVersionUID = 1L;
	private GeoModelRunner myGeoModelRunner;
	private GeoModelAddedNodesTableView myGeoModelAddedNodesTableView;
	private GeoModelAddedNodesDashboard myGeoModelAddedNodesDashboard;

	/**
	 * Constructor with the dashboard and table part.
	 */
	public GeoModelAddedNodes(GeoModelRunner inGeoModelRunner) {
		// Dashboard on the left, table on the right. The divider at COREF_MAIN_DIVIDER (50 px)
		// leaves a narrow column for the buttons.
		super(JSplitPane.HORIZONTAL_SPLIT);
		myGeoModelRunner = inGeoModelRunner;
		myGeoModelAddedNodesTableView = new GeoModelAddedNodesTableView(this);
		myGeoModelAddedNodesDashboard = new GeoModelAddedNodesDashboard(this);
		setLeftComponent(myGeoModelAddedNodesDashboard);
		setRightComponent(myGeoModelAddedNodesTableView);
		setDividerLocation(GeoModel.COREF_MAIN_DIVIDER);
		// The table is filled in the constructor, so the runner's AddedNodeSet must already exist
		// when this panel is built.
		loadAddedNodeTable();
	}

	/**
	 * Get the reference to my GeoModelRunner.
	 * 
	 * @return the reference to my GeoModelRunner.
	 */
	GeoModelRunner getMyGeoModelRunner() {
		return myGeoModelRunner;
	}

	/**
	 * Load the information from the added nodes to the table.
	 */
	private void loadAddedNodeTable() {
		loadTable(myGeoModelRunner.getMyAddedNodeSet().getAddedNodeSet());
	}

	/**
	 * Load the given rdf into the table.
	 * 
	 * @param inRdf
	 *            the rdf to load.
	 */
	void loadTable(String inRdf) {

		// getAddedNodeSet returns concatenated fragments with no single root. The dummy element
		// turns them into one well-formed document. An empty set gives "<dummy></dummy>" and no
		// rows.
		inRdf = "<?xml version='1.0' encoding='utf-8'?><dummy>" + inRdf
				+ "</dummy>";
		Document docRdf = DomUtils.parseStringAsXML(inRdf);

		/* find all nodes in the RDF document with entity tag */
		NodeList entityNodes = docRdf.getElementsByTagName("entity");

		/* process the nodes one by one */
		for (int i = 0; i < entityNodes.getLength(); i++) {

			String nodeId, paraId, speaker, nodeType, corefId, nodeContent, infoTypeParsed;
			// Fields absent from an entity stay "", so the table never receives null.
			nodeId = paraId = speaker = nodeType = corefId = nodeContent = infoTypeParsed = "";

			Element thisEntElem = (Element) entityNodes.item(i);
			NodeList childNodes = thisEntElem.getChildNodes();
			/* process the children of the entity node */
			for (int j = 0; j < childNodes.getLength(); j++) {
				if (childNodes.item(j).getNodeType() == Node.ELEMENT_NODE) {
					Element thisChildElem = (Element) childNodes.item(j);
					String nodeName = thisChildElem.getNodeName();

					if (nodeName.equals("nodeId")) {
						nodeId = thisChildElem.getTextContent();
					} else if (nodeName.equals("nodeType")) {
						nodeType = thisChildElem.getTextContent();
					} else if (nodeName.equals("nodeContent")) {
						nodeContent = thisChildElem.getTextContent();
					} else if (nodeName.equals("infoTypeParsed")) {
						try {
							infoTypeParsed = DomUtils
									.xmlNodeContents(thisChildElem);
						} catch (IOException e) {
							// no need to go on catching it.
							infoTypeParsed = "";
						}
					}
				}
			}
			/* find the parent id */
			AddedNode thisAddedNode = myGeoModelRunner.getMyAddedNodeSet()
					.getAddedNode(nodeId);
			// Paragraph and coref ids come from the in-memory node, not the rdf. An unknown id
			// leaves both empty.
			if (thisAddedNode != null) {
				paraId = thisAddedNode.getIdOfPara();
				corefId = thisAddedNode.getCorefId();
			}

			// The speaker is looked up by paragraph id. An empty paraId is passed when the node is
			// unknown.
			GeoModelPerson speakerPerson = myGeoModelRunner
					.getMyGeoModelPersonReg().getGeoModelPersonFromSpeakerNodeId(
							paraId);
			if (speakerPerson != null) {
				speaker = speakerPerson.getId();
			}

			myGeoModelAddedNodesTableView.putLine(nodeId, paraId, speaker,
					nodeType, corefId, nodeContent, infoTypeParsed);
		}
	}

	/**
	 * An action to do when the user has left a cell in the JTable (depending on
	 * column and row).
	 * 
	 * @param column
	 *            the column left.
	 * @param row
	 *            the row left.
	 */
	public void cellLeft(int column, int row) {
		// not in use
	}

	/**
	 * Action to do when a row in the table has been selected, or has been
	 * selected for some other reason to mark something.
	 * 
	 * @param rowValue
	 *            value of the leftmost colum of the selected row.
	 * @param tableType
	 *            type of the table.
	 */
	public void rowSelected(String rowValue, String tableType) {
		// not in use
	}

	/**
	 * A method to handle a press on the escape button in the JTable.
	 * 
	 */
	public void tableEscape() {
		// not in use
	}

	/**
	 * Save type changes for the selected line in the table, then refresh the
	 * table.
	 */
	void saveTypeChanges() {
		String selectedId = myGeoModelAddedNodesTableView.getIdSelectedRow();
		String selectedParsedContent = myGeoModelAddedNodesTableView
				.getParsedContentsInSelectedRow();
		AddedNode addedNodeForUpdate = myGeoModelRunner.getMyAddedNodeSet()
				.getAddedNode(selectedId);
		// An empty edit leaves the node unchanged, but the table is still refreshed.
		if (selectedParsedContent != null
				&& !selectedParsedContent.equals("")) {
			// On a parse failure the user is told, and the refresh below still reloads the stored
			// value over the edit.
			try {
				addedNodeForUpdate.setParsedInfo(selectedParsedContent);
			} catch (GeoModelLinkException e) {
				MessageViewer
						.infoMessage(
								myGeoModelRunner.mainFrame,
								"Cannot save parsed added node data, it does not parse.\n"
										+ e.getMessage());
			}
		}
		refreshTable();
	}

	/**
	 * Refresh the table. The method is called for instance after saving a
	 * line.
	 */
	void refreshTable() {
		myGeoModelAddedNodesTableView.clearTable();
		loadAddedNodeTable();
	}

	/**
	 * Save new info about parsed contents for a list of selected lines.
	 */
	void saveParsedTypeSelectedLines() {
		boolean parseError = false;
		String newParsedContent = MessageViewer.getInput(
				myGeoModelRunner.mainFrame,
				"New value for the added node contents for these lines:");
		// Cancel (null) or empty input does nothing.
		if (newParsedContent != null && !newParsedContent.equals("")) {
			String[] idsForText = getIdsForSelectedAddedNodes();
			for (int i = 0; i < idsForText.length; i++) {
				// Work stops at the first node that fails to parse. With five lines selected and
				// the third failing, the first two keep the new value, the rest are untouched, and
				// the table is not refreshed.
				if (!parseError) {
					AddedNode addedNodeForUpdate = myGeoModelRunner
							.getMyAddedNodeSet().getAddedNode(idsForText[i]);
					try {
						addedNodeForUpdate.setParsedInfo(newParsedContent);
					} catch (GeoModelLinkException e) {
						MessageViewer
								.infoMessage(
										myGeoModelRunner.mainFrame,
										"Cannot save parsed added node data, it does not parse.\n"
												+ e.getMessage());
						parseError = true;
					}
				}
			}
			if (!parseError) {
				refreshTable();
			}
		}

	}

	/**
	 * Get an array of all the ids for the text selected in this selection box :
	 * one for each selected line
	 * 
	 * @return an array of ids for the text selected.
	 */
	private String[] getIdsForSelectedAddedNodes() {
		// Row indices from the view are mapped to node ids one by one, keeping selection order.
		int[] selectedRows = myGeoModelAddedNodesTableView
				.getSelectedRows();
		String[] idsForSelected = new String[selectedRows.length];
		for (int i = 0; i < selectedRows.length; i++)
			idsForSelected[i] = myGeoModelAddedNodesTableView
					.getNodeIdInRow(selectedRows[i]);
		return idsForSelected;
	}

}
