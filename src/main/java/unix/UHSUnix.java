/*
 * Checks the configured site's login, logout and a set of fixed pages in one headless Chrome
 * session, logging each visited page as method name, title and URL to a per-application file.
 * Suite setup creates the ConfigFileReader, the browser and the log stream once, and shares the
 * reader and driver through the ITestContext. checkLogin, checkLogout and checkURL run in that
 * order through dependsOnMethods and share the driver and the WebDriverWait field, which
 * checkLogin creates and checkLogout reuses. The first two tests stop at the first failed hard
 * assertion, while checkURL gathers soft-assertion failures and reports them together at the end.
 */
package unix;

import dataProvider.ConfigFileReader;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.testng.Assert;
import org.testng.ITestContext;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeSuite;
import org.testng.annotations.Listeners;
import org.testng.annotations.Test;
import org.testng.asserts.SoftAssert;

@Listeners(Unix_Listener.class)
public class UHSUnix {
	WebDriver driver;
	ChromeOptions options;
	ConfigFileReader configFileReader;
	String scr_flag, url_flag, links_flag;
	/**
	 * Created in checkLogin with a 15-second limit; checkLogout uses it without creating its own,
	 * so it relies on checkLogin having run first.
	 */
	WebDriverWait wait;
	PrintStream links_visited, console;
	String proxy="10.123.104.10:3128";
	
