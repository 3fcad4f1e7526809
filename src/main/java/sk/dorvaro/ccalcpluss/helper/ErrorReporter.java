package sk.dorvaro.ccalcpluss.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Date;
import java.util.Random;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.AboutActivity;

/**
 * Process-wide crash handler. Each uncaught exception is written to a private ".stacktrace" file
 * and then passed on to the handler that was installed before this one. Stored files are later
 * mailed by sendStoredReports or removed by deleteStackTraces.
 */
public class ErrorReporter implements UncaughtExceptionHandler {
			  
	// Singleton
	private static ErrorReporter instance;
	// The Context of the application
	private Context appContext;
	// Current version name
	String versionName;
	// Current package name
	String packageName;
	// File path to store the temp files
	String filePath;
	// Phone model
	String phoneModel;
	// Android version
	String androidVersion;
	// Android Board
	String board;
	// Android Brand
	String brand;
	// Android Device Configuration
	String device;
	// Android Display
	String display;
	// Android Finger Print
	String fingerprint;
	// Android Host
	String host;
	// Android ID
	String buildId;
	// Android Model
	String model;
	// Android Product
	String product;
	// Android Tags
	String tags;
	// Android Time
	long buildTime;
	// Android Type
	String buildType;
	// Android User
	String user;
	/** This is the previous default UncaughtExceptionHandler. */
	private UncaughtExceptionHandler defaultHandler;
	String unusedText;

	/**
	 * Installs the ErrorReporter as default UncaughtExceptionHandler and
	 * retrieves some system info.
	 * 
	 * @param context
	 *            application Context
	 */
	public void install(Context context) {
		// Set default ExceptionHandler
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Set our Exception handler
		Thread.setDefaultUncaughtExceptionHandler(this);
		// Collect some informations about the package and environment of the context
		// and save them.
		collectDeviceInfo(context);
		// Save the context to the global field
		this.appContext = context;

	}
	
	/**
     * Returns the size of internal memory available for use
     * @return Available Space on Internal Memory
     */
    public long getAvailableInternalMemory() {
        // Free bytes are available blocks times block size. For example, 1,000 free blocks of 4096
        // bytes gives 4,096,000. Both values are held as long, so the product is computed in long
        // range.
        StatFs statHelper = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statHelper.getBlockSize();
        long availableBlocks = statHelper.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
    
    /**
     * Returns the total size of the internal memory
     * @return Total Space on Internal Memory
     */
    public long getTotalInternalMemory() {
        // Same calculation over all blocks. For example, 2,000 blocks of 4096 bytes gives
        // 8,192,000.
        StatFs statHelper = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statHelper.getBlockSize();
        long totalBlocks = statHelper.getBlockCount();
        return totalBlocks * blockSize;
    }

	/**
	 * Simply collects information about the package and the device and
	 * stores it in the fields of the singleton.
	 * 
	 * @param context
	 *            App Context
	 */
	void collectDeviceInfo(Context context) {
		// If the package lookup throws NameNotFoundException, every field below keeps its default.
		// The strings print as "null", buildTime prints as 0, and filePath stays null, so the
		// report directory becomes "null/".
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			// Save version name
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// Save package name
			packageName = pi.packageName;
			// Get file path of the application
			filePath = context.getFilesDir().getAbsolutePath();
			// Get phone model
			phoneModel = android.os.Build.MODEL;
			// Get Android version
			androidVersion = android.os.Build.VERSION.RELEASE;

			board = Build.BOARD;
			brand = Build.BRAND;
			device = Build.DEVICE;
			display = Build.DISPLAY;
			fingerprint = Build.FINGERPRINT;
			host = Build.HOST;
			buildId = Build.ID;
			model = Build.MODEL;
			product = Build.PRODUCT;
			tags = Build.TAGS;
			buildTime = Build.TIME;
			buildType = Build.TYPE;
			user = Build.USER;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates a String representation of the collected device information.
	 * 
	 * @return a String with some collected informations.
	 */
	public String getDeviceInfo() {

		// These fields are filled only by install through collectDeviceInfo. Called before that,
		// each line shows "null", and Time shows 0.
		String s = "Version : " + versionName;
		s += "\n";
		s += "Package : " + packageName;
		s += "\n";
		s += "FilePath : " + filePath;
		s += "\n";
		s += "Phone Model : " + phoneModel;
		s += "\n";
		s += "Android Version : " + androidVersion;
		s += "\n";
		s += "Board : " + board;
		s += "\n";
		s += "Brand : " + brand;
		s += "\n";
		s += "Device : " + device;
		s += "\n";
		s += "Display : " + display;
		s += "\n";
		s += "Finger Print : " + fingerprint;
		s += "\n";
		s += "Host : " + host;
		s += "\n";
		s += "ID : " + buildId;
		s += "\n";
		s += "Model : " + model;
		s += "\n";
		s += "Product : " + product;
		s += "\n";
		s += "Tags : " + tags;
		s += "\n";
		s += "Time : " + buildTime;
		s += "\n";
		s += "Type : " + buildType;
		s += "\n";
		s += "User : " + user;
		s += "\n";
		s += "Total Internal memory : " + getTotalInternalMemory();
		s += "\n";
		s += "Available Internal memory : " + getAvailableInternalMemory();
		s += "\n";

		return s;
	}

	/**
	 * Stores a report about the uncaught exception and passes it on to the
	 * previous default handler.
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Informations about this report
		String report = "Error Report collected on : " + new Date().toString();
		report += "\n";
		report += "\n";
		report += "Informations :";
		report += "\n";
		report += "==============";
		report += "\n";
		report += "\n";
		report += getDeviceInfo();
		report += "\n\n";
		report += "Stack : \n";
		report += "======= \n";
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		report += result.toString();
		report += "\n";
		// Append the stack traces of all causes
		report += "Cause : \n";
		report += "======= \n";
		Throwable cause = e.getCause();
		while (cause != null) {
			// The buffer is emptied first, so only this cause's trace is appended.
			((StringWriter) result).getBuffer().setLength(0);
			cause.printStackTrace(printWriter);
			report += result.toString();
			cause = cause.getCause();
		}
		// The writer is closed only after the cause loop, because that loop still prints into
		// printWriter.
		printWriter.close();
		report += "****  End of current Report ***";
		
		// Save the report as file to send it later
		saveStackTrace(report);

		// Call the Original Exception Handler (for normal exception handling)
		defaultHandler.uncaughtException(t, e);
	}

	/**
	 * Gets the ErrorReporter instance
	 * 
	 * @return the ErrorReporter singleton
	 */
	public static ErrorReporter getInstance() {

		// Created on first call. install must still be called on this instance before a crash,
		// because saveStackTrace writes through appContext and the default handler is set only
		// there.
		if (instance == null)
			instance = new ErrorReporter();
		return instance;

	}

	/**
	 * Small Method to send the actual error report to an EMail address
	 * 
	 * Create Intent to Send an Email including the stacktrace
	 * 
	 * @param context
	 *            app context
	 * @param body
	 *            body of the mail
	 */
	private void sendReportByEmail(Context context, String body) {
		
		// The "message/rfc822" type restricts the chooser to apps that handle mail messages. The
		// resource note is placed ahead of the collected traces in the body.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		final String to;
		final String subject;

			subject = context.getResources().getString(R.string.crashreport_subject) + " "
					+ context.getString(R.string.app_name) + " " + AboutActivity.getVersionName(context);
			body = context.getResources().getString(R.string.crashreport_note) + "\n\n" + body
					+ "\n\n";
		

		to = context.getString(R.string.email);

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to });
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.setType("message/rfc822");

		context.startActivity(Intent.createChooser(emailIntent, "Title:"));

	}
	
