package no.lorlalor.edd.model.geo;

import java.io.IOException;

import no.lorlalor.edd.utils.datautils.ExtendableStringList;
import no.lorlalor.edd.utils.geoutils.GeoBoundingBox;
import no.lorlalor.edd.utils.geoutils.GeoLine;
import no.lorlalor.edd.utils.geoutils.GeoLocationException;
import no.lorlalor.edd.utils.geoutils.GeoPoint;
import no.lorlalor.edd.utils.xmlutils.DomUtils;
import no.lorlalor.edd.utils.xmlutils.ExtendableNodeList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A GeoModelPlace is an object referred to by a coref, as a place.
 * <p/>
 * The GeoModelPlace-objects are collected in an object of class GeoModelPlaceReg
 *
 */
public class GeoModelPlace implements GeoModelLinkable, GeoModelLocation {

    /**
     * The register gives access to the runner for resolving coref ids.
     */
    private GeoModelPlaceReg myGeoModelPlaceReg;

    /**
     * The names used to refer to this place in the articles.
     */
    private String[] placeNames;
    /**
     * The id of the name element, as specified in <name> elements in the article.
     * <p/>
     * The id is given by the place appearing first in the paragraph or table entry.
     */
    private String[] placeIds;
    /**
     * The original element. Can be name element alone, or paragraph or table entry.
     */
    private Element rootElement;

    /**
     * The corefs that target the place.
     */
    private ExtendableStringList corefBackList = new ExtendableStringList();
    /**
     * A textual description of the geographical outline of the place.
     */
    private String geoDescr = null;
    /**
     * Set by parseGeoDescr: text before and after the braced part, and the map type read from the
     * leading text.
     */
    private String descrBefore;
    private String descrAfter;
    private String mapType;
    /**
     * Point delimiting the area of the GeoModelPlace.
     */
    private GeoPoint around = null;
    /**
     * Line describing the GeoModelPlace.
     */
    private GeoLine line = null;
    /**
     * Bounding box delimiting the area of the GeoModelPlace.
     */
    private GeoBoundingBox bounding = null;

    /**
     * Constructor for a place object. Parses incoming place information.
     *
     * @param inGeoModelPlaceReg The master place register object of the model.
     * @param xmlFragment        An Element which is either a link (italic) or paragraph starting with italics.
     */
    GeoModelPlace(GeoModelPlaceReg inGeoModelPlaceReg, Element xmlFragment) {

        myGeoModelPlaceReg = inGeoModelPlaceReg;
        rootElement = xmlFragment;

        // Leading text and whitespace nodes are skipped, so only the first element child is
        // examined.
        int countItalicNode = 0;
        NodeList paraChildren = xmlFragment.getChildNodes();
        Node paraChild = paraChildren.item(countItalicNode);
        while (paraChild != null && paraChild.getNodeType() != Node.ELEMENT_NODE) {
            paraChild = paraChildren.item(++countItalicNode);
        }
        if (paraChild == null) {
            // In this case, and when the first element is not "hi", placeIds and placeNames stay
            // null. getId, toString and getFirstPlaceName depend on them.
            System.err.println("Not node in para: " + xmlFragment.getTextContent());
        } else {
            Element italicElem = (Element) paraChild;
            if (italicElem.getNodeName().equals("hi")) {
                // All name elements at any depth inside the italic element are collected, in
                // document order.
                NodeList italicChildren = italicElem.getElementsByTagName("name");
                int italicChildrenLength = italicChildren.getLength();
                placeIds = new String[italicChildrenLength];
                placeNames = new String[italicChildrenLength];
                for (int j = 0; j < italicChildrenLength; j++) {
                    Element placeNameElem = (Element) italicChildren.item(j);
                    placeIds[j] = placeNameElem.getAttribute("xml:id");
                    NodeList corrNodes = placeNameElem.getElementsByTagName("corr");
                    // When a corr element is present, the text of the first corr replaces the
                    // name's own text.
                    if (corrNodes == null || corrNodes.getLength() <= 0) {
                        placeNames[j] = placeNameElem.getTextContent();
                    } else {
                        placeNames[j] = corrNodes.item(0).getTextContent();
                    }

                }
            } else {
                System.err.println("Not italic first in para: " + xmlFragment.getTextContent());
            }
        }
    }

    public String getTextContent() {
        String returnString = rootElement.getTextContent();
        // Each run of whitespace becomes one space, e.g. "a\n   b" gives "a b".
        returnString = returnString.replaceAll("\\s+", " ");
        return returnString;
    }

