/*
 * Reacts to TestNG results using objects that a test class puts on the shared ITestContext: the
 * ConfigFileReader under "CFR", the WebDriver under "WebDriver", and the string flags scr_flag,
 * url_flag and links_flag. A failure may save a screenshot and print the current URL. Both success
 * and failure print the links-log lines that belong to the test. The attributes must be set before
 * the test ends, and a flag counts as on only when it equals "yes".
 */
package unix;

import dataProvider.ConfigFileReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.testng.ITestContext;
import org.testng.ITestListener;
import org.testng.ITestResult;

/**
 * Reads what the suites publish on the test context (CFR, WebDriver and the three flags): on a
 * failure it saves a screenshot and prints the URL, and after each test it prints the lines that
 * the test wrote to the app's links_visited log.
 */
public class Unix_Listener implements ITestListener {

	@Override
	public void onTestSuccess(ITestResult result) {
		printLinks(result);
	}

	@Override
	public void onTestFailure(ITestResult result) {
		ITestContext context = result.getTestContext();
		ConfigFileReader configFileReader = (ConfigFileReader) context.getAttribute("CFR");
		WebDriver driver = (WebDriver) context.getAttribute("WebDriver");
		String method = result.getMethod().getMethodName();
		// Comparing from the literal side treats an absent attribute as off without a null check.
		if ("yes".equals(context.getAttribute("scr_flag"))) {
			File scr = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
			try {
				// With app_name UHS and method checkLogin, the file is UHS_checkLogin.png in the
				// working directory, and a rerun overwrites it.
				Files.copy(scr.toPath(), Paths.get(configFileReader.getApp_name() + "_" + method + ".png"),
						StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				// A copy failure is only printed, so the listener never throws into TestNG.
				e.printStackTrace();
			}
		}
		if ("yes".equals(context.getAttribute("url_flag")))
			System.out.println(method + "\t" + driver.getCurrentUrl());
		printLinks(result);
	}

	private void printLinks(ITestResult result) {
		ITestContext context = result.getTestContext();
		if (!"yes".equals(context.getAttribute("links_flag")))
			return;
		ConfigFileReader configFileReader = (ConfigFileReader) context.getAttribute("CFR");
		// The tab in the prefix stops a method named checkLog from also matching checkLogin lines.
		String prefix = result.getMethod().getMethodName() + "\t";
		try {
			for (String line : Files.readAllLines(Paths.get(configFileReader.getApp_name() + "_links_visited")))
				if (line.startsWith(prefix))
					System.out.println(line);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
