/*
 * Models one link between two linkable nodes in the geo model, with a numeric id, a free-text type
 * and an optional XML parsed type held as a DOM document. A link is either built complete, or
 * built empty by the short constructor and filled in later by setValues, which clears the empty
 * flag; both ends must be non-null once set. A parsed type is stored under a parsedType root, and
 * getParsedType reads back that root's first child for the RDF and HTML rows. Removal goes through
 * the owning link set, and the info page looks up coref ids through that set's runner.
 */
package no.lorlalor.edd.model.geo;

import java.io.IOException;
import java.util.Date;

import no.lorlalor.edd.utils.datautils.ExtendableObjectList;
import no.lorlalor.edd.utils.xmlutils.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  This is the internal model for a link, consisting of two linkable nodes, a type and an optional
 *  parsed type given as XML.
 */
public class GeoModelLink implements GeoModelLinkable {
	
	private GeoModelLinkable from;
	private GeoModelLinkable to;
	private int linkId;
	private String type;
	private Document parsedType;
	/**
	 * True from the short constructor until setValues runs; while true, from, to and type are
	 * still null.
	 */
	private boolean isEmpty;
	private GeoModelLinkSet myGeoModelLinkSet;
	private Date createdDate;
	

	ExtendableObjectList corefBackList = new ExtendableObjectList();	// List of pointers in coref nodes to the element

	
	/**
	 * A constructor which creates an empty link - and initialises the properties
	 */
	GeoModelLink(GeoModelLinkSet inGeoModelLinkSet, int linkId) {
		
		this.myGeoModelLinkSet = inGeoModelLinkSet;
		this.linkId = linkId;
		createdDate = new Date();
		isEmpty = true;
		
	}
	
	
	/**
	 * A constructor which creates/initialises a complete link
	 */
	GeoModelLink(GeoModelLinkSet inGeoModelLinkSet, int linkId, GeoModelLinkable from, GeoModelLinkable to, String type, long createdDate) throws NullPointerException {
		
		// These guards keep a link from being complete without both ends, since getRdf and
		// getHtmlTableTr call from.getId() and to.getId() unchecked.
		if (from == null) { throw new NullPointerException("GeoModelLink: From node value is null."); }
		if (to == null) { throw new NullPointerException("GeoModelLink: To node value is null."); }
		this.myGeoModelLinkSet = inGeoModelLinkSet;
		this.linkId = linkId;
		this.from = from;
		this.to = to;
		this.type = type;
		// The long is milliseconds since the epoch, the same form getRdf writes into createdDate.
		this.createdDate = new Date(createdDate);
		this.isEmpty = false;
		
	}
	
	
	/**
	 * Initialises an empty link with the given values
	 */
	void setValues(GeoModelLinkable from, GeoModelLinkable to, String type) {
		
		if (from == null) { throw new NullPointerException("GeoModelLink: From node value is null."); }
		if (to == null) { throw new NullPointerException("GeoModelLink: To node value is null."); }
		this.from = from;
		this.to = to;
		this.type = type;
		this.isEmpty = false;
		
	}
	
	
	/**
	 * Sets the type of the link
	 */
	void setType(String type) {
		
		// Changes only the type; isEmpty and the ends are left as they are.
		this.type=type;
		
	}
	
	
	/**
	 * Sets the parsedType, passed on as a XML String
	 */
	boolean setParsedType(String xmlFragment) throws GeoModelLinkException {
		
		boolean success = true;
		// A null or empty string leaves any earlier parsed type in place and returns true. success
		// is never set to false, so failures arrive only as exceptions.
		if (xmlFragment != null) {
			int length = xmlFragment.length();
			if (length >=1 ) {
				
				// First some crude true-ish checks to see if we are dealing with an XML string
				if (!xmlFragment.substring(0,1).equals("<")) {
					throw new GeoModelLinkException("The XML String in uncorrect, does not start with a tag:\n"+xmlFragment);
				}
				String xmlString;
				// A string starting with an XML declaration is parsed as given. Any other is given
				// a declaration and a parsedType root, so "<a/><b/>" becomes a document whose
				// parsedType root holds a and b.
				if (xmlFragment != null && xmlFragment.length() > 5 && xmlFragment.substring(0,5).equals("<?xml")) {
					xmlString = xmlFragment;
				} else {
					xmlString = "<?xml version='1.0' encoding='utf-8'?><parsedType>"+xmlFragment+"</parsedType>";
				}
				
				Document tryParsing;
				// A null result from the parser is taken as a failed parse.
				if ((tryParsing = DomUtils.parseStringAsXML(xmlString)) != null) {
					// A whole document is put inside a parsedType element too, where the readers look.
					if (!tryParsing.getDocumentElement().getNodeName().equals("parsedType")) {
						Element wrapper = tryParsing.createElement("parsedType");
						// replaceChild hands back the old root, which appendChild then moves under
						// the new wrapper, so the document ends up as parsedType holding the old
						// root.
						wrapper.appendChild(tryParsing.replaceChild(wrapper, tryParsing.getDocumentElement()));
					}
					parsedType = tryParsing;
				} else {
					throw new GeoModelLinkException("The XML String did not parse. Something wrong with the tags?\n"+xmlFragment);
				}
			}
		}
		return success;
		
	}
	
	
	/**
	 * Gets the parsed type as a document, or null if none is set.
	 */
	public Document getParsedInfo() {
		
		return this.parsedType;
		
	}

	
	/**
	 * Gets the parsed type as a String
	 */
	String getParsedType() throws GeoModelLinkException {
		
		if (parsedType == null) {
			return "";
		}
		try {
			// Only the first child of the first parsedType element is serialised, so for
			// "<a/><b/>" just a comes back.
			return DomUtils.xmlFragment(parsedType.getElementsByTagName("parsedType").item(0).getFirstChild());
		} catch (IOException e) {
			throw new GeoModelLinkException("Something wrong with the stored parsed type. Inspect the data.");
		}
		
	}
	
	
	public GeoModelLinkable getFrom() {
		
		return from;
		
	}
	
	
	public GeoModelLinkable getTo() {
		
		return to;
		
	}
	
	
	public String getType() {
		
		return type;
		
	}
	
	
	public int getLinkIdNum() {
		
		return linkId;
		
	}
	
	
	public String getLinkIdString() {
		
		return "link"+linkId;
		
	}
	
	
	/**
	 * Returns the RDF for this link
	 */
	public String getRdf() {
		
		String parsedType;
		try {
			// A parsed type that cannot be serialised is written as an empty linkTypeParsed, so
			// the RDF line is still produced.
			parsedType = this.getParsedType();
		} catch (GeoModelLinkException e) {
			parsedType = "";
		}
		
		// The type is escaped, but the parsed type goes in as markup, since it is already XML.
		return "<property><linkId>link"+linkId+"</linkId><linkType>"+DomUtils.escapeXml(type)+"</linkType>"+
				"<linkTypeParsed>" + parsedType + "</linkTypeParsed>"+
				"<from>"+from.getId()+"</from>"+
				"<to>"+to.getId()+"</to>"+
				"<createdDate>" + createdDate.getTime() + "</createdDate></property>\n";

	}
	
	
	boolean isEmpty() {
		
		return isEmpty;
		
	}

	
	void dump() {
		
		String fromTxt,toTxt;
		// The null checks let an empty link be dumped, as it has no ends yet.
		if (from==null) {
			fromTxt = "From null!";
		} else {
			fromTxt = from.toString();
		}
		if (to==null) {
			toTxt = "To null!";
		} else {
			toTxt = to.toString();
		}
		System.out.println("DUMP GeoModelLink: linkId: " + linkId + " type: " + type + " from: " + fromTxt + " to: " + toTxt + " isEmpty: " + isEmpty + " createdDate " + createdDate);
		
	}

