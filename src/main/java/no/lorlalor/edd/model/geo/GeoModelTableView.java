package no.lorlalor.edd.model.geo;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import no.lorlalor.edd.utils.datautils.EddTableModel;
import no.lorlalor.edd.utils.datautils.TableCallbackInterface;
import no.lorlalor.edd.utils.datautils.TableDialog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the tables of GeoModel: a panel holding one TableDialog. The subclasses set the column
 * headers, the column names and the dialog in their constructors.
 */
public abstract class GeoModelTableView extends JPanel implements TableCallbackInterface {

	private static final long serialVersionUID = 1L;

	/**
	 * The headers shown above the columns, the first one being "Status".
	 */
	String[] columnHeaders;

	/**
	 * The tag names of the columns, in the order of columnHeaders, used when the table is
	 * exported as XML.
	 */
	String[] columnNames;

	/**
	 * The dialog holding the JTable and its model.
	 */
	TableDialog thisTableDialog;

	/**
	 * The parent, told about the events of this table.
	 */
	TableCallbackInterface myResultTableCallbackInterface;

	/**
	 * Constructor keeping the parent.
	 * 
	 * @param inResultTableCallbackInterface
	 *            the parent to call on events in the table.
	 */
	public GeoModelTableView(TableCallbackInterface inResultTableCallbackInterface) {
		myResultTableCallbackInterface = inResultTableCallbackInterface;
	}

	/**
	 * Listen to the table model: an edit of one cell calls cellLeft with the model's column and
	 * row.
	 */
	void addListener() {
		thisTableDialog.getTableModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent inEvent) {
				// Inserts, deletes and header or whole-table changes are not cell edits.
				if (inEvent.getType() == TableModelEvent.UPDATE && inEvent.getColumn() >= 0
						&& inEvent.getFirstRow() >= 0 && inEvent.getFirstRow() == inEvent.getLastRow()) {
					cellLeft(inEvent.getColumn(), inEvent.getFirstRow());
				}
			}
		});
	}

	/**
	 * Let the user sort the table by clicking a column header.
	 */
	void addSorter() {
		thisTableDialog.addSorter();
	}

	/**
	 * Get the model index of the selected row.
	 * 
	 * @return the model index of the selected row, -1 when no row is selected.
	 */
	int getSelectedRow() {
		return thisTableDialog.getSelectedRow();
	}

	/**
	 * Get the model indexes of the selected rows.
	 * 
	 * @return the model indexes of the selected rows, in selection order.
	 */
	int[] getSelectedRows() {
		return thisTableDialog.getSelectedRows();
	}

	/**
	 * Select the given column of the last line and start editing it.
	 * 
	 * @param inColumn
	 *            the column to edit.
	 */
	void setFocusToLastLine(int inColumn) {
		int lastRow = thisTableDialog.getTableModel().getRowCount() - 1;
		if (lastRow >= 0) {
			thisTableDialog.setFocusToCell(lastRow, inColumn);
		}
	}

	/**
	 * Get the table as an XML document: a root holding one row element a line, with one child a
	 * column named by columnNames. A cell being edited is stored first.
	 * 
	 * @return the table as an XML document.
	 * @throws ParserConfigurationException
	 *             if no XML document can be made.
	 */
	Document getTableAsXml() throws ParserConfigurationException {
		stopEditing();
		Document tableDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element tableElem = tableDoc.createElement("table");
		tableDoc.appendChild(tableElem);
		EddTableModel thisTableModel = thisTableDialog.getTableModel();
		for (int i = 0; i < thisTableModel.getRowCount(); i++) {
			Element rowElem = tableDoc.createElement("row");
			for (int j = 0; j < columnNames.length; j++) {
				Element cellElem = tableDoc.createElement(columnNames[j]);
				Object value = thisTableModel.getValueAt(i, j);
				cellElem.setTextContent(value == null ? "" : value.toString());
				rowElem.appendChild(cellElem);
			}
			tableElem.appendChild(rowElem);
		}
		return tableDoc;
	}

	/**
	 * Store the value of a cell being edited into the model.
	 */
	private void stopEditing() {
		for (Component thisComponent : thisTableDialog.getComponents()) {
			if (thisComponent instanceof JScrollPane) {
				Component view = ((JScrollPane) thisComponent).getViewport().getView();
				if (view instanceof JTable && ((JTable) view).isEditing()) {
					((JTable) view).getCellEditor().stopCellEditing();
				}
			}
		}
	}

	/**
	 * Get the node id in the given row.
	 * 
	 * @param rowNum
	 *            the model index of the row.
	 * @return the node id, or null when there is no such row.
	 */
	abstract String getNodeIdInRow(int rowNum);

	/**
	 * Remove all lines and set up the columns anew.
	 */
	abstract void clearTable();

}
