package no.lorlalor.edd.model.geo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;

import no.lorlalor.edd.utils.xmlutils.DomUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The GeoModelPersonReg contains information about all persons registered.
 * <p/>
 * It contains a list of all the GeoModelPersons (up to 1000 objects).
 * <p/>
 * The GeoModelRunner uses the GeoModelPersonReg for outputting information.
 * <p/>
 * The GeoModelPersonReg can add additional information taken from other files for the same objects.
 * <p/>
 * The GeoModelPersonReg is built from the annotation files of persons.
 *
 */
public class GeoModelPersonReg {
	/**
	 * Array of persons, sparsely filled.
	 * Person 1, 2 and 4 have reference numbers 1, 2 and 4.
	 */
	private GeoModelPerson[] myGeoModelPersonSet = new GeoModelPerson[GeoModel.NUMBER_OF_PERSON_RECORDS];
	/**
	 * The list of titles and (social) categories of persons.
	 */
	private GeoModelPersonTitCat myGeoModelPersonTitCat;
	/**
	 * The GeoModelRunner used by this GeoModelPersonReg.
	 */
	private GeoModelRunner myGeoModelRunner;
	/**
	 * Uses an index to the GeoModelPerson objects.
	 */
	private Map<String, GeoModelPerson> geoModelNodeIdPersonIndex = new HashMap<String, GeoModelPerson>();
	private Map<String, GeoModelPerson> geoModelSpeakerNodePersonIndex = new HashMap<String, GeoModelPerson>();

	/**
	 * Constructor. Builds the set of GeoModelPersons. The other parts of building happens later.
	 *
	 * @param inGeoModelRunner   The GeoModelRunner used by this GeoModelPersonReg.
	 * @param rootNode           The Element of XML text used to initiate the Person Registry.
	 * @param inGeoModelPersonTitCat The list of titles and (social) categories of persons.
	 */
	GeoModelPersonReg(GeoModelRunner inGeoModelRunner,
						   Element rootNode,
						   GeoModelPersonTitCat inGeoModelPersonTitCat)
			throws NullPointerException {

		// The runner is kept so later link steps can resolve element ids through findNodeWithId.
		myGeoModelRunner = inGeoModelRunner;
		myGeoModelPersonTitCat = inGeoModelPersonTitCat;

		GeoModelPerson newPerson;

		// Whitespace between elements also counts as a child node, so the check below only throws
		// when the root has no children at all.
		NodeList personNodes = rootNode.getChildNodes();

		if (personNodes == null || personNodes.getLength() < 1) {
			throw new NullPointerException("GeoModelPersonReg: No child nodes for persons in incoming rootNode.");
		}


		int personNumber = 0;
		// Looping through all the listPerson children elements.
		for (int i = 0; i < personNodes.getLength(); i++) {
			Node thisPersonNode = personNodes.item(i);

			// Text and comment nodes between person elements are skipped; only element nodes
			// become persons.
			if (thisPersonNode.getNodeType() == Node.ELEMENT_NODE) {
				// A new Person is instantiated.
				newPerson = new GeoModelPerson((Element) thisPersonNode,
						this);
				// Each person is stored at the slot equal to its own reference number, which must
				// lie in 0..999. A later element with the same number replaces the earlier one.
				personNumber = newPerson.getOrigIdNum();
				myGeoModelPersonSet[personNumber] = newPerson;
			}
		}

	}

