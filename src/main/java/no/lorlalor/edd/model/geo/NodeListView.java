package no.lorlalor.edd.model.geo;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import no.lorlalor.edd.utils.dataeditor.EddButton;
import no.lorlalor.edd.utils.dataeditor.EddButtonInterface;
import no.lorlalor.edd.utils.dataeditor.EddButtonSet;
import no.lorlalor.edd.utils.datautils.MessageViewer;

/**
 * The window for a text selected from the XML document.
 *
 */
public class NodeListView extends JSplitPane
          implements EddButtonInterface {

  private static final long serialVersionUID = 1L;
  private JScrollPane xmlTextScrollPane;
  private JTextArea    xmlTextPane;
  private EddButtonSet buttonsXml;
  
  /**
   * A class containing all methods needed for the menu and functionality of this
   * annotator.
   */
  private GeoModelRunner mySchnitlerRunner;

  /**
   * A split pane used for separating the button set from the text ID number box.
   */
  private JSplitPane splitPaneButtonsIdnum;

  /**
   * A panel to contain various indicators of the node number.
   */
  private JPanel idnumPanel;

  /**
   * A label to contain the ID number of the current node.
   */
  private JLabel idLabel;

  /**
   * A label to contain the page number of the current node.
   */
  private JLabel pageLabel;

  /**
   * The id number of the node being showed in this window.
   */
  private String idNumThisNode = "0";

  /**
   * Populate and set up the split pane with the text area, the node id
   * indicators and the navigation buttons.
   * @param calledFrom The class of methods for this annotation editor
   */
  public NodeListView(GeoModelRunner calledFrom) {

    mySchnitlerRunner = calledFrom;

    xmlTextPane = new JTextArea("TEST");
    // Edits typed here are not read back in this class and are overwritten by the next renewText.
    xmlTextPane.setEditable(true);
    xmlTextPane.setLineWrap(true);
    xmlTextPane.setWrapStyleWord(true);
    xmlTextPane.setMargin(new Insets(5,5,5,5));
    xmlTextScrollPane = new JScrollPane(xmlTextPane);

    //Make main sides
    this.setOrientation(JSplitPane.VERTICAL_SPLIT);
    
    splitPaneButtonsIdnum = new JSplitPane();
    
    this.setTopComponent(xmlTextScrollPane);

    idnumPanel = new JPanel();
    splitPaneButtonsIdnum.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
    splitPaneButtonsIdnum.setLeftComponent(idnumPanel);
    splitPaneButtonsIdnum.setDividerLocation(0.5);
    this.setBottomComponent(splitPaneButtonsIdnum);
    this.setDividerLocation(GeoModel.TEXT_DIVIDER);
    
    
    // These are placeholders that renewText removes and replaces.
    idLabel = new JLabel("0", SwingConstants.CENTER);
    idLabel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    idnumPanel.add(idLabel);

    pageLabel = new JLabel("0");
    pageLabel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    idnumPanel.add(pageLabel);


    // Make new button set
    String[] iconUrls = {"http://icons.example/grafikk/Back24.gif",
        "http://icons.example/grafikk/Forward24.gif"};
    String[] tipTexts = {"Go to the previous p node",
        "Go to the next p node"};
    String[] names = {"previous", "next"};
    boolean[] enabled = {true, true};
    // The arrays are parallel: index 0 is "previous" and index 1 is "next". The names must match
    // the strings tested in clickedEddButton.
    buttonsXml = new EddButtonSet(this, 10, 10, iconUrls, tipTexts, names, enabled);
    
    splitPaneButtonsIdnum.setRightComponent(buttonsXml);

  }

  /**
   * Change the text and the node id information after a node change
   * @param newText The text of the new node
   * @param nodeId The XML ID of the new node
   */
  void renewText(String newText, String nodeId) {

    // The page number is looked up from the incoming nodeId before the text or labels change.
    String pageNum = "Start on page " + mySchnitlerRunner.findPageNumForNode(nodeId);

    // Order matters. Hyphenated line breaks are joined first, so "geo-\nmodel" becomes "geomodel".
    // If other breaks were turned into spaces first, this would leave "geo- model".
    newText = newText.replaceAll("-[\r\n]+", "");
    newText = newText.replaceAll("[\r\n]+", " ");
    // Runs of spaces left by the previous step collapse to one, e.g. "a \n b" becomes "a   b" and
    // then "a b".
    newText = newText.replaceAll("  +", " ");
    xmlTextPane.setText(newText);

    // The labels are rebuilt rather than updated, and revalidate makes the panel lay out the new
    // children.
    idnumPanel.removeAll();

    idLabel = new JLabel(nodeId, SwingConstants.CENTER);
    idLabel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    idnumPanel.add(idLabel);

    pageLabel = new JLabel(pageNum, SwingConstants.CENTER);
    pageLabel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    idnumPanel.add(pageLabel);
    
    idnumPanel.revalidate();
    
    // This is set last, so it only changes once the display has been updated. Before any renewText
    // it stays "0".
    idNumThisNode = nodeId;
  }
  /**
   * Act upon a click on a button on the panel.
   * @param button The button that was clicked
   */
  @Override
  public void clickedEddButton (EddButton button) {

    String choice = button.getMyName();

    if (choice.equals("next")) {
      // A NullPointerException during navigation is shown as a message instead of propagating.
      try {
        nextPara();
      } catch (NullPointerException e) { MessageViewer.errMessage(mySchnitlerRunner.mainFrame, "Link value formatted wrong. " +
      		"Correct or delete." + "\n" + e.toString()); }
    }
    else if (choice.equals("previous")) {
      try {
        prevPara();
      } catch (NullPointerException e) { MessageViewer.errMessage(mySchnitlerRunner.mainFrame, "Link value formatted wrong. " +
      "Correct or delete." + "\n" + e.toString()); }
    }
  }

  /**
   * Show the next node.
   */
  void nextPara() {
    mySchnitlerRunner.leaveNodeTable();
    // Java evaluates arguments left to right, so the id is read after getTextFromNextNode has
    // moved to the new node.
    renewText(mySchnitlerRunner.getTextFromNextNode(), 
        mySchnitlerRunner.getIdFromThisNode());
    mySchnitlerRunner.populateNodeTable();
  }

  /**
   * Show the previous node.
   */
  void prevPara() {
    mySchnitlerRunner.leaveNodeTable();
    renewText(mySchnitlerRunner.getTextFromPrevNode(), 
        mySchnitlerRunner.getIdFromThisNode());
    mySchnitlerRunner.populateNodeTable();
  }

  /**
   * Show the node with the given number, or the first one found above it.
   * @param num The number of the node to go to
   * @throws IllegalArgumentException If no node was found
   */
  void gotoPara(int num) throws IllegalArgumentException {
    int nodeNumber;
    int teller = 0;
    String nodeIdToFind;

    // This runs even when no node is found and the exception below is thrown; populateNodeTable is
    // then not called.
    mySchnitlerRunner.leaveNodeTable();

    // Go up in numbers by one until found
    // (since the scheme has built in gaps)
    nodeIdToFind = "Schn1_" + num;
    nodeNumber = mySchnitlerRunner.findNodeNumberFromNodeId(nodeIdToFind);
    
    // This tries at most 200 further ids. Starting at 5, it checks Schn1_5 through Schn1_205. The
    // counter stops increasing once a node is found.
    while (nodeNumber == -1 && teller++ < 200) {
      nodeIdToFind = "Schn1_" + ++num;
      nodeNumber = mySchnitlerRunner.findNodeNumberFromNodeId(nodeIdToFind);
    }
    if (nodeNumber > -1) {
      renewText(mySchnitlerRunner.getTextFromSelectedNode(nodeNumber), 
          mySchnitlerRunner.getIdFromThisNode());
      mySchnitlerRunner.populateNodeTable();
    } else {
      throw new IllegalArgumentException("gotoPara: Did not find note to go to");
    }
  }

  /**
   * Get the text of the node with the given id.
   * @param nodeId The XML ID of the node
   * @param tagged Whether the text should include tags
   * @return The text of the node
   */
  String getTextFromSurroundingPara(String nodeId, boolean tagged) {
    return mySchnitlerRunner.getTextFromNodeNumber(nodeId, tagged);
  }

  /**
   * Get the id-number of the node surrounding this node. If this id belongs
   * to a node then accept it, otherwise go down by one until a node is found.
   * @param nodeId The XML ID to start from
   * @return The id of the surrounding node, or null if none was found
   */
  String getIdOfSurroundingPara(String nodeId) {
    int nodeNumber;
    int teller = 0;
    String nodeIdToFind;
    
    // This assumes the six-character prefix "Schn1_" followed by digits. A shorter id or a
    // non-numeric rest throws.
    int num = Integer.parseInt(nodeId.substring(6));
    
    // Go down in numbers by one until found
    nodeIdToFind = "Schn1_" + num;
    nodeNumber = mySchnitlerRunner.findNodeNumberFromNodeId(nodeIdToFind);
    // This steps down at most 1000 times, e.g. from Schn1_1500 to Schn1_500.
    while (nodeNumber == -1 && teller++ < 1000) {
      nodeIdToFind = "Schn1_" + --num;
      nodeNumber = mySchnitlerRunner.findNodeNumberFromNodeId(nodeIdToFind);   
    }
    if (nodeNumber > -1) {
      // The returned id is the one found, which may be lower than nodeId.
      return nodeIdToFind;
    } else {
      return null;
    }
  }

  /**
   * Show the current node again.
   */
  void refresh() {
    renewText(mySchnitlerRunner.getTextFromThisNode(), 
        mySchnitlerRunner.getIdFromThisNode());
  }

  /**
   * @return The id of the node shown in this window
   */
  String getIdNumThisNode() {
    return idNumThisNode;
  }

}
