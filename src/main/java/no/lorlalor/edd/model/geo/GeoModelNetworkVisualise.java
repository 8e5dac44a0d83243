package no.lorlalor.edd.model.geo;

import javax.swing.JSplitPane;

import no.lorlalor.edd.utils.datautils.ExtendableStringList;
import no.lorlalor.edd.utils.datautils.MessageViewer;
import no.lorlalor.edd.utils.datautils.TableCallbackInterface;

/** 
 * GeoModelNetworkVisualise: Content for the Networkvisualised-tab. 
 */
public class GeoModelNetworkVisualise extends JSplitPane implements TableCallbackInterface {

	private static final long serialVersionUID = 1L;
	private GeoModelRunner myGeoModelRunner;

    private GeoModelNetworkVisualiseTableView myGeoModelNetworkVisualiseTableView;
    private GeoModelNetworkVisualiseDashboard myGeoModelNetworkVisualiseDashboard;

    
    /**
     * -1 means no restriction. Any value of 0 or more shows only nodes whose speaker has that id
     * number.
     */
    private int restrictedToSpeakerNum;

    public GeoModelNetworkVisualise(GeoModelRunner inGeoModelRunner) {
      super(JSplitPane.HORIZONTAL_SPLIT);

      myGeoModelRunner = inGeoModelRunner;

      myGeoModelNetworkVisualiseTableView = new GeoModelNetworkVisualiseTableView(this);
      myGeoModelNetworkVisualiseDashboard = new GeoModelNetworkVisualiseDashboard(this);

      setLeftComponent(myGeoModelNetworkVisualiseDashboard);
      setRightComponent(myGeoModelNetworkVisualiseTableView);
      // The divider is placed 50 pixels from the left, leaving a narrow column for the dashboard
      // buttons.
      setDividerLocation(50);

      restrictedToSpeakerNum = -1;
    }

  /* -------------------------------------------------------------------------- 
   *
   * Work methods:
   *
   * -------------------------------------------------------------------------- */
    
    
    /**
     * pushNewThisNode: Adds a new in table 'this node'. 
     * @param     value     value to be added
     */
    private void pushNewThisNode(String value) {
      myGeoModelNetworkVisualiseTableView.addValueThis(value);
    }

    /**
     * pushNewFrom: Adds a new in the from table. 
     * @param     entity    entity
     * @param     property  property
     * @param     resp      responsible
     */
    private void pushNewFrom(String entity, String property, String resp) {
      myGeoModelNetworkVisualiseTableView.addValueFrom(entity, property, resp);
    }

    /**
     * pushNewTo: Adds a new in the to table. 
     * @param     entity    entity
     * @param     property  property
     * @param     resp      responsible
     */
    private void pushNewTo(String entity, String property, String resp) {
      myGeoModelNetworkVisualiseTableView.addValueTo(entity, property, resp);
    }

