/*
 * Tests of GeoModelRunner.makeMap and showMap on the sample data. The maps are written into the
 * folder that the geomodel.mappath property names: RDF, GML layers and the error log go under
 * layerMaps, and relation maps under possibilityMaps. Each test points the property at its own
 * temporary folder before starting the runner, and clears it afterwards. makeMap returns the text
 * description. showMap returns null after showing the map in a window, which messageShown reads
 * and closes, or an error text otherwise. File names follow the kind of map: rdfAll for all links,
 * rdfFirstPara20 for a range starting at 20, and rdfPerson2 for a speaker.
 */
package no.lorlalor.edd.model.geo;

import static no.lorlalor.edd.model.geo.SampleData.messageShown;
import static no.lorlalor.edd.model.geo.SampleData.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The maps computed from the parsed links: the RDF, the GML layers, the error log and the
 * description, for all links, a paragraph range, the paragraph shown and one speaker.
 */
class MapsTest {

	/**
	 * Holds the copy of the sample data that the runner reads.
	 */
	@TempDir
	Path folder;

	/**
	 * Receives the maps, in a folder kept apart from the data.
	 */
	@TempDir
	Path maps;

	GeoModelRunner runner;

	/**
	 * The property is set before the runner is made, so the files read back below lie in this
	 * test's maps folder.
	 */
	@BeforeEach
	void start() throws Exception {
		System.setProperty("geomodel.mappath", maps.toString() + "/");
		runner = SampleData.startRunner(SampleData.copyTo(folder));
	}

	/**
	 * Clearing the property keeps it from outliving this test's folder.
	 */
	@AfterEach
	void clear() {
		System.clearProperty("geomodel.mappath");
	}

	/**
	 * Reads a file from the layerMaps subfolder as UTF-8. The RDF, the GML layers and the error
	 * log are all found there.
	 */
	private String read(String fileName) throws Exception {
		return new String(Files.readAllBytes(maps.resolve("layerMaps").resolve(fileName)), "UTF-8");
	}

	/**
	 * The coordinates of a place in a GML file.
	 */
	private static double[] coordinates(String gml, String placeId) {
		// Returns the first two numbers of the first gml:coordinates that follows the feature with
		// fid placeId. DOTALL lets .*? cross line breaks, and the lazy match stops at that
		// feature's own coordinates rather than a later feature's.
		Matcher found = Pattern.compile("fid='" + placeId + "'>.*?<gml:coordinates[^>]*>([-0-9.]+),([-0-9.]+),", Pattern.DOTALL).matcher(gml);
		assertTrue(found.find(), placeId + " in " + gml);
		return new double[] {Double.parseDouble(found.group(1)), Double.parseDouble(found.group(2))};
	}

	@Test
	void mapOfAllLinks() throws Exception {
		// The "all" kind needs neither a range nor a speaker, so both are null. The sample gives 5
		// places and 3 relations, 2 of them with a direction.
		String description = onEdt(() -> runner.makeMap("all", null, null));
		assertTrue(description.contains("Places:\n------\nTotal: 5.0"), description);
		assertTrue(description.contains("Relationships:\n-------------\nTotal: 3.0\nWith direction: 2.0"), description);
		String rdf = read("rdfAll.rdf");
		// link1 and link2 run from Storvoll to Tolga in the text: the register's ids are preferred.
		assertTrue(rdf.matches("(?s).*rdf:about=\"http://data.example/dokub/schnitler/Sc1P2\">.*<j.0:direction_0.0 rdf:resource=\"http://data.example/dokub/schnitler/Sc1P1\"/>.*"), rdf);
		// Distances and part_of relations carry their number in the property name: 12.0 km to
		// Sc1P1, and 90.0 for the link to Sc1P3.
		assertTrue(rdf.contains("<j.0:distance_km_12.0 rdf:resource=\"http://data.example/dokub/schnitler/Sc1P1\"/>"), rdf);
		assertTrue(rdf.contains("<j.0:part_of_90.0 rdf:resource=\"http://data.example/dokub/schnitler/Sc1P3\"/>"), rdf);
		// The link typed "lensmann i" has no parsed type, so its entry opens the error log.
		assertTrue(read("errorLogAll.txt").startsWith("Not parsed: Unparsed: lensmann i: \n"));
		String layer0 = read("mapAllLayer0.gml");
		assertTrue(layer0.contains("<ogr:NAMES>Tolga</ogr:NAMES>"), layer0);
		// Tolga is put 2 old miles, 12 km, north of Storvoll: 12000 map units.
		double[] storvoll = coordinates(layer0, "Sc1P2");
		double[] tolga = coordinates(layer0, "Sc1P1");
		assertEquals(storvoll[0], tolga[0], 0.001);
		assertEquals(12000.0, tolga[1] - storvoll[1], 0.001);
		// Rugldalen, part of Røros, shares Røros's layer.
		String layer2 = read("mapAllLayer2.gml");
		assertTrue(layer2.contains("fid='Schn1_22'") && layer2.contains("fid='Sc1P3'"), layer2);
	}

