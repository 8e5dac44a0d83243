/*
 * Tests that start GeoModel or a GeoModelRunner on a fresh copy of the sample data, then check the
 * first paragraph shown, the moves between paragraphs and the id lookups. The first test goes
 * through GeoModel.main, which opens a visible frame that the test finds by its title and disposes
 * afterwards. The other tests use SampleData.startRunner, whose frame is never shown. Swing
 * components are read through onEdt, which runs each job on the event-dispatching thread and waits
 * for its result before the next assertion.
 */
package no.lorlalor.edd.model.geo;

import static no.lorlalor.edd.model.geo.SampleData.find;
import static no.lorlalor.edd.model.geo.SampleData.onEdt;
import static no.lorlalor.edd.model.geo.SampleData.rows;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import no.lorlalor.edd.utils.dataeditor.EddButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starting GeoModel on the sample data, moving between paragraphs and the lookups the other
 * classes rest on.
 */
class GeoModelRunnerTest {

	/**
	 * JUnit gives each test its own empty folder, so copies made by one test do not carry over to
	 * the next.
	 */
	@TempDir
	Path folder;

	@Test
	void startShowsTheFirstParagraphAndFillsEveryTab() throws Exception {
		// GeoModel.main takes the data folder from this property, and copyTo returns the folder it
		// copied into.
		System.setProperty("geomodel.path", SampleData.copyTo(folder).toString());
		GeoModel.main(new String[0]);
		// main does not return its frame, so the frame is looked for among all frames by the start
		// of its title. The result is null when no visible frame matches, and assertNotNull then
		// reports it.
		JFrame frame = onEdt(() -> {
			for (Frame each : Frame.getFrames()) {
				if (each.isVisible() && each.getTitle().startsWith("GeoModelText")) {
					return (JFrame) each;
				}
			}
			return null;
		});
		assertNotNull(frame);
		try {
			assertEquals("GeoModelText version 1.1.3. Debug level: 0.", frame.getTitle());
			// The runner is the frame's content pane, as it is in SampleData.startRunner.
			GeoModelRunner runner = (GeoModelRunner) frame.getContentPane();
			String text = onEdt(() -> find(runner, JTextArea.class).get(0).getText());
			assertTrue(text.startsWith("Ole Hansen, lensmann i Tolga, forklarte"), text);
			String labels = onEdt(() -> {
				StringBuilder all = new StringBuilder();
				for (JLabel label : find(runner.getNodeListView(), JLabel.class)) {
					all.append(label.getText()).append('|');
				}
				return all.toString();
			});
			// Each label of the node list view is followed by '|': the id of the first paragraph,
			// then its page line.
			assertEquals("Schn1_10|Start on page 1|", labels);
			// The entities table holds the elements of Schn1_10 followed by the added node node1.
			assertArrayEquals(new String[] {"Schn1_11", "Schn1_12", "Schn1_13", "Schn1_14", "Schn1_15", "node1"},
					runner.getMyGeoModelTableViewEntities().getAllNodeIds());
			assertEquals(4, rows(runner.getMyGeoModelTableViewProperties()));
			assertEquals(5, rows(runner.getMyGeoModelCoref().getMyGeoModelPlaceRegTableView()));
			assertEquals(6, rows(runner.getMyGeoModelProperties().getMyGeoModelPropertiesTableView()));
			// The added nodes tab has no getter for its table view, so find looks for it below the
			// tab.
			assertEquals(1, rows(find(runner.getMyGeoModelAddedNodes(), GeoModelAddedNodesTableView.class).get(0)));
		} finally {
			// The dispose runs in finally, so a failing assertion does not leave the visible frame
			// open.
			onEdt(() -> {
				frame.dispose();
				return null;
			});
		}
	}

	/**
	 * Click the button with the given name in the view.
	 */
	private static void click(NodeListView view, String name) throws Exception {
		// Every button whose name matches is clicked, and a name that matches no button clicks
		// nothing.
		onEdt(() -> {
			for (EddButton button : find(view, EddButton.class)) {
				if (button.getMyName().equals(name)) {
					button.doClick();
				}
			}
			return null;
		});
	}

	@Test
	void buttonsAndGoToParagraphMoveBetweenParagraphs() throws Exception {
		GeoModelRunner runner = SampleData.startRunner(SampleData.copyTo(folder));
		NodeListView view = runner.getNodeListView();
		// next moves from Schn1_10 to Schn1_20, and previous moves back again.
		click(view, "next");
		assertEquals("Schn1_20", view.getIdNumThisNode());
		assertTrue(runner.getTextFromThisNode().startsWith("Peder Olsen"));
		click(view, "previous");
		assertEquals("Schn1_10", view.getIdNumThisNode());
		// 25 lies in the gap between Schn1_20 and Schn1_40.
		assertNull(onEdt(() -> runner.gotoParagraph("25")));
		// gotoParagraph returns null when it succeeds and goes to the first paragraph numbered at
		// or after the one asked for. Here 25 gives Schn1_40, whose three elements then fill the
		// entities table.
		assertEquals("Schn1_40", view.getIdNumThisNode());
		assertArrayEquals(new String[] {"Schn1_41", "Schn1_42", "Schn1_43"},
				runner.getMyGeoModelTableViewEntities().getAllNodeIds());
		// A number past the last paragraph returns a message and leaves the paragraph shown
		// unchanged.
		assertEquals("No paragraph at or after number 300.", onEdt(() -> runner.gotoParagraph("300")));
		assertEquals("Schn1_40", view.getIdNumThisNode());
	}

	@Test
	void lookupsAnswerOnTheSample() throws Exception {
		GeoModelRunner runner = SampleData.startRunner(SampleData.copyTo(folder));
		// findNodeWithId answers for each kind of node (element, person, register place, link and
		// added node), and gives null for ids that are not in the data.
		assertTrue(runner.findNodeWithId("Schn1_14") instanceof GeoModelElement);
		assertTrue(runner.findNodeWithId("person2") instanceof GeoModelPerson);
		assertTrue(runner.findNodeWithId("Sc1P2") instanceof GeoModelPlace);
		assertTrue(runner.findNodeWithId("link3") instanceof GeoModelLink);
		assertTrue(runner.findNodeWithId("node1") instanceof AddedNode);
		assertNull(runner.findNodeWithId("Schn1_99"));
		assertNull(runner.findNodeWithId("person9"));
		// getIdOfSurroundingPara maps an element id to its paragraph. A register place id such as
		// Sc1P2 has no paragraph and gives null.
		assertEquals("Schn1_20", runner.getIdOfSurroundingPara("Schn1_23"));
		// Schn1_45 is no node: the paragraph below it is found.
		assertEquals("Schn1_40", runner.getIdOfSurroundingPara("Schn1_45"));
		assertNull(runner.getIdOfSurroundingPara("Sc1P2"));
		// findPageNumForNode returns the page as a string: Schn1_20 is on page 1 and Schn1_42 on
		// page 2.
		assertEquals("1", runner.findPageNumForNode("Schn1_20"));
		assertEquals("2", runner.findPageNumForNode("Schn1_42"));
		// With false the paragraph comes back as plain text, and with true as XML, where the name
		// element of Schn1_22 keeps its markup.
		assertEquals("Peder Olsen sa at Rugldalen er en del av Røros på den østre siden.",
				runner.getTextFromSurroundingPara("Schn1_22", false));
		assertTrue(runner.getTextFromSurroundingPara("Schn1_22", true)
				.contains("<name type='place' xml:id='Schn1_22'>Rugldalen</name>"));
	}
}
