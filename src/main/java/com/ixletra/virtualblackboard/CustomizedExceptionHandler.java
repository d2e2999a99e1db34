/*
 * Records each uncaught exception's stack trace in a timestamped text file under a Crash_Reports
 * folder on external storage. It then passes the exception on to the default handler that was in
 * place when this object was created, so normal crash handling still follows the file write.
 */
package com.ixletra.virtualblackboard;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler 
{
    //This private field is used for holding default exception handler.
    private Thread.UncaughtExceptionHandler defaultUEH;
    /**
     * Captures the current default handler; if this object were already the default at that
     * moment, it would forward to itself.
     */
    public CustomizedExceptionHandler() 
    {
        //retrieve Default Uncaught Exception Handler
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }
    
	public void uncaughtException(Thread t, Throwable e) 
    {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        // write the stack trace to a file
        writeToFile(stacktrace);
         
        //call original handler  
        defaultUEH.uncaughtException(t, e);
        
    }
    
	private void writeToFile(String currentStacktrace) 
    {
        // Files are named to the second, so two reports in the same second share a name and the
        // later overwrites the earlier. Any failure is logged and swallowed, so uncaughtException
        // still reaches the saved handler.
        try 
        {
            File directory = new File(Environment.getExternalStorageDirectory(),"Crash_Reports");
             
            if (!directory.exists())
            {
                directory.mkdirs();
            }
             
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String filename = sdf.format(new Date())+".STACKTRACE.txt";
            File reportFile = new File(directory, filename);
             
            FileWriter fileWriter = new FileWriter(reportFile);
            fileWriter.append(currentStacktrace);
            fileWriter.flush();
            fileWriter.close();
        
		} 
    	catch (Exception e) 
   		{
            Log.e("ExceptionHandler", e.getMessage());
        }
    }
}