	/**
	 * Links the GeoModelPerson objects to their referring name nodes.
	 * <p/>
	 * Every person is supposed to have one or more refering names.
	 * <p/>
	 * The names and dates for the GeoModelPerson object are already read.
	 * <p/>
	 * The file contains lines on the form.
	 * <p/>
	 * {@code <link targets="#pers1 #Per1" />}
	 * <p/>
	 * Here 'pers1' is the integer number for the person, and #Per1 is the id of the refering name item.
	 * Each line contains one reference, but there can be several lines for each person.
	 *
	 * @param rootNode The Element of XML text containing the link elements.
	 * @throws javax.xml.datatype.DatatypeConfigurationException
	 */
	void addLinksPersonregNamenodes(Element rootNode)
			throws DatatypeConfigurationException {

		// Looping over all the relation elements.
		NodeList linkNodes = rootNode.getChildNodes();
		for (int i = 0; i < linkNodes.getLength(); i++) {
			Node linkNode = linkNodes.item(i);
			// Only elements named "link" are used; other children of the root are ignored.
			if (linkNode.getNodeType() == Node.ELEMENT_NODE && linkNode.getNodeName().equals("link")) {
				Element linkElement = (Element) linkNode;
				// The targets attribute contains a list of the sources and the targets of the relation.
				String targets = linkElement.getAttribute("targets");

				// Adds the actual named entity node with name to one of the objects in the personregister
				this.addLinkPersonregNamenode(targets);

			}
		}
	}

	/**
	 * Adds the actual named entity node with reference name to one of the objects in the personregister.
	 *
	 * @param inStr A string containing space separated ids for the person number and the named entity node.
	 *              For instance {@code "#pers1 #Per1"}.
	 * @throws javax.xml.datatype.DatatypeConfigurationException
	 */
	void addLinkPersonregNamenode(String inStr) throws DatatypeConfigurationException {
		// Getting pers1 and #Per1 from "#pers1 #Per1"
		String[] idPair = this.getIds(inStr);
		// Getting the reference number of the person from the id pers1.
		int personId = Integer.parseInt(idPair[0].substring(6));
		// We want a named entity with id given as the id of idPair.
		GeoModelLinkable nameNode = this.myGeoModelRunner.findNodeWithId(idPair[1]);

		// The person's slot must already be filled by the constructor. A later link with the same
		// name id replaces the person in the index.
		this.myGeoModelPersonSet[personId].addNameNode(nameNode);
		this.geoModelNodeIdPersonIndex.put(idPair[1], myGeoModelPersonSet[personId]);
	}

	void addSpeakersOfParagraphs(Element rootNode) throws DatatypeConfigurationException {
		// Looping over all the relation elements.
		NodeList linkNodes = rootNode.getChildNodes();
		for (int i = 0; i < linkNodes.getLength(); i++) {
			Node linkNode = linkNodes.item(i);
			if (linkNode.getNodeType() == Node.ELEMENT_NODE && linkNode.getNodeName().equals("link")) {
				Element linkElement = (Element) linkNode;
				// The targets attribute contains a list of the sources and the targets of the relation.
				String targets = linkElement.getAttribute("targets");



				// Adds the actual named entity node with name to one of the objects in the personregister
				this.addSpeakerOfParagraph(targets);
			}
		}
	}

	/**
	 * Same id format as addLinkPersonregNamenode. The person id must be longer than six
	 * characters, and its characters from position 6 on must parse as an integer.
	 */
	void addSpeakerOfParagraph(String inStr) throws DatatypeConfigurationException {
		// Getting pers1 and #Per1 from "#pers1 #Per1"
		String[] idPair = this.getIds(inStr);
		// Getting the reference number of the person from the id pers1.
		int personId = Integer.parseInt(idPair[0].substring(6));
		// We want a named entity with id given as the id of idPair.
		GeoModelLinkable nameNode = this.myGeoModelRunner.findNodeWithId(idPair[1]);
		this.myGeoModelPersonSet[personId].addSpeakerNode(nameNode);
		// A later link for the same speaker node id replaces the earlier person in the index.
		this.geoModelSpeakerNodePersonIndex.put(idPair[1], myGeoModelPersonSet[personId]);

	}