    /**
     * focusOnEntity: Gets all links to and from the given node and its
     *                   coreferent nodes, and puts these in the designated table.
     * @param     origId      node id to focus on
     */
    private void focusOnEntity(String origId) {
      // The table is cleared first, so an id that matches no node leaves an empty view.
      myGeoModelNetworkVisualiseTableView.clearTable();
      myGeoModelNetworkVisualiseTableView.nullTableCounters();
      GeoModelLink[] linkFromThis, linkToThis;
      ExtendableStringList startNodes = new ExtendableStringList();
        
      GeoModelLinkable startNode = myGeoModelRunner.findNodeWithId(origId); 
      if (startNode != null) {
  	    startNodes.addElem(origId);
  	    // Coreferent nodes are treated as the same entity, so their links are shown together with
  	    // those of the chosen node. Duplicates and nulls are removed before the loop.
  	    startNodes.addObjectArray(myGeoModelRunner.getMyGeoModelCoref().
                                    findAllMyCorefIds(startNode.getId()));
  	    String[] startNodesArr = startNodes.removeDuplicatesAndNulls();
  	    for (int j = 0; j < startNodesArr.length; j++) {
  	      origId = startNodesArr[j]; 
  	      startNode = myGeoModelRunner.findNodeWithId(origId); 
  	      // Coreference ids that no longer resolve to a node are skipped.
  	      if (startNode != null) {
  	        linkFromThis = myGeoModelRunner.getMyGeoModelLinkSet().
                               getLinkFrom(origId);
  	        linkToThis   = myGeoModelRunner.getMyGeoModelLinkSet().
                               getLinkTo(origId);
  	        
  	        String startNodeInfo = startNode.getId() + ": " + 
                      startNode.toString();
  	        pushNewThisNode(startNodeInfo);
  	        
  	        // Incoming links go to the "from" table, showing the node at the far end.
  	        if (linkToThis != null) {
  		    for (int i = 0; i < linkToThis.length; i++) {
  		      // Links blanked out by GeoModelLinkSet.removeLink appear as null entries.
  		      if (linkToThis[i] != null) {
  		        GeoModelLinkable targetObject = linkToThis[i].getFrom();
  		        String targetNodeInfo = targetObject.getId()+": "+targetObject.toString();
  		        String linkInfo = linkToThis[i].getType()+" ("+
  		                             linkToThis[i].getId()+")";
  		        String speakerName = getSpeakerName(targetObject);
  		        // The filter checks the speaker of the node at the other end of the link, not that
  		        // of the focused node.
  		        if (rightSpeaker(targetObject)) {
  		          pushNewFrom(targetNodeInfo, linkInfo, speakerName);
  		        }
  		      }
  		    }
  	        }
  	        // Outgoing links go to the "to" table, showing the target node.
  	        if (linkFromThis != null) {
  		    for (int i = 0; i < linkFromThis.length; i++) {
  		      if (linkFromThis[i] != null) {
  		        GeoModelLinkable targetObject = linkFromThis[i].getTo();
  		        String targetNodeInfo = targetObject.getId()+": "+targetObject.toString();
  		        String linkInfo = linkFromThis[i].getType()+" ("+
  		                             linkFromThis[i].getId()+")";
  		        String speakerName = getSpeakerName(targetObject);
  		        if (rightSpeaker(targetObject)) {
  		          pushNewTo(targetNodeInfo, linkInfo, speakerName);
  		        }
  		      }
  		    }
  	        }
  	      }
  	    }
      }
    }

    /**
     * getSpeakerName: Gets the speaker name of a node, if speaker not known, 
     *			         return 'unidentified'.
     * @param     targetObject      the node
     * @return    string            the speaker name, or 'unidentified'
     */
    private String getSpeakerName(GeoModelLinkable targetObject) {
      // set speaker name:
      String paraId = targetObject.getIdOfPara();
      // A node with no paragraph id cannot have a speaker.
      if (paraId == null) {
	    return "unidentified";
      }
      GeoModelPerson speaker = myGeoModelRunner.getMyGeoModelPersonReg().
                                   getGeoModelPersonFromSpeakerNodeId(paraId);
      if (speaker != null) {
  	    return speaker.getOrigIdNum() + ": " + speaker.getMainName();
      }
      return "unidentified";
    }

    /**
     * getSpeakerIdNum: Gets the idNum for the speaker of the node
     * @param     targetObject      the node to find the speaker for
     * @return                      the idNum for the speaker, or -1.
     */
    private int getSpeakerIdNum(GeoModelLinkable targetObject) {
      String paraId = targetObject.getIdOfPara();
      // -1 never equals an active restriction, so while a restriction is set, nodes without a
      // known speaker are hidden.
      if (paraId == null) {
	    return -1;
      }
      GeoModelPerson speaker = myGeoModelRunner.getMyGeoModelPersonReg().
                                  getGeoModelPersonFromSpeakerNodeId(paraId);
      if (speaker != null) {
  	    return speaker.getOrigIdNum();
      }
      return -1;
    }

