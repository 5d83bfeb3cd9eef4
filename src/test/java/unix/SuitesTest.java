/*
 * Runs each suite XML through a nested TestNG with default listeners off. It checks the pass
 * count, collected by a TestListenerAdapter, and the links log that the suite wrote, whose first
 * tab-separated field names the test method.
 */
package unix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.testng.Assert;
import org.testng.TestListenerAdapter;
import org.testng.TestNG;
import org.testng.annotations.Test;

/** Runs each suite file as its users do, against the stand-in. */
public class SuitesTest {

	static TestListenerAdapter run(String suiteFile) {
		TestListenerAdapter results = new TestListenerAdapter();
		TestNG testng = new TestNG();
		testng.setUseDefaultListeners(false);
		testng.setTestSuites(List.of(suiteFile));
		testng.addListener(results);
		testng.run();
		return results;
	}

	static List<String> methods(List<String> lines) {
		// For "checkLogin\tIRIS Login\t…" this keeps "checkLogin"; a line without a tab is kept
		// whole.
		return lines.stream().map(line -> line.split("\t")[0]).collect(Collectors.toList());
	}

	@Test
	public void inboundRoamingSuitePassesAndLogsEachPage() throws IOException {
		// The suite must report exactly three passed tests.
		Assert.assertEquals(run("3OL/testng.xml").getPassedTests().size(), 3);
		List<String> lines = Files.readAllLines(Paths.get("3OL_links_visited"));
		// The order shows one log line per recorded step: three from checkLogin, then two from
		// checkDoc, then one from checkLogout.
		Assert.assertEquals(methods(lines),
				List.of("checkLogin", "checkLogin", "checkLogin", "checkDoc", "checkDoc", "checkLogout"));
		// The sixth line, written by checkLogout, must end with the logged-out page's URL after a
		// tab.
		Assert.assertTrue(lines.get(5).endsWith("\thttp://id.sprint.com/entrycheck3/loggedout.html"));
	}

	@Test
	public void uhsSuitePassesAndLogsEachPage() throws IOException {
		Assert.assertEquals(run("UHS/testng.xml").getPassedTests().size(), 3);
		// UHS logs two lines from checkLogin, one from checkLogout and five from checkURL, in that
		// order.
		Assert.assertEquals(methods(Files.readAllLines(Paths.get("UHS_links_visited"))), List.of("checkLogin", "checkLogin", "checkLogout",
				"checkURL", "checkURL", "checkURL", "checkURL", "checkURL"));
	}
}
