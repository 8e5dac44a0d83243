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

	@TempDir
	Path folder;

	/**
	 * Leave the paragraph shown and come back to it.
	 */
	private static void leaveAndComeBack(GeoModelRunner runner) throws Exception {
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
			JTabbedPane tabs = find(runner, JTabbedPane.class).get(0);
			tabs.setSelectedIndex(tabs.indexOfTab(title));
			return null;
		});
	}

	@Test
	void typedCorefAndAddedNodeAreKeptWhenLeavingTheParagraph() throws Exception {
		GeoModelRunner runner = SampleData.startRunner(SampleData.copyTo(folder));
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
		assertEquals("Schn1_40", runner.getNodeListView().getIdNumThisNode());
		int elementRow = rowOf(entities, "Schn1_42");
		assertEquals("Sc1P3", model.getValueAt(elementRow, 5));
		assertEquals("Rektangel {around}{x1}0°40'{/x1}{y1}62°34'{/y1}{/around}", model.getValueAt(elementRow, 6));
		int nodeRow = rowOf(entities, "node2");
		assertEquals("rs: place", model.getValueAt(nodeRow, 3));
		assertEquals("seteren", model.getValueAt(nodeRow, 4));
		showTab(runner, "Added nodes");
		GeoModelAddedNodesTableView addedNodesTab = find(runner.getMyGeoModelAddedNodes(), GeoModelAddedNodesTableView.class).get(0);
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
			return runner.deleteSelected(links, GeoModelLink.class);
		}));
		assertEquals(-1, rowOf(links, linkId));
		assertNull(runner.getMyGeoModelLinkSet().getLink(linkId));
		// An element is no added node, and stays.
		assertEquals("Select the line of an added node first.", onEdt(() -> {
			entities.thisTableDialog.setCurrentDok(rowOf(entities, "Schn1_11"));
			return runner.deleteSelected(entities, AddedNode.class);
		}));
		assertNull(onEdt(() -> {
			entities.thisTableDialog.setCurrentDok(rowOf(entities, "node1"));
			return runner.deleteSelected(entities, AddedNode.class);
		}));
		leaveAndComeBack(runner);
		assertEquals(-1, rowOf(entities, "node1"));
		assertTrue(rowOf(entities, "Schn1_11") >= 0);
		assertNull(runner.findNodeWithId("node1"));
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
		assertEquals("17", linkModel.getValueAt(SampleData.rows(links) - 1, 3));
		onEdt(() -> {
			links.thisTableDialog.removeRow(SampleData.rows(links) - 1);
			runner.leaveNodeTable();
			return null;
		});
		GeoModelLink link1 = runner.getMyGeoModelLinkSet().getLink("link1");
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
			int row = rowOf(entities, runner.newAddedNode());
			SampleData.type(entities, row, 3, "rs: event");
			row = rowOf(links, runner.newLink());
			SampleData.type(links, row, 2, "nær");
			SampleData.type(links, row, 3, "Schn1_12");
			SampleData.type(links, row, 4, "node2");
			runner.getMyGeoModelPersonReg().getGeoModelPersonFromId(2).setCorefId("person1");
			runner.getMyGeoModelPlaceReg().getGeoModelPlace("Sc1P5").setGeographicalDescription("Rektangel {around}{x1}1°17'{/x1}{y1}62°10'{/y1}{/around}");
			return runner.saveAnnotations();
		});
		assertEquals("Annotations saved in " + folder + "/storedAnnotations.xml", message);

		GeoModelRunner again = SampleData.startRunner(folder);
		assertEquals("Sc1P5", again.findNodeWithId("Schn1_13").getCorefId());
		AddedNode node2 = again.getMyAddedNodeSet().getAddedNode("node2");
		assertEquals("rs: event", node2.getType());
		assertEquals("Schn1_10", node2.getIdOfPara());
		GeoModelLink link8 = again.getMyGeoModelLinkSet().getLink("link8");
		assertEquals("nær", link8.getType());
		assertEquals("node2", link8.getTo().getId());
		assertEquals("<spaceDirection>north</spaceDirection>", again.getMyGeoModelLinkSet().getLink("link1").getParsedType());
		assertEquals("person1", again.getMyGeoModelPersonReg().getGeoModelPersonFromId(2).getCorefId());
		assertTrue(again.getMyGeoModelPlaceReg().getGeoModelPlace("Sc1P5").getGeographicalDescription().contains("1°17'"));
	}

	@Test
	void demoRunsOnTheWebFolderAndSavesNothing(@TempDir Path web) throws Exception {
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
