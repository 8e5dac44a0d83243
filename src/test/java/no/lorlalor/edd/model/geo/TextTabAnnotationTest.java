/*
 * Starts a GeoModelRunner on a copy of the sample data in a temporary folder and types into its
 * entity and link tables on the Swing event thread through SampleData helpers. It then checks the
 * runner's model objects, the other tabs and the saved storedAnnotations.xml. Each test builds its
 * own runner, and several save and then start a second runner on the same folder to check what is
 * read back. Model values are checked only after leaving the paragraph, switching tabs or saving,
 * which are the steps the tests expect to carry table edits into the model.
 */
package no.lorlalor.edd.model.geo;

import static no.lorlalor.edd.model.geo.SampleData.find;
import static no.lorlalor.edd.model.geo.SampleData.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTabbedPane;

import no.lorlalor.edd.utils.datautils.EddTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Annotating in the Text tab, and saving and reading back the annotations.
 */
class TextTabAnnotationTest {

	/**
	 * JUnit gives each test method a fresh directory, and every test copies the sample data into
	 * it, so a save in one test never reaches another.
	 */
	@TempDir
	Path folder;

	/**
	 * Leave the paragraph shown and come back to it.
	 */
	private static void leaveAndComeBack(GeoModelRunner runner) throws Exception {
		// Stepping to the next paragraph and back in one event-thread task returns to the same
		// paragraph, so the tests can check that edits survive leaving it; null is returned only
		// because onEdt takes a value-returning task.
		onEdt(() -> {
			runner.getNodeListView().nextPara();
			runner.getNodeListView().prevPara();
			return null;
		});
	}

