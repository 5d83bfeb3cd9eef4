/*
 * Drives a headless Chrome browser through one login, navigation and logout session on the
 * configured web application, checking each page's title (and, at logout, its URL) with TestNG
 * hard assertions. A suite-level setup builds the ConfigFileReader, the browser and a log file
 * once, and publishes the reader and driver in the ITestContext. Each test reads and acts on the
 * page the previous test left open, so the dependsOnMethods chain fixes the order. Every visited
 * page is written to a per-application file as a tab-separated line of method name, title and URL,
 * by briefly redirecting System.out.
 */
package unix;

import dataProvider.ConfigFileReader;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.testng.Assert;
import org.testng.ITestContext;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeSuite;
import org.testng.annotations.Listeners;
import org.testng.annotations.Test;

@Listeners(Unix_Listener.class)
public class InboundroamingUnix {
	ConfigFileReader configFileReader;
	WebDriver driver;
	ChromeOptions options;
	/**
	 * Flag values are mirrored into the context under the same key names for any code holding it,
	 * such as the registered listener; every test here sets scr_flag and links_flag to yes and
	 * url_flag to no.
	 */
	String scr_flag, url_flag, links_flag;
	/**
	 * links_visited is the log file stream, and console keeps the original System.out so it can be
	 * restored after each log write.
	 */
	PrintStream links_visited, console;
	ArrayList<String> tabs ;

	@BeforeSuite(alwaysRun=true)
	public void setupSuite (ITestContext context) {
		// The path is relative, so it resolves against the process working directory.
		String propertyFilePath= "3OL//configs//Configuration.properties";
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
		// The implicit wait makes every findElement below poll for up to 30 seconds before
		// failing, and each page load is capped at 30 seconds.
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
		// The anonymous class's enclosing method is this test, so currMethod is "checkLogin" and
		// prefixes each log line.
		String currMethod = new Object(){}.getClass().getEnclosingMethod().getName();
		String expectedTitle, actualUrl, actualTitle;
		
		
//1 Login at IRIS	
		expectedTitle="IRIS Login";
		actualTitle=driver.getTitle();
		actualUrl = driver.getCurrentUrl();
		
		// Redirect, print, restore: console is put back before the assertion, so a failing check
		// leaves System.out on the console and the page is already logged.
		System.setOut(links_visited);
		
		System.out.println(currMethod+"\t"+actualTitle+"\t"+actualUrl);
		
		System.setOut(console);
		
		Assert.assertEquals(actualTitle, expectedTitle);
		
		// These absolute XPaths follow the login form's table nesting; if that nesting changes,
		// findElement throws NoSuchElementException after the 30-second implicit wait.
		driver.findElement(By.xpath("/html/body/form/div/table/tbody/tr"
				+ "/td/table[2]/tbody/tr/td[2]/table/tbody/tr[5]/td[2]/table/tbody/tr[1]/td[2]/input")
				).sendKeys("example_user1");
		driver.findElement(By.xpath("/html/body/form/div/table/tbody/tr/td"
				+ "/table[2]/tbody/tr/td[2]/table/tbody/tr[5]/td[2]/table/tbody/tr[2]/td[2]/input")
				).sendKeys("PASSWORD_PLACEHOLDER");
		// The title read that follows is taken right after this click, with no explicit wait.
		driver.findElement(By.xpath("/html/body/form/div/table/tbody/tr/td"
				+ "/table[2]/tbody/tr/td[2]/table/tbody/tr[5]/td[2]/table/tbody/tr[3]/td/a[2]/img")
				).click();
		
		//2 Read terms & conditions
		expectedTitle="Sprint | IRIS Terms of Service";
		actualTitle=driver.getTitle();
		actualUrl = driver.getCurrentUrl();
		
		System.setOut(links_visited);
		
		System.out.println(currMethod+"\t"+actualTitle+"\t"+actualUrl);
		
		System.setOut(console);
		
		Assert.assertEquals(actualTitle, expectedTitle);
		
		// This accepts the terms, which leads to the welcome page checked next.
		driver.findElement(By.xpath("/html/body/table[2]/tbody/tr/td/table/"
				+ "tbody/tr[4]/td/table/tbody/tr[2]/td[2]/b/a")).click();
		
		//3 Welcome to IRIS
		expectedTitle="Sprint | Welcome to IRIS";
		actualTitle=driver.getTitle();
		actualUrl = driver.getCurrentUrl();
		
		System.setOut(links_visited);
		
		System.out.println(currMethod+"\t"+actualTitle+"\t"+actualUrl);
		
		System.setOut(console);
		
		Assert.assertEquals(actualTitle, expectedTitle);
	}
	
	@Test(dependsOnMethods="checkLogin")
	public void checkDoc(ITestContext context) {
		scr_flag="yes";
		context.setAttribute("scr_flag", scr_flag);
		url_flag="no";
		context.setAttribute("url_flag", url_flag);
		links_flag="yes";
		context.setAttribute("links_flag", links_flag);
		String currMethod = new Object(){}.getClass().getEnclosingMethod().getName();
		String expectedTitle, actualUrl, actualTitle;
		
		// Re-checks the welcome page left by checkLogin, confirming the shared session is where
		// this test expects before it clicks on.
		expectedTitle="Sprint | Welcome to IRIS";
		actualTitle=driver.getTitle();
		actualUrl = driver.getCurrentUrl();
		
		System.setOut(links_visited);
		
		System.out.println(currMethod+"\t"+actualTitle+"\t"+actualUrl);
		
		System.setOut(console);
		
		Assert.assertEquals(actualTitle, expectedTitle);
		
		//4 Services page
		driver.findElement(By.xpath("/html/body/table[2]/tbody/tr[1]/td/table/tbody/tr/td[5]/a/img")).click();
		
		expectedTitle="Sprint | IRIS | Services";
		actualTitle=driver.getTitle();
		actualUrl = driver.getCurrentUrl();
		
		System.setOut(links_visited);
		
		System.out.println(currMethod+"\t"+actualTitle+"\t"+actualUrl);
		
		System.setOut(console);
		
		Assert.assertEquals(actualTitle, expectedTitle);
		
	}
	
	@Test(dependsOnMethods="checkDoc")
	public void checkLogout(ITestContext context) {
		scr_flag="yes";
		context.setAttribute("scr_flag", scr_flag);
		url_flag="no";
		context.setAttribute("url_flag", url_flag);
		links_flag="yes";
		context.setAttribute("links_flag", links_flag);
		String currMethod = new Object(){}.getClass().getEnclosingMethod().getName();
		String actualUrl,actualTitle, expectedUrl, expectedTitle;

		//5 Logout
		driver.findElement(By.xpath("/html/body/table[4]/tbody/tr[2]/td[2]/div/a[5]/b")).click();
		
		expectedTitle="Logged Out From IRIS";
		expectedUrl="http://id.sprint.com/entrycheck3/loggedout.html";
		actualTitle=driver.getTitle();
		actualUrl = driver.getCurrentUrl();
		
		System.setOut(links_visited);
		
		System.out.println(currMethod+"\t"+actualTitle+"\t"+actualUrl);
		
		System.setOut(console);
		
		// These are hard assertions: a wrong URL throws here, and the title is then not compared.
		Assert.assertEquals(actualUrl, expectedUrl);
		Assert.assertEquals(actualTitle, expectedTitle);
	}
}
