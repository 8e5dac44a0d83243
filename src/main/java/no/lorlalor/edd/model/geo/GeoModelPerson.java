package no.lorlalor.edd.model.geo;

import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;

import no.lorlalor.edd.utils.datautils.EddDataUtils;
import no.lorlalor.edd.utils.datautils.ExtendableObjectList;
import no.lorlalor.edd.utils.datautils.ExtendableStringList;
import no.lorlalor.edd.utils.xmlutils.DomUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class GeoModelPerson represents a person described in Schnitlers work. It is instantiated
 * by reading in the list of persons stored in the XML document for persons. It contains information
 * about their name, profession and other attributes. It can include references to name descriptions and 
 * appearances, which have to be added by reading the rest of the XML corpus.
 * 
 *
 */
public class GeoModelPerson implements GeoModelLinkable{
		
	private String mainName; // Canonical name of person
	private String[] altNames; // Alternative representations of name
	private int altNamesCount = 0; // For pointing out next free in altNames array
	private String title = ""; // Social rank, e.g. a noble family
	private String category = ""; // The position or function
	private ExtendableObjectList nameNodes = new ExtendableObjectList();
	/** nameNodes contain GeoModelElement objects */
	private int nameNodeCount = 0;
	private ExtendableObjectList speakerNodes = new ExtendableObjectList();
	/** speakerNodes contain GeoModelElement objects */
	private int speakerNodeCount = 0;
	private String myOrigId; // Original id of person
	private int myOrigIdNum; // Numeric original id of person, read from the id after its first six characters
	private GeoModelPersonReg myOwner; // The person register that contains this object
	
	/**
	 * Starts as the person's own id, meaning no coreference yet; corefChangedDate stays null until
	 * setCorefId changes it.
	 */
	private String corefId; // Identifier for coreference matching
	private Date corefChangedDate; // When coref came about
	
	/** ExtendableObjectList for storing GeoModelElement objects which have myPersonElement
	 *  with the value of corefId for me.
	 */
	ExtendableObjectList corefBackList = new ExtendableObjectList();
	
	private ExtendableObjectList oldCorefs;//metadata for coref-history

		
	/**
	 * Creates a new person object based on the DOM XML tree against a root <person> element and 
	 * the person register which created this. 
	 * 
	 * @param rootNode DOM XML tree against document root where a
	 * (persName?, socecStatus?, trait*, persRelation*, note?) combination is supported.
	 * @param inSchnitlerPersonReg Global person register in which the global list of names and statuses
	 * is stored.
	 */
	GeoModelPerson(Element rootNode, GeoModelPersonReg inSchnitlerPersonReg) {
		myOwner = inSchnitlerPersonReg;
		myOrigId = rootNode.getAttribute("xml:id");
		// The id must have more than six characters and only digits after them. For example,
		// "abcdef42" gives 42. Shorter ids throw StringIndexOutOfBoundsException, and non-digits
		// throw NumberFormatException.
		myOrigIdNum = Integer.parseInt(myOrigId.substring(6));
		corefId = myOrigId;
		corefChangedDate = null;
		oldCorefs = new ExtendableObjectList();
		// Scratch space caps variant names at 1000; one more throws
		// ArrayIndexOutOfBoundsException.
		String[] tempStringArray = new String[1000];
		String type;
		String name;
		// Extracting information about names appearing in the XML.
		// May set the main name and number of alternative names.
		NodeList nodeList = rootNode.getElementsByTagName("persName");
		// getElementsByTagName finds persName at any depth below rootNode, not only direct
		// children.
		for (int i=0; i<nodeList.getLength(); ++i) {
			Element element = (Element)nodeList.item(i);
			type = element.getAttribute("type");
			name = element.getTextContent();
			// With several main names the last one wins; with none mainName stays null. Other
			// types are ignored.
			if (type.equals("main")) {
				mainName = name;
			} else if (type.equals("variant")) {
				tempStringArray[altNamesCount ++] = name;
			}
		}

		// Copying over name array.
		altNames = new String[altNamesCount];
		for (int i=0; i<altNamesCount; ++i) {
			altNames[i] = tempStringArray[i];
		}

		// Extracting information about social status from the XML.
		// May set the title and category. Title is the social rank,
		// such as a noble family, and category is the position or function,
		// e.g. director or janitor.
		nodeList = rootNode.getElementsByTagName("socecStatus");
		for (int i=0; i<nodeList.getLength(); ++i) {
			Element element = (Element)nodeList.item(i);
			String scheme = element.getAttribute("scheme");
			// Codes are resolved through the owner's title/category table; the last matching
			// element of each scheme wins.
			if (scheme.equals("#title")) {
				title = myOwner.getGeoModelPersonTitCat().getTitle(element.getAttribute("code"));
			} else if (scheme.equals("#category")) {
				category = myOwner.getGeoModelPersonTitCat().getCategory(element.getAttribute("code"));
			} 
		}
		
	}
	
