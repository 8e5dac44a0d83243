/*
 * Table model that adds clear(), which drops all rows by setting the row count to zero.
 */
package no.lorlalor.edd.utils.datautils;

import javax.swing.table.DefaultTableModel;

public class EddTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = 1L;

	public void clear()
	{
		setRowCount(0);
	}

} // end class EddTableModel
