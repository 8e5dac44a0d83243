package no.lorlalor.edd.model.geo;

import no.lorlalor.edd.utils.datautils.TableCallbackInterface;
import no.lorlalor.edd.utils.datautils.TableDialog;

/**
 * Class GeoModelNetworkVisualiseTableView specialises GeoModelTableView to a view showing
 * a node together with the entities linking to it and the entities it links to.
 * 
 *
 */
public class GeoModelNetworkVisualiseTableView extends GeoModelTableView {

	/** Size of columns in tables */
	public static int COLUMN_WIDTH = 180;
	/**
	 * Columns 0 (Status) and 6 (To entity) get COLUMN_WIDTH_RESP in clearTable; columns 1 to 5 get
	 * COLUMN_WIDTH.
	 */
	public static int COLUMN_WIDTH_RESP = 180;
	
	/** Column positions in the table */
	public static int THIS_COL = 4;
	/**
	 * These indices must match the order of columnHeaders and columnNames set in the constructor.
	 * THIS_COL, 4, is "This node".
	 */
	public static int FROM_RESP_COL = 1;
	public static int FROM_ENTITY_COL = 2;
	public static int FROM_PROPERTY_COL = 3;
	public static int TO_ENTITY_COL = 6;
	public static int TO_PROPERTY_COL = 5;
	public static int TO_RESP_COL = 7;
	private int thisCellCount;
	private int fromCount; 
	private int toCount;
	private int rowCount;
	
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor sets up the (empty) table in the usual way.
	 * @param inResultTableCallbackInterface
	 */
	public GeoModelNetworkVisualiseTableView(TableCallbackInterface
			inResultTableCallbackInterface) {
		super(inResultTableCallbackInterface);
		// Order here fixes the meaning of the *_COL constants; reorder both together.
		columnHeaders = new String[]{
				"Status", "Responsible from", "From entity", "From link",
				"This node", "To link", "To entity", "Responsible to"};
		columnNames = new String[]{
				"status", "respFrom", "fromEnt", "fromProp",
				"this", "toProp", "toEnt", "respTo"};
		thisTableDialog = new TableDialog(this);
		// Must run after columnHeaders is assigned, since clearTable passes them to the dialog as
		// column names.
		clearTable(); // Initialises the column heads
		this.add(thisTableDialog);
		thisTableDialog.setTableSize(1250, 725);
		// clearTable does not touch these counters, so reusing the table needs both calls, or new
		// values land below stale row positions.
		nullTableCounters();
		addListener();
		addSorter();
	}
	
	
	/**
	 * Initialise helper variables
	 */
	void nullTableCounters() {
		thisCellCount = 0;
		fromCount = 0; 
		toCount = 0;
		rowCount = 0;
	}
	
	/**
	 * Add the id of the current node to the table dialog
	 * 
	 * @param value
	 */
	void addValueThis(String value) {
		// The this, from and to columns each fill rows top-down with their own counter. A row is
		// added only when that column has used every existing row, so the lists sit side by side.
		// For example, 1 this, 3 from and 2 to values give 3 rows.
		if (thisCellCount >= rowCount) { // More cells than have rows, so add row
			String[] rowData = new String[] {"", null, null, null, value, null, null, null };
			addRow(rowData);
			rowCount ++;
			thisCellCount++;
		} else {
			// Writes into row thisCellCount, then advances it.
			setValueAt(value, thisCellCount ++, THIS_COL);
		}		
	}
	
	/**
	 * Add the id of a node linking to the current node to the table dialog
	 * 
	 * @param entity
	 * @param property
	 * @param resp
	 */
	void addValueFrom(String entity, String property, String resp) {
		if (fromCount >= rowCount) { // More cells than have rows, so add row
			String[] rowData = new String[] {"", resp, entity, property, null, null, null, null };
			addRow(rowData);
			fromCount ++;
			rowCount ++;
		} else {
			setValueAt(resp, fromCount, FROM_RESP_COL);
			setValueAt(entity, fromCount, FROM_ENTITY_COL);
			// The counter advances only on the last write, so all three values go into the same
			// row.
			setValueAt(property, fromCount ++, FROM_PROPERTY_COL);
		}		
	}