	/**
	 * Adds a name node to my list of names. The name node must be explicitly
	 * intialised elsewhere and must be a GeoModelElement.
	 * 
	 * @param nameNode
	 * @return
	 * @throws DatatypeConfigurationException
	 */
	int addNameNode(GeoModelLinkable nameNode) throws DatatypeConfigurationException {
		// Compares the exact class name, so subclasses of GeoModelElement are rejected too.
		if (nameNode.getClass().getName().equals("no.lorlalor.edd.model.geo.GeoModelElement")) {
			GeoModelElement newElem = (GeoModelElement) nameNode;
			nameNodes.addElem(newElem);
			// Gives the element a back-reference to this person; addSpeakerNode sets none.
			newElem.setMyPersonElement(this);
			// Returns the count after adding, so the first node gives 1.
			return ++nameNodeCount;
		} else {
			throw new DatatypeConfigurationException("Wrong type of argument to addNameNode:" +
					nameNode.getClass().getName());
		}
	}
	
	/**
	 * Adds a speaker node to the person entity. The speaker node must be explicitly
	 * intialised elsewhere and must be a GeoModelElement.
	 * 
	 * @param speakerNode
	 * @return
	 * @throws DatatypeConfigurationException
	 */
	int addSpeakerNode(GeoModelLinkable speakerNode) throws DatatypeConfigurationException {
		if (speakerNode.getClass().getName().equals("no.lorlalor.edd.model.geo.GeoModelElement")) {
			GeoModelElement newElem = (GeoModelElement) speakerNode;
			speakerNodes.addElem(newElem);
			return ++speakerNodeCount;
		} else {
			throw new DatatypeConfigurationException("Wrong type of argument to addNameNode:" +
					speakerNode.getClass().getName());
		}
	}
	
	

	/**
	 * Return name of person object. Returns a string with the name nodes of the
	 * person, separated by semicolons.
	 * 
	 * @see Object.toString()
	 */
	@Override
	public String toString() {
		String returnString = "";
		String addendum = "";
		Object[] objList = nameNodes.getList();
		for (int i=0; i<objList.length; ++i) {
			// The list can hold null slots, which are skipped.
			if (objList[i] != null) {
				GeoModelElement nameElem = (GeoModelElement) objList[i];
				returnString += (addendum + nameElem.toString());
				addendum = "; ";
			}
		}
		return returnString;
	}
	

	
	/**
	 * Returns text of review as it stood at the moment of calling only for Swing
	 * 
	 * @return
	 */
	String formatPersonFull() {
		int countParas = 0;
		int lengthParas = 0;
		String text = "Person "+ myOrigIdNum +"\n";
		text += "Main name: "+ mainName + "\n";
		text += "Other names: ";
		for (int i=0; i<altNamesCount; ++i) {
			text += altNames[i] + "; ";
		}
		// Drops the trailing "; ". With no alternative names it drops ": " instead, leaving "Other
		// names".
		text = text.substring(0, text.length()-2) + "\n";
		text += "Title: "+ title + "\t\tCategory: " + category + "\n";
		text += "Name nodes for this person: \n";
		Object [] objList = nameNodes.getList();
		for (int i=0; i<objList.length; ++i) {
			if (objList[i] != null) {
				GeoModelElement nameElem = (GeoModelElement) objList[i];
				text += nameElem.getId() + " - " + nameElem.toString() + "\n                            ";
			}
		}
		text += "\n";
		objList = speakerNodes.getList();
		for (int i=0,iEnd=objList.length; i<iEnd; ++i) {
			if (objList[i] != null) {
			GeoModelElement speakerElem = (GeoModelElement) objList[i];
				++countParas;
				lengthParas += speakerElem.myDomElement.getTextContent().length();
			}
		}
		// The guard avoids division by zero. The average is integer division, so 7 characters over
		// 2 paragraphs shows 3.
		if (countParas > 0) {
			text += "Number of paragraphs: " + countParas + "\nLength of paragraphs: "+ lengthParas+ " characters.\n"+
			"Average: "+ (lengthParas/countParas) + " characters/paragraph.";
		} else {
			text += "No paragraphs.\n";
		}
		return text + "\n\n";
	} // End of formatPersonFull

	
	