	/**
	 * 
	 * Small Method to store the actual stack trace into a file for later transmission
	 *
	 * @param report The Stack trace
	 */
	private void saveStackTrace(String report){
		
		try {

			// The random suffix ranges from 0 to 99998, so several reports can exist side by side.
			// If the same number is drawn again, the earlier file is replaced, because
			// MODE_PRIVATE truncates an existing file.
			String filename = "stack-" + new Random().nextInt(99999) + ".stacktrace";

			// openFileOutput writes into the app's files directory. collectDeviceInfo stores that
			// same directory in filePath, which is where listStackTraceFiles and sendStoredReports
			// look for reports.
			FileOutputStream trace = appContext.openFileOutput(filename, Context.MODE_PRIVATE);
			trace.write(report.getBytes());
			trace.close();

		} catch (IOException ioe) {
		}
	}
	
	/**
	 * 
	 * Small Method to get an array of stored stack traces
	 *
	 * @return String array with filenames of all stored stack traces
	 */
	private String[] listStackTraceFiles() {
	    File dir = new File(filePath + "/");
	    // Try to create the files folder if it doesn't exist
	    dir.mkdir();
	    // Filter for ".stacktrace" files
	    FilenameFilter filter = new FilenameFilter() {
	        @Override
	        public boolean accept(File dir, String name) {
	            // Only names ending in ".stacktrace" are returned, matching the suffix
	            // saveStackTrace gives its files.
	            return name.endsWith(".stacktrace");
	        }
	    };
	    return dir.list(filter);
	}
	
	/**
	 * 
	 * Method to check if any stored stack trace exists
	 *
	 * @return true/false
	 */
	public boolean hasStackTraces(){
		
		return listStackTraceFiles().length > 0 ;
	}
	
	/**
	 * 
	 * Method to send the stored stack traces to an email address
	 *
	 * @param context The context
	 */
	public void sendStoredReports(Context context){
		
		try {

			// Send only a limited number of reports at once; the
			// remaining stored traces are deleted without being sent
			if (hasStackTraces()) {

				// counter is tested before it is incremented, so the first six files in list order
				// are read (counter values 0 through 5). Every file is deleted, whether it was
				// read or not.
				int counter = 0;
				String s = "";
				for (String file : listStackTraceFiles()) {
					if (counter++ <= 5) { 
						s += "New Trace collected :\n";
						s += "=====================\n ";
						String filePath = this.filePath + "/" + file;

						BufferedReader input = new BufferedReader(new FileReader(filePath));
						String line;
						while ((line = input.readLine()) != null) {
							s += line + "\n";
						}
						input.close();
					}
					// Delete the stored stacktrace
					new File(this.filePath + "/" + file).delete();
				}
				// The mail is started only after all listed files have been deleted. If this call
				// throws, the catch below only prints the exception, and the traces are already
				// gone.
				sendReportByEmail(context, s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 
	 * Method to delete all stored stack traces
	 */
	public void deleteStackTraces(){
		// The first failure ends the loop silently, and any files not yet reached stay on disk.
		try{
			for (String file : listStackTraceFiles()) {
				new File(this.filePath + "/" + file).delete();
			}
		}catch(Exception e){
		}
	}

}