	/**
	 * Find the row of a node id in a table view.
	 */
	private static int rowOf(GeoModelTableView view, String nodeId) {
		// Compares the given id against the node id of every row in turn; the -1 for no match is
		// what tests assert to show a line is gone.
		for (int i = 0; i < SampleData.rows(view); i++) {
			if (nodeId.equals(view.getNodeIdInRow(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Show a tab of the runner, as a click on it does.
	 */
	private static void showTab(GeoModelRunner runner, String title) throws Exception {
		onEdt(() -> {
			// Uses the first tabbed pane found in the runner and selects a tab by its title rather
			// than by a fixed index.
			JTabbedPane tabs = find(runner, JTabbedPane.class).get(0);
			tabs.setSelectedIndex(tabs.indexOfTab(title));
			return null;
		});
	}

	@Test
	void typedCorefAndAddedNodeAreKeptWhenLeavingTheParagraph() throws Exception {
		GeoModelRunner runner = SampleData.startRunner(SampleData.copyTo(folder));
		// The test expects gotoParagraph to return null when it moves to paragraph "40".
		assertNull(onEdt(() -> runner.gotoParagraph("40")));
		GeoModelTableViewEntities entities = runner.getMyGeoModelTableViewEntities();
		EddTableModel model = entities.thisTableDialog.getTableModel();
		// The stored annotations hold node1, so the new node gets the next number.
		String nodeId = onEdt(() -> {
			SampleData.type(entities, rowOf(entities, "Schn1_42"), 5, "Sc1P3");
			String newId = runner.newAddedNode();
			SampleData.type(entities, rowOf(entities, newId), 3, "rs: place");
			SampleData.type(entities, rowOf(entities, newId), 4, "seteren");
			return newId;
		});
		assertEquals("node2", nodeId);
		leaveAndComeBack(runner);
		// The round trip ends on the same paragraph, reported by node id as Schn1_40.
		assertEquals("Schn1_40", runner.getNodeListView().getIdNumThisNode());
		int elementRow = rowOf(entities, "Schn1_42");
		assertEquals("Sc1P3", model.getValueAt(elementRow, 5));
		// Column 6 was never typed: once coref Sc1P3 is kept, the row shows the geographical
		// description of that place.
		assertEquals("Rektangel {around}{x1}0°40'{/x1}{y1}62°34'{/y1}{/around}", model.getValueAt(elementRow, 6));
		int nodeRow = rowOf(entities, "node2");
		assertEquals("rs: place", model.getValueAt(nodeRow, 3));
		assertEquals("seteren", model.getValueAt(nodeRow, 4));
		showTab(runner, "Added nodes");
		GeoModelAddedNodesTableView addedNodesTab = find(runner.getMyGeoModelAddedNodes(), GeoModelAddedNodesTableView.class).get(0);
		// Column 2 of the Added nodes tab holds the id of the paragraph the node was added in.
		assertEquals("Schn1_40", addedNodesTab.thisTableDialog.getTableModel().getValueAt(rowOf(addedNodesTab, "node2"), 2));
	}

	@Test
	void newLinkTakesRowNumbersAndDeleteRemovesLinesAndNodes() throws Exception {
		GeoModelRunner runner = SampleData.startRunner(SampleData.copyTo(folder));
		GeoModelTableViewEntities entities = runner.getMyGeoModelTableViewEntities();
		GeoModelTableViewProperties links = runner.getMyGeoModelTableViewProperties();
		EddTableModel linkModel = links.thisTableDialog.getTableModel();
		String linkId = onEdt(() -> {
			String newId = runner.newLink();
			int row = rowOf(links, newId);
			SampleData.type(links, row, 2, "vest for");
			// A row number typed into the from or to column is replaced by the node id of that
			// entity row: 1 becomes Schn1_12 and 3 becomes Schn1_14, as asserted below.
			SampleData.type(links, row, 3, "1");
			SampleData.type(links, row, 4, "3");
			return newId;
		});
		int row = rowOf(links, linkId);
		assertEquals("Schn1_12", linkModel.getValueAt(row, 3));
		assertEquals("Schn1_14", linkModel.getValueAt(row, 4));
		leaveAndComeBack(runner);
		GeoModelLink link = runner.getMyGeoModelLinkSet().getLink(linkId);
		assertEquals("vest for", link.getType());
		assertEquals("Schn1_12", link.getFrom().getId());
		assertTrue(rowOf(links, linkId) >= 0);
		showTab(runner, "Properties");
		assertTrue(rowOf(runner.getMyGeoModelProperties().getMyGeoModelPropertiesTableView(), linkId) >= 0);

		assertNull(onEdt(() -> {
			links.thisTableDialog.setCurrentDok(rowOf(links, linkId));
			// deleteSelected acts on the line set as current and returns null when it deletes.
			return runner.deleteSelected(links, GeoModelLink.class);
		}));
		assertEquals(-1, rowOf(links, linkId));
		assertNull(runner.getMyGeoModelLinkSet().getLink(linkId));
		// An element is no added node, and stays.
		assertEquals("Select the line of an added node first.", onEdt(() -> {
			entities.thisTableDialog.setCurrentDok(rowOf(entities, "Schn1_11"));
			return runner.deleteSelected(entities, AddedNode.class);
		}));
		// link5 goes to node1, and goes with it.
		assertNull(onEdt(() -> {
			entities.thisTableDialog.setCurrentDok(rowOf(entities, "node1"));
			return runner.deleteSelected(entities, AddedNode.class);
		}));
		// link1 does not touch node1 and survives the cascade.
		assertEquals(-1, rowOf(links, "link5"));
		assertTrue(rowOf(links, "link1") >= 0);
		onEdt(runner::saveAnnotations);
		// The second runner reads only what saveAnnotations wrote to the folder.
		GeoModelRunner again = SampleData.startRunner(folder);
		assertEquals(-1, rowOf(again.getMyGeoModelTableViewEntities(), "node1"));
		assertTrue(rowOf(again.getMyGeoModelTableViewEntities(), "Schn1_11") >= 0);
		assertNull(again.findNodeWithId("node1"));
		assertNull(again.getMyGeoModelLinkSet().getLink("link5"));
		assertTrue(again.getMyGeoModelLinkSet().getLink("link1") != null && again.getMyGeoModelLinkSet().getLink("link6") != null);
	}

	@Test
	void textTabAndTheOtherTabsStayInStep(@TempDir Path maps) throws Exception {
		// The trailing slash is added because the path is used as a prefix; the property is
		// cleared in finally so later tests do not write maps here.
		System.setProperty("geomodel.mappath", maps.toString() + "/");
		try {
			GeoModelRunner runner = SampleData.startRunner(SampleData.copyTo(folder));
			assertNull(onEdt(() -> runner.gotoParagraph("20")));
			GeoModelTableViewEntities entities = runner.getMyGeoModelTableViewEntities();
			GeoModelTableViewProperties links = runner.getMyGeoModelTableViewProperties();
			// A link typed in the Text tab is on the map and in the Properties tab at once.
			String linkId = onEdt(() -> {
				String newId = runner.newLink();
				SampleData.type(links, rowOf(links, newId), 2, "vest for");
				SampleData.type(links, rowOf(links, newId), 3, "1");
				SampleData.type(links, rowOf(links, newId), 4, "2");
				// The test expects null back from showMap when it draws every layer.
				assertNull(runner.showMap("all", null, null));
				return newId;
			});
			SampleData.messageShown("Map");
			String errorLog = new String(Files.readAllBytes(maps.resolve("layerMaps/errorLogAll.txt")), "UTF-8");
			// The map's error log names the new link's type, which shows the link reached the map
			// as soon as it was typed.
			assertTrue(errorLog.contains("Unparsed: vest for"), errorLog);
			showTab(runner, "Properties");
			GeoModelProperties properties = runner.getMyGeoModelProperties();
			GeoModelPropertiesTableView propertiesTable = properties.getMyGeoModelPropertiesTableView();
			assertTrue(rowOf(propertiesTable, linkId) >= 0);
			// A link deleted and a coref set in the other tabs are saved, and shown in the Text tab.
			String message = onEdt(() -> {
				SampleData.select(propertiesTable, rowOf(propertiesTable, "link3"));
				properties.deleteSelectedLine();
				// The coref is set through the coref tab's own object, not through the Text tab
				// table.
				runner.getMyGeoModelCoref().corefGeoModelLinkables("Sc1P4", new String[] {"Schn1_22"});
				return runner.saveAnnotations();
			});
			assertTrue(message.startsWith("Annotations saved"), message);
			String saved = new String(Files.readAllBytes(folder.resolve("storedAnnotations.xml")), "UTF-8");
			assertFalse(saved.contains("<linkId>link3</linkId>"), saved);
			// The saved XML must already hold both the removed link3 and the new coref of
			// Schn1_22.
			assertTrue(saved.contains("<elementId>Schn1_22</elementId><corefId>Sc1P4</corefId>"), saved);
			showTab(runner, "Text");
			// Switching back to the Text tab shows the coref set elsewhere in column 5 and drops
			// the row of link3.
			assertEquals("Sc1P4", entities.thisTableDialog.getTableModel().getValueAt(rowOf(entities, "Schn1_22"), 5));
			assertEquals(-1, rowOf(links, "link3"));
			leaveAndComeBack(runner);
			assertEquals("Sc1P4", runner.findNodeWithId("Schn1_22").getCorefId());
			assertNull(runner.getMyGeoModelLinkSet().getLink("link3"));
		} finally {
			System.clearProperty("geomodel.mappath");
		}
	}

	@Test
	void geographicalDescriptionTypedIsSetOnThePlaceOfTheCoref() throws Exception {
		GeoModelRunner runner = SampleData.startRunner(SampleData.copyTo(folder));
		GeoModelTableViewEntities entities = runner.getMyGeoModelTableViewEntities();
		EddTableModel model = entities.thisTableDialog.getTableModel();
		// Schn1_12 and Schn1_15 both name Tolga, Sc1P1.
		String tolga = "Rektangel {around}{x1}0°17'{/x1}{y1}62°26'{/y1}{/around}";
		onEdt(() -> {
			// Column 6 is written to the place of the row's coref, Sc1P1, rather than to the row
			// alone.
			SampleData.type(entities, rowOf(entities, "Schn1_12"), 6, tolga);
			return null;
		});
		showTab(runner, "Coref");
		assertEquals(tolga, runner.getMyGeoModelPlaceReg().getGeoModelPlace("Sc1P1").getGeographicalDescription());
		showTab(runner, "Text");
		// Schn1_15 shares coref Sc1P1, so it shows the description typed on Schn1_12.
		assertEquals(tolga, model.getValueAt(rowOf(entities, "Schn1_15"), 6));
		// A description that does not parse is refused, and the rest of the table is kept.
		String refused = onEdt(() -> {
			SampleData.type(entities, rowOf(entities, "Schn1_14"), 6, "Rektangel {around");
			SampleData.type(entities, rowOf(entities, "Schn1_13"), 5, "Sc1P5");
			return runner.saveAnnotations();
		});
		// The refusal message ends in a newline.
		assertEquals("Could not parse geographical description: Rektangel {around\n", refused);
		// The place of Schn1_14 keeps its earlier description.
		assertTrue(runner.getMyGeoModelPlaceReg().getGeoModelPlace("Sc1P2").getGeographicalDescription().contains("0°18'"));
		// The coref typed on Schn1_13 in the same batch is still applied despite the refused
		// description.
		assertEquals("Sc1P5", runner.findNodeWithId("Schn1_13").getCorefId());
	}

	@Test
	void rowNumbersShowTheLinesAgainAfterADelete() throws Exception {
		GeoModelRunner runner = SampleData.startRunner(SampleData.copyTo(folder));
		GeoModelTableViewEntities entities = runner.getMyGeoModelTableViewEntities();
		GeoModelTableViewProperties links = runner.getMyGeoModelTableViewProperties();
		EddTableModel linkModel = links.thisTableDialog.getTableModel();
		// node1 shows Row 5 and node2 Row 6; once node1 is deleted, node2 shows 5 and node3 6.
		int row = onEdt(() -> {
			runner.newAddedNode();
			entities.thisTableDialog.setCurrentDok(rowOf(entities, "node1"));
			// The assertion runs on the event thread inside the onEdt task.
			assertNull(runner.deleteSelected(entities, AddedNode.class));
			runner.newAddedNode();
			int newRow = rowOf(links, runner.newLink());
			// After the renumbering, 6 resolves to node3 and 5 to node2.
			SampleData.type(links, newRow, 3, "6");
			SampleData.type(links, newRow, 4, "5");
			return newRow;
		});
		assertEquals("node3", linkModel.getValueAt(row, 3));
		assertEquals("node2", linkModel.getValueAt(row, 4));
	}

	@Test
	void editMenuInAnotherTabShowsTheTextTab() throws Exception {
		GeoModelRunner runner = SampleData.startRunner(SampleData.copyTo(folder));
		GeoModelTableViewProperties links = runner.getMyGeoModelTableViewProperties();
		JTabbedPane tabs = find(runner, JTabbedPane.class).get(0);
		showTab(runner, "Properties");
		GeoModelPropertiesTableView propertiesTable = runner.getMyGeoModelProperties().getMyGeoModelPropertiesTableView();
		// The delete stops once the Text tab is shown, so the user can pick the line there.
		onEdt(() -> {
			SampleData.select(propertiesTable, rowOf(propertiesTable, "link1"));
			// From the Properties tab the menu only switches to the Text tab, at index 0, and
			// deletes nothing, so the link table keeps its four rows.
			runner.menuChoice("Delete selected link");
			return null;
		});
		assertEquals(0, tabs.getSelectedIndex());
		assertEquals(4, SampleData.rows(links));
		showTab(runner, "Coref");
		String message = onEdt(() -> {
			// New link chosen in the Coref tab also switches to the Text tab and appends its row
			// at the end, so the last row is the new link.
			runner.menuChoice("New link");
			assertEquals(0, tabs.getSelectedIndex());
			int row = SampleData.rows(links) - 1;
			SampleData.type(links, row, 2, "ved");
			SampleData.type(links, row, 3, "0");
			SampleData.type(links, row, 4, "4");
			return runner.saveAnnotations();
		});
		assertTrue(message.startsWith("Annotations saved"), message);
		// The new link is at row 4, the old row count, and row number 0 resolved to Schn1_11.
		assertEquals("Schn1_11", runner.getMyGeoModelLinkSet().getLink(links.getNodeIdInRow(4)).getFrom().getId());
	}

	@Test
	void leavingKeepsStoredLinksAndUnknownRowNumbers() throws Exception {
		GeoModelRunner runner = SampleData.startRunner(SampleData.copyTo(folder));
		GeoModelTableViewProperties links = runner.getMyGeoModelTableViewProperties();
		EddTableModel linkModel = links.thisTableDialog.getTableModel();
		onEdt(() -> {
			int row = rowOf(links, "link1");
			SampleData.type(links, row, 2, "sør for");
			SampleData.type(links, row, 4, "Schn1_13");
			// There are six entity rows, so row 17 names no entity.
			row = rowOf(links, runner.newLink());
			SampleData.type(links, row, 3, "17");
			return null;
		});
		// Row 17 names no entity, so the number stays as typed instead of becoming a node id.
		assertEquals("17", linkModel.getValueAt(SampleData.rows(links) - 1, 3));
		onEdt(() -> {
			links.thisTableDialog.removeRow(SampleData.rows(links) - 1);
			runner.leaveNodeTable();
			return null;
		});
		GeoModelLink link1 = runner.getMyGeoModelLinkSet().getLink("link1");
		// link1 keeps its stored type and target after leaveNodeTable, so the "sør for" and
		// Schn1_13 typed into its row were not written to it.
		assertEquals("nord for", link1.getType());
		assertEquals("Schn1_15", link1.getTo().getId());
	}

	@Test
	void savedAnnotationsAreReadBackByTheNextStart() throws Exception {
		GeoModelRunner runner = SampleData.startRunner(SampleData.copyTo(folder));
		GeoModelTableViewEntities entities = runner.getMyGeoModelTableViewEntities();
		GeoModelTableViewProperties links = runner.getMyGeoModelTableViewProperties();
		String message = onEdt(() -> {
			SampleData.type(entities, rowOf(entities, "Schn1_13"), 5, "Sc1P5");
			SampleData.type(entities, rowOf(entities, "Schn1_13"), 6, "Rektangel {around}{x1}1°17'{/x1}{y1}62°10'{/y1}{/around}");
			int row = rowOf(entities, runner.newAddedNode());
			SampleData.type(entities, row, 3, "rs: event");
			row = rowOf(links, runner.newLink());
			SampleData.type(links, row, 2, "nær & ved");
			SampleData.type(links, row, 3, "Schn1_12");
			SampleData.type(links, row, 4, "node2");
			// The person coref is set on the model object directly, not through a table.
			runner.getMyGeoModelPersonReg().getGeoModelPersonFromId(2).setCorefId("person1");
			return runner.saveAnnotations();
		});
		// The message names the exact file written under the folder.
		assertEquals("Annotations saved in " + folder + "/storedAnnotations.xml", message);

		GeoModelRunner again = SampleData.startRunner(folder);
		assertEquals("Sc1P5", again.findNodeWithId("Schn1_13").getCorefId());
		AddedNode node2 = again.getMyAddedNodeSet().getAddedNode("node2");
		assertEquals("rs: event", node2.getType());
		// node2 was added with no paragraph chosen, so it belongs to the opening paragraph,
		// Schn1_10.
		assertEquals("Schn1_10", node2.getIdOfPara());
		// Seven links exist before the save, so the one added here is read back as link8.
		GeoModelLink link8 = again.getMyGeoModelLinkSet().getLink("link8");
		assertEquals("nær & ved", link8.getType());
		assertEquals("node2", link8.getTo().getId());
		// The parsed type of a stored link is read back as an XML fragment.
		assertEquals("<spaceDirection>north</spaceDirection>", again.getMyGeoModelLinkSet().getLink("link1").getParsedType());
		assertEquals("person1", again.getMyGeoModelPersonReg().getGeoModelPersonFromId(2).getCorefId());
		assertTrue(again.getMyGeoModelPlaceReg().getGeoModelPlace("Sc1P5").getGeographicalDescription().contains("1°17'"));
	}

	@Test
	void demoRunsOnTheWebFolderAndSavesNothing(@TempDir Path web) throws Exception {
		// The copy in web is given as a file URI, and the runner itself starts on the empty
		// folder, so the demo mode is taken.
		System.setProperty("geomodel.url", SampleData.copyTo(web).toUri().toString());
		try {
			GeoModelRunner runner = SampleData.startRunner(folder);
			assertTrue(runner.isRunningDemo());
			assertEquals("Schn1_10", runner.getNodeListView().getIdNumThisNode());
			assertEquals("Running demo on the web data: nothing is written.", onEdt(() -> runner.saveAnnotations()));
			assertFalse(Files.exists(folder.resolve("storedAnnotations.xml")));
		} finally {
			System.clearProperty("geomodel.url");
		}
	}
}
