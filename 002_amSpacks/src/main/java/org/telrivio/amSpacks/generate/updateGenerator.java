/*
 * Copies the current contents of the generator form's fields into a new UpdateXMLGenerator, then
 * either returns its generated update XML or has it update the release; nothing is kept between
 * calls.
 */
package org.telrivio.amSpacks.generate;

/**
 * Generates XML for update secton
 */
public class updateGenerator
{
	public static String generateUpdate(frmGenerator frame)
	{
		return fromFrame(frame).generateUpdate();
	} //~
	//---------------------------------------------------------------------
	public static void updateRelease(frmGenerator g)
	{
		fromFrame(g).updateRelease();
	} //~
	//---------------------------------------------------------------------
	private static UpdateXMLGenerator fromFrame(frmGenerator frame)
	{
		// A fresh generator per call means edits made to the form since the last call are always
		// picked up.
		UpdateXMLGenerator xml = new UpdateXMLGenerator();
		xml.setChecksum(frame.taChecksum.getText());
		xml.setConfigFile(frame.jConfig.getFile());
		xml.setFromVersion(frame.taFrom.getText());
		xml.setIconList(frame.taxIcons.getText());
		xml.setNews(frame.taNews.getText());
		xml.setRelNotes(frame.taRelNotes.getText());
		xml.setSize(frame.taLength.getText());
		xml.setServerList(frame.taServers.getText());
		xml.setToVersion(frame.taTo.getText());
		// Only the output file's name is passed, without its directory.
		xml.setUpdateFileName(frame.jOutput.getFile().getName());
		return xml;
	} //~
} //~
