package no.lorlalor.edd.model.geo;

import java.util.HashMap;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The GeoModelPersonTitCat contains two small lists giving the names of the titles and social categories of the persons
 * in the Person Registry.
 * <p/>
 * The data for the GeoModelPersonTitCat object is built from the taxonomy part of the top xml file of the TUSTEP project.
 * <p/>
 * These lists are contained in a taxonomy within the header part of the xml of the TUSTEP source file.
 * For instance:
 * <p/>
 * {@code <taxonomy xml:id="category">
 * <desc xml:lang="no">Om persongruppen personen tilhører</desc>
 * <category xml:id="Ark">arkitektene (øvrige)</category>
 * ...
 * <category xml:id="Begr">de begripeliges (folk av høyere stand)</category>
 * </taxonomy>}   and
 * <p/>
 * {@code <taxonomy xml:id="title">
 * <desc xml:lang="no">Mulige titler på personene</desc>
 * <category xml:id="Ark">Arkitekt</category>
 * ...
 * <category xml:id="Stud">Student</category>
 * </taxonomy>}
 */
public class GeoModelPersonTitCat {

	/**
	 * Map with codes and titles used in person registry.
	 */
	private Map<String, String> titles = new HashMap<String, String>();
	/**
	 * Map with codes and categories used in person registry.
	 */
	private Map<String, String> categories = new HashMap<String, String>();

	/**
	 * Constructor.
	 * <p/>
	 * Creates the maps of titles and categories used by different persons in the person registry.
	 *
	 * @param taxNodes An XML NodeList with title/category information.
	 */
	GeoModelPersonTitCat(NodeList taxNodes) throws DatatypeConfigurationException {

		// Every node is cast to Element. Any taxonomy whose xml:id is neither "title" nor
		// "category" aborts construction.
		for (int i = 0; i < taxNodes.getLength(); i++) {
			Element taxElement = (Element) taxNodes.item(i);
			// Category elements are found at any depth below the taxonomy, in document order.
			NodeList catNodes = taxElement.getElementsByTagName("category");
			String attrVal = taxElement.getAttribute("xml:id");
			if (attrVal.equals("title")) {
				for (int j = 0; j < catNodes.getLength(); j++) {
					Element catElement = (Element) catNodes.item(j);
					// Text is trimmed. A repeated code keeps the last value.
					titles.put(catElement.getAttribute("xml:id"), catElement.getTextContent().trim());
				}
			} else if (attrVal.equals("category")) {
				for (int j = 0; j < catNodes.getLength(); j++) {
					Element catElement = (Element) catNodes.item(j);
					categories.put(catElement.getAttribute("xml:id"), catElement.getTextContent().trim());
				}
			}
			else {
				throw new DatatypeConfigurationException("GeoModelPersonTitCat: Wrong format on taxonomy.");
			}

		}
	}

	/**
	 * Returns the title corresponding to titCode in the title list of the person register.
	 *
	 * @param titCode A string with a title code for a person within the person registry.
	 * @return description of title for the title code.
	 */
	String getTitle(String titCode) {
		// One leading '#' is stripped, so "#Stud" and "Stud" give the same title. Unknown, null or
		// empty codes give null.
		if (titCode != null && titCode.length() > 0) {
			if (titCode.substring(0, 1).equals("#")) {
				titCode = titCode.substring(1);
			}
		}
		return titles.get(titCode);
	}

	/**
	 * Returns the category
	 * corresponding to catCode in the category list of the person register.
	 *
	 * @param catCode A string with a category code for a person within the person registry.
	 * @return description of category for the category code.
	 */
	String getCategory(String catCode) {
		if (catCode != null && catCode.length() > 0) {
			// Same '#' handling as getTitle, applied to the category map.
			if (catCode.substring(0, 1).equals("#")) {
				catCode = catCode.substring(1);
			}
		}
		return categories.get(catCode);
	}

}