	/**
	 * Returns the main body (within <body></body>) text of formatPersonFullHtml as a HTML tree, 
	 * i.e. without the header.
	 * 
	 * @return
	 */
	String formatPersonFullHtmlCore() {
		String text = "<h1>Person "+ myOrigIdNum +"</h1>\n";
		text += "<h2>Main name: "+ mainName + "</h2>\n<h3>";
		text += "Other names:</h3> <p>";
		for (int i=0; i<altNamesCount; ++i) {
			text += altNames[i] + "; ";
		}
		text = text.substring(0, text.length() - (altNamesCount > 0 ? 2 : 0)) + "</p>\n";
		text += "<p><strong>Title:</strong> "+ title + "\t\t<strong>Category:</strong> " + category + "</p>\n";
		text += "<h3>Name nodes for this person:</h3> <p>";
		Object [] objList = nameNodes.getList();
		for (int i=0; i<objList.length; ++i) {
			if (objList[i] != null) {
				GeoModelElement nameElem = (GeoModelElement) objList[i];
				text += nameElem.getId() + " - " + nameElem.toString() + "<br>\n                            ";
			}
		}
		text += "</p>\n";
//		 Add co-references
		String[] corefList = myOwner.getMyGeoModelRunner().getMyGeoModelCoref().findAllMyCorefIds(this.getId());
		// A null or empty coref list leaves the section out.
		if (corefList != null && corefList.length > 0) {
			text += "<h4>Coref IDs</h4>\n<ul>\n";
			for (int i=0; i < corefList.length; i++)
				text += "<li>"+ corefList[i] + "</li>\n";	
			text += "</ul>\n";
		}
		return text;
	} // End of formatPersonFullHtmlCore
	

	
	/**
	 * Returns text for the person as speaker as it stood at the moment of calling,
	 * including the text of at most 20 paragraphs where the person is speaker.
	 * 
	 * @return
	 */
	String formatPersonSpeaker() {
		String returnReport = "Person "+ myOrigIdNum +"\n";
		returnReport += "Main name: "+ mainName + "\n";
		returnReport += "Other names: ";
		for (int i=0; i<altNamesCount; ++i) {
			returnReport += altNames[i] + "; ";
		}
		returnReport = returnReport.substring(0, returnReport.length()-2) + "\n";
		returnReport += "Title: "+ title + "\t\tCategory: " + category + "\n\n";
		StringBuilder spokenText = new StringBuilder();
		String comment = "";
		Object[] objList = speakerNodes.getList();
		int paraCount = objList.length;
		// Only the first 20 slots are read. Null slots count towards the 20, and the note is added
		// whenever the list has more than 20 slots.
		if (paraCount > 20) {
			paraCount = 20;
			comment = "More than 20 paragraphs - the rest are omitted.\n\n";
		}
		for (int i=0; i < paraCount; i++) {
			if (objList[i] != null) {
				GeoModelElement speakerElem = (GeoModelElement) objList[i];
				spokenText.append(speakerElem.myDomElement.getTextContent() + "\n\n");			
			}
		}
		return returnReport + spokenText.toString() + comment;
	} // End of formatPersonSpeaker

	
	
	
	/**
	 * Returns text of review as it stood at the moment of calling only for Swing.
	 * 
	 * @return
	 */
	String formatPersonFullWithText() {
		String returnReport = formatPersonFull();
		StringBuilder spokenText = new StringBuilder();
		Object[] objList = speakerNodes.getList();
		int paraCount = objList.length;
		for (int i=0; i < paraCount; i++) {
			if (objList[i] != null) {
				GeoModelElement speakerElem = (GeoModelElement) objList[i];
				spokenText.append(speakerElem.myDomElement.getTextContent() + "\n\n");			
			}
		}
		return returnReport + spokenText.toString();
	} // End of formatPersonFullWithText
	
