/*
 * Left-hand panel of the coref view: five buttons stacked vertically above an empty panel, each
 * mapped by name to an action in clickedEddButton. The actions read selections from the coref
 * table and the place register table through GeoModelRunner and hand the IDs to GeoModelCoref,
 * which writes the coref values. The other buttons act on rows that loadPlaceNames puts into the
 * coref table.
 */
package no.lorlalor.edd.model.geo;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import no.lorlalor.edd.utils.dataeditor.EddButton;
import no.lorlalor.edd.utils.dataeditor.EddButtonInterface;
import no.lorlalor.edd.utils.dataeditor.EddButtonSet;
import no.lorlalor.edd.utils.datautils.ExtendableObjectList;
import no.lorlalor.edd.utils.datautils.MessageViewer;

/**
 * Dashboard for doing coref stuff
 */
@SuppressWarnings("unchecked")
public class GeoModelCorefDashboard extends JPanel implements EddButtonInterface {
	private GeoModelRunner myGeoModelRunner;
	private JSplitPane mainSplitPane;
	private EddButtonSet buttonsXml;
	private JPanel emptyPanel;
		
	public GeoModelCorefDashboard(GeoModelRunner calledFrom) {
		myGeoModelRunner = calledFrom;
		
		// The five arrays are matched by index, so the i-th icon, tip, name and enabled flag make
		// one button; a new button needs an entry in each array and a branch in clickedEddButton.
		String[] iconUrls = {
				"http://icons.example/grafikk/add_16.png",
				"http://icons.example/grafikk/grammatikk.png",
				"http://icons.example/grafikk/kjelde.gif",
				"http://icons.example/grafikk/setel.png",
				"http://icons.example/grafikk/dokXml.png"
		};
		
		String[] tipTexts = {
				"Load place name elements",
				"Coref selected rows",
				"Include the paragraph text on selected rows",
				"Show untagged full text of the first marked row",
				"Show tagged full text of the first marked row"
		};

		String[] names = {
				"loadPlaceNames",
				"corefRows",
				"textIntoRows", 
				"popupText", 
				"popupTextTagged"
		};

		boolean[] enabled = {
				true,
				true,
				true,
				true,
				true
		};
		
		buttonsXml = new EddButtonSet(this, 10, 10, iconUrls, tipTexts, names, enabled);
		buttonsXml.setYAxis();

		emptyPanel = new JPanel();
		
		mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, buttonsXml, emptyPanel); 
		mainSplitPane.setDividerLocation(GeoModel.COREF_LEFT_DIVIDER);
		add(mainSplitPane);		
	}
	
	/**
	 * Buttons
	 */

	public void clickedEddButton(EddButton button) {
		// Dispatches on the name taken from the names array; a name with no branch does nothing.
		final String choice = button.getMyName();
		if (choice.equals("loadPlaceNames")) {
			loadPlaceNames();
		} else if (choice.equals("corefRows")) {
			corefRows();
		} else if (choice.equals("textIntoRows")) {
			setTextIntoRows();
		} else if (choice.equals("popupText")) {
			popupText(false);
		} else if (choice.equals("popupTextTagged")) {
			popupText(true);
		}
	}
	
	void loadPlaceNames() {
		// Clears first because loadTable appends, so pressing twice would otherwise list each
		// place name twice.
		myGeoModelRunner.getMyGeoModelCorefTableView().clearTable();
		ExtendableObjectList placeNameList = myGeoModelRunner.getMyGeoModelCoref().getAllPlaceNamesFromTEI();
		myGeoModelRunner.getMyGeoModelCorefTableView().loadTable(placeNameList);
	}

	void corefRows() {
		// The selected place register row gives the main coref value, and every selected
		// place-name row receives it; with no register row selected the main ID is null.
		String[] idsForCoref = getIdsForSelectedPlaceNames();
		String idForPlaceReg = getIdForSelectedPlaceReg();
		try {
			if (!myGeoModelRunner.getMyGeoModelCoref().corefGeoModelLinkables(idForPlaceReg, idsForCoref)) {
				System.err.println("Something went wrong in GeoModelCoref.corefGeoModelLinkables.");
			} else {
				MessageViewer.infoMessage(myGeoModelRunner.mainFrame, "Coref value set to " + idForPlaceReg + "\nexcept for the preset where you answered no.");
			}
		} catch (GeoModelCorefErrorException e) {
			MessageViewer.errMessage(myGeoModelRunner.mainFrame, e.toString());
		}
	}

	void setTextIntoRows() {
		// Both arrays come from the same selection in the same order, so idsForText[i] belongs to
		// selectedRows[i]; column 6 is the Context column, filled with untagged paragraph text.
		int[] selectedRows = myGeoModelRunner.getMyGeoModelCorefTableView().getSelectedRows();
		String[] idsForText = getIdsForSelectedPlaceNames(); 
		int length = idsForText.length;
		for (int i=0; i<length; i++) {
			myGeoModelRunner.getMyGeoModelCorefTableView().setValueAt(myGeoModelRunner.getTextFromSurroundingPara(idsForText[i], false), selectedRows[i], 6);
		}		
	}
	
	void popupText(boolean tagged) {
		// Only the row getSelectedRow reports is shown, tagged or plain by the argument, with the
		// surrounding paragraph's ID in the title.
		int selectedRow = myGeoModelRunner.getMyGeoModelCorefTableView().getSelectedRow();
		String idForText = myGeoModelRunner.getMyGeoModelCorefTableView().getNodeIdInRow(selectedRow);
		MessageViewer.longMessage(myGeoModelRunner.mainFrame, 
				myGeoModelRunner.getTextFromSurroundingPara(idForText, tagged),
				"Paragraph level element ID: " + myGeoModelRunner.getIdOfSurroundingPara(idForText));
	}
	
	private String[] getIdsForSelectedPlaceNames() {
		int[] selectedRows = myGeoModelRunner.getMyGeoModelCorefTableView().getSelectedRows();
		String[] idsForSelected = new String[selectedRows.length];
		for (int i=0; i<selectedRows.length; i++) {
			idsForSelected[i] = myGeoModelRunner.getMyGeoModelCorefTableView().getNodeIdInRow(selectedRows[i]);
		}
		return idsForSelected;
	}
	
	private String getIdForSelectedPlaceReg() {
		int selectedRow = myGeoModelRunner.getMyGeoModelCoref().getMyGeoModelPlaceRegTableView().getSelectedRow();
		return myGeoModelRunner.getMyGeoModelCoref().getMyGeoModelPlaceRegTableView().getNodeIdInRow(selectedRow);
	}

}