	/**
	 * Splits up a string on the form
	 * {@code "#pers1 #Per1"}
	 * into separate Strings, to be used as ids in the GeoModel.
	 *
	 * @param inStr Specification of linkdata, on format "#pers1 #Per1".
	 * @return A two element array containing the separate ids, on format {"pers1","Per1"}.
	 * @throws javax.xml.datatype.DatatypeConfigurationException
	 */
	String[] getIds(String inStr) throws DatatypeConfigurationException {

		// split on "#"
		String[] retStr = new String[2];
		// The string must contain exactly two '#'. The text before the first '#' is discarded; for
		// "#a #b" the parts are "", "a " and "b".
		String[] splitHash = inStr.split("#");
		if (splitHash.length == 3) {
			// The first id ends at the first space. Without a space indexOf gives -1 and substring
			// throws.
			String persId = splitHash[1].substring(0, splitHash[1].indexOf(' '));
			// "#pers1 #Per1"
			// The first position in the array retStr contains pers1.
			retStr[0] = persId;	// pers1
			// The second id is taken as it stands, including any trailing whitespace.
			retStr[1] = splitHash[2]; // Per1
		} else {
			throw new DatatypeConfigurationException("getIds: Wrong format on link string.");
		}
		return retStr;
	}

	/**
	 * Returns a string containing all the persons in the GeoModelPersonReg, each on a separate line.
	 *
	 * @return text String containing all the persons.
	 */
	String FormatAllPersonsFull() {
		String text = "";

		// Slots are visited in ascending reference number, so output is ordered by number. An
		// empty register gives "".
		for (int i = 0; i < GeoModel.NUMBER_OF_PERSON_RECORDS; i++) {
			if (myGeoModelPersonSet[i] != null) {
				text += myGeoModelPersonSet[i].formatPersonFull() + "\n";
			}
		}
		return text;
	}

	String FormatAllPersonsWithParagraphsFull() {
		String text = "";

		// Only persons with at least one speaker node are listed.
		for (int i = 0; i < GeoModel.NUMBER_OF_PERSON_RECORDS; i++) {
			if (myGeoModelPersonSet[i] != null) {
				if (myGeoModelPersonSet[i].getSpeakerNodeCount() > 0) {
					text += myGeoModelPersonSet[i].formatPersonFull() + "\n";
				}
			}
		}
		return text;
	}

	String FormatAllSpeakersWithText() {
		String text = "";

		for (int i = 0; i < GeoModel.NUMBER_OF_PERSON_RECORDS; i++) {
			if (myGeoModelPersonSet[i] != null) {
				if (myGeoModelPersonSet[i].getSpeakerNodeCount() > 0) {
					text += myGeoModelPersonSet[i].formatPersonSpeaker() + "\n";
				}
			}
		}
		return text;
	}

	GeoModelPersonTitCat getGeoModelPersonTitCat() {
		return myGeoModelPersonTitCat;
	}

	GeoModelPerson getGeoModelPersonFromPointingNodeId(String nodeId) {
		return geoModelNodeIdPersonIndex.get(nodeId);
	}

	GeoModelPerson getGeoModelPersonFromSpeakerNodeId(String nodeId) {
		return geoModelSpeakerNodePersonIndex.get(nodeId);
	}

	public GeoModelPerson getGeoModelPersonFromId(int id) {
		// Out-of-range numbers give null rather than an array exception.
		if (id < 0 || id >= GeoModel.NUMBER_OF_PERSON_RECORDS) return null;
		return myGeoModelPersonSet[id];
	}

	public GeoModelPerson getGeoModelPersonFromId(String idTxt) {
		// Null ids and ids of six characters or fewer give null. Otherwise the rest from position
		// 6 must be an integer, or NumberFormatException is thrown.
		if (idTxt == null || idTxt.length() <= 6) return null;
		return getGeoModelPersonFromId(Integer.parseInt(idTxt.substring(6)));
	}