	public boolean removeObject() {
		
		return this.myGeoModelLinkSet.removeLink(this);
		
	}
	
	/**
	 * A link's coref id is always its own id, and setCorefId below refuses any change.
	 */
	public String getCorefId() {
		
		return this.getLinkIdString();
		
	}

	@Override
	public String getId() {
		
		return this.getLinkIdString();
		
	}

	
	public boolean setCorefId(String corefId) {
		
		return false;
		
	}
	
	
	public String getInfoHtml() {
		
		String infoString = DomUtils.getXhtmlHeader("Link " + linkId);
		infoString += "<h3>Link " + linkId + "</h3>\n";
		String[] corefList = myGeoModelLinkSet.getMyGeoModelRunner().getMyGeoModelCoref().findAllMyCorefIds(this.getId());
		if (corefList != null && corefList.length > 0) {
			infoString += "<h4>Coref IDs</h4>\n<ul>\n";
			for (int i=0;i<corefList.length;i++) {
				infoString += "<li>"+corefList[i]+"</li>\n";
			}
			infoString += "</ul>\n";
		}
		infoString += DomUtils.getXhtmlFooter();
		
		return infoString;
		
	}

	
	public boolean addCorefBacklink(String corefId) {
		
		this.corefBackList.addElem(corefId);
		
		return true;
	}


	public String[] getCorefBacklinkList() {
		
		// Copies each slot by index, with no null filtering, unlike the element's backlink list.
		String[] returnStringArr = new String[corefBackList.getLength()];
		for (int i=0;i<corefBackList.getLength();i++) {
			returnStringArr[i] = (String)corefBackList.getElem(i);
		}
		
		return returnStringArr;
		
	}

	
	public boolean removeCorefBacklink(String corefId) {
		
		return corefBackList.nullFirstObjectInList(corefId);
		
	}
	
	
	public String toString() {
		
		// An empty link has no ends, so it reports itself as not initialised.
		if (from != null && to != null) {
			return from.toString()+"-->"+to.toString();
		} else {
			return "Link "+getId()+" is not yet initialised.";
		}
		
	}

	
	/**
	 * Links have no paragraph of their own; getHtmlTableTr takes the paragraph and page from the
	 * from node.
	 */
	public String getIdOfPara() {
		
		return null;
		
	}

	
	public String getHtmlTableTr() {
		
		// from is dereferenced here, so this row can only be built for a link that has its ends.
		return "<tr><td>"+getId()+"</td>\n<td>"+this.toString()+"</td>\n<td>"+
			myGeoModelLinkSet.getMyGeoModelRunner().getIdOfSurroundingPara(from.getId())
			+"</td>\n<td>"+ myGeoModelLinkSet.getMyGeoModelRunner().findPageNumForNode(from.getId())
			+"</td></tr>\n";
		
	}

	public String getLinkTypeHtmlTable() {
		
		String pType = "";
		try {
			pType = this.getParsedType();
		} catch (GeoModelLinkException e) {
			// On failure the parsed-type cell is left empty and only the link id goes to the error
			// stream.
			System.err.println("Something wrong with the link: "+getId());
		}
		return "<tr><td>"+getId()+"</td>\n<td>"+this.getType()+"</td>\n<td>"+
			pType
			+"</td></tr>\n";
		
	}


	@Override
	public String getName() {
		
		return "";
	}
	
}
