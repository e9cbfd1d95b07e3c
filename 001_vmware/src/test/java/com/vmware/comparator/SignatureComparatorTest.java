/*
 * Exercises SignatureComparator and the per-table validators without a database. compareSignatures
 * runs on a checked and a reference XML under src/test/resources, and validateSignature runs on
 * the shipped reference files and on small signatures written by signature().
 * Tables.validateConstraints and validateIndexes run on objects built in code. All paths are
 * relative, so the tests depend on the module folder being the working directory.
 */
package com.vmware.comparator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vmware.dbobjects.ConfConstraint;
import com.vmware.dbobjects.ConfIndex;
import com.vmware.dbobjects.ConfTable;
import com.vmware.dbobjects.Constraints;
import com.vmware.dbobjects.Indexes;
import com.vmware.dbobjects.Tables;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The comparison rules: each kind of difference, the configured levels, the version gate and the
 * shipped reference files (read from ./resources/, the module folder being the working directory).
 */
class SignatureComparatorTest {

	@TempDir
	Path dir;

	@Test
	void compareSignaturesListsEachKindOfDifference() throws Exception {
		// The checked file comes first and the reference second; each expected message names an
		// object as extra or missing relative to the reference.
		List<String> found = SignatureComparator.compareSignatures("src/test/resources/signatures/checked.xml",
				"src/test/resources/signatures/reference.xml");

		// The findings are compared as a set because their order is not asserted; the size check
		// below catches duplicates that the set would hide.
		assertEquals(Set.of(
				"The database version differs from the version of the reference schema.",
				"The database holds objects in more than one schema.",
				"Keep all objects of the database in the schema of the database user before upgrading.",
				"Missing permission: CREATE VIEW.",
				"Extra table VPX_OLD: it has the application's VPX_ prefix but is not in the reference schema.",
				"Extra table MY_TABLE: it is not part of the reference schema.",
				"Missing table VPX_HOST.",
				"Extra column VPX_ENTITY.NOTE.",
				"Missing column VPX_ENTITY.TYPE.",
				"Column VPX_ENTITY.ID: expected data type int, found bigint.",
				"Column VPX_ENTITY.NAME: expected position 2, found 3.",
				"Column VPX_ENTITY.NAME: expected length 256, found 255.",
				"Column VPX_ENTITY.NAME: expected NOT NULL, found NULL.",
				"Column VPX_ENTITY.NAME: expected default --, found ('x').",
				"Warning: extra constraint VPX_ENTITY.UQ_EXTRA.",
				"Warning: missing constraint VPX_ENTITY.FK_MISSING.",
				"Constraint PK_ENTITY: expected type PRIMARY KEY, found UNIQUE.",
				"Constraint PK_ENTITY has the extra column NAME.",
				"Constraint PK_ENTITY lacks the column TYPE.",
				"Warning: extra index VPX_ENTITY.IX_EXTRA.",
				"Warning: missing index VPX_ENTITY.IX_MISSING.",
				"Index IX_NAME has the extra column ID.",
				"Index IX_NAME lacks the column TYPE.",
				"Extra trigger VPX_ENTITY.TR_EXTRA.",
				"Missing trigger VPX_ENTITY.TR_MISSING.",
				"Trigger TR_UPD has type AFTER INSERT, expected AFTER UPDATE.",
				"Extra view VPXV_OLD: it has the application's VPXV_ prefix but is not in the reference schema.",
				"Extra view MY_VIEW: it is not part of the reference schema.",
				"Missing view VPXV_HOSTS.",
				"Extra routine OLD_PROC: it has the application's _PROC suffix but is not in the reference schema.",
				"Extra routine MY_FUNC: it is not part of the reference schema.",
				"Missing routine CLEANUP_PROC."), Set.copyOf(found));
		// 32 is the number of distinct messages listed above, so any repeated finding makes the
		// list longer and fails here.
		assertEquals(32, found.size());
	}

