/*
 * Builds a panel holding a vertical row of seven buttons and passes each click on to the owning
 * GeoModelProperties, chosen by the button's name. The constructor fills four parallel arrays
 * (icons, tooltips, names, enabled flags) and hands them to EddButtonSet, giving this panel as the
 * EddButtonInterface that receives the clicks. clickedEddButton compares the clicked button's name
 * with the names set up here and calls the matching GeoModelProperties action. A name that matches
 * none of them does nothing.
 */
package no.lorlalor.edd.model.geo;

import javax.swing.JPanel;

import no.lorlalor.edd.utils.dataeditor.EddButton;
import no.lorlalor.edd.utils.dataeditor.EddButtonInterface;
import no.lorlalor.edd.utils.dataeditor.EddButtonSet;

/**
 * A panel with action buttons for the GeoModelProperties class.
 *
 */
public class GeoModelPropertiesDashboard extends JPanel implements EddButtonInterface {
    /**
     * Mandated by parent JPanel.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The parent GeoModelProperties instance.
     */
    private GeoModelProperties myGeoModelProperties;
    /**
     * The buttons EddButtonSet instance.
     */
    private EddButtonSet buttonsXml;
    /**
     * Default constructor, setting up the various button images, names, labels etc.
     * @param calledFrom The parent GeoModelProperties instance.
     */
    public GeoModelPropertiesDashboard(GeoModelProperties calledFrom) {
        super();
        this.myGeoModelProperties = calledFrom;
        // The four arrays line up by index: entry i in each describes the same button. Adding or
        // reordering a button therefore means changing all four at the same position.
        String[] iconUrls = {
                "http://icons.example/grafikk/check_16.png",
                "http://icons.example/grafikk/Import16.gif",
                "http://icons.example/grafikk/delete16.gif",
                "http://icons.example/grafikk/Refresh16.gif",
                "http://icons.example/grafikk/setel.png",
                "http://icons.example/grafikk/dokXml.png",
                "http://icons.example/grafikk/kjelde.gif"};
        String[] tipTexts = {
                "Store changes to the type of the selected line",
                "Store new value in parsed type for selected lines",
                "Delete the selected line",
                "Refresh the list",
                "Show untagged full text of the first marked row",
                "Show tagged full text of the first marked row",
                "Get a report for this link"};
        // These names are the strings clickedEddButton compares against. If one is renamed here
        // without the same change there, that button's clicks are silently ignored.
        String[] names = {
                "saveTypeChanges",
                "saveParsedTypes",
                "deleteLine",
                "refresh",
                "popupText",
                "popupTextTagged",
                "linkReport",
                };
        boolean[] enabled = {
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                };
        // Passing this gives the button set the receiver whose clickedEddButton is called when a
        // button is pressed.
        buttonsXml = new EddButtonSet(this, 10, 10, iconUrls, tipTexts, names, enabled);
        buttonsXml.setYAxis();
        add(buttonsXml);
    }
    /* (non-Javadoc)
     * @see no.lorlalor.edd.utils.dataeditor.EddButtonInterface#clickedEddButton(no.lorlalor.edd.utils.dataeditor.EddButton)
     */
    @Override
    public void clickedEddButton(EddButton button) {
        // The name read here is the one given in the names array when the button set was built.
        String choice =  button.getMyName();

        if (choice.equals("saveTypeChanges")) {
            myGeoModelProperties.saveTypeChanges();
        } else if (choice.equals("saveParsedTypes")) {
            myGeoModelProperties.saveParsedTypeSelectedLines();
        } else if (choice.equals("deleteLine")) {
            myGeoModelProperties.deleteSelectedLine();
        } else if (choice.equals("refresh")) {
            myGeoModelProperties.refreshTable();
        } else if (choice.equals("popupText")) {
            // Both popup buttons call popupText. The flag picks the untagged (false) or tagged
            // (true) full text, as the two tooltips describe.
            myGeoModelProperties.popupText(false);
        } else if (choice.equals("popupTextTagged")) {
            myGeoModelProperties.popupText(true);
        } else if (choice.equals("linkReport")) {
            myGeoModelProperties.linkReport();
        }
    }
 }