	@Test
	void mapOfAParagraphRange() throws Exception {
		// The range 20 to 40 covers Schn1_20 and Schn1_40 and gives 4 places. Tolga's register id
		// Sc1P1 does not appear in it.
		String description = onEdt(() -> runner.makeMap("range", "20", "40"));
		assertTrue(description.contains("Total: 4.0"), description);
		assertFalse(description.contains("PLACE ID: Sc1P1 "), description);
		assertTrue(read("rdfFirstPara20.rdf").contains("schnitler/Schn1_42\">"));
		// No paragraph has a number from 60 to 70: an empty map.
		description = onEdt(() -> runner.makeMap("range", "60", "70"));
		// An empty range still writes its RDF file, which holds no rdf:Description.
		assertTrue(description.contains("Places:\n------\nTotal: 0.0"), description);
		assertFalse(read("rdfFirstPara60.rdf").contains("rdf:Description"));
		// When a range bound is not a number, showMap returns the parser's message instead of
		// throwing.
		assertEquals("Not a number: For input string: \"sixty\"", onEdt(() -> runner.showMap("range", "sixty", "70")));
	}

	@Test
	void mapOfThisParagraph() throws Exception {
		// The paragraph kind takes the id of the paragraph shown, Schn1_10. Its links give
		// Storvoll and Tolga, and the layer file is named after that id.
		String description = onEdt(() -> runner.makeMap("paragraph", runner.getIdFromThisNode(), null));
		assertTrue(description.contains("PLACE ID: Sc1P2 "), description);
		assertTrue(description.contains("PLACE ID: Sc1P1 "), description);
		assertTrue(description.contains("Places:\n------\nTotal: 2.0"), description);
		assertTrue(Files.exists(maps.resolve("layerMaps/mapFirstParaSchn1_10Layer0.gml")));
	}

	@Test
	void mapOfOneSpeaker() throws Exception {
		// The speaker can be given by person id or by its number alone, and both give the same 2
		// places.
		String byId = onEdt(() -> runner.makeMap("speaker", "person2", null));
		assertTrue(byId.contains("PLACE ID: Sc1P3 ") && byId.contains("PLACE ID: Schn1_22 "), byId);
		assertTrue(byId.contains("Places:\n------\nTotal: 2.0"), byId);
		String byNumber = onEdt(() -> runner.makeMap("speaker", "2", null));
		assertTrue(byNumber.contains("Places:\n------\nTotal: 2.0"), byNumber);
		assertTrue(read("rdfPerson2.rdf").contains("part_of_90.0"));
		// An unknown person comes back from showMap as a message.
		assertEquals("No such person: person9", onEdt(() -> runner.showMap("speaker", "person9", null)));
	}

	@Test
	void corefChangedInTheTextTabLeavesNoOldPair() throws Exception {
		GeoModelTableViewEntities entities = runner.getMyGeoModelTableViewEntities();
		onEdt(() -> {
			// Schn1_15 and node1 are rows 4 and 5 of the first paragraph.
			SampleData.type(entities, 5, 5, "Sc1P4");
			// After this the entities table is edited again: Schn1_15 gets the coref Sc1P3, and
			// node1 gets Sc1P5 in place of Sc1P4.
			runner.leaveNodeTable();
			SampleData.type(entities, 4, 5, "Sc1P3");
			SampleData.type(entities, 5, 5, "Sc1P5");
			// The map is made after the coref changes, and messageShown closes its window.
			assertNull(runner.showMap("all", null, null));
			return messageShown("Map");
		});
		// link1 runs from Storvoll to the new coref.
		assertTrue(read("rdfAll.rdf").contains("<j.0:direction_0.0 rdf:resource=\"http://data.example/dokub/schnitler/Sc1P3\"/>"));
		// Sc1P1 keeps only Schn1_12 as a backlink, because Schn1_15 moved to Sc1P3. node1's coref
		// list holds Sc1P5 and not the earlier Sc1P4.
		assertEquals("[Schn1_12]", java.util.Arrays.toString(runner.findNodeWithId("Sc1P1").getCorefBacklinkList()));
		assertEquals("[node1, Sc1P5]", java.util.Arrays.toString(runner.getMyGeoModelCoref().findAllMyCorefIds("node1")));
	}

