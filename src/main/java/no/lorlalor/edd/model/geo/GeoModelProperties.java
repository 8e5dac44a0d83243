package no.lorlalor.edd.model.geo;

import javax.swing.JSplitPane;

import no.lorlalor.edd.utils.datautils.MessageViewer;
import no.lorlalor.edd.utils.datautils.TableCallbackInterface;

/**
 * Panel for working on the links of GeoModel and their types: the dashboard on the left and one
 * row a link on the right. The twin of GeoModelAddedNodes.
 */
public class GeoModelProperties extends JSplitPane implements TableCallbackInterface {

	private static final long serialVersionUID = 1L;

	/**
	 * The runner this panel belongs to.
	 */
	private GeoModelRunner myGeoModelRunner;

	/**
	 * The table of the links.
	 */
	private GeoModelPropertiesTableView myGeoModelPropertiesTableView;

	/**
	 * The buttons.
	 */
	private GeoModelPropertiesDashboard myGeoModelPropertiesDashboard;

	/**
	 * Constructor with the dashboard and the table, filled from the link set.
	 * 
	 * @param inGeoModelRunner
	 *            the runner whose links are shown.
	 */
	public GeoModelProperties(GeoModelRunner inGeoModelRunner) {
		super(JSplitPane.HORIZONTAL_SPLIT);
		myGeoModelRunner = inGeoModelRunner;
		myGeoModelPropertiesTableView = new GeoModelPropertiesTableView(this);
		myGeoModelPropertiesDashboard = new GeoModelPropertiesDashboard(this);
		setLeftComponent(myGeoModelPropertiesDashboard);
		setRightComponent(myGeoModelPropertiesTableView);
		setDividerLocation(GeoModel.PROPERTIES_MAIN_DIVIDER);
		loadTable();
	}

	/**
	 * Get the table of the links.
	 * 
	 * @return the table view.
	 */
	GeoModelPropertiesTableView getMyGeoModelPropertiesTableView() {
		return myGeoModelPropertiesTableView;
	}

	/**
	 * Put one row a link of the link set into the table.
	 */
	private void loadTable() {
		GeoModelLink[] allLinks = myGeoModelRunner.getMyGeoModelLinkSet().getAllLinks();
		for (int i = 0; i < allLinks.length; i++) {
			GeoModelLink thisLink = allLinks[i];
			// Empty links have no ends yet and are shown in the Text tab only.
			if (thisLink != null && !thisLink.isEmpty()) {
				String parsedType;
				try {
					parsedType = thisLink.getParsedType();
				} catch (GeoModelLinkException e) {
					parsedType = "";
				}
				GeoModelLinkable from = thisLink.getFrom();
				GeoModelLinkable to = thisLink.getTo();
				myGeoModelPropertiesTableView.putLine(thisLink.getId(), from.getId(), from.toString(),
						from.getIdOfPara(), getSpeaker(from.getIdOfPara()), to.getId(), to.toString(),
						to.getIdOfPara(), getSpeaker(to.getIdOfPara()), thisLink.getType(), parsedType);
			}
		}
	}

	/**
	 * Get the id of the speaker of a paragraph.
	 * 
	 * @param paraId
	 *            the id of the paragraph, may be null.
	 * @return the person id of the speaker, "" when unknown.
	 */
	private String getSpeaker(String paraId) {
		GeoModelPerson speakerPerson = myGeoModelRunner.getMyGeoModelPersonReg()
				.getGeoModelPersonFromSpeakerNodeId(paraId);
		if (speakerPerson != null) {
			return speakerPerson.getId();
		}
		return "";
	}

	/**
	 * Get the link of the selected line.
	 * 
	 * @return the link, or null when no line is selected.
	 */
	private GeoModelLink getSelectedLink() {
		return myGeoModelRunner.getMyGeoModelLinkSet().getLink(myGeoModelPropertiesTableView.getIdSelectedRow());
	}

	/**
	 * Store the type and the parsed type of the selected line in its link, then refresh the
	 * table.
	 */
	void saveTypeChanges() {
		GeoModelLink linkForUpdate = getSelectedLink();
		if (linkForUpdate == null) {
			return;
		}
		linkForUpdate.setType(myGeoModelPropertiesTableView.getTypeInSelectedRow());
		try {
			linkForUpdate.setParsedType(myGeoModelPropertiesTableView.getParsedTypeInSelectedRow());
		} catch (GeoModelLinkException e) {
			MessageViewer.infoMessage(myGeoModelRunner.mainFrame,
					"Cannot save parsed link type, it does not parse.\n" + e.getMessage());
		}
		refreshTable();
	}

	/**
	 * Ask for a new parsed type and store it in the links of all the selected lines. Work stops at
	 * a value that does not parse.
	 */
	void saveParsedTypeSelectedLines() {
		String newParsedType = MessageViewer.getInput(myGeoModelRunner.mainFrame,
				"New value for the parsed type for these lines:");
		if (newParsedType != null && !newParsedType.equals("")) {
			String message = setParsedTypeSelectedLines(newParsedType);
			if (message == null) {
				refreshTable();
			} else {
				MessageViewer.infoMessage(myGeoModelRunner.mainFrame, message);
			}
		}
	}

	/**
	 * Store a parsed type in the links of all the selected lines.
	 * 
	 * @param newParsedType
	 *            the parsed type, as XML.
	 * @return null when done, else why it was refused.
	 */
	String setParsedTypeSelectedLines(String newParsedType) {
		int[] selectedRows = myGeoModelPropertiesTableView.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++) {
			GeoModelLink linkForUpdate = myGeoModelRunner.getMyGeoModelLinkSet()
					.getLink(myGeoModelPropertiesTableView.getNodeIdInRow(selectedRows[i]));
			try {
				linkForUpdate.setParsedType(newParsedType);
			} catch (GeoModelLinkException e) {
				return "Cannot save parsed link type, it does not parse.\n" + e.getMessage();
			}
		}
		return null;
	}

	/**
	 * Delete the link of the selected line, then refresh the table.
	 */
	void deleteSelectedLine() {
		GeoModelLink linkToDelete = getSelectedLink();
		if (linkToDelete != null) {
			linkToDelete.removeObject();
		}
		refreshTable();
	}

	/**
	 * Load the table anew from the link set.
	 */
	void refreshTable() {
		myGeoModelPropertiesTableView.clearTable();
		loadTable();
	}

	/**
	 * Show the text of the paragraph of the selected line.
	 * 
	 * @param tagged
	 *            true to show the text with its tags.
	 */
	void popupText(boolean tagged) {
		if (myGeoModelPropertiesTableView.getSelectedRow() < 0) {
			return;
		}
		String paraId = myGeoModelPropertiesTableView.getParaIdInSelectedRow();
		MessageViewer.longMessage(myGeoModelRunner.mainFrame,
				myGeoModelRunner.getTextFromSurroundingPara(paraId, tagged),
				"Paragraph level element ID: " + paraId);
	}

	/**
	 * Show the HTML report of the link of the selected line.
	 */
	void linkReport() {
		GeoModelLink thisLink = getSelectedLink();
		if (thisLink != null) {
			MessageViewer.longMessage(myGeoModelRunner.mainFrame, thisLink.getInfoHtml(),
					"Link " + thisLink.getId(), "text/html", 600, 300, 700, 300);
		}
	}

	/**
	 * Not in use.
	 */
	@Override
	public void cellLeft(int column, int row) {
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

}
