/*
 * Left-hand control pane of the network view, split vertically with a stacked column of four
 * buttons on top and a label on the bottom showing the person restriction. A click arrives through
 * clickedEddButton, which matches the button's name and calls the matching method of the owning
 * GeoModelNetworkVisualise. That object then calls updateIdRestictPanel after restrictPerson, so
 * the label always shows the last restriction it stored.
 */
package no.lorlalor.edd.model.geo;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import no.lorlalor.edd.utils.dataeditor.EddButton;
import no.lorlalor.edd.utils.dataeditor.EddButtonInterface;
import no.lorlalor.edd.utils.dataeditor.EddButtonSet;

/** 
 * GeoModelNetworkVisualiseDashboard: The button set, etc. for the 
 *                   GeoModelNetworkVisualise tab. 
 */
public class GeoModelNetworkVisualiseDashboard extends JSplitPane implements EddButtonInterface {		
	

	private static final long serialVersionUID = 1L;
/**
 * Owner that receives every button action; set once in the constructor.
 */
private GeoModelNetworkVisualise myGeoModelNetworkVisualise;
  private EddButtonSet buttonsXml; 
  private JPanel buttonsPanel;
  private JPanel labelPanel;
  /**
   * Replaced by a new JLabel on each restriction update rather than edited in place.
   */
  private JLabel idLabel;
    
  /**
    * GeoModelNetworkVisualiseDashboard constructor: just constructing it
    * @param       calledFrom       the highest object
    */
  public GeoModelNetworkVisualiseDashboard(GeoModelNetworkVisualise calledFrom) {
    super(JSplitPane.VERTICAL_SPLIT);
    myGeoModelNetworkVisualise = calledFrom;

    buttonsPanel = new JPanel();
    // The four arrays are parallel: index i of each describes the same button, so they must keep
    // the same length and order.
    String[] iconUrls = {"http://www.images.example/icons/Back24.gif", 
  	                     "http://www.images.example/icons/Forward24.gif",
  			             "http://www.images.example/icons/Import16.gif",
		                 "http://www.images.example/icons/remove_16.png"};
    String[] tipTexts = {"Activate from entity",
                         "Activate to entity",
                         "Set activation to node",
                         "Restrict to one person"};
    // These names must equal the strings tested in clickedEddButton, or a click does nothing.
    String[] names = {"activateFrom", "activateTo", "activateAsk", "restrictPerson"};
    boolean[] enabled = {true, true, true, true};
    
    buttonsXml = new EddButtonSet(this, 10, 10, iconUrls, tipTexts, names, enabled);
    buttonsXml.setYAxis();
    buttonsPanel.add(buttonsXml);
    
    labelPanel = new JPanel();
    idLabel = new JLabel("R: ", JLabel.CENTER);
    idLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    labelPanel.add(idLabel);

    // The buttons go on top and the restriction label below, matching the vertical split.
    setTopComponent(buttonsPanel);
    setBottomComponent(labelPanel);
    // JSplitPane takes this as a pixel position, so the top pane keeps most of the height for the
    // buttons.
    setDividerLocation(725);
  }

  /**
   * updateIdRestictPanel: Updates the panel showing which person the
   *			  visulaisation window is restricted to.
   * @param     id        restricted id of person
   */
  void updateIdRestictPanel(int id) {
    // The old label is dropped before the new one is added, so the panel never holds two labels.
    labelPanel.removeAll();
    // A negative id means no restriction; restrictPerson sends -1 both when cleared and when the
    // input fails to parse. For example, id 3 shows "R: 3" and -1 shows "R: ".
    if ( id >= 0) {
      idLabel = new JLabel("R: " + id , JLabel.CENTER);
    } else {
      idLabel = new JLabel("R: " , JLabel.CENTER); 
    }
    idLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    labelPanel.add(idLabel);
    // Swing needs revalidate and repaint after children change, or the new label may not appear.
    labelPanel.revalidate();
    labelPanel.repaint();
  }

  /**
   * clickedEddButton: dispatches which button that was clicked to the
   *                    matching method in GeoModelNetworkVisualise. Requires
   *                    the EddButton interface. 
   * @param       button       the button cliecked
   */
  public void clickedEddButton(EddButton button) { 
    String choice = button.getMyName();
    // Any name not listed here is ignored without error.
    if (choice.equals("activateFrom")) {
      myGeoModelNetworkVisualise.activateFrom();
    } else if (choice.equals("activateTo")) {
      myGeoModelNetworkVisualise.activateTo();
    } else if (choice.equals("activateAsk")) {
      myGeoModelNetworkVisualise.activateAsk();
    } else if (choice.equals("restrictPerson")) {
      myGeoModelNetworkVisualise.restrictPerson();
    }
  }


}
