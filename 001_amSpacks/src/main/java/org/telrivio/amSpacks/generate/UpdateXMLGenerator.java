/*
 * Builds the XML entry for one release and writes it into an updates file, using only the strings
 * passed to the setters. All setters should be called first, since the fields are used without
 * null checks. updateRelease is the entry point: it rewrites the file's announcement with the news
 * text and inserts the output of generateUpdate. generateUpdate reads the existing file through
 * readOldInfo so that writeIcons can skip icons already listed, then appends the about text, the
 * new icons and one address per server.
 */
package org.telrivio.amSpacks.generate;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.telrivio.amSpacks.model.AUPInfo;
import org.telrivio.amSpacks.model.Address;

/**
 * Generates XML for update secton
 */
public class UpdateXMLGenerator
{
	private String checksum;
	private File configFile;
	private String fromVersion;
	private String iconList;
	private String news;
	private String relNotes;
	private String size;
	private String serverList;
	private String toVersion;
	private String updateFileName;

	public String generateUpdate()
	{		
		AUPInfo info = readOldInfo();

		StringWriter result = new StringWriter();
		PrintWriter xml = new PrintWriter(result);

		// timestamp
		Calendar c = Calendar.getInstance();		
		// Calendar months count from zero, hence the +1; the parts are not zero-padded.
		String date = ". Released " + c.get(Calendar.YEAR) 
			+ "." + (c.get(Calendar.MONTH) + 1)
			+ "." + c.get(Calendar.DATE) + ".";


		xml.println(
			"\n <update from='"+fromVersion+"' to='"+toVersion+"'\n" +
			"     size='"+size+"' checksum='"+checksum+"'>\n"); 

		// The release date is appended directly after relNotes, so notes should not end with their
		// own full stop.
		xml.println("    <about>" + relNotes + date + "</about>\n");		

		writeIcons(info, xml);

		// servers
		writeAddresses(xml);

		xml.println(" </update>");
		xml.close();
		// replace single quotes to double
		return result.toString().replace('\'', '"');
	} //~
	//---------------------------------------------------------------------
	// Servers Section
	//---------------------------------------------------------------------
	private void writeAddresses(PrintWriter xml)
	{
		// Both characters are delimiters, so a line ends with a CR, an LF or both, and empty lines
		// produce no token.
		StringTokenizer addr = new StringTokenizer(serverList, "\r\n");
		while (addr.hasMoreTokens()) {
			String url = addr.nextToken();
			String icon = null;
			// format can be:
	   		// http://.../[myfile.zip], http://.../[icon.jpg]
	   		// http://.../[myfile.zip], http://.../[icon.gif]
	   		// http://.../[myfile.zip]
	   		// Read each part (separated by comma)
			int p;
			// Only the first comma splits the line; the part before it is the server folder, and
			// the part after it is an optional icon.
			p = url.indexOf(',');
			if (p >= 0) {
				icon = url.substring(p+1).trim();
				url = url.substring(0, p).trim();
			}
			if (!url.endsWith("/")) url += "/";
			// The pack name is appended to the folder, so each server must hold the file under
			// updateFileName.
			xml.print("    <address url='" + url + updateFileName + "' ");
			if (icon != null && icon.trim().length() > 0)
				xml.print("\n             icon='" + icon + "'");
			xml.println("/>");
		}
	} //~
	//---------------------------------------------------------------------
	// Icons Section
	//---------------------------------------------------------------------
	private void writeIcons(AUPInfo info, PrintWriter xml)
	{
		StringTokenizer icons = new StringTokenizer(iconList, "\r\n");
		while (icons.hasMoreTokens()) { 
			String icon = icons.nextToken();
			// parse format  "link, icon"
			String hyperlink = null;
			int p;
			// The part after the comma is expected to be the hyperlink.
			p = icon.indexOf(',');
			if (p >= 0) {
				hyperlink = icon.substring(p+1).trim();
				icon = icon.substring(0, p).trim();
				String hh = hyperlink.toLowerCase();
				// The check ignores case. If the second part ends in .jpg, .gif or .png, the two
				// parts are swapped, so either order is accepted.
				if (hh.endsWith(".jpg") || hh.endsWith(".gif") || hh.endsWith(".png")) {
					hh = hyperlink;
					hyperlink = icon;
					icon = hh;
				}
			}
			try {
				// check for duplicates
				boolean present = false;
				// An icon is written only if no icon read from the existing file has the same URL.
				Iterator<Address> iter = info.icons.iterator();
				while (iter.hasNext()) {
					Address a = iter.next();
					// A malformed icon URL fails here and is reported in an XML comment. The URL
					// is built only while comparing, so this needs at least one existing icon.
					if (a.adIcon.toExternalForm().equals(new URL(icon).toExternalForm())) {
						present = true;
						break;
					}
				}
				if (!present) {
					xml.print("    <icon url='" + icon + "' ");
					if (hyperlink != null && hyperlink.trim().length() > 0)
						xml.print("\n             hyperlink='" + hyperlink + "'");
					xml.println("/>");
				}
			} catch (MalformedURLException ex1) {
				xml.println("<!-- Malformed url " + icon + ", ignored -->");
			}
		}
	} //~
	//---------------------------------------------------------------------
	private AUPInfo readOldInfo()
	{
		AUPInfo info = new AUPInfo();

		// If the file is missing, an empty AUPInfo is returned, and every icon counts as new.
		if (configFile.exists()) {
			try {
				InputStream in = new BufferedInputStream(new FileInputStream(configFile));
				info.read(in);
				in.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return info;
	} //~
	//---------------------------------------------------------------------
	public void updateRelease()
	{
		String anStart = "<announcement>";
		String anEnd = "</announcement>";
		try {
			String write;

			if (!configFile.exists()) {
				write = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<updates>\n "
					+ anStart + "\n" + news +  " " + anEnd + "\n"
					+ generateUpdate()
					+ "</updates>\n";
			} else {
				// The whole file is read into one string, with one char allocated per byte of file
				// length.
				char c[] = new char[(int)configFile.length()];
				FileReader fr = new FileReader(configFile);
				fr.read(c);
				fr.close();

				String old = new String(c);

				String now = generateUpdate();

				// search for announcements
				final String UTAG = "<updates>";
				int a = old.indexOf(anStart);

				if (a < 0) {
					// Without an announcement, a new one goes right after the updates tag. The a+1
					// drops the one character that follows the tag.
					a = old.indexOf(UTAG) + UTAG.length();
					write = old.substring(0, a)
						+ anStart + news + anEnd
						+ old.substring(a+1);
				} else {
					// With an existing announcement, only its text between the tags is replaced by
					// news.
					int b = old.indexOf(anEnd, a);
					write = old.substring(0, a + anStart.length())
						+ news
						+ old.substring(b);
				}
				// The new update goes right after the first closing announcement tag, so the
				// newest release comes before older ones.
				int p = write.indexOf(anEnd) + anEnd.length();
				write = write.substring(0, p) + now + write.substring(p);
			}
			// The file is rewritten in full and ends with an extra line break from println.
			FileOutputStream out = new FileOutputStream(configFile);
			PrintStream p = new PrintStream(out);
			p.println(write);
			p.close();
		} catch (IOException ex) { ex.printStackTrace(); }
	} //~

	public void setChecksum(String checksum)
	{
		this.checksum = checksum;
	}

	public void setConfigFile(File configFile)
	{
		this.configFile = configFile;
	}

	public void setFromVersion(String fromVersion)
	{
		this.fromVersion = fromVersion;
	}

	public void setIconList(String iconList)
	{
		this.iconList = iconList;
	}

	public void setNews(String news)
	{
		this.news = news;
	}

	public void setRelNotes(String relNotes)
	{
		this.relNotes = relNotes;
	}

	public void setSize(String size)
	{
		this.size = size;
	}

	public void setServerList(String serverList)
	{
		this.serverList = serverList;
	}

	public void setToVersion(String toVersion)
	{
		this.toVersion = toVersion;
	}

	public void setUpdateFileName(String updateFileName)
	{
		this.updateFileName = updateFileName;
	}
} //~