	/**
	 * Returns the person and the text paragraphs where the person is speaker
	 * as a complete XHTML document.
	 * 
	 * @return
	 */
	String formatPersonFullWithTextHtml() {
		String returnReport = DomUtils.getXhtmlHeader("Person "+ myOrigId) + formatPersonFullHtmlCore();
		StringBuilder spokenText = new StringBuilder();
		Object[] objList = speakerNodes.getList();
		int paraCount = objList.length;
		for (int i=0; i < paraCount; i++) {
			if (objList[i] != null) {
				GeoModelElement speakerElem = (GeoModelElement) objList[i];
				spokenText.append("<p><strong>" + speakerElem.getId() + "</strong> " + speakerElem.myDomElement.getTextContent() + "</p>\n");			
			}
		}
		formatPersonStrings();
		returnReport += "<h2>Text paragraphs</h2>" + spokenText.toString() + DomUtils.getXhtmlFooter();
		return returnReport;
	} // End of formatPersonFullWithTextHtml
	
	
	/**
	 * Looks up the links from and to this person, prints the result string
	 * and returns it. The result string is empty.
	 * 
	 * @return
	 */
	private String formatPersonStrings() {
		String result = "";
	
		GeoModelLinkSet linkSet = myOwner.getMyGeoModelRunner().getMyGeoModelLinkSet();		
		linkSet.getLinkFrom(myOrigId);
		linkSet.getLinkTo(myOrigId);
		System.out.println(result);
		
		return result;
		
	}
	
	/**
	 * Returns id of schnitler person (n)
	 * @return
	 */
	int getOrigIdNum() {
		return myOrigIdNum;
	}
	
	/**
	 * Get canonical name of person
	 * 
	 * @return
	 */
	String getMainName() {
		return mainName;
	}
	
	

	/**
	 * Get string for original id of person.
	 * @see GeoModelLinkable#getId()
	 */
	@Override
	public String getId() {
		return myOrigId;
	}
	
	@Override
	public String getCorefId() {
		return corefId;
	}

	
	/**
	 * This function is a dummy function and always returns false.
	 * @see GeoModelLinkable#removeObject()
	 */
	@Override
	public boolean removeObject() {
		return false;
	}	
	
	/**
	 * Get the coref information for this person in pseudo-RDF 
	 */
	String getRdf() {
		// Only persons whose coref was changed produce output; the date is written as milliseconds
		// since the epoch.
		if (corefChangedDate != null) {
			return "<personCoref><personId>"+ getId() +"</personId><corefId>" + getCorefId()
				+"</corefId><corefChangedDate>"+ corefChangedDate.getTime()+
				"</corefChangedDate></personCoref>\n";
		} else {
			return "";
		}
	}
	
