/*
 * Runs FailingCheck in a nested TestNG while System.out is captured, then checks what the listener
 * left behind. The test with flags "yes" must produce a PNG, its log line and a URL line. The test
 * with "no" must produce nothing at all.
 */
package unix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.testng.Assert;
import org.testng.TestNG;
import org.testng.annotations.Test;

public class ListenerTest {

	@Test
	public void failureFollowsTheFlags() throws IOException {
		Path with = Paths.get("3OL_failWithScreenshot.png"), without = Paths.get("3OL_failWithoutScreenshot.png");
		// Removing old screenshots first makes the existence checks below depend on this run
		// alone.
		Files.deleteIfExists(with);
		Files.deleteIfExists(without);
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			TestNG testng = new TestNG();
			testng.setUseDefaultListeners(false);
			testng.setTestClasses(new Class[] { FailingCheck.class });
			testng.run();
		} finally {
			// Restoring System.out in finally keeps later output on the console even if the nested
			// run throws.
			System.setOut(console);
		}
		// The first four bytes must match the PNG file signature.
		Assert.assertEquals(Arrays.copyOf(Files.readAllBytes(with), 4), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		Assert.assertFalse(Files.exists(without));
		String url = "http://id.sprint.com/entrycheck3/login.html";
		// This is printLinks echoing the logged line with its title. The next check is the
		// url_flag line, where the URL is followed directly by the newline.
		Assert.assertTrue(printed.toString().contains("failWithScreenshot\tIRIS Login\t" + url), printed.toString());
		Assert.assertTrue(printed.toString().contains("failWithScreenshot\t" + url + "\n"), printed.toString());
		Assert.assertFalse(printed.toString().contains("failWithoutScreenshot"), printed.toString());
	}
}
