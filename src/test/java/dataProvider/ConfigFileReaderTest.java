/*
 * Checks ConfigFileReader against a suite's real configuration file in the working directory and
 * against a temporary file. The temporary file proves that a blank key, an absent key and an
 * absent file each raise a RuntimeException naming the key or the path.
 */
package dataProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.testng.Assert;
import org.testng.annotations.Test;

public class ConfigFileReaderTest {

	@Test
	public void readsTheFourSettings() {
		ConfigFileReader configFileReader = new ConfigFileReader("UHS//configs//Configuration.properties");
		Assert.assertEquals(configFileReader.getDriverPath(), "/usr/bin/chromedriver");
		Assert.assertEquals(configFileReader.getBinary_path(), "./stubs/chromium");
		Assert.assertEquals(configFileReader.getApp_name(), "UHS");
		Assert.assertEquals(configFileReader.getApplicationUrl(), "https://www.sprint.com/");
	}

	@Test
	public void namesTheMissingKeyOrFile() throws IOException {
		Path file = Files.createTempFile("Configuration", ".properties");
		// binary_path holds only a space, so it is blank after trimming. app_name is absent. Both
		// give the same message form.
		Files.writeString(file, "binary_path= \n");
		ConfigFileReader configFileReader = new ConfigFileReader(file.toString());
		Assert.assertEquals(Assert.expectThrows(RuntimeException.class, configFileReader::getBinary_path).getMessage(),
				"binary_path not specified in " + file);
		Assert.assertEquals(Assert.expectThrows(RuntimeException.class, configFileReader::getApp_name).getMessage(),
				"app_name not specified in " + file);
		// Here the constructor itself throws, and the message ends with the path exactly as it was
		// given.
		Assert.assertTrue(Assert.expectThrows(RuntimeException.class, () -> new ConfigFileReader("nowhere/Configuration.properties"))
				.getMessage().endsWith("nowhere/Configuration.properties"));
	}
}
