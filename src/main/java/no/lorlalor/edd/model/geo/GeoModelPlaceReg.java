package no.lorlalor.edd.model.geo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import no.lorlalor.edd.utils.datautils.ExtendableObjectList;
import no.lorlalor.edd.utils.datautils.ExtendableStringList;
import no.lorlalor.edd.utils.geoutils.GeoFeature;
import no.lorlalor.edd.utils.geoutils.GeoLocationException;
import no.lorlalor.edd.utils.xmlutils.DomUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A place registry for the model.
 *
 */
public class GeoModelPlaceReg {
    /**
     * The parent GeoModelRunner instance.
     */
    private GeoModelRunner myGeoModelRunner;
    /**
     * Data structure to hold references to all other records.
     */
    private Map<String, String> biblRecordsMaps;
    /**
     * Default constructor.
     * @param inGeoModelRunner The parent GeoModelRunner to be stored.
     * @param rootNode The root node from the parsed XML file to base the register on.
     */
    GeoModelPlaceReg(GeoModelRunner inGeoModelRunner, Element rootNode) {
        // The bibl map is filled before any paragraph is turned into a place, so it is complete by
        // the time each GeoModelPlace receives this registry.
        super();
        myGeoModelRunner = inGeoModelRunner;
        biblRecordsMaps = new HashMap<String, String>();
        // placeObjects is declared below the constructor without an initializer, so this
        // assignment must run before the paragraph loop stores into it.
        placeObjects = new HashMap<String, GeoModelPlace>();
        // getElementsByTagName matches bibl elements at any depth below the root, in document
        // order, not only direct children.
        NodeList biblRecs = rootNode.getElementsByTagName("bibl");
        for (int i = 0; i < biblRecs.getLength(); i++) {
            Element biblItem = (Element) biblRecs.item(i);
            String biblId = biblItem.getAttribute("xml:id");
            String biblTitle = biblItem.getTextContent();
            // A later bibl with the same xml:id replaces the earlier title.
            biblRecordsMaps.put(biblId, biblTitle);
        }
        // Every p element anywhere under the root becomes a place.
        NodeList placeParas = rootNode.getElementsByTagName("p");
        for (int i = 0; i < placeParas.getLength(); i++) {
            Element paraElem = (Element) placeParas.item(i);
            GeoModelPlace currentGeoModelPlace = new GeoModelPlace(this, paraElem);
            // A later paragraph whose place has the same id replaces the earlier one.
            placeObjects.put(currentGeoModelPlace.getId(), currentGeoModelPlace);
        }
    }
    /**
     * Data structure to hold references to all actual places.
     */
    private Map<String, GeoModelPlace> placeObjects;
    /**
     * Return this place registry as a HTML page.
     * @return The place registry as a HTML page.
     */
    public String getInfoHtml() {
        // HashMap iteration order is unspecified, so places may appear in any order in the page.
        String infoHtml = DomUtils.getXhtmlHeader("Places");
        Set<String> keys = placeObjects.keySet();
        Iterator<String> keyIter = keys.iterator();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            infoHtml = infoHtml + placeObjects.get(key).getCoreHtml();
        }
        infoHtml = infoHtml + DomUtils.getXhtmlFooter();
        return infoHtml;
    }
    /**
     * Return all corefs in this place registry as an ExtendableObjectList.
     * @return An ExtendableObjectList with each element consisting of an array of Strings as produced by GeoModelPlace.getCorefInfo().
     * @see no.lorlalor.edd.model.geo.GeoModelPlace#getCorefInfo()
     */
    public ExtendableObjectList getAllPlaces() {
        ExtendableObjectList returnList = new ExtendableObjectList();
        Set<String> keys = placeObjects.keySet();
        Iterator<String> keyIter = keys.iterator();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            // One place can yield several coref rows; they are added one by one, so the returned
            // list is flat.
            String[][] thisRecordList = placeObjects.get(key).getCorefInfo();
            for (String[] thisRecord: thisRecordList) {
                returnList.addElem(thisRecord);
            }
        }
        return returnList;
    }
    /**
     * Return the GeoModelPlace instance corresponding to the supplied id.
     * @param placeId The place to search for.
     * @return The associated GeoModelPlace
     */
    public GeoModelPlace getGeoModelPlace(String placeId) {
        // Returns null for an id that is not registered.
        return placeObjects.get(placeId);
    }
    /**
     * Return the GeoModelRunner instance this GeoModelPlaceReg belongs to.
     * @return The GeoModelRunner instance this GeoModelPlaceReg belongs to.
     */
    GeoModelRunner getMyGeoModelRunner() {
        return myGeoModelRunner;
    }
    /**
     * Return a string of RDF data corresponding to the places in this place registry with geographical information.
     * @return The RDF data as a string.
     */
    String getGeoModelPlacesWithGeoInfo() {
        StringBuffer rdfPlacesGeoInfo = new StringBuffer();
        Set<String> keys = placeObjects.keySet();
        Iterator<String> keyIter = keys.iterator();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            rdfPlacesGeoInfo.append(placeObjects.get(key).getGeoInfo());
        }
        return rdfPlacesGeoInfo.toString();
    }
    /**
     * Replace the geographical information in a place registry with information from a
     * supplied NodeList.
     * @param inNodeList The new geographical information for the place registry.
     */
    void setGeoModelPlacesWithGeoInfo(NodeList inNodeList) throws GeoModelException, GeoLocationException {
        for (int i = 0; i < inNodeList.getLength(); i++) {
            Element rowElem = (Element) inNodeList.item(i);
            
            // Each row is expected to hold a placeId child and a geoDescr child; only the first of
            // each is read.
            String placeId = rowElem.getElementsByTagName("placeId").item(0).getTextContent();
            // Only ids longer than four characters that start with "Sc1P" are applied; all other
            // rows are skipped silently.
            if (placeId != null && placeId.length() > 4 && placeId.substring(0,4).equals("Sc1P")) {
                // Assumes every id that passes the prefix test is a registered place.
                GeoModelPlace thisPlace = placeObjects.get(placeId);
                String geoDescr = rowElem.getElementsByTagName("geoDescr").item(0).getTextContent();
                thisPlace.setGeographicalDescription(geoDescr);
            }
        }
    }
    /**
     * Return this place registry as a GML string.
     * @return This place registry as a GML string.
     */
    public String asGML() {
        StringBuffer returnStrBuf = new StringBuffer(GeoFeature.getGmlHeader());
        Set<String> keys = placeObjects.keySet();
        Iterator<String> keyIter = keys.iterator();
        while (keyIter.hasNext()) {
            String key = keyIter.next();
            String gmlString = placeObjects.get(key).asGML();
            // Places that return null GML are left out, so the output can hold just the header and
            // footer.
            if (gmlString != null) {
                returnStrBuf.append(gmlString);
            }
        }
        returnStrBuf.append(GeoFeature.getGmlFooter());
        return returnStrBuf.toString();
    }
    /**
     * Accept an unknown list of words, replace them with the corresponding preferred coref and
     * return a list of words, one for each preferred word.
     * @param allPlaceIds The list of words to pre-process.
     * @return The preferred coref words, one in each element.
     */
    public String[] removeCorefDuplicates(ExtendableStringList allPlaceIds) {
        // Only indexes below getNextFree are visited, and null entries are left for
        // removeDuplicatesAndNulls to drop.
        for (int i = 0; i < allPlaceIds.getNextFree(); i++) {
            String elem = allPlaceIds.getElem(i);
            if (elem != null) {
                // The caller's list is changed in place. Two ids with the same preferred coref
                // become equal here, so three ids mapping to two preferred ids give two results.
                allPlaceIds.setElem(i, myGeoModelRunner.getMyGeoModelCoref().findMyPreferredCorefId(elem));
            }
        }
        return allPlaceIds.removeDuplicatesAndNulls();
    }
}
