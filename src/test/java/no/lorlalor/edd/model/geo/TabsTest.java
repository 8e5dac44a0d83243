/*
 * Tests of the Coref, Properties, Added nodes and Network tabs of GeoModelRunner. They are driven
 * by the methods the tabs' buttons call, and by SampleData helpers that select rows and type into
 * cells as a user would. Each test starts a fresh runner on its own copy of the sample data. Cells
 * are read from the EddTableModel behind each view by model row and column, and rowOf finds rows
 * by id rather than by position. Two private members of GeoModelNetworkVisualise are reached
 * through reflection.
 */
package no.lorlalor.edd.model.geo;

import static no.lorlalor.edd.model.geo.SampleData.find;
import static no.lorlalor.edd.model.geo.SampleData.messageShown;
import static no.lorlalor.edd.model.geo.SampleData.onEdt;
import static no.lorlalor.edd.model.geo.SampleData.rows;
import static no.lorlalor.edd.model.geo.SampleData.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;

import no.lorlalor.edd.utils.datautils.EddTableModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the Coref, Properties, Added nodes and Network tabs, by the methods behind their
 * buttons.
 */
class TabsTest {

	@TempDir
	Path folder;

	GeoModelRunner runner;

	@BeforeEach
	void start() throws Exception {
		// Every test gets a new runner, so the edits of one test never reach another.
		runner = SampleData.startRunner(SampleData.copyTo(folder));
	}