    public String getXmlFragment() {
        try {
            return DomUtils.xmlNodeContents(this.rootElement);
        } catch (IOException e) {
            return "";
        }

    }

    public String getFirstPlaceName() {
        String placeName = null;
        // Walks backwards so the last assignment is the lowest non-null index. The result is the
        // first non-null name, or null when there is none.
        for (int i = placeNames.length - 1; i >= 0; i--) {
            if (placeNames[i] != null) {
                placeName = placeNames[i];
            }
        }
        return placeName;
    }

    @Override
    public boolean addCorefBacklink(String corefId) {
        corefBackList.addElem(corefId);
        return true;
    }

    @Override
    public String[] getCorefBacklinkList() {
        return corefBackList.getListNoNulls();
    }

    @Override
    public boolean removeCorefBacklink(String corefId) {
        // Only the first matching entry is nulled. The slot stays in the list, which is why
        // getCorefBacklinkList filters nulls.
        return corefBackList.nullFirstObjectInList(corefId);
    }

    @Override
    public String getCorefId() {
        return getId();
    }

    @Override
    public String getId() {
        // The place id is that of the first name element; an empty array throws.
        return placeIds[0];
    }

    @Override
    public String getInfoHtml() {
        String infoHtml;
        infoHtml = DomUtils.getXhtmlHeader("Place " + this.getId());
        infoHtml = infoHtml + this.getCoreHtml();
        infoHtml = infoHtml + DomUtils.getXhtmlFooter();
        return infoHtml;
    }

    public String getCoreHtml() {
        String infoHtml;
        infoHtml = "<h3>Place " + this.getId() + "</h3>\n";
        infoHtml = infoHtml + "<h4>Original text</h4>\n"
                + this.getTextContent();
        infoHtml = infoHtml + "<h4>Geographical description</h4>\n<p>"
                + getGeographicalDescription()
                + "</p>\n";
        infoHtml = infoHtml + "<h4>Corefs</h4>\n<table border='1'>\n"
                + "<tr><th>ID</th><th>Text</th><th>Paragraph</th><th>Page</th></tr>";

        // Walks every used slot of the backlink list; ids the runner cannot resolve are skipped.
        for (int i = 0; i < corefBackList.getNextFree(); i++) {
            String corefId = corefBackList.getElem(i);
            GeoModelLinkable corefObject = myGeoModelPlaceReg.getMyGeoModelRunner().findNodeWithId(corefId);
            if (corefObject != null) {
                infoHtml = infoHtml + corefObject.getHtmlTableTr();
            }
        }
        infoHtml = infoHtml + "</table>\n";
        return infoHtml;
    }

    @Override
    public boolean removeObject() {
        // Places cannot be removed or given a coref id; both calls always return false.
        return false;
    }

    @Override
    public boolean setCorefId(String corefId) {
        return false;
    }

    @Override
    public String toString() {
        return placeNames[0];
    }

    /**
     * Returns an array of information needed to build coref links table of places.
     * <p/>
     * The array consists of Strings.
     * <p/>
     * The rows are:
     * <p/>
     * placeId
     * <p/>
     * index of the name
     * <p/>
     * placeName
     * <p/>
     * the text content of the container itself
     *
     * @return Array of info-strings.
     */
    public String[][] getCorefInfo() {
        // One row per name element. The text column repeats the whole container text in each row.
        int numberOfLines = placeIds.length;
        String[][] returnArr = new String[numberOfLines][4];
        for (int i = 0; i < numberOfLines; i++) {
            returnArr[i][0] = placeIds[i];
            returnArr[i][1] = Integer.toString(i);
            returnArr[i][2] = placeNames[i];
            returnArr[i][3] = this.getTextContent();
        }

        return returnArr;
    }

    @Override
    public String getIdOfPara() {
        return null;
    }

    @Override
    public String getHtmlTableTr() {
        return "<tr><td>" + getId() + "</td>\n"
                + "<td>" + this.toString() + "</td>\n"
                + "<td>" + this.rootElement.getAttribute("xml:id") + "</td>\n"
                + "<td></td>"
                + "</tr>\n";
    }

    @Override
    public String getGeographicalDescription() {
        if (geoDescr == null) {
            return "";
        }
        return geoDescr;
    }

    @Override
    public void setGeographicalDescription(String description) throws GeoModelException {
        // The text is stored before parsing, so it is kept even when parsing throws.
        geoDescr = description;
        parseGeoDescr();
    }