	/*
	 *  (non-Javadoc)
	 * @see GeoModelLinkable#setCorefId(java.lang.String)
	 */
	@Override
	public boolean setCorefId(String corefId) {
		// The same id changes nothing and records no history, but still returns true. A null
		// corefId throws NullPointerException.
		if (! corefId.equals(this.corefId)) {
			oldCorefs.addElem(corefId+new Date());//add metadata for history
			this.corefId = corefId;
			corefChangedDate = new Date();
			
			// The node with corefId must exist, as the result is used directly. The backlink is
			// added on that node before the pair is registered with the coref component.
			GeoModelLinkable corefBacklinkObject = getMyOwner().getMyGeoModelRunner().findNodeWithId(corefId);
			corefBacklinkObject.addCorefBacklink(getId());
			
			//add coref to registry
			myOwner.getMyGeoModelRunner().getMyGeoModelCoref().addCoref(getId(),corefId);
			
		}
		return true;
	}
	
	/**
	 * Set coref id as found in coref component, together with the date of change
	 */
	public boolean setCorefId(String corefId, long corefDate) {
		// Updates only this object: no backlink and no registration, with the date taken from the
		// given milliseconds.
		if (! corefId.equals(this.corefId)) {
			oldCorefs.addElem(corefId+new Date());//add metadata for history
			this.corefId = corefId;
			corefChangedDate = new Date(corefDate);
		}
		return true;
	}
 
	int getSpeakerNodeCount() {
		return speakerNodeCount;
	}

	/**
	 * Implements getInfoHtml by setting up a html structure as a string
	 * with header and footer and returning this.
	 * @return
	 */
	@Override
	public String getInfoHtml() {
		return formatPersonFullWithTextHtml();
	}
	
	/**
	 * Get the person register that contains this object.
	 * @return
	 */
	GeoModelPersonReg getMyOwner() {
		return myOwner;
	}
	
	/**
	 * Parameter corefStr is added to coref backlink list
	 * @param corefStr
	 * @return
	 */
	@Override
	public boolean addCorefBacklink(String corefStr) {
		// Duplicates are kept; removeCorefBacklink removes only the first match.
		corefBackList.addElem(corefStr);
		return true;
	}
	
	/**
	 * Returns the coref backlinks as a string array
	 */
	@Override
	public String[] getCorefBacklinkList() {
		// getListNoNulls skips slots emptied by removeCorefBacklink.
		Object[] backListObj = corefBackList.getListNoNulls();
		String[] returnStringArr = new String[backListObj.length];
		for (int i=0; i < backListObj.length; i++) {
			returnStringArr[i] = (String) backListObj[i];
		}
		return returnStringArr;
	}
	
	/**
	 * Removes the first occurrence of corefId from the coref backlink list
	 * @param corefId 
	 * @return 
	 */
	@Override
	public boolean removeCorefBacklink(String corefId) {
		return corefBackList.nullFirstObjectInList(corefId);
	}

	/**
	 * Returns null for this class
	 */
	@Override
	public String getIdOfPara() {
		return null;
	}
	
