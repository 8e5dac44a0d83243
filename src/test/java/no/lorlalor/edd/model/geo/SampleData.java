package no.lorlalor.edd.model.geo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helper: a copy of the sample data in a folder of the test's, a runner started on it, and
 * work done on the event-dispatching thread.
 */
final class SampleData {

	/**
	 * The sample data of the repository.
	 */
	static final Path DATA = Paths.get("data");

	private SampleData() {
	}

	/**
	 * Copy the sample data into a folder.
	 * 
	 * @param folder
	 *            the folder to copy into.
	 * @return the folder.
	 * @throws IOException
	 *             if a file cannot be copied.
	 */
	static Path copyTo(Path folder) throws IOException {
		try (java.util.stream.Stream<Path> files = Files.list(DATA)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, folder.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return folder;
	}

	/**
	 * Start a runner on the data of a folder, as GeoModel does, with a frame that is not shown.
	 * 
	 * @param folder
	 *            the data folder.
	 * @return the runner.
	 * @throws Exception
	 *             if the runner fails.
	 */
	static GeoModelRunner startRunner(Path folder) throws Exception {
		System.setProperty("geomodel.path", folder.toString() + "/");
		return onEdt(() -> {
			JFrame frame = new JFrame();
			GeoModelRunner runner = new GeoModelRunner(frame);
			frame.setContentPane(runner);
			return runner;
		});
	}

	/**
	 * Run a job on the event-dispatching thread and wait for it.
	 * 
	 * @param job
	 *            the job.
	 * @return what the job returns.
	 * @throws Exception
	 *             what the job throws.
	 */
	static <T> T onEdt(Callable<T> job) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(job.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/**
	 * Find the components of a type below a container.
	 * 
	 * @param root
	 *            the container.
	 * @param type
	 *            the type.
	 * @return the components, in depth-first order.
	 */
	static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

	/**
	 * Type a value into a cell of a table view, as a user does: edit the cell, type, leave it.
	 * 
	 * @param view
	 *            the table view.
	 * @param row
	 *            the model row.
	 * @param column
	 *            the model column.
	 * @param value
	 *            the value typed.
	 */
	static void type(GeoModelTableView view, int row, int column, String value) {
		JTable table = find(view, JTable.class).get(0);
		table.editCellAt(table.convertRowIndexToView(row), table.convertColumnIndexToView(column));
		((JTextField) table.getEditorComponent()).setText(value);
		table.getCellEditor().stopCellEditing();
	}

	/**
	 * Select rows of a table view, as a user does with the mouse.
	 * 
	 * @param view
	 *            the table view.
	 * @param rows
	 *            the model rows.
	 */
	static void select(GeoModelTableView view, int... rows) {
		JTable table = find(view, JTable.class).get(0);
		table.clearSelection();
		for (int row : rows) {
			int viewRow = table.convertRowIndexToView(row);
			table.addRowSelectionInterval(viewRow, viewRow);
		}
	}

	/**
	 * Get the text of the message window with the given title, and close it.
	 * 
	 * @param title
	 *            the title of the window.
	 * @return the text shown, or null when no such window is open.
	 */
	static String messageShown(String title) {
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isVisible() && title.equals(((JDialog) window).getTitle())) {
				String text = find((JDialog) window, JEditorPane.class).get(0).getText();
				window.dispose();
				return text;
			}
		}
		return null;
	}

	/**
	 * Count the rows of a table view.
	 * 
	 * @param view
	 *            the table view.
	 * @return the number of rows in its model.
	 */
	static int rows(GeoModelTableView view) {
		return view.thisTableDialog.getTableModel().getRowCount();
	}
}