    @Override
    public String getGeoInfo() {
        // Null or empty descriptions give "", not an empty placeInfo element.
        if (geoDescr == null || geoDescr.equals("")) {
            return "";
        }
        return "<placeInfo><placeId>" + this.getId() + "</placeId>"
                + "<geoDescr>" + geoDescr + "</geoDescr>"
                + "</placeInfo>\n";
    }

    @Override
    public String asGML() {
        // When several geometries are set, around wins over bounding, and bounding over line. Null
        // when none is set.
        if (around != null) {
            return around.asGML();
        } else if (bounding != null) {
            return bounding.asGML();
        } else if (line != null) {
            return line.asGML();
        } else {
            return null;
        }
    }

    /**
     * Parses the geographical description and splits it up as objects.
     * <p/>
     * The locations described in the part of the text within { } is parsed and put on GML format.
     *
     * @throws GeoModelException Thrown if unable to parse the description string.
     */
    private void parseGeoDescr() throws GeoModelException {

        descrBefore = ""; // The bit that can be skipped in the original text.
        descrAfter = "";// The bit that can be skipped in the original text.

        // The first '{' and the last '}' are used, so everything between them, including several
        // braced parts, is parsed as one fragment.
        int foundStart = geoDescr.indexOf('{');
        int foundEnd = geoDescr.lastIndexOf('}');
        int length = geoDescr.length();
        String[] geoElementNames = {"bounding", "around", "line"};

        // Takes the description before the xml bit as one.
        // The map type is not xml attribute, but at the beginning
        if (foundStart < 0) {
            // Without '{' the whole text is leading text; mapType and the geometry fields are left
            // as they were.
            descrBefore = geoDescr;
        } else if (foundEnd < 0) {
            throw new GeoModelException("Could not parse geographical description: " + geoDescr);
        } else {
            // Text before {
            if (foundStart > 0) {
                // The character just before '{' is also dropped. "Rektangel {x}" has foundStart
                // 10, giving substring(0, 9) = "Rektangel".
                descrBefore = geoDescr.substring(0, foundStart - 1).trim();
            }
            // Text after }
            if (foundEnd < length) {
                // foundEnd is always below length here. When '}' is the last character descrAfter
                // stays "".
                descrAfter = geoDescr.substring(foundEnd + 1).trim();
            }
            // Map type
            mapType = findMapType(descrBefore);
            // We make a proper XML fragment, containing the geoElements.
            String pseudoXml = geoDescr.substring(foundStart, foundEnd + 1);
            // Braces become angle brackets, e.g. "{line}..{/line}" becomes "<line>..</line>". The
            // geoExpr root lets several elements parse as one document.
            String xmlString = "<?xml version='1.0' encoding='UTF-8'?>\n<geoExpr>" + pseudoXml.replace('{', '<').replace('}', '>')
                    + "</geoExpr>";
            Document xmlDoc = DomUtils.parseStringAsXML(xmlString);

            if (xmlDoc == null) {
                throw new GeoModelException("Could not XML parse geographical description: " + geoDescr);
            }

            ExtendableNodeList geoTypeNodes = DomUtils.getElementsByTagNames(xmlDoc, geoElementNames);

            String tagName;

            // A later element of the same type replaces an earlier one. Fields are not cleared
            // first, so geometries from an earlier description survive when absent from this one.
            for (int i = 0; i < geoTypeNodes.getNextFree(); i++) {
                Element geoElem = (Element) geoTypeNodes.getElem(i);
                tagName = geoElem.getTagName();
                try {
                    if (tagName.equals("around")) {
                        around = new GeoPoint(geoElem, mapType, getId());
                    } else if (tagName.equals("line")) {
                        line = new GeoLine(geoElem, mapType, getId());
                    } else if (tagName.equals("bounding")) {
                        bounding = new GeoBoundingBox(geoElem, mapType, getId());
                    }
                } catch (GeoLocationException e) {
                    // A bad coordinate is reported and skipped; the remaining elements are still
                    // parsed.
                    System.err.println("Something wrong in the parsing of a coordinate in place " + placeIds[0] + ".\n"
                            + e.getMessage());
                }
            }
        }
    }


    private String findMapType(String inStr) {
        // Both known map types are nine characters long, so only the first nine characters are
        // compared. Shorter text gives "".
        if (inStr == null || inStr.length() < 9) {
            return "";
        }
        inStr = inStr.substring(0, 9);
        if (inStr.equals("Rektangel")) {
            return "Rektangel";
        }
        if (inStr.equals("Generalst")) {
            return "Generalst";
        }

        return "";
    }

    @Override
    public String getName() {
        return this.getFirstPlaceName();
    }

}