	/**
	 * Find the row of a value in a column of a table view.
	 */
	private static int rowOf(GeoModelTableView view, int column, String value) {
		// A row matches only when its cell equals the value. The result is -1 when no row matches,
		// which the delete step uses to show that a row is gone.
		EddTableModel model = view.thisTableDialog.getTableModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			if (value.equals(model.getValueAt(i, column))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	void corefTabListsPlaceNamesAndCorefsSelectedRows() throws Exception {
		GeoModelCoref coref = runner.getMyGeoModelCoref();
		GeoModelCorefTableView names = runner.getMyGeoModelCorefTableView();
		onEdt(() -> {
			// loadPlaceNames fills the coref table with the place name elements of the text, 7 in
			// the sample.
			coref.getMyGeoModelCorefDashboard().loadPlaceNames();
			return null;
		});
		assertEquals(7, rows(names));
		EddTableModel model = names.thisTableDialog.getTableModel();
		// Coref table columns by model index: 1 is the element id, 2 the coref id, 3 the page and
		// 5 the name. Schn1_43 is Storvoll on page 2, with coref Sc1P2.
		int row = rowOf(names, 1, "Schn1_43");
		assertEquals("Sc1P2", model.getValueAt(row, 2));
		assertEquals("2", model.getValueAt(row, 3));
		// Column 4 holds a paragraph text length, checked here for Schn1_14 against the text of
		// the paragraph shown.
		assertEquals(Integer.toString(runner.getTextFromThisNode().length()), model.getValueAt(rowOf(names, 1, "Schn1_14"), 4));
		assertEquals("Storvoll", model.getValueAt(row, 5));

		int rugldalen = rowOf(names, 1, "Schn1_22");
		int elgahogna = rowOf(names, 1, "Schn1_42");
		onEdt(() -> {
			select(names, rugldalen, elgahogna);
			// setTextIntoRows puts each selected row's paragraph text into column 6. popupText
			// then shows the paragraph of the first selection, as plain text or as XML, in a
			// window titled with the paragraph id.
			coref.getMyGeoModelCorefDashboard().setTextIntoRows();
			coref.getMyGeoModelCorefDashboard().popupText(false);
			assertEquals(runner.getTextFromSurroundingPara("Schn1_22", false), messageShown("Paragraph level element ID: Schn1_20"));
			coref.getMyGeoModelCorefDashboard().popupText(true);
			assertTrue(messageShown("Paragraph level element ID: Schn1_20").contains("<name type='place' xml:id='Schn1_22'>Rugldalen</name>"));
			// Both rows still have their own id as coref id, so no question is asked.
			return coref.corefGeoModelLinkables("Sc1P4", new String[] {"Schn1_22", "Schn1_42"});
		});
		assertTrue(((String) model.getValueAt(rugldalen, 6)).startsWith("Peder Olsen sa at Rugldalen"));
		assertTrue(((String) model.getValueAt(elgahogna, 6)).startsWith("Ole Hanssen la til"));
		// Both elements now point to Sc1P4, which lists both of them as backlinks.
		assertEquals("Sc1P4", runner.findNodeWithId("Schn1_22").getCorefId());
		assertEquals("Sc1P4", runner.findNodeWithId("Schn1_42").getCorefId());
		assertEquals(2, runner.findNodeWithId("Sc1P4").getCorefBacklinkList().length);
	}

	@Test
	void propertiesTabStoresTypesParsedTypesAndDeletes() throws Exception {
		GeoModelProperties properties = runner.getMyGeoModelProperties();
		GeoModelPropertiesTableView table = properties.getMyGeoModelPropertiesTableView();
		EddTableModel model = table.thisTableDialog.getTableModel();
		int row = rowOf(table, 1, "link4");
		// Properties table columns used here: 1 is the link id, 2 and 3 the element and its name,
		// 4 the paragraph, 5 the speaker, 7 a place name, 10 the type and 11 the parsed type.
		assertEquals("Schn1_42", model.getValueAt(row, 2));
		assertEquals("Elgåhogna", model.getValueAt(row, 3));
		assertEquals("Schn1_40", model.getValueAt(row, 4));
		assertEquals("person1", model.getValueAt(row, 5));
		assertEquals("Storvoll", model.getValueAt(row, 7));
		assertEquals("<spaceDirection>south-east</spaceDirection>", model.getValueAt(row, 11));

		onEdt(() -> {
			select(table, rowOf(table, 1, "link4"));
			SampleData.type(table, rowOf(table, 1, "link4"), 10, "sørøst for");
			// saveTypeChanges stores the edited type column of the selected line in the link, as
			// getType shows below.
			properties.saveTypeChanges();
			select(table, rowOf(table, 1, "link4"));
			properties.popupText(true);
			String shown = messageShown("Paragraph level element ID: Schn1_40");
			assertTrue(shown.contains("xml:id='Schn1_42'>Elgåhogna</name>"), shown);
			// linkReport opens a window titled with the link id, headed by the link's number.
			properties.linkReport();
			assertTrue(messageShown("Link link4").matches("(?s).*<h3>\\s*Link 4\\s*</h3>.*"));
			return null;
		});
		assertEquals("sørøst for", runner.getMyGeoModelLinkSet().getLink("link4").getType());

		String refused = onEdt(() -> {
			select(table, rowOf(table, 1, "link1"), rowOf(table, 1, "link6"));
			// The unclosed element does not parse, so the call returns a message and link6 keeps
			// its empty parsed type.
			return properties.setParsedTypeSelectedLines("<spaceDirection>west");
		});
		assertTrue(refused.startsWith("Cannot save parsed link type, it does not parse."), refused);
		assertEquals("", runner.getMyGeoModelLinkSet().getLink("link6").getParsedType());
		// A well-formed fragment is stored on both selected links, and the call returns null.
		assertNull(onEdt(() -> properties.setParsedTypeSelectedLines("<spaceDirection>west</spaceDirection>")));
		assertEquals("<spaceDirection>west</spaceDirection>", runner.getMyGeoModelLinkSet().getLink("link1").getParsedType());
		assertEquals("<spaceDirection>west</spaceDirection>", runner.getMyGeoModelLinkSet().getLink("link6").getParsedType());
		// What is read back can be stored again: escaped text, and no comment before it.
		assertNull(onEdt(() -> properties.setParsedTypeSelectedLines("<!-- seter --><placeType>gård &amp; seter</placeType>")));
		// The stored text keeps its escaped ampersand and drops the leading comment.
		assertEquals("<placeType>gård &amp; seter</placeType>", runner.getMyGeoModelLinkSet().getLink("link1").getParsedType());

		onEdt(() -> {
			select(table, rowOf(table, 1, "link3"));
			// deleteSelectedLine removes both the row and the link, leaving 5 of the 6 rows.
			properties.deleteSelectedLine();
			return null;
		});
		assertEquals(-1, rowOf(table, 1, "link3"));
		assertEquals(5, rows(table));
		assertNull(runner.getMyGeoModelLinkSet().getLink("link3"));
	}

	@Test
	void addedNodesTabStoresParsedContent() throws Exception {
		GeoModelAddedNodes addedNodes = runner.getMyGeoModelAddedNodes();
		// The tab has no getter for its table view, so find looks for it below the tab.
		GeoModelAddedNodesTableView table = find(addedNodes, GeoModelAddedNodesTableView.class).get(0);
		onEdt(() -> {
			select(table, 0);
			// Column 7 holds the parsed content. Saving it also parses it into a document.
			SampleData.type(table, 0, 7, "<placeType>mountain farm</placeType>");
			addedNodes.saveTypeChanges();
			// With no line selected, storing changes nothing.
			select(table);
			addedNodes.saveTypeChanges();
			return null;
		});
		assertEquals("<placeType>mountain farm</placeType>", table.thisTableDialog.getTableModel().getValueAt(0, 7));
		AddedNode node1 = runner.getMyAddedNodeSet().getAddedNode("node1");
		// The first child of the parsed document is the placeType element, and that element's
		// first child is its text.
		assertEquals("mountain farm", node1.getParsedDoc().getFirstChild().getFirstChild().getTextContent());
		// Plain text or an unclosed element throws GeoModelLinkException, and the earlier parsed
		// info stays.
		assertThrows(GeoModelLinkException.class, () -> node1.setParsedInfo("mountain farm"));
		assertThrows(GeoModelLinkException.class, () -> node1.setParsedInfo("<placeType>farm"));
		assertEquals("<placeType>mountain farm</placeType>", node1.getParsedInfo());
	}

	@Test
	void networkTabShowsLinksOfANodeAndItsCorefsSideBySide() throws Exception {
		GeoModelNetworkVisualise network = runner.getMyGeoModelNetworkVisualise();
		GeoModelNetworkVisualiseTableView table = find(network, GeoModelNetworkVisualiseTableView.class).get(0);
		EddTableModel model = table.thisTableDialog.getTableModel();
		// focusOnEntity is private, so it is called through reflection. It fills the table with
		// the links around one node.
		Method focusOnEntity = GeoModelNetworkVisualise.class.getDeclaredMethod("focusOnEntity", String.class);
		focusOnEntity.setAccessible(true);
		onEdt(() -> focusOnEntity.invoke(network, "Sc1P2"));
		// This node and its two corefs, one link to them and three from them: three rows.
		assertEquals(3, rows(table));
		// Columns: 1 is the speaker's number and name, 2 the element the link comes from, 3 the
		// link type and id, 4 the focused node and 6 the target. Row 1 has no element in column 2.
		assertEquals("Sc1P2: Storvoll", model.getValueAt(0, 4));
		assertEquals("1: Ole Hansen", model.getValueAt(0, 1));
		assertEquals("Schn1_42: Elgåhogna", model.getValueAt(0, 2));
		assertEquals("sør-øst for (link4)", model.getValueAt(0, 3));
		assertEquals("Schn1_15: Tolga", model.getValueAt(0, 6));
		assertEquals("node1: gård", model.getValueAt(2, 6));
		assertNull(model.getValueAt(1, 2));

		onEdt(() -> {
			select(table, 0);
			// activateFrom moves the focus to the element in column 2 of the selected row,
			// Schn1_42, whose link leads to Storvoll's element Schn1_43.
			network.activateFrom();
			return null;
		});
		assertEquals("Schn1_42: Elgåhogna", model.getValueAt(0, 4));
		assertEquals("Schn1_43: Storvoll", model.getValueAt(0, 6));

		// Restricted to person 2, the links spoken by person 1 are hidden.
		Field restricted = GeoModelNetworkVisualise.class.getDeclaredField("restrictedToSpeakerNum");
		restricted.setAccessible(true);
		restricted.setInt(network, 2);
		// The table is rebuilt by focusing again. It still has three rows, but the cells in
		// columns 2 and 6 of the first row are now empty.
		onEdt(() -> focusOnEntity.invoke(network, "Sc1P2"));
		assertEquals(3, rows(table));
		assertNull(model.getValueAt(0, 2));
		assertNull(model.getValueAt(0, 6));
	}
}
