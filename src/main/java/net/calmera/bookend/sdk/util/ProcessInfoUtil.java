/*
 * Runs the "ps -P" command, reads all of its output as text, and turns each line after the header
 * into a ProcessInfo by splitting on whitespace. A line that fails to parse is logged and skipped,
 * so the list can be shorter than the output. A failure while running or reading the command makes
 * getProcessInfoList return null rather than an empty list.
 */
package net.calmera.bookend.sdk.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.calmera.bookendlib.Logput;

public class ProcessInfoUtil {
	private static ArrayList<ProcessInfo> createProcessInfoFromPSOutput(String psOut){
		ArrayList<ProcessInfo> processInfoList = new ArrayList<ProcessInfo>();

		String[] lines = psOut.split("\n");
		for (int index = 1; index < lines.length; index++) // 1st line is header
		{
			try
			{
				String line = lines[index];
				// Columns are taken by position. A line with fewer than ten tokens, or with a
				// non-numeric pid, ppid, vsize or rss, throws and is dropped by the catch below; a
				// name containing spaces keeps only its first token.
				String[] tokens = line.split("\\s+");
				ProcessInfo pi = new ProcessInfo();
				pi.setUser(tokens[0]);
				pi.setPid(Integer.parseInt(tokens[1]));
				pi.setPpid(Integer.parseInt(tokens[2]));
				pi.setVsize(Integer.parseInt(tokens[3]));
				pi.setRss(Integer.parseInt(tokens[4]));
				pi.setPcy(tokens[5]);
				pi.setWchan(tokens[6]);
				pi.setPc(tokens[7]);
				pi.setState(tokens[8]);
				pi.setName(tokens[9]);
				
				processInfoList.add(pi);
			}
			catch (Throwable t)
			{
				Logput.d("##Ignore: " + t);
			}
		}
		return processInfoList;
	}
	
	public static ArrayList<ProcessInfo> getProcessInfoList(){
		try
		{
			Process ps = Runtime.getRuntime().exec("ps -P");

			BufferedReader reader = new BufferedReader(new InputStreamReader(ps.getInputStream()));
			char[] buffer = new char[4096];
			StringBuffer output = new StringBuffer();
			int read;
			while ((read = reader.read(buffer)) > 0)
				output.append(buffer, 0, read);
			reader.close();
			// The output is fully drained before waiting, so the command can finish writing before
			// the wait begins.
			ps.waitFor();

			return createProcessInfoFromPSOutput(output.toString());
		}
		catch (Throwable t)
		{
			Logput.d("##Ignore: " + t);
		}
		return null;
	}
}