	@BeforeSuite(alwaysRun=true)
	public void setupSuite (ITestContext context) {
		// The path is relative, so it resolves against the process working directory.
		String propertyFilePath= "UHS//configs//Configuration.properties";
		configFileReader= new ConfigFileReader(propertyFilePath);
		context.setAttribute("CFR", configFileReader);
			
		// This must be set before the ChromeDriver is constructed below, since the driver
		// executable is located from this property at that point.
		System.setProperty("webdriver.chrome.driver", configFileReader.getDriverPath());
		System.setProperty("java.net.preferIPv4Stack", "true");
		console =System.out;
		// If the file cannot be created, the stack trace is printed, links_visited stays null and
		// setup carries on.
		try {
			links_visited =new PrintStream(new File(configFileReader.getApp_name()+"_links_visited"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		options = new ChromeOptions();
		options.setBinary(configFileReader.getBinary_path());
		options.addArguments("--headless");
		options.addArguments("--disable-gpu");
		options.addArguments("--no-sandbox");
		driver= new ChromeDriver(options);
		context.setAttribute("WebDriver", driver);
		
		driver.manage().deleteAllCookies();
		driver.manage().window().maximize();		
		// The implicit wait makes every findElement poll for up to 30 seconds, and each driver.get
		// fails if the page takes longer than 30 seconds to load.
		driver.manage().timeouts().implicitlyWait( 30, TimeUnit.SECONDS);
		driver.manage().timeouts().pageLoadTimeout(30,TimeUnit.SECONDS);
		driver.get(configFileReader.getApplicationUrl());
	}
	
	@AfterSuite(alwaysRun=true)
	public void tearDown() {
		// The null checks cover a setup that failed before assigning these fields; alwaysRun makes
		// this method run even then.
		if (driver != null) driver.quit();
		if (links_visited != null) links_visited.close();
	}
	
	@Test
	public void checkLogin(ITestContext context) {
		scr_flag="yes";
		context.setAttribute("scr_flag", scr_flag);
		url_flag="no";
		context.setAttribute("url_flag", url_flag);
		links_flag="yes";
		context.setAttribute("links_flag", links_flag);
		// The anonymous class's enclosing method is this test, so currMethod holds its name for
		// the log lines.
		String currMethod = new Object(){}.getClass().getEnclosingMethod().getName();
		String expectedUrl,actualUrl, actualTitle;
		
		expectedUrl="https://www.sprint.com/";
		actualUrl = driver.getCurrentUrl();
		
		actualTitle=driver.getTitle();
		// System.out goes to the log file for one line and is restored before any assertion, so a
		// failed check still leaves output on the console.
		System.setOut(links_visited);
		
		System.out.println(currMethod+"\t"+actualTitle+"\t"+actualUrl);
		
		System.setOut(console);
		
		// The start page must match exactly before any login step; it is logged first, so a wrong
		// page is still recorded.
		Assert.assertEquals(actualUrl, expectedUrl);
		// This opens the login panel in the header; the username, password and button fields are
		// then found by id.
		driver.findElement(By.xpath("/html/body/div[1]/header/div[2]/div/div/div[6]/div[2]/div/div[1]/a/p")).click();
		
		driver.findElement(By.xpath("//*[@id=\"loginHeaderUsername\"]")).sendKeys("example_user2");
		driver.findElement(By.xpath("//*[@id=\"loginHeaderPassword\"]")).sendKeys("PASSWORD_PLACEHOLDER");
		driver.findElement(By.xpath("//*[@id=\"loginHeaderButton\"]")).click();
		
		expectedUrl="https://www.sprint.com/en/my-sprint.html#/dashboard";
		wait = new WebDriverWait(driver, 15);
		
		String expectedTitle="My Sprint";
		
		// Each wait polls for up to 15 seconds and throws TimeoutException if the title or URL
		// never matches, ending the test before the assertions.
		wait.until(ExpectedConditions.titleContains("My Sprint"));
		wait.until(ExpectedConditions.urlContains("https://www.sprint.com/en/my-sprint.html"));
		
		actualUrl=driver.getCurrentUrl();
		actualTitle=driver.getTitle();
		
		System.setOut(links_visited);
		
		System.out.println(currMethod+"\t"+actualTitle+"\t"+actualUrl);
		
		System.setOut(console);
		
		// The URL only has to contain the dashboard page address, so any suffix such as a fragment
		// passes, while the title must match exactly.
		Assert.assertTrue(actualUrl.contains("https://www.sprint.com/en/my-sprint.html"));
		Assert.assertEquals(actualTitle, expectedTitle);		
	}
	
	@Test(dependsOnMethods="checkLogin")
	public void checkLogout(ITestContext context) {
		scr_flag="yes";
		context.setAttribute("scr_flag", scr_flag);
		url_flag="no";
		context.setAttribute("url_flag", url_flag);
		links_flag="yes";
		context.setAttribute("links_flag", links_flag);
		String currMethod = new Object(){}.getClass().getEnclosingMethod().getName();

		// The second link in the same header block as the login link is clicked to log out.
		driver.findElement(By.xpath("/html/body/div[1]/header/div[2]/div/div/div[6]/div[2]/div/div[2]/a/p")).click();
		
		String expectedUrl="https://www.sprint.com/";
		// Waits for the logout redirect to land on the site root itself.
		wait.until(ExpectedConditions.urlToBe(expectedUrl));
		
		String actualUrl=driver.getCurrentUrl();
		String actualTitle=driver.getTitle();
		
		System.setOut(links_visited);
		
		System.out.println(currMethod+"\t"+actualTitle+"\t"+actualUrl);
		
		System.setOut(console);
		
		Assert.assertEquals(actualUrl, expectedUrl);
	}
	
	@Test(dependsOnMethods="checkLogout")
	public void checkURL (ITestContext context){
		// These locals shadow the fields, so the fields keep the values from the earlier tests
		// while the context gets scr_flag set to no for this test only.
		String scr_flag="no";
		context.setAttribute("scr_flag", scr_flag);
		String url_flag="no";
		context.setAttribute("url_flag", url_flag);
		String links_flag="yes";
		context.setAttribute("links_flag", links_flag);
		String currMethod = new Object(){}.getClass().getEnclosingMethod().getName();
	
		// SoftAssert records failures instead of throwing, so every page below is still visited
		// and logged, and assertAll reports them together.
		SoftAssert softAssertion = new SoftAssert();
		
		String expectedUrl, actualUrl, actualTitle, expectedTitle;
		//Homepage
		driver.get(configFileReader.getApplicationUrl());
		expectedTitle="Best Value in Wireless | Sprint";
		actualTitle=driver.getTitle();
		
		expectedUrl = "https://www.sprint.com/";
		actualUrl = driver.getCurrentUrl();
		System.setOut(links_visited);
		
		System.out.println(currMethod+"\t"+actualTitle+"\t"+actualUrl);
		
		System.setOut(console);
		
		softAssertion.assertEquals(actualUrl, expectedUrl);
		softAssertion.assertTrue(actualTitle.contains("Best Value in Wireless"));
		
		//Homepage
		driver.get("https://uhs-origin.sprint.com");
		actualTitle=driver.getTitle();
		
		expectedUrl = "https://www.sprint.com/";
		actualUrl = driver.getCurrentUrl();
		System.setOut(links_visited);
		
		System.out.println(currMethod+"\t"+actualTitle+"\t"+actualUrl);
		
		System.setOut(console);
		
		softAssertion.assertEquals(actualUrl, expectedUrl);
		
		//shop
		driver.get("https://www.sprint.com/en/shop/cell-phones.html");
		expectedTitle="Cell Phones & Smartphones from Sprint | The Network Built for Unlimited";
		actualTitle=driver.getTitle();
		expectedUrl="https://www.sprint.com/en/shop/cell-phones.html";
		actualUrl = driver.getCurrentUrl();
		System.setOut(links_visited);
		
		System.out.println(currMethod+"\t"+actualTitle+"\t"+actualUrl);
		
		System.setOut(console);
		
		softAssertion.assertEquals(actualTitle, expectedTitle);
		
		//Support
		driver.get("https://www.sprint.com/en/support.html");
		expectedTitle="Support";
		actualTitle=driver.getTitle();
		expectedUrl="https://www.sprint.com/en/support.html";
		actualUrl = driver.getCurrentUrl();
		System.setOut(links_visited);
		
		System.out.println(currMethod+"\t"+actualTitle+"\t"+actualUrl);
		
		System.setOut(console);
		
		softAssertion.assertEquals(actualTitle, expectedTitle);
		softAssertion.assertEquals(actualUrl, expectedUrl);
		
		//OM-Dasboard
		driver.get("https://www.sprint.com/en/my-sprint/orders/om-dashboard.html");
		expectedTitle="OM Dashboard";
		actualTitle=driver.getTitle();
		expectedUrl="https://www.sprint.com/en/my-sprint/orders/om-dashboard.html";
		actualUrl = driver.getCurrentUrl();
		System.setOut(links_visited);
		
		System.out.println(currMethod+"\t"+actualTitle+"\t"+actualUrl);
		
		System.setOut(console);
		
		softAssertion.assertEquals(actualTitle, expectedTitle);
		softAssertion.assertEquals(actualUrl, expectedUrl);
		
		// Throws one AssertionError that lists every failed soft check above; if there are none,
		// the test passes.
		softAssertion.assertAll();			
	}
}
