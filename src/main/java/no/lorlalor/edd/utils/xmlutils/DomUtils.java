package no.lorlalor.edd.utils.xmlutils;

import static javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

   /**
    * Static helpers that parse, serialize, search and edit DOM trees, and build header and footer
    * text for XHTML, SVG and GML output.
    */
   public class DomUtils {
      
      /**
       * Result of the running findXmlAttrValue search, shared by all callers of that method, which
       * therefore run one at a time.
       */
      private static Node findXmlAttrValueFoundNode;
      
      /** Utility method to create a StringBuffer representation of the
       *  XML construct inDoc.
       */
      public static StringBuilder convertToStringBuffer(Document doc) {
         
         // Output is indented four spaces per level, and whitespace-only text is not kept. An
         // IOException is printed and gives null.
         StringBuilder stringBuilder = null;
         
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         OutputFormat outputformat = new OutputFormat();
         outputformat.setIndent(4);
         outputformat.setIndenting(true);
         outputformat.setPreserveSpace(false);
         XMLSerializer serializer = new XMLSerializer();
         serializer.setOutputFormat(outputformat);
         serializer.setOutputByteStream(stream);
         try {
            serializer.asDOMSerializer();
            // Only the document element is written, so nodes outside it, such as a comment before
            // the root, are left out.
            serializer.serialize(doc.getDocumentElement());
            // The serializer writes UTF-8, its default encoding.
            stringBuilder = new StringBuilder(stream.toString("UTF-8"));
         } catch (IOException e) {
            e.printStackTrace();
            stringBuilder = null;
         }
         return stringBuilder;
      }
      
      /** Utility method to create a String (vs. a StringBuffer
       *  representation of the XML construct inDoc.
       */
      public static String convertToString(Document doc) {
         
         StringBuilder outStringBuilder = convertToStringBuffer(doc);
         if (outStringBuilder == null) {
            return null;
         }
         return outStringBuilder.toString();
      }
      
      /** Stops the parser from resolving external entities.
       */
      private static void disableExternalEntities(DocumentBuilderFactory factory)
            throws ParserConfigurationException {
         // Both are standard SAX feature names. A parser that lacks them throws
         // ParserConfigurationException, which every caller turns into a null result.
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }
      
      /** Safely parse a String into a DOM tree.
       *  If there is an error, null is returned.
       *  Note: No check against xml schema.
       */
      public static Document parseStringAsXML(String inString) {
         
         // The factory keeps its defaults, so the parse is not namespace aware. A null inString
         // throws NullPointerException instead of returning null.
         Document xmlDocument;
         
         DocumentBuilderFactory factory = DocumentBuilderFactory
               .newInstance();
         
         try {
            // Features must be set before newDocumentBuilder, since the builder takes the factory
            // settings when it is created.
            disableExternalEntities(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            StringReader xmlStringReader = new StringReader(inString);
            InputSource xmlInputSource = new InputSource(xmlStringReader);
            xmlDocument = builder.parse(xmlInputSource);
         } catch (ParserConfigurationException ePCE) {
            ePCE.printStackTrace();
            xmlDocument = null;
         } catch (SAXException eSAX) {
            eSAX.printStackTrace();
            xmlDocument = null;
         } catch (IOException eIO) {
            eIO.printStackTrace();
            xmlDocument = null;
         }
         
         return xmlDocument;
      }
      
      /** Safely parse a String into a DOM tree.
       *  If there is an error, null is returned.
       *  Note: Check against xml schema given as URL.
       */
      public static Document parseStringAsXML(String inString,
                                              String inSchemaFileUrl) {
         
         Document xmlDocument;
         
         DocumentBuilderFactory factory = DocumentBuilderFactory
               .newInstance();
         
         SchemaFactory schemaFactory = SchemaFactory
               .newInstance(W3C_XML_SCHEMA_NS_URI);
         
         try {
            disableExternalEntities(factory);
            // A malformed schema URL throws MalformedURLException, an IOException, so it gives
            // null like a parse error.
            URL schemaUrl = new URL(inSchemaFileUrl);
            // The schema is fetched and compiled on every call. A schema that cannot be read or
            // compiled throws SAXException and gives null.
            Schema xmlSchema = schemaFactory.newSchema(schemaUrl);
            factory.setSchema(xmlSchema);
            DocumentBuilder builder = factory.newDocumentBuilder();
            StringReader xmlStringReader = new StringReader(inString);
            InputSource xmlInputSource = new InputSource(xmlStringReader);
            xmlDocument = builder.parse(xmlInputSource);
         } catch (ParserConfigurationException ePCE) {
            ePCE.printStackTrace();
            xmlDocument = null;
         } catch (SAXException eSAX) {
            eSAX.printStackTrace();
            xmlDocument = null;
         } catch (IOException eIO) {
            eIO.printStackTrace();
            xmlDocument = null;
         }
         
         return xmlDocument;
      }
      
      /** Safely parse a xml file to a DOM tree.
       *  If there is an error, null is returned.
       *  Note: No check against xml schema.
       */
      public static Document parseXMLFile(String inFilePath) {
         
         Document xmlDocument;
         
         DocumentBuilderFactory factory = DocumentBuilderFactory
               .newInstance();
         
         try {
            disableExternalEntities(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // DocumentBuilder.parse(String) takes its argument as a URI, so the file path is read
            // with URI rules.
            xmlDocument = builder.parse(inFilePath);
         } catch (ParserConfigurationException ePCE) {
            ePCE.printStackTrace();
            xmlDocument = null;
         } catch (SAXException eSAX) {
            eSAX.printStackTrace();
            xmlDocument = null;
         } catch (IOException eIO) {
            // A missing or unreadable file silently yields null
            xmlDocument = null;
         }
         
         return xmlDocument;
      }
      
      /** Safely parse a xml file on an URL to a DOM tree.
       *  If there is an error, null is returned.
       *  Note: Check against xml schema given as URL.
       */
      public static Document parseXMLUrl(String inFileUrl,
                                         String inSchemaFileUrl) {
         
         Document xmlDocument;
         
         DocumentBuilderFactory factory = DocumentBuilderFactory
               .newInstance();
         
         SchemaFactory schemaFactory = SchemaFactory
               .newInstance(W3C_XML_SCHEMA_NS_URI);
         
         try {
            disableExternalEntities(factory);
            URL schemaUrl = new URL(inSchemaFileUrl);
            Schema xmlSchema = schemaFactory.newSchema(schemaUrl);
            factory.setSchema(xmlSchema);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // inFileUrl is fetched here; failures while reading it surface as IOException and give
            // null.
            xmlDocument = builder.parse(inFileUrl);
         } catch (ParserConfigurationException ePCE) {
            ePCE.printStackTrace();
            xmlDocument = null;
         } catch (SAXException eSAX) {
            eSAX.printStackTrace();
            xmlDocument = null;
         } catch (IOException eIO) {
            eIO.printStackTrace();
            xmlDocument = null;
         }
         
         return xmlDocument;
      }
      
      /** Safely parse a xml file on an Url to a DOM tree.
       *  If there is an error, null is returned.
       *  Note: No check against xml schema.
       */
      public static Document parseXMLUrl(String inFileUrl) {
         
         Document xmlDocument;
         
         DocumentBuilderFactory factory = DocumentBuilderFactory
               .newInstance();
         
         try {
            disableExternalEntities(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            xmlDocument = builder.parse(inFileUrl);
         } catch (ParserConfigurationException ePCE) {
            ePCE.printStackTrace();
            xmlDocument = null;
         } catch (SAXException eSAX) {
            eSAX.printStackTrace();
            xmlDocument = null;
         } catch (IOException eIO) {
            eIO.printStackTrace();
            xmlDocument = null;
         }
         
         return xmlDocument;
      }
      
      /** Safely parse a xml file to a DOM tree.
       *  If there is an error, null is returned.
       *  Note: Check against xml schema given as a file path.
       */
      public static Document parseXMLFile(String inFilePath,
                                          String inSchemaFilePath) {
         
         Document xmlDocument;
         
         DocumentBuilderFactory factory = DocumentBuilderFactory
               .newInstance();
         
         SchemaFactory schemaFactory = SchemaFactory
               .newInstance(W3C_XML_SCHEMA_NS_URI);
         
         try {
            disableExternalEntities(factory);
            // A relative schema path is resolved against the working directory.
            File schemaFile = new File(inSchemaFilePath);
            Schema xmlSchema = schemaFactory.newSchema(schemaFile);
            factory.setSchema(xmlSchema);
            DocumentBuilder builder = factory.newDocumentBuilder();
            xmlDocument = builder.parse(inFilePath);
         } catch (ParserConfigurationException ePCE) {
            ePCE.printStackTrace();
            xmlDocument = null;
         } catch (SAXException eSAX) {
            eSAX.printStackTrace();
            xmlDocument = null;
         } catch (IOException eIO) {
            eIO.printStackTrace();
            xmlDocument = null;
         }
         
         return xmlDocument;
      }
      
      /**
       * Serializes everything inside encapsule without its own tags. For <a>x<b c='1'/></a> the
       * result is "x<b c='1'></b>". A null node, or one without children, gives "".
       */
      public static String xmlNodeContents(Node encapsule) throws IOException {
         
         String retur = new String();
         
         if (encapsule == null) {
            retur = "";
         } else {
            
            Node child = encapsule.getFirstChild();
            if (child == null) {
               retur = "";
            } else {
               retur = xmlFragment(child);
            }
         }
         return retur;
      }
      
      // Serializes a node, its descendants and its following siblings
      public static String xmlFragment(Node def) throws IOException {
         
         String retur = new String();
         String nodenavn = new String();
         String attribblokk = new String();
         
         // Text, CDATA and element nodes are written, text escaped. For any other type, such as a
         // comment, a message is printed and the node is left out, but the siblings after it are
         // written.
         short nodetype = def.getNodeType();
         if (nodetype == Node.TEXT_NODE || nodetype == Node.CDATA_SECTION_NODE) {
            Node nestenode = def.getNextSibling();
            if (nestenode != null) {
               retur = escapeXml(def.getNodeValue()) + xmlFragment(nestenode);
            } else {
               retur = escapeXml(def.getNodeValue());
            }
         } else if (nodetype == Node.ELEMENT_NODE) {
            
            // Avhend attributtverdier
            NamedNodeMap nodemap = def.getAttributes();
            if (nodemap != null) {
               for (int j = 0; j < nodemap.getLength(); j++) {
                  // Attribute values are quoted with single quotes and appended in NamedNodeMap
                  // order.
                  attribblokk = attribblokk + " "
                        + nodemap.item(j).getNodeName() + "=" + "'"
                        + escapeXml(nodemap.item(j).getNodeValue()).replace("'", "&apos;") + "'";
               }
            }
            
            nodenavn = def.getNodeName();
            Node nestenode = def.getNextSibling();
            Node undernode = def.getFirstChild();
            
            if (nestenode == null) {
               
               if (undernode == null) {
                  // An empty element is always written as a start and end tag pair, never as a
                  // self-closing tag.
                  retur = "<" + nodenavn + attribblokk + ">" + "</"
                        + nodenavn + ">";
               } else {
                  retur = "<" + nodenavn + attribblokk + ">"
                        + xmlFragment(undernode) + "</" + nodenavn + ">";
               }
               
            } else {
               
               if (undernode == null) {
                  retur = "<" + nodenavn + attribblokk + ">" + "</"
                        + nodenavn + ">" + xmlFragment(nestenode);
               } else {
                  retur = "<" + nodenavn + attribblokk + ">"
                        + xmlFragment(undernode) + "</" + nodenavn + ">"
                        + xmlFragment(nestenode);
               }
            }
            
         } else {
            System.out.println("Feil nodetype: " + nodetype);
            if (def.getNextSibling() != null) {
               retur = xmlFragment(def.getNextSibling());
            }
         }
         
         return retur;
      }
      
      /** Escapes the characters that may not stand as they are in XML text.
       */
      public static String escapeXml(String text) {
         return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
      }
      
      /** Find a root of a tree within all nodes in a given tree,
       *  that has an attribute named inAttrName  that has a value
       *  inAttrValue.
       */
      public static synchronized Node findXmlAttrValue(Node inNode,
                                          String inAttrName,
                                          String inAttrValue) {
         
         // Reset first so that a miss does not return the match of an earlier call.
         findXmlAttrValueFoundNode = null;
         
         findXmlAttrValueInternal(inNode, inAttrName, inAttrValue);
         
         return findXmlAttrValueFoundNode;
      }
      
      /** Support function to findXmlAttrValue.
       */
      private static void findXmlAttrValueInternal(Node inNode,
                                                   String inAttrName,
                                                   String inAttrValue) {
         if (inNode == null) {
            return;
         }
         
         // Only elements are tested, and a Document is searched through its children. Text,
         // comments and other nodes end the branch.
         if (inNode.getNodeType() == Node.ELEMENT_NODE) {
            
            Element xmlElement = (Element) inNode;
            String foundAttrValue = xmlElement.getAttribute(inAttrName);
            
            // getAttribute gives "" for a missing attribute, so an empty inAttrValue matches every
            // element lacking it. A null inAttrValue throws NullPointerException.
            if (!inAttrValue.equals(foundAttrValue)) {
               
               NodeList nodeChildren = xmlElement.getChildNodes();
               for (int i = 0; i < nodeChildren.getLength(); i++) {
                  findXmlAttrValueInternal(nodeChildren.item(i), inAttrName,
                        inAttrValue);
               }
               
            } else { // Found the element with the value
               // Children of a matching element are not searched, but later siblings are, and
               // later matches overwrite this one. The result is the last match in document order
               // among matches not nested in another match.
               findXmlAttrValueFoundNode = inNode;
            }
         } else if (inNode.getNodeType() == Node.DOCUMENT_NODE) {
            NodeList nodeChildren = inNode.getChildNodes();
            for (int i = 0; i < nodeChildren.getLength(); i++) {
               findXmlAttrValueInternal(nodeChildren.item(i), inAttrName, inAttrValue);
            }
         }
         return;
      }
      
      /** Check if String is an EDD message with an error inside.
       *  Return the "error" element as XML, if any.
       */
      public static String isErrorReturnXml(String xmlIn) {
         
         // Returns null when xmlIn does not parse or has no error element anywhere.
         String errorMess = null;
         
         // Search for "error" and return it, if any
         Document errDoc = DomUtils.parseStringAsXML(xmlIn);
         if (errDoc == null) {
            return null;
         }
         NodeList errNodes = errDoc.getElementsByTagName("error");
         
         if ((errNodes != null) && (errNodes.getLength() > 0)) {
            try {
               // xmlFragment also writes the siblings that follow the first error element, so they
               // are part of the returned text.
               errorMess = DomUtils.xmlFragment(errNodes.item(0));
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
         
         return errorMess;
      }
      
      /** Check if String is an EDD message with an error inside.
       *  Return error, if any. Prefer "expl" before "error".
       */
      public static String isErrorReturnMessage(String xmlIn) {
         
         String errorMess = null;
         
         String xmlErr = isErrorReturnXml(xmlIn);
         if (xmlErr != null) {
            
            // Search for "expl" and return it, if any
            Document errDoc = DomUtils.parseStringAsXML(xmlIn);
            // expl is searched in the whole document, not only inside the error element. Its text
            // includes that of all its descendants.
            NodeList explNodes = errDoc.getElementsByTagName("expl");
            
            if ((explNodes != null) && (explNodes.getLength() > 0)) {
               
               Element errElement = (Element) explNodes.item(0);
               errorMess = errElement.getTextContent();
               
            } else {
               
               errorMess = xmlErr;
            }
         }
         return errorMess;
      }
      
      /** Method to recurse over the node tree closed by rootNode. All nodes
       *  withe elementName will be removed along with their descendants.
       */
      public static Node removeNamedNode(Node rootNode,
                                         String elementName) {
         
         // Null and non-element nodes come back unchanged.
         if (rootNode == null || rootNode.getNodeType() != Node.ELEMENT_NODE) {
            return rootNode;
         }
         
         // A matching rootNode is detached from its parent and still returned. It must have a
         // parent, else getParentNode gives null and this throws.
         if (rootNode.getNodeName().equals(elementName)) {
            rootNode.getParentNode().removeChild(rootNode);
            
         } else {
            
            // Iterate backwards, as the child list shrinks on removal
            NodeList childrenNodes = rootNode.getChildNodes();
            for (int i = childrenNodes.getLength() - 1; i >= 0; i--) {
               removeNamedNode(childrenNodes.item(i), elementName);
            }
            
         }
         return rootNode;
      }
      
      /** Method to remove all child nodes prsent under a node
       */
      public static void removeAllChildren(Element parent) {
         
         if (parent == null) {
            return;
         }
         
         // Iterate backwards, as the child list shrinks on removal
         NodeList allChildren = parent.getChildNodes();
         for (int i = allChildren.getLength() - 1; i >= 0; i--) {
            parent.removeChild(allChildren.item(i));
         }
      }
      
      /** Method to find the first Element with the given nodeName
       *  among the preceding siblings of inNode, nearest first.
       */
      public static Element findNamedElementBefore(Node inNode,
                                                   String nodeName) {
         
         Element nameElement = null;
         // Scan same layer starting from inNode
         Node nameNode = inNode.getPreviousSibling();
         if (nameNode == null) {
            // Then we have no hits
            return null;
         }
         
         // Non-element siblings such as text are stepped over by recursing from them; each call
         // moves one sibling further back. A null inNode throws NullPointerException.
         if (nameNode.getNodeType() != Node.ELEMENT_NODE) {
            nameElement = findNamedElementBefore(nameNode, nodeName);
         } else {
            nameElement = (Element) nameNode;
            if (nameElement.getNodeName().equals(nodeName)) {
               return nameElement;
            }
            nameElement = findNamedElementBefore(nameNode, nodeName);
         }
         
         return nameElement;
      }
      
      public static Element findNamedElementBeforeOrUnder(Node inNode) {
         
         return null;
      }
      
      /** Concatenates the texts of all siblings after firstNode
       *  up to, but not including, lastNode.
       */
      public static String findTextBetween(Node firstNode,
                                           Node lastNode) {
         
         String text = "";
         
         // lastNode must be a later sibling of firstNode; otherwise the walk runs past the last
         // sibling and throws on null. If lastNode directly follows firstNode, the result is "".
         Node movingNode = firstNode.getNextSibling();
         while (!movingNode.isSameNode(lastNode)) {
            // For an element sibling this adds the text of all its descendants.
            text += movingNode.getTextContent();
            movingNode = movingNode.getNextSibling();
         }
         return text;
      }
      
      /**
       * title is inserted unchanged. The header leaves body open, to be closed by getXhtmlFooter.
       */
      public static String getXhtmlHeader(String title) {
         return "<!DOCTYPE html SYSTEM 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd'>\n"
               + "<html xmlns='http://www.w3.org/1999/xhtml'>\n" + "<head>\n"
               + "<title>" + title + "</title>\n" + "</head>\n" + "<body>\n";
      }
      
      public static String getXhtmlFooter() {
         return "</body>\n" + "</html>\n";
      }
      
      public static String getSvgHeader(String title,
                                        int sizeX,
                                        int sizeY) {
         // Leaves svg open after the title element; getSvgFooter closes it.
         return "<?xml version='1.0' encoding='UTF-8'?>\n" + "<svg width='"
               + sizeX + "' height='" + sizeY + "'"
               + " xmlns='http://www.w3.org/2000/svg'"
               + " xmlns:xlink='http://www.w3.org/1999/xlink'"
               + " version='1.1'" + " baseProfile='full'" + ">\n"
               + "<title>" + title + "</title>\n";
      }
      
      public static String getSvgHeader(String title) {
         // The default canvas is 1000 by 600.
         return getSvgHeader(title, 1000, 600);
      }
      
      public static String getSvgFooter() {
         return "</svg>\n";
      }
      
      public static String getGmlHeader() {
         // The bounding box is fixed at -100000 to 100000 on both axes, whatever the features.
         // getGmlFooter closes the collection.
         return "<?xml version='1.0' encoding='utf-8' ?>\n"
               + "<ogr:FeatureCollection "
               + "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' "
               + "xsi:schemaLocation='http://ogr.maptools.org/lakes.xsd' "
               + "xmlns:ogr='http://ogr.maptools.org/' "
               + "xmlns:gml='http://www.opengis.net/gml'>\n" + "<gml:boundedBy>\n"
               + "<gml:Box>\n" + "<gml:coord><gml:X>-100000.0</gml:X><gml:Y>-100000.0</gml:Y></gml:coord>\n"
               + "<gml:coord><gml:X>100000.0</gml:X><gml:Y>100000.0</gml:Y></gml:coord>\n"
               + "</gml:Box>\n" + "</gml:boundedBy>\n";
         
      }
      
      public static String getGmlFooter() {
         return "</ogr:FeatureCollection>\n";
      }
      
      public static String getXmlHeader() {
         return "<?xml version='1.0' encoding='UTF-8'?>\n";
      }
      
      /** Finds all elements in a document with one of the elementNames
       */
      public static ExtendableNodeList getElementsByTagNames(Document doc,
                                                             String[] elementNames) {
         
         // "*" yields every element in document order, so the result keeps that order.
         NodeList listOfAllNodes = doc
               .getElementsByTagName("*");
         
         ExtendableNodeList listOfNodes = new ExtendableNodeList();
         
         boolean found = false;
         
         for (int i = 0; i < listOfAllNodes.getLength(); i++) {
            
            Node thisNode = listOfAllNodes.item(i);
            if (thisNode.getNodeType() == Node.ELEMENT_NODE) {
               
               Element thisElem = (Element) thisNode;
               String thisElemName = thisElem.getNodeName();
               
               // Stops at the first matching name, so an element is added once even if its name
               // appears twice in elementNames.
               for (int j = 0; j < elementNames.length; j++) {
                  if (thisElemName.equals(elementNames[j])) {
                     found = true;
                     break;
                  }
               }
               if (found) {
                  listOfNodes.addElem(thisNode);
                  // Reset so that the next element starts unmatched.
                  found = false;
               }
            }
         }
         
         return listOfNodes;
      }
      
   } // End class
