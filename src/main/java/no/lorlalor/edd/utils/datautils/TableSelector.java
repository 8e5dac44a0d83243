package no.lorlalor.edd.utils.datautils;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTable;

/** A JTable selector. Added as a key listener to a JTable to handle key events.
 * An instance of this class is just connected to a JTable and can not be used as a 
 * stand alone object.
 * 
 */
public class TableSelector implements KeyListener {

  private JTable table;
  private EddTableModel aTableModel;
  /**
   * Holds the last value sent to the callback.
   */
  Object doknr;
  protected int currentRow;
  private TableCallbackInterface myResultTableCallbackInterface;
  private String tableType;
  
	/** Constructor for a row selector on a table. Sends the currently selected row to
	 * a parent object to handle possible actions.
         * No row is sent if the ENTER key or the SPACE key is hit when the table is empty
	 * (when no rows are selected or no rows are takes as input). Only the
	 * ENTER and SPACE characters are handled. 
	 * 
	 * 
	 * @param table the table to listen to
	 * @param tableModel the table model to use
	 * @param inResultTableCallbackInterface the parent object to call on selections, may be null
	 */
  TableSelector(JTable table, EddTableModel tableModel, TableCallbackInterface inResultTableCallbackInterface){
       this(table, tableModel,inResultTableCallbackInterface, null);
  }
  
  /** Constructor for a row selector on a table. Sends the currently selected row to
	 * a parent object to handle possible actions.
	 * Nothing is sent if there is not selected row or 
	 * ENTER or SPACE is hit when the table is empty.
	 * (no rows are selected or no rows are takes as input). Only the
	 * ENTER or SPACE character is handled. 
	 * 
	 * 
	 * @param table the table to listen to
	 * @param tableModel the table model to use
	 * @param inResultTableCallbackInterface the parent object to call on selections, may be null
	 * @param inTableType the type of the table. Will be send to parent object on rowSelect.
	 */
  TableSelector(JTable table, EddTableModel tableModel, TableCallbackInterface inResultTableCallbackInterface, String inTableType){
        myResultTableCallbackInterface = inResultTableCallbackInterface;
        this.table = table;
        aTableModel = tableModel;
        tableType = inTableType;
  }
  
    /** Only required since we implement a KeyListener interface! 
     * 
     * @param arg0 - the key event
     */
    @Override
	public void keyReleased(KeyEvent arg0) {
    }

    /** Calls the method to handle a key press on the ENTER key. 
     * Not any other key is handled by this method.
     * 
     *@param e - the key event
     */
    @Override
	public void keyPressed(KeyEvent e) {
        char c = e.getKeyChar();
	// ENTER is caught on key press and needs a selected row. The value sent comes from model
	// column 1 at the selected row index, and it must not be null because toString is called on
	// it.
	if ((table.getSelectedRow() > -1) && (c == '\n')) {
		currentRow = table.getSelectedRow();
		doknr = aTableModel.getValueAt(currentRow, 1);
                // The callback is optional; without one the row is read but nothing is sent.
                if (myResultTableCallbackInterface != null)
                    myResultTableCallbackInterface.rowSelected(doknr.toString(), tableType);
	}
    }

    /** Calls the method to handle a key type on the SPACE key.
     * Not any other (standard) key is handled by this method. 
     * ESCAPE is sent as a special case.
     * 
     * @param e - the key event
     */
    @Override
	public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
	// SPACE is handled here because typed events carry the character. The same column-1 rule as
	// for ENTER applies.
	if ((table.getSelectedRow() > -1) && (c == ' ')) {
		currentRow = table.getSelectedRow();
			doknr = aTableModel.getValueAt(currentRow, 1);
                if (myResultTableCallbackInterface != null)
                    myResultTableCallbackInterface.rowSelected(doknr.toString(), tableType);
	}
        // The typed ESC character has the same code as VK_ESCAPE. It is forwarded even when no row
        // is selected.
        if ((c == KeyEvent.VK_ESCAPE) && (myResultTableCallbackInterface != null)){
            myResultTableCallbackInterface.tableEscape();
        }
    }
}
