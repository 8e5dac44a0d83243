/*
 * Holds place-name elements in a sortable table so coreference can be resolved by hand. loadTable
 * turns each five-string record from GeoModelCoref.getAllPlaceNamesFromTEI (node ID, coref ID,
 * page, size, text) into a row with "node" before it and an empty Context cell, which the
 * dashboard later fills at column 6. The node ID sits in column 1, where getNodeIdInRow reads it.
 */
package no.lorlalor.edd.model.geo;

import no.lorlalor.edd.utils.datautils.ExtendableObjectList;
import no.lorlalor.edd.utils.datautils.TableCallbackInterface;
import no.lorlalor.edd.utils.datautils.TableDialog;

/**
 * TableView that shows place names all over so that co-reference can be resolved
 *
 */
public class GeoModelCorefTableView extends GeoModelTableView {

	private static final long serialVersionUID = 1L;
					
	public GeoModelCorefTableView(TableCallbackInterface inResultTableCallbackInterface) {
		super(inResultTableCallbackInterface);
		columnHeaders = new String[] {"Status", "Node ID", "coref ID", "Page", "Size", "Node content", "Context"};
		columnNames = new String[] {"status", "nodeId", "corefId", "page", "size", "nodeContent", "context"};
		thisTableDialog = new TableDialog(this);
		clearTable();
		add(thisTableDialog);
		thisTableDialog.setTableSize(1250 , 545);
		addListener();
		addSorter();
	}

	
	void loadTable(ExtendableObjectList inList) {
		Object thisRecordObject;
		String[] thisRecord;
		// Walks up to getNextFree, skips null slots and appends without clearing, so callers clear
		// first; each record needs at least five entries.
		for (int i=0; i<inList.getNextFree(); i++) {
			thisRecordObject = inList.getElem(i);
			if (thisRecordObject != null) {
				thisRecord = (String[])thisRecordObject;
				putLine(thisRecord[0], thisRecord[1], thisRecord[2], thisRecord[3], thisRecord[4], "");
			}
		}
	}
	
	
	void putLine(final String nodeId, final String corefId, final String page, final String size, final String nodeString, final String context) {
		String[] rowData = new String[] {"node", nodeId, corefId, page, size, nodeString, context};
		this.thisTableDialog.getTableModel().addRow(rowData);				
	}
	
	/**
	 * Widths are set for columns 0 to 5; the Context column is left as it is.
	 */
	void clearTable() {
		this.thisTableDialog.clearTableModel();
		this.thisTableDialog.setColumnNames(columnHeaders);
		this.thisTableDialog.setOpaque(true);
		this.thisTableDialog.setColWidth(0, 100);
		this.thisTableDialog.setColWidth(1, 120);
		this.thisTableDialog.setColWidth(2, 40);
		this.thisTableDialog.setColWidth(3, 40);
		this.thisTableDialog.setColWidth(4, 200);
		this.thisTableDialog.setColWidth(5, 2000);
	}

	void setValueAt(Object value, int row, int col) {
		this.thisTableDialog.getTableModel().setValueAt(value, row, col);
	}
	
	String getNodeIdInRow(int rowNum) {
		// Returns null for -1 (nothing selected) or an index past the last row, which the
		// dashboard passes on as a null ID.
		if ((rowNum >= 0) && (rowNum < this.thisTableDialog.getTableModel().getRowCount())) {
			return (String)this.thisTableDialog.getTableModel().getValueAt(rowNum, 1);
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
	 * @see no.lorlalor.edd.utils.datautils.TableCallbackInterface#rowSelected(java.lang.String, java.lang.String)
	 */
	public void rowSelected(String rowValue, String tableType) {
		System.out.println("Row selected: " + rowValue + " Table type: " + tableType);
	}

	public void tableEscape() {
		
	}

	
}