    /**
     * rightSpeaker: Is this speaker restricted to, i.e. is it in restricted
     * 			         mode?
     * @param     targetObject  the node to find the speaker for, and check
     * @return    boolean true if no restriction is set, or the node's speaker
     *                    is the one restricted to.
     */
    private boolean rightSpeaker(GeoModelLinkable targetObject) {
      // A negative restriction lets every node through.
      if ( (restrictedToSpeakerNum >= 0) && 
           (restrictedToSpeakerNum != getSpeakerIdNum(targetObject) ) ) {
    	return false;
      }
      return true;
    }

  /* -------------------------------------------------------------------------- 
   *
   * Calls back from the buttons etc.:
   *
   * -------------------------------------------------------------------------- */

    /**
     * activateFrom: Activates from the selected node in the 'from' table.
     */
    void activateFrom() {
      // The same selected row index is read for both tables.
      int rowNum = myGeoModelNetworkVisualiseTableView.getSelectedRow();
      String thisId = myGeoModelNetworkVisualiseTableView.getIdFrom(rowNum);
      focusOnEntity(thisId);
    }

    /**
     * activateTo: Activates from the selected node in the 'to' table.
     */
    void activateTo() {
      int rowNum = myGeoModelNetworkVisualiseTableView.getSelectedRow();
      String thisId = myGeoModelNetworkVisualiseTableView.getIdTo(rowNum);
      focusOnEntity(thisId);
    }
       
    /**
     * activateAsk: Activates from a user selcetd node.
     */
    void activateAsk() {
      focusOnEntity(MessageViewer.getInput(myGeoModelRunner.mainFrame, "Center on " +
	                                                      "which node id?"));
    }
    
    /**
     * restrictPerson: Restricts the shown links to one person, asked from
     *                 the user.
     */
    void restrictPerson() {
      // Entering -1 clears the restriction. Any input that fails to parse also leaves -1 and so
      // clears it after showing the error.
      String personId = MessageViewer.getInput(myGeoModelRunner.mainFrame, "Restrict to which person? (-1 to clear)");
      int personIdNum = -1;
      try {
        personIdNum = Integer.parseInt(personId);
      } catch (NumberFormatException e1 ) {
        // The fallback drops the first six characters, so an id made of a six-character prefix
        // followed by digits gives the number.
        try {
          // Probably an ID with a prefix before the number
          personIdNum = Integer.parseInt(personId.substring(6));
        } catch (NumberFormatException e2 ) {
          MessageViewer.errMessage(myGeoModelRunner.mainFrame, 
                            "Failed to restrict on person: wrong ID: "+
                                personId);
        } catch (StringIndexOutOfBoundsException e3 ) {
          MessageViewer.errMessage(myGeoModelRunner.mainFrame, 
                            "Failed to restrict on person: wrong ID: "+
                                personId);
        }
      }
      // The view is not refreshed here. The filter takes effect on the next focusOnEntity call.
      restrictedToSpeakerNum = personIdNum;
      myGeoModelNetworkVisualiseDashboard.
              updateIdRestictPanel(personIdNum);
    }


  /* -------------------------------------------------------------------------- 
   *
   * Calls back from the table etc.:
   *
   * -------------------------------------------------------------------------- */
        
	/** 
	 * tableEscape: Call back function for the table-view.
	 */
    public void tableEscape() {
      // Nothing todo here really.
    }
    
    /** 
     * cellLeft: Call back function for the table-view.
	 * @param   col       column number.
	 * @param   row    	  row number. 
	 */
    public void cellLeft(int col, int row) {
      // Nothing todo here really.
    }
    
    /** 
     * rowSelected: Call back function for the table-view.
	 * @param   rowDescr  string to focus on.
	 * @param   list      specifies which table (from, to).
	 */
    public void rowSelected(String rowDescr , String list) {
      // Nothing todo here really.
    }


}
