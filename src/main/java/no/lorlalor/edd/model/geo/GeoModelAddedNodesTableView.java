/*
 * Shows added nodes in a sortable table, one row per putLine call, and reads columns back from
 * chosen rows. The constructor fills the header and name arrays before building the TableDialog
 * and calling clearTable, because clearTable installs columnHeaders as the model's columns. Each
 * row carries "node" in column 0, then the seven values in header order, so the column constants
 * index into that layout; for example PARSED_CONTENTS_COL 7 is the last of eight columns.
 */
package no.lorlalor.edd.model.geo;

import no.lorlalor.edd.utils.datautils.TableCallbackInterface;
import no.lorlalor.edd.utils.datautils.TableDialog;

public class GeoModelAddedNodesTableView extends GeoModelTableView {

	private static final long serialVersionUID = 1L;
	/**
	 * Column positions in the eight-column row layout that putLine builds and the getters read.
	 */
	private static int ID_COL = 1;
	private static int PARENT_ID_COL = 2;
	private static int TYPE_COL = 4;
	private static int COREF_COL = 5;
	private static int CONTENTS_COL = 6;
	private static int PARSED_CONTENTS_COL = 7;
	
	public GeoModelAddedNodesTableView(TableCallbackInterface inResultTableCallbackInterface) {
		super(inResultTableCallbackInterface);
		columnHeaders = new String[] {"Status", "Added node ID", "Parent para ID", "Speaker", "Type", "Coref", "Contents", "Parsed contents"};
		columnNames = new String[] {"status", "addedNodeId", "parentParaId", "speaker", "type", "coref", "contents", "parsedContents"};
		thisTableDialog = new TableDialog(this);
		clearTable();
		add(thisTableDialog);
		thisTableDialog.setTableSize(1250, 725);
		addListener();
		addSorter();
	}
	
	/**
	 * Appends to the end of the model; nothing checks for an ID already shown, so a repeated node
	 * gives a second row.
	 */
	void putLine(String addedNodeId, String parentParaId, String speaker, String type, String coref, String contents, String parsedContents) {
		String[] rowData = new String[] {"node", addedNodeId, parentParaId, speaker, type, coref, contents, parsedContents};
		thisTableDialog.getTableModel().addRow(rowData);				
	}
	
	/**
	 * Empties the model and resets headers and widths; only columns 0 to 6 get a width here.
	 */
	void clearTable() {
		thisTableDialog.clearTableModel();
		thisTableDialog.setColumnNames(columnHeaders);
		thisTableDialog.setOpaque(true);
		thisTableDialog.setColWidth(0, 60);
		thisTableDialog.setColWidth(1, 85);
		thisTableDialog.setColWidth(2, 85);
		thisTableDialog.setColWidth(3, 130);
		thisTableDialog.setColWidth(4, 85);
		thisTableDialog.setColWidth(5, 290);
		thisTableDialog.setColWidth(6, 600);
	}

	void setValueAt(Object value, int row, int col) {
		thisTableDialog.getTableModel().setValueAt(value, row, col);
	}
	
	String getNodeIdInRow(int rowNum) {
		// Guards against -1 from an empty selection and against indexes past the row count, giving
		// null instead of a model exception.
		if ((rowNum >= 0) && (rowNum < thisTableDialog.getTableModel().getRowCount())) {
			return (String)thisTableDialog.getTableModel().getValueAt(rowNum, ID_COL);
		} else {
			return null;
		}
	}
	
	/**
	 * @see no.lorlalor.edd.utils.datautils.TableCallbackInterface#cellLeft(int, int)
	 */
	public void cellLeft(int column, int row) {
				
	}
	
	/**
	 * Null when nothing is selected, through the bounds check in getNodeIdInRow.
	 */
	String getIdSelectedRow() {
		return getNodeIdInRow(this.getSelectedRow());
	}
	
	String getTypeInSelectedRow() {
		return (String)thisTableDialog.getTableModel().getValueAt(this.getSelectedRow(), TYPE_COL);
	}
	
	String getParsedContentsInSelectedRow() {
		// Null when no row is selected, as getIdSelectedRow gives.
		int selectedRow = this.getSelectedRow();
		return selectedRow < 0 ? null : (String)thisTableDialog.getTableModel().getValueAt(selectedRow, PARSED_CONTENTS_COL);
	}
	
	String getContentsInSelectedRow() {
		return (String)thisTableDialog.getTableModel().getValueAt(this.getSelectedRow(), CONTENTS_COL);
	}
	
	String getParaIdInSelectedRow() {
		return(String)thisTableDialog.getTableModel().getValueAt(this.getSelectedRow(), PARENT_ID_COL);	
	}
	
	/**
	 * @see no.lorlalor.edd.utils.datautils.TableCallbackInterface#rowSelected(java.lang.String, java.lang.String)
	 */
	public void rowSelected(String rowValue, String tableType) {
		System.out.println("Row selected: " + rowValue + " Table type: " + tableType);
	}

	public void tableEscape() {
		
	}

	
}
