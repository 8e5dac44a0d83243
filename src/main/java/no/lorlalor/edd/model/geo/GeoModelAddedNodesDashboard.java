/*
 * Shows a column of icon buttons for the added-node panel and turns each click into an action on
 * the owning GeoModelAddedNodes. The constructor builds the button set from parallel arrays, and
 * clickedEddButton picks the action by matching the clicked button's name against those same
 * names.
 */
package no.lorlalor.edd.model.geo;

import javax.swing.JPanel;

import no.lorlalor.edd.utils.dataeditor.EddButton;
import no.lorlalor.edd.utils.dataeditor.EddButtonInterface;
import no.lorlalor.edd.utils.dataeditor.EddButtonSet;
import no.lorlalor.edd.utils.datautils.MessageViewer;

/**
 * Dashboard panel for GeoModelAddedNodes.
 * 
 */
public class GeoModelAddedNodesDashboard extends JPanel implements
		EddButtonInterface {

	private static final long serialVersionUID = 1L;
	/**
	 * Owning panel: it receives the save actions and provides the runner whose main frame parents
	 * the dialogs.
	 */
	private GeoModelAddedNodes myGeoModelAddedNodes;
	private EddButtonSet buttonsXml;

	/**
	 * Constructor.
	 */
	public GeoModelAddedNodesDashboard(GeoModelAddedNodes calledFrom) {
		myGeoModelAddedNodes = calledFrom;

		// These four arrays are parallel, so entry i of each describes the same button and all
		// must keep the same length and order.
		String[] iconUrls = {
				"http://icons.example/grafikk/check_16.png",
				"http://icons.example/grafikk/Import16.gif",
				"http://icons.example/grafikk/delete16.gif",
				"http://icons.example/grafikk/Refresh16.gif",
				"http://icons.example/grafikk/setel.png",
				"http://icons.example/grafikk/dokXml.png",
				"http://icons.example/grafikk/kjelde.gif" };
		String[] tipTexts = {
				"Store changes to the parsed content for the selected line",
				"Store new value in parsed content for all the selected lines",
				"Delete the selected line", "Refresh the list",
				"Show untagged full text of the first marked row",
				"Show tagged full text of the first marked row",
				"Get a report for this link" };
		// These names are the keys matched in clickedEddButton; renaming one here without changing
		// it there leaves that button with no matching branch, so its click does nothing.
		String[] names = { "saveTypeChanges", "saveParsedTypes", "deleteLine",
				"refresh", "popupText", "popupTextTagged", "linkReport", };
		boolean[] enabled = { true, true, true, true, true, true, true };
		buttonsXml = new EddButtonSet(this, 10, 10, iconUrls, tipTexts, names,
				enabled);
		buttonsXml.setYAxis();
		add(buttonsXml);
	}

	/**
	 * Handling the clicks on the buttons in the panel.
	 */
	public void clickedEddButton(EddButton button) {
		String choice = button.getMyName();
		if (choice.equals("saveTypeChanges")) {
			// Acts only on the single selected row, then reloads the table.
			myGeoModelAddedNodes.saveTypeChanges();
		} else if (choice.equals("saveParsedTypes")) {
			// Prompts once for a value and applies it to every selected row, stopping at the first
			// parse error.
			myGeoModelAddedNodes.saveParsedTypeSelectedLines();
		} else if (choice.equals("deleteLine")) {
			MessageViewer.errMessage(
					myGeoModelAddedNodes.getMyGeoModelRunner().mainFrame,
					"Not implemented.");
		} else if (choice.equals("refresh")) {
			MessageViewer.errMessage(
					myGeoModelAddedNodes.getMyGeoModelRunner().mainFrame,
					"Not implemented.");
		} else if (choice.equals("popupText")) {
			MessageViewer.errMessage(
					myGeoModelAddedNodes.getMyGeoModelRunner().mainFrame,
					"Not implemented.");
		} else if (choice.equals("popupTextTagged")) {
			MessageViewer.errMessage(
					myGeoModelAddedNodes.getMyGeoModelRunner().mainFrame,
					"Not implemented.");
		} else if (choice.equals("linkReport")) {
			MessageViewer.errMessage(
					myGeoModelAddedNodes.getMyGeoModelRunner().mainFrame,
					"Not implemented.");
		}
	}
}