	/**
	 * Returns a String with the rdf for the GeoModelPersons where the corefSet has changed.
	 *
	 * @return returnString String of RDF for all persons the the corefSet has changed.
	 */
	String getGeoModelPersonsWithChangedCoref() {

		String returnString = "";

		// Appends the getRdf output of every filled slot, in number order.
		for (int i = 0; i < GeoModel.NUMBER_OF_PERSON_RECORDS; i++) {
			if (myGeoModelPersonSet[i] != null) {
				returnString += myGeoModelPersonSet[i].getRdf();
			}
		}

		return returnString;
	}

	/**
	 * Insert the corefs from an xml file.
	 * <p/>
	 * The file can be on prescribed format.
	 *
	 * @param inNodeList A NodeList consisting of rows of personId, corefId and corefChangedDate.
	 */
	void insertCorefs(NodeList inNodeList) {

		Element rowElem;

		String personId;
		int personIdInt;
		String corefId;
		String dateString;
		long dateLong;

		for (int i = 0; i < inNodeList.getLength(); i++) {
			// Every item is cast to Element, so the list must hold only elements.
			rowElem = (Element) inNodeList.item(i);

			// A row without a personId element throws NullPointerException.
			personId = rowElem.getElementsByTagName("personId").item(0).getTextContent();

			// Rows whose id does not start with "pers", or is four characters or shorter, are
			// skipped silently.
			if (personId != null && personId.length() > 4 && personId.substring(0, 4).equals("pers")) {
				personIdInt = Integer.parseInt(personId.substring(6));
				corefId = rowElem.getElementsByTagName("corefId").item(0).getTextContent();
				// A missing date element or a non-numeric date both fall back to the current time
				// in epoch milliseconds.
				try {
					dateString = rowElem.getElementsByTagName("corefChangedDate").item(0).getTextContent();
					dateLong = Long.parseLong(dateString);
				} catch (NullPointerException e) {
					dateLong = (new Date()).getTime();
				} catch (NumberFormatException e) {
					dateLong = (new Date()).getTime();
				}

				// The slot for this number must hold a person.
				myGeoModelPersonSet[personIdInt].setCorefId(corefId, dateLong);

			}
		}
	}

	GeoModelRunner getMyGeoModelRunner() {
		return myGeoModelRunner;
	}

	/**
	 * Get html table listing all persons that has one or more speaker elements.
	 * <p/>
	 * Each spoken line has a reference to a person.
	 *
	 * @return A table in html format, with a line for each speaker.
	 */
	String tableOfSpeakingPersons() {

		// Six header columns; each row comes from getSpeakerStatisticsLine, one per person with
		// speaker nodes.
		StringBuffer htmlReturnBuf = new StringBuffer(DomUtils.getXhtmlHeader("All speaking persons"));
		htmlReturnBuf.append("<table border='1'>\n<tr>");
		htmlReturnBuf.append("<th>person #</th>");
		htmlReturnBuf.append("<th>name</th>");
		htmlReturnBuf.append("<th># paras</th>");
		htmlReturnBuf.append("<th># ent</th>");
		htmlReturnBuf.append("<th># prop</th>");
		htmlReturnBuf.append("<th># paras without prop/ent</th>");
		htmlReturnBuf.append("</tr>");


		for (int i = 0; i < GeoModel.NUMBER_OF_PERSON_RECORDS; i++) {
			if (myGeoModelPersonSet[i] != null) {
				if (myGeoModelPersonSet[i].getSpeakerNodeCount() > 0) {
					htmlReturnBuf.append(myGeoModelPersonSet[i].getSpeakerStatisticsLine());
				}
			}
		}
		htmlReturnBuf.append("</table>");
		htmlReturnBuf.append(DomUtils.getXhtmlFooter());

		return htmlReturnBuf.toString();
	}

	/**
	 * The internal array itself is returned: 1000 slots with nulls where no person exists, and
	 * writes by callers change the register.
	 */
	public GeoModelPerson[] getGeoModelPersons(){
		return this.myGeoModelPersonSet;
	}

}