	/**
	 * Returns six-cell table row with data of the entity's statistics. 
	 */
	String getSpeakerStatisticsLine() {
		String returnString = "";
		int countProp = 0;
		int countEnt = 0;
		int countWithoutEnt = 0;
		
		// List to contain all Ids of linkable entities
		ExtendableObjectList listOfEntIds = new ExtendableObjectList(this.getId());
		// Ids before this index have had their links counted already.
		int countedIds = 0;
		
		// Go through all speaker nodes to find name descriptions
		for (int i=0; i < speakerNodeCount; i++) {
			// Counts name and date elements plus standoff nodes of this speaker node.
			int countEntLocal = 0;
			// Get GeoModelElement containing added data about speaker node.
			GeoModelElement speakerGMElem = (GeoModelElement) speakerNodes.getElem(i);
			// Get the DOM XML tree representing the speaker node.
			Element speakerElem = speakerGMElem.myDomElement;
			String speakerNodeId = speakerGMElem.getId();

			// Look for linkable elements in speaker node as DOM, put ids in list
			NodeList listNodes = speakerElem.getElementsByTagName("name");
			countEntLocal = listNodes.getLength();
			for (int k = 0; k < listNodes.getLength(); k++) {
				Element childElem = (Element) listNodes.item(k);
				listOfEntIds.addElem(childElem.getAttribute("xml:id"));
			}
			listNodes = speakerElem.getElementsByTagName("date");
			countEntLocal += listNodes.getLength();
			for (int k = 0; k < listNodes.getLength(); k++) {
				Element childElem = (Element) listNodes.item(k);
				listOfEntIds.addElem(childElem.getAttribute("xml:id"));
			}

			//Look for linkable objects in speaker node in standoff, put ids in list
			AddedNode[] addedNodes = 
				myOwner.getMyGeoModelRunner().getMyAddedNodeSet().getAddedNodeByParent(speakerNodeId);
			if (addedNodes != null) {
				countEntLocal += EddDataUtils.countArrayNonnull(addedNodes);
				for (int k = 0; k < addedNodes.length; k++) {
					AddedNode thisAddedNode = addedNodes[k];
					if (thisAddedNode != null) {
						listOfEntIds.addElem(thisAddedNode.getId());
					}			
				}
			}
			
			// Go through the linkable elements collected since the last speaker node and
			// count the links from and to them
			for (int j=countedIds; j < listOfEntIds.getNextFree(); j++) {
				if (listOfEntIds.getElem(j) != null) {	
					String childNodeId = (String) listOfEntIds.getElem(j);
					GeoModelLink[] linksFrom = myOwner.getMyGeoModelRunner().getMyGeoModelLinkSet().getLinkFrom(childNodeId);
					GeoModelLink[] linksTo = myOwner.getMyGeoModelRunner().getMyGeoModelLinkSet().getLinkTo(childNodeId);
					// Each entity's from and to links are added and halved by integer division, so
					// 3 from plus 2 to adds 2.
					countProp += (EddDataUtils.countArrayNonnull(linksFrom) + EddDataUtils.countArrayNonnull(linksTo))/2;
				}
			}	
			countedIds = listOfEntIds.getNextFree();
			// Speaker nodes with no name, date or standoff entity are counted separately and add
			// nothing to countEnt.
			if (countEntLocal == 0) {
				++countWithoutEnt;
			} else {
				countEnt += countEntLocal;
			}
		} // End of loop over speaker nodes belonging to person
		// Six cells: id, main name, speaker node count, entity count, link count and speaker nodes
		// without entities.
		returnString = "<tr><td>" + this.getId() + "</td><td>" +this.getMainName() + "</td><td>" +
			this.getSpeakerNodeCount() + "</td><td>" + countEnt + "</td><td>" + countProp +
			"</td><td>" + countWithoutEnt + "</td></tr>";
		return returnString;
	}

	/**
	 * getHtmlTableTr gets to html as string - to use for preparing a html table 
	 * @return
	 */
	@Override
	public String getHtmlTableTr() {
		// getId() returns myOrigId, so the first and third cells hold the same value.
		return "<tr><td>" + getId() + "</td>\n" + "<td>"+ this.toString() +
		"</td>\n" + "<td>"+ myOrigId +"</td>\n" + "<td></td></tr>\n";
	}
	
	/**
	 * Returns speakerNodes
	 * @return
	 */
	public ExtendableObjectList getParasWhereIAmSpeaker() {
		return speakerNodes;
	}
	
	/**
	 * Returns ids of those linkables where this entity is a speaker. 
	 * @return
	 */
	public ExtendableStringList getIdToParasWhereIAmSpeaker() {
		// Null slots are skipped, so the result may be shorter than the speaker node count.
		Object[] paraObjects =  getParasWhereIAmSpeaker().getListNoNulls();
		ExtendableStringList outList = new ExtendableStringList(); 
		for (int i=0; i<paraObjects.length; i++) {
			 GeoModelElement thisElem = (GeoModelElement) paraObjects[i];
			 outList.addElem(thisElem.getId());
		}
		return outList;
	}
	
	/**
	 * Get the name of an entity object of type person
	 */
	@Override
	public String getName() {
		return getMainName();
	}

	
}
