/*
 * Checks TableDialog's current-row reading through a row sorter, how MathMethods.round treats
 * decimal digits, and how GeoPolygon and GeoPolyline midpoints follow resizing and moving.
 */
package no.lorlalor.edd.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import no.lorlalor.edd.utils.datautils.TableDialog;
import no.lorlalor.edd.utils.geoutils.GeoPolygon;
import no.lorlalor.edd.utils.geoutils.GeoPolyline;
import no.lorlalor.edd.utils.misc.MathMethods;

import org.junit.jupiter.api.Test;

/**
 * The rules of the utilities that the tables and the maps rest on.
 */
class UtilsTest {

	@Test
	void tableDialogReadsTheRowShownThroughTheSorter() {
		TableDialog dialog = new TableDialog();
		dialog.setColumnNames(new Object[] {"Status", "Name", "Id"});
		// An empty table has no row to select.
		assertEquals(0, dialog.setCurrentDok(3));
		dialog.getTableModel().addRow(new Object[] {"", "b", "id2"});
		dialog.getTableModel().addRow(new Object[] {"", "a", "id1"});
		dialog.addSorter();
		JTable table = (JTable) ((JScrollPane) dialog.getComponent(0)).getViewport().getView();
		// Sorting by Name puts "a" first, so view row 0 is model row 1 and reads id1, not id2.
		table.getRowSorter().toggleSortOrder(1);
		dialog.setCurrentDok(0);
		assertEquals("id1", dialog.getCurrentDok());
		dialog.removeSorter();
		assertNull(table.getRowSorter());
	}

	@Test
	void roundCutsTheDecimalDigits() {
		assertEquals(0.29, MathMethods.round(0.29, 2));
		assertEquals(30000000.0, MathMethods.round(30000000.0, 2));
		// -2.567 gives -2.56, so the extra digits are cut off toward zero, not rounded.
		assertEquals(-2.56, MathMethods.round(-2.567, 2));
	}

	@Test
	void midpointsFollowResizeAndMove() {
		GeoPolygon box = new GeoPolygon(0, 0, 4, 2);
		box.changeMySize(1.5, 1.0);
		assertEquals(1.0, box.getMidpoint().getX());
		assertEquals(0.5, box.getMidpoint().getY());
		GeoPolyline line = new GeoPolyline(new double[] {0, 0, 4, 2});
		line.moveMe(10, 20);
		// The line from (0,0) to (4,2) has midpoint (2,1), and moving it by (10,20) gives (12,21).
		assertEquals(12.0, line.getMidpoint().getX());
		assertEquals(21.0, line.getMidpoint().getY());
	}
}