	/**
	 * Get the name of the from node in row rowNum in table
	 * 
	 * @param rowNum
	 * @return id of the from node in row rowNum 
	 */
	String getIdFrom(int rowNum) {
		// rowNum must be a row whose from-entity cell was filled; a null cell makes extractId
		// throw NullPointerException.
		String entityCell = (String) thisTableDialog.getTableModel().getValueAt(rowNum, FROM_ENTITY_COL);
		return extractId(entityCell);	
	}
	
	/**
	 * Get the name of the to node in row rowNum in table
	 * 
	 * @param rowNum
	 * @return id of the to node in row rowNum 
	 */
	String getIdTo(int rowNum) {
		String entityCell = (String) thisTableDialog.getTableModel().getValueAt(rowNum, TO_ENTITY_COL);
		return extractId(entityCell);	
	}
	
	/**
	 * Extract the id, i.e. the part before the first colon, from a cell value
	 * 
	 * @param withId
	 * @return id of the node, or an empty string if there is no colon
	 */
	private String extractId(String withId) {
		// For example, "abc:def" gives "abc". A colon in first position gives "", the same as no
		// colon.
		int found = withId.indexOf(':');
		if (found > -1) {
			return withId.substring(0,found);
		} else {
			return "";
		}
	}
	
	
	/**
	 * Add the id of a node linked to from the current node to the table dialog
	 * @param entity
	 * @param property
	 * @param resp
	 */
	void addValueTo(String entity, String property, String resp) {
		if (toCount >= rowCount) { // More cells than have rows, so add row
			String[] rowData = new String[] {"", null, null, null, null, property, entity, resp };
			addRow(rowData);
			toCount ++;
			rowCount ++;
		} else {
			setValueAt(resp, toCount, TO_RESP_COL);
			setValueAt(entity, toCount, TO_ENTITY_COL);
			// As in addValueFrom, the counter advances only after the third cell is written.
			setValueAt(property, toCount ++, TO_PROPERTY_COL);
		}		
	}

	
	/**
	 * Set the value of a cell in the table model
	 */
	private void setValueAt(Object value, int row, int col) {
		thisTableDialog.getTableModel().setValueAt(value, row, col);
	}
	
	/**
	 * Add a row to the table model
	 */
	private void addRow(Object[] rd) {
		thisTableDialog.getTableModel().addRow(rd);
	}
	

	
	/*
	 *  (non-Javadoc)
	 * @see GeoModelTableView#getNodeIdInRow(int)
	 */
	@Override
	String getNodeIdInRow(int rowNum) {
		// Always null for this view, whatever the row.
		return null;
	}

	/*
	 *  (non-Javadoc)
	 * @see GeoModelTableView#cellLeft(int, int)
	 */
	@Override
	public void cellLeft(int column, int row) {
		// Do nothing in this case		
	}
	
	/**
	 * Callback method necessary because class implements TableCallbackInterface
	 * 
	 * @see TableCallbackInterface
	 */
	@Override
	public void rowSelected(String rowValue, String tableType) {
		// Data passed as CSV through rowValue but we're not interested in them
	}

	/**
	 * Callback method necessary because class implements TableCallbackInterface
	 * 
	 * @see TableCallbackInterface
	 */
	@Override
	public void tableEscape() {
		// Do nothing in this case
	}
	
	/**
	 * Clear the table, as required by GeoModelTableView. Must also do this to reuse the
	 * same table for another search.
	 */
	@Override
	void clearTable() {
		thisTableDialog.clearTableModel();
		thisTableDialog.setColumnNames(columnHeaders);
		thisTableDialog.setOpaque(true);
		thisTableDialog.setColWidth(0, COLUMN_WIDTH_RESP);
		thisTableDialog.setColWidth(1, COLUMN_WIDTH);
		thisTableDialog.setColWidth(2, COLUMN_WIDTH);
		thisTableDialog.setColWidth(3, COLUMN_WIDTH);
		thisTableDialog.setColWidth(4, COLUMN_WIDTH);
		thisTableDialog.setColWidth(5, COLUMN_WIDTH);
		thisTableDialog.setColWidth(6, COLUMN_WIDTH_RESP);
	}



}
