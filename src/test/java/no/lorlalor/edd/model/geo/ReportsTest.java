package no.lorlalor.edd.model.geo;

import static no.lorlalor.edd.model.geo.SampleData.find;
import static no.lorlalor.edd.model.geo.SampleData.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JEditorPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The reports of the menu, as the runner shows them after asking what they need.
 */
class ReportsTest {

	@TempDir
	Path folder;

	GeoModelRunner runner;

	@BeforeEach
	void start() throws Exception {
		runner = SampleData.startRunner(SampleData.copyTo(folder));
	}

	/**
	 * Show a report and read it from its window, which is then closed.
	 * 
	 * @return the content type, a line break, and the report as the window shows it.
	 */
	private String show(String reportName, String asked) throws Exception {
		return onEdt(() -> {
			assertNull(runner.showReport(reportName, asked));
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isVisible() && reportName.equals(((JDialog) window).getTitle())) {
					JEditorPane pane = find((JDialog) window, JEditorPane.class).get(0);
					window.dispose();
					return pane.getContentType() + "\n" + pane.getText();
				}
			}
			return null;
		});
	}

	// The HTML reports show letters outside ASCII as character references, so only ASCII text is
	// looked for in them.
	@Test
	void reportsThatAskForNothing() throws Exception {
		String report = show("All persons", "");
		assertTrue(report.startsWith("text/plain\nPerson 1\nMain name: Ole Hansen\nOther names: Ole Hanssen; Ole Lensmand\nTitle: Lensmann\t\tCategory: bøndene\n"), report);
		assertTrue(report.contains("Schn1_41 - Ole Hanssen"), report);
		assertTrue(report.contains("Person 2\nMain name: Peder Olsen"), report);

		report = show("Persons with paragraphs", "");
		assertTrue(report.startsWith("text/plain\n"), report);
		assertTrue(report.contains("Number of paragraphs: 2\nLength of paragraphs: 208 characters."), report);

		report = show("Speakers with text", "");
		assertTrue(report.contains("Title: Kaptein\t\tCategory: offiserene\n\nPeder Olsen sa at Rugldalen"), report);
		assertTrue(report.contains("Ole Hanssen la til at fjellet Elgåhogna"), report);

		report = show("Table of speaking persons", "");
		assertTrue(report.startsWith("text/html\n"), report);
		assertTrue(report.replaceAll("\\s+", " ").matches("(?s).*<td> person2 </td> <td> Peder Olsen </td> <td> 1 </td>.*"), report);

		report = show("Link types", "");
		assertTrue(report.startsWith("text/html\n"), report);
		assertTrue(report.contains("to gamle mil") && report.contains("lensmann i"), report);

		report = show("Added node types", "");
		assertTrue(report.startsWith("text/html\n"), report);
		assertTrue(report.replaceAll("\\s+", " ").contains("<td> node1 </td> <td> rs: place type </td>"), report);

		report = show("Places", "");
		assertTrue(report.startsWith("text/html\n"), report);
		assertTrue(report.contains("Place Sc1P5") && report.contains("fjell mot grensen."), report);
		assertTrue(report.contains("Rektangel {around}{x1}0"), report);

		// A box is one ring of x,y tuples, in the coordinate system of its map.
		((GeoModelPlace) runner.findNodeWithId("Sc1P4")).setGeographicalDescription("Rektangel {bounding}{x1}0°10'{/x1}{y1}62°20'{/y1}{x2}0°20'{/x2}{y2}62°30'{/y2}{/bounding}");
		report = show("Places as GML", "");
		assertTrue(report.startsWith("text/plain\n<?xml"), report);
		assertTrue(report.matches("(?s).*<gml:Polygon srsName='EPSG:4326'>.*<gml:coordinates decimal='.' cs=',' ts=' '>10\\.889[0-9]*,62\\.333[0-9]*\n11\\.05[0-9]*,62\\.333.*"), report);
		// Tolga lies 0°16' east of the Christiania meridian at 62°25'.
		assertTrue(report.contains(">10.98958334724108"), report);
		assertEquals(3, report.split("<gml:Point").length - 1);

		report = show("Coref report", "");
		assertTrue(report.startsWith("text/plain\n"), report);
		assertTrue(report.contains("Places in the register: 3 with coref and 2 without.\n"), report);
		assertTrue(report.contains("Place elements: 5 with coref and 2 without.\n"), report);
		assertTrue(report.contains("Person elements: 3 with coref and 0 without.\n"), report);
	}

	@Test
	void tableOfSpeakingPersonsCountsTheAddedNodesThere() throws Exception {
		// Person 1 speaks Schn1_10, with five elements and node1, and Schn1_40, with three elements.
		// The links of each entity are counted once: half of those at Schn1_14 and Schn1_15.
		String report = show("Table of speaking persons", "").replaceAll("\\s+", " ");
		assertTrue(report.contains("<td> person1 </td> <td> Ole Hansen </td> <td> 2 </td> <td> 9 </td> <td> 2 </td>"), report);
	}

	@Test
	void onePersonWithText() throws Exception {
		String report = show("One person with text", "2");
		assertTrue(report.startsWith("text/plain\nPerson 2\nMain name: Peder Olsen"), report);
		assertTrue(report.endsWith("Peder Olsen sa at Rugldalen er en del av Røros på den østre siden.\n\n"), report);
		assertEquals("No person with number 7.", onEdt(() -> runner.showReport("One person with text", "7")));
		assertEquals("No person with number two.", onEdt(() -> runner.showReport("One person with text", "two")));
	}

	@Test
	void infoOnANode() throws Exception {
		String report = show("Info on a node", "Sc1P2");
		assertTrue(report.startsWith("text/html\n"), report);
		assertTrue(report.contains("nord for Tolga kirke."), report);
		assertTrue(report.replaceAll("\\s+", " ").contains("<td> Schn1_43 </td> <td> Storvoll </td> <td> Schn1_40 </td> <td> 2 </td>"), report);
		assertEquals("No node with id Sc1P9.", onEdt(() -> runner.showReport("Info on a node", "Sc1P9")));
	}
}