	@Test
	void configuredLevelsMarkExtraAndMissingConstraintsAndIndexes() {
		// Tables takes four maps; only the constraint and index maps are filled, with one name on
		// each side that the other side lacks, so each validator yields exactly one extra and one
		// missing finding.
		Tables checked = new Tables(Map.of(), Map.of("UQ_X", new Constraints("UQ_X", "UNIQUE", Map.of())),
				Map.of("IX_X", new Indexes("IX_X", Map.of())), Map.of());
		Tables reference = new Tables(Map.of(), Map.of("PK_R", new Constraints("PK_R", "PRIMARY KEY", Map.of())),
				Map.of("IX_R", new Indexes("IX_R", Map.of())), Map.of());
		// ConfIndex and ConfConstraint take the level for extra objects first and for missing
		// objects second, as the expected messages show: Info and Notice for extras, Error and
		// Critical for missing ones.
		ConfTable conf = new ConfTable(new ConfIndex("Info", "Error"), new ConfConstraint("Notice", "Critical"));

		assertEquals(Set.of("Notice: extra constraint T.UQ_X.", "Critical: missing constraint T.PK_R."),
				Set.copyOf(checked.validateConstraints(reference, conf, "T")));
		assertEquals(Set.of("Info: extra index T.IX_X.", "Error: missing index T.IX_R."),
				Set.copyOf(checked.validateIndexes(reference, conf, "T")));
		// A level the configuration leaves out stays "Warning".
		ConfTable partial = new ConfTable(new ConfIndex(null, "Error"), null);
		assertEquals(Set.of("Warning: extra index T.IX_X.", "Error: missing index T.IX_R."),
				Set.copyOf(checked.validateIndexes(reference, partial, "T")));
		assertEquals(Set.of("Warning: extra constraint T.UQ_X.", "Warning: missing constraint T.PK_R."),
				Set.copyOf(checked.validateConstraints(reference, partial, "T")));
	}

	@ParameterizedTest
	@CsvSource({ "mssql,2.5", "mssql,4.0", "mssql,4.1", "oracle,2.5", "oracle,4.0", "oracle,4.1", "db2,2.5",
			"db2,4.0", "db2,4.1" })
	void shippedReferenceMatchesItself(String type, String version) throws Exception {
		// Each shipped reference compared against itself must give no finding, so a rule that
		// flags a matching schema, or a reference that breaks its own version's rules, fails here.
		assertEquals(List.of(), SignatureComparator.validateSignature("resources/" + type + "/vcdb" + version + ".xml"));
	}

	@Test
	void versionGate() throws Exception {
		// Version 5.0 is above the supported versions, so validation returns only the gate message
		// and checks nothing else.
		assertEquals(List.of("The tool doesn't support VC version 5.0"),
				SignatureComparator.validateSignature(signature("version=\"5.0\" comp=\"90\" type=\"mssql\"")));
		// Without a version attribute the comparator returns its exit message alone.
		assertEquals(List.of("Unable to retrieve VCDB version. Exiting..."),
				SignatureComparator.validateSignature(signature("comp=\"90\" type=\"mssql\"")));
	}

	@Test
	void mssqlCompatibilityLevelPerVersion() throws Exception {
		// The VPX_VERSION column is given so that the table matches the reference and the
		// compatibility level is the only difference under test.
		String column = "<column name=\"VER_ID\" datatype=\"int\" position=\"1\"/>";
		// 80 is enough for 2.5, later versions ask 90.
		assertEquals(List.of(), SignatureComparator
				.validateSignature(signature("version=\"2.5\" comp=\"80\" schemacount=\"1\" type=\"mssql\"", column)));
		assertEquals(List.of("The compatibility level of the database is too low for this version."), SignatureComparator
				.validateSignature(signature("version=\"4.0\" comp=\"80\" schemacount=\"1\" type=\"mssql\"", column)));
	}

	/**
	 * Writes a minimal signature: the given root attributes and one VPX_VERSION table whose
	 * columns are the given fragments, with no other objects; with no fragments the columns
	 * element is empty.
	 */
	private String signature(String rootAttributes, String... versionColumns) throws Exception {
		Path file = Files.createTempFile(this.dir, "signature", ".xml");
		Files.writeString(file, "<DBobjects " + rootAttributes + "><tables><table name=\"VPX_VERSION\"><columns>"
				+ String.join("", versionColumns) + "</columns></table></tables></DBobjects>");
		return file.toString();
	}
}