	@Test
	void partsListsOfTheLastMap() throws Exception {
		// The parts lists belong to the last map made, so showMap runs before the menu choice.
		// Each window is closed as it is read.
		String parts = onEdt(() -> {
			assertNull(runner.showMap("all", null, null));
			messageShown("Map");
			runner.menuChoice("Parts lists of the last map");
			return messageShown("Parts lists of the last map");
		});
		// The part_of relation is listed from both ends: Schn1_22 as part of Sc1P3, and Sc1P3 as
		// having Schn1_22.
		assertTrue(parts.contains("Schn1_22 er del av: Sc1P3, \n"), parts);
		assertTrue(parts.contains("Sc1P3 har delene: Schn1_22, \n"), parts);
		// Relation maps are written for each place under possibilityMaps, as a text file and an
		// SVG file.
		String relations = new String(Files.readAllBytes(maps.resolve("possibilityMaps/mapSc1P2.txt")), "UTF-8");
		assertTrue(relations.contains("Relation: Sc1P1 is in direction 0.0. Distance: 12.0"), relations);
		assertTrue(Files.exists(maps.resolve("possibilityMaps/mapSc1P2.svg")));
	}

	@Test
	void unitsAndDirectionsOfParsedTypes() throws Exception {
		// Parsed types are set directly on the links before the map is made. The RDF then shows
		// the converted units: 1 new mile becomes 11.2 km, and 500 steps become 0.5 km.
		runner.getMyGeoModelLinkSet().getLink("link2").setParsedType("<spaceDistanceMileNew>1</spaceDistanceMileNew>");
		// A direction that is no name is logged and kept as it is.
		runner.getMyGeoModelLinkSet().getLink("link4").setParsedType("<spaceDirection>292.5</spaceDirection>");
		runner.getMyGeoModelLinkSet().getLink("link3").setParsedType("<spaceDistanceSteps>500</spaceDistanceSteps>");
		onEdt(() -> runner.makeMap("all", null, null));
		String rdf = read("rdfAll.rdf");
		assertTrue(rdf.contains("<j.0:distance_km_11.2 rdf:resource"), rdf);
		assertTrue(rdf.contains("<j.0:distance_km_0.5 rdf:resource=\"http://data.example/dokub/schnitler/Sc1P3\"/>"), rdf);
		assertTrue(rdf.contains("<j.0:direction_292.5 rdf:resource=\"http://data.example/dokub/schnitler/Sc1P2\"/>"), rdf);
		// The direction given as a number is logged, yet it appears in the RDF as 292.5.
		assertTrue(read("errorLogAll.txt").contains("No direction: 292.5\n"));
		// A direction that is neither name nor number is logged, and the map is still made.
		runner.getMyGeoModelLinkSet().getLink("link4").setParsedType("<spaceDirection>nordvest</spaceDirection>");
		// A whole document is read as the fragment it holds.
		runner.getMyGeoModelLinkSet().getLink("link1").setParsedType("<?xml version='1.0'?><spaceDirection>west</spaceDirection>");
		// setParsedType keeps only the element and drops the XML declaration.
		assertEquals("<spaceDirection>west</spaceDirection>", runner.getMyGeoModelLinkSet().getLink("link1").getParsedType());
		onEdt(() -> runner.makeMap("all", null, null));
		assertTrue(read("errorLogAll.txt").contains("No direction: nordvest\n"));
		// west appears as 270.0 in the property name, and the map is written even though link4's
		// direction was logged.
		assertTrue(read("rdfAll.rdf").contains("<j.0:direction_270.0 rdf:resource=\"http://data.example/dokub/schnitler/Sc1P1\"/>"));
	}

	@Test
	void demoWritesOnlyTheErrorLogAndTheRelationMaps(@TempDir Path web) throws Exception {
		// geomodel.url is a file URI of a copy of the sample data, while startRunner points
		// geomodel.path at a subfolder named missing.
		System.setProperty("geomodel.url", SampleData.copyTo(web).toUri().toString());
		try {
			GeoModelRunner demo = SampleData.startRunner(folder.resolve("missing"));
			String description = onEdt(() -> demo.makeMap("all", null, null));
			assertTrue(description.contains("Places:\n------\nTotal: 5.0"), description);
			try (java.util.stream.Stream<Path> written = Files.list(maps.resolve("layerMaps"))) {
				// In this run only the error log is written to layerMaps, with no RDF or GML, even
				// though the description counts all 5 places.
				assertEquals("[errorLogAll.txt]", java.util.Arrays.toString(written.map(Path::getFileName).toArray()));
			}
			// The possibilityMaps folder is still created.
			assertTrue(Files.isDirectory(maps.resolve("possibilityMaps")));
		} finally {
			// The property is cleared in finally, so the URL does not reach the other tests.
			System.clearProperty("geomodel.url");
		}
	}
}
