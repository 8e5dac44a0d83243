package no.lorlalor.edd.model.geo;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * An applet GUI class to GeoModel.
 */
public class GeoModel extends JApplet {

	private static final long serialVersionUID = -711574498991092872L;

	private static JFrame frame;

	private static GeoModelRunner thisSchnitlerRunner;

	/**
	 * Window size in the X direction, in pixels.
	 */
	static final int SIZE_X = 1400;

	/**
	 * Window size in the Y direction, in pixels.
	 */
	static final int SIZE_Y = 875;

	/**
	 * Divider deciding the width of the upper part of the overall window, in
	 * pixels.
	 */
	static final int MAIN_DIVIDER = 400;

	/**
	 * Divider deciding the width of the text part of the window (versus the
	 * table), in pixels.
	 */
	static final int TEXT_DIVIDER = 725;

	/**
	 * Divider deciding the width of the table part of the window (versus the
	 * text), in pixels.
	 */
	static final int TABLE_DIVIDER = 397;

	/**
	 * Divider deciding the height of the control buttons for the coreference
	 * part of the window.
	 */
	static final int COREF_MAIN_DIVIDER = 50;

	/**
	 * Divider deciding the width of the upper left part of the coreference part
	 * of the window.
	 */
	static final int COREF_LEFT_DIVIDER = 400;

	/**
	 * Height of the place selection table for coreferences, in pixels.
	 */
	static final int COREF_PLACE_TABLE_HEIGHT = 150;

	/**
	 * Divider deciding the height of the control buttons for the properties
	 * part of the window.
	 */
	static final int PROPERTIES_MAIN_DIVIDER = 50;

	/**
	 * Maximum number of people records to list in the browser.
	 */
	static final int NUMBER_OF_PERSON_RECORDS = 1000;

	/**
	 * Local path for stored files.
	 */
	static final String PATH_STORED_FILES = "/Users/localuser/Documents/dg/schnitlerWork/";

	/**
	 * Web path for stored files.
	 */
	static final String URL_STORED_FILES = "http://files.example/dg/schnitlerWork/";

	/**
	 * Debug level.
	 */
	public static final int DEBUG = 0;

	/**
	 * Shown in the window title.
	 */
	static final String VERSION = "1.1.3";

	/**
	 * Create the GUI and show it. For thread safety, this method should be
	 * invoked from the event-dispatching thread.
	 */
	private static void createAndShowGUI() {
		// Create and set up the window.
		frame = new JFrame("GeoModelText version " + VERSION + ". Debug level: "
				+ DEBUG + ".");
		// Closing the window ends the whole JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		thisSchnitlerRunner = new GeoModelRunner(frame);
		// The runner itself is the content pane, so it must exist before setContentPane.
		frame.setContentPane(thisSchnitlerRunner);

		// Display the window.
		frame.setSize(SIZE_X, SIZE_Y);
		// Size is set before the window is shown, so it opens at SIZE_X by SIZE_Y (1400 by 875).
		frame.setVisible(true);
	}

	/**
	 * GUI creation is handed to the event-dispatching thread because Swing components must be
	 * built and used there.
	 */
	public static void main(String[] args) {
		// Schedule a job for the event-dispatching thread:
		// creating and showing this application's GUI.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				createAndShowGUI();
			}
		});
	}
}
