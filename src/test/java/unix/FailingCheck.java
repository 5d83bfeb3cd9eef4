/*
 * Sets up once per class: publishes the CFR and WebDriver on the context, opens the links log
 * named after app_name, and loads the configured URL. Two tests then each set all three listener
 * flags, log one line and fail. ListenerTest runs it to see Unix_Listener act on "yes" and on
 * "no".
 */
package unix;

import dataProvider.ConfigFileReader;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.testng.Assert;
import org.testng.ITestContext;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Listeners;
import org.testng.annotations.Test;

/** Two checks that fail on purpose, publishing on the context as the suites do; run by ListenerTest. */
@Listeners(Unix_Listener.class)
public class FailingCheck {
	WebDriver driver;
	PrintStream links_visited;

	@BeforeClass
	public void setup(ITestContext context) throws IOException {
		ConfigFileReader configFileReader = new ConfigFileReader("3OL//configs//Configuration.properties");
		context.setAttribute("CFR", configFileReader);
		System.setProperty("webdriver.chrome.driver", configFileReader.getDriverPath());
		// A PrintStream on a File truncates any earlier log. Each line is method, title and URL
		// separated by tabs, the shape printLinks filters on.
		links_visited = new PrintStream(new File(configFileReader.getApp_name() + "_links_visited"));
		ChromeOptions options = new ChromeOptions();
		options.setBinary(configFileReader.getBinary_path());
		options.addArguments("--headless", "--no-sandbox");
		driver = new ChromeDriver(options);
		context.setAttribute("WebDriver", driver);
		driver.get(configFileReader.getApplicationUrl());
	}

	/**
	 * alwaysRun makes the browser quit even though both tests fail.
	 */
	@AfterClass(alwaysRun = true)
	public void tearDown() {
		driver.quit();
	}

	@Test
	public void failWithScreenshot(ITestContext context) {
		fail(context, "failWithScreenshot", "yes");
	}

	@Test
	public void failWithoutScreenshot(ITestContext context) {
		fail(context, "failWithoutScreenshot", "no");
	}

	/**
	 * The flags go on the shared context before Assert.fail, because the listener reads them when
	 * the failure is reported. Each test therefore sees its own values, overwriting the other
	 * test's.
	 */
	void fail(ITestContext context, String method, String flag) {
		context.setAttribute("scr_flag", flag);
		context.setAttribute("url_flag", flag);
		context.setAttribute("links_flag", flag);
		links_visited.println(method + "\t" + driver.getTitle() + "\t" + driver.getCurrentUrl());
		Assert.fail("fails on purpose");
	}
}
