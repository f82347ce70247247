/*
 * Tracks the installed version of a target directory and the chain of updates that applies to it,
 * taken from an update list at a URL. refresh rereads the version, downloads the list into
 * allUpdates, then collects into applicable the update starting at that version and every update
 * that follows on from it. The facade also validates a selected chain and creates update and
 * revert jobs, which call refresh again after changing the directory.
 */
package org.telrivio.amSpacks.app.update;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.telrivio.amSpacks.DefaultLogger;
import org.telrivio.amSpacks.ILogger;
import org.telrivio.amSpacks.exception.AMSpacksException;
import org.telrivio.amSpacks.exception.UpdateException;
import org.telrivio.amSpacks.exception.VersionException;
import org.telrivio.amSpacks.model.AUPInfo;
import org.telrivio.amSpacks.model.TargetVersion;
import org.telrivio.amSpacks.model.Update;
import org.telrivio.amSpacks.model.UpdateInfo;
import org.telrivio.amSpacks.update.Updater;
import org.telrivio.amSpacks.update.Utils;

@SuppressWarnings("unchecked")
public class UpdateFacade {

	private String version;

	private File targetDirectory;

	@SuppressWarnings("unchecked")
	private final SortedSet<Update> allUpdates = new TreeSet<Update>();

	private final SortedSet<Update> applicable = new TreeSet<Update>();

	/**
	 * Static, so setLog on any instance changes the logger for all instances and for
	 * getUpdatesFromURL.
	 */
	private static ILogger log =  new DefaultLogger();

	private URL url;

	public SortedSet<Update> getUpdates() {
		if (this.applicable == null) {
			refresh();
		}
		return this.applicable;
	}

	/**
	 * Recursively adds each update whose start equals the parent's end, along with that update's
	 * followers. For example, with 1.0 to 1.1 and 1.1 to 1.2 in allUpdates, parent 1.0 to 1.1 adds
	 * 1.1 to 1.2.
	 */
	private void getChildren(final Update parent) {

		for (Update update : allUpdates) {
			if (update.getFrom().equals(parent.getTo())) {
				this.applicable.add(update);
				getChildren(update);
			}
		}
	}

	/**
	 * Returns the first update, in set order, that starts at the given version, or null if none
	 * does.
	 */
	private Update getApplicable(final String anyVersion) {
		for (Update update : allUpdates) {
			if (update.getFrom().equals(anyVersion)) {
				return update;
			}
		}
		return null;
	}

	/**
	 * Parses the whole list through AUPInfo and closes the stream even when parsing fails. I/O
	 * errors become an UpdateException with the message.
	 */
	public static SortedSet<Update> getUpdatesFromURL(URL url) throws UpdateException{
		SortedSet<Update> updates = new TreeSet<Update>();

		try {
			log.log("Downloading update file");
			InputStream s;

			s = url.openStream();
			AUPInfo info;
			try {
				info = AUPInfo.readAutoUpdateInfo(s);
			} finally {
				s.close();
			}
			log.log("Update file downloaded");


			updates.addAll(info.getUpdates());
		} catch (MalformedURLException e) {
			throw new UpdateException("Unable to get update list: " + e.getMessage());
		} catch (IOException e) {
			throw new UpdateException("Unable to get update list: " + e.getMessage());
		}

		return updates;

	}

	public AbstractUpdateJob getUpdateJob(SortedSet<Update> sortedSet) {
		return new UpdateJob(sortedSet, this.targetDirectory, this);
	}

	/**
	 * Keeps only the Update objects, in natural order, and requires the first to start at the
	 * installed version and each later one to start where the previous one ends. For example,
	 * installed 1.0 with 1.0 to 1.1 and 1.2 to 1.3 fails on the gap from 1.1 to 1.2. An empty
	 * selection returns an empty set.
	 */
	SortedSet<Update> verifyDependencies(List<Object> checked) throws UpdateAppicationExcetion{
		SortedSet<Update> sortedSet = addToSortedSet(checked);
		Update previous = null;
		for(Update current : sortedSet){
			if(previous == null){
				previous = current;
				if(!this.version.equals(current.getFrom())){
					throw new UpdateAppicationExcetion("Missing dependencies from version " + this.version + " to version " +  current.getFrom());
				}
				continue;
			}
			if(!previous.getTo().equals(current.getFrom())){
				throw new UpdateAppicationExcetion("Missing dependencies from version " + previous.getTo() + " to version " +  current.getFrom());
			}
			previous = current;
		}
		return sortedSet;
	}


	private SortedSet<Update> addToSortedSet(List<Object> checkedElements) {
		SortedSet<Update> fromTo = new TreeSet<Update>();
		for (Object object : checkedElements) {
			if(object instanceof Update){
				Update current = (Update) object;
				fromTo.add(current);
			}
		}
		return fromTo;
	}

	/**
	 * The version comes first because refreshUpdates starts the chain from it.
	 */
	public void refresh() {
		refreshVersion();
		refreshUpdates();
	}

	/**
	 * On failure the error is only logged and the previous version is kept.
	 */
	private void refreshVersion() {
		try {
			this.version = getTargetVersion(this.targetDirectory);
		} catch (UpdateException e) {
			log.log(e.getMessage());
		}

	}

	public static String getTargetVersion(File targetDir) throws UpdateException {
		try {
			return new TargetVersion(targetDir).version;
		} catch (VersionException e) {
			throw new UpdateException(e.getMessage());
		}
	}




	private void refreshUpdates() {

		clear();

		this.allUpdates.clear();

		try {
			// A failed download is logged and leaves allUpdates empty, so applicable stays empty
			// too.
			SortedSet<Update> updates = getUpdatesFromURL(this.url);
			this.allUpdates.addAll(updates);
		} catch (UpdateException e) {
			log.log("Unable to get update list: " + e.getMessage());
		}

		this.applicable.clear();
		Update primary = getApplicable(this.version);
		if (primary != null) {
			this.applicable.add(primary);
			getChildren(primary);
		}



	}

	private void clear() {
		if (this.allUpdates != null) {
		    this.allUpdates.clear();
		}
		if (this.applicable != null) {
		    this.applicable.clear();
		}

	}

	public String getVersion() {
		return this.version;
	}

	public File getTargetDirectory() {
		return this.targetDirectory;
	}

	/**
	 * Runs the revert directly, with no progress monitor, unlike getRevertJob.
	 */
	public void revertConfiguration() throws UpdateAppicationExcetion {
		try {
			Updater u = new Updater(this.targetDirectory);
			u.revert();
		} catch (AMSpacksException e) {
			throw new UpdateAppicationExcetion("Error reverting configuration.", e);
		}
	}

	public AbstractUpdateJob getRevertJob() {
		return new RevertJob(this.targetDirectory, this);
	}

	/**
	 * Finds the uninstaller jar and checks it against the target directory; either failure becomes
	 * an exception with a revert message.
	 */
	public UpdateInfo getRevertInfo() throws UpdateAppicationExcetion {
		File updateJar = Utils.getUninstallJar(this.targetDirectory);
		if (updateJar == null) {
			throw new UpdateAppicationExcetion("Unable to revert configuration:\nNo uninstallers could be found.");
		}

		try {
			return Utils.verifyVersion(updateJar, this.targetDirectory);
		} catch (VersionException e) {
			throw new UpdateAppicationExcetion("Unable to revert configuration:\n" + e.getMessage());
		}
	}



	/**
	 * Needs a non-empty set, since first() throws on an empty one. For example, 1.0 to 1.1
	 * followed by 1.1 to 1.2 reports 1.0 to 1.2.
	 */
	public String getUpdateConfirmationMessage(SortedSet<Update> updates) {
		String from = updates.first().getFrom();
		String to = updates.last().getTo();

		return "Updating from version " + from + " to version " + to + ".";
	}

	public void setLog(ILogger log) {
		UpdateFacade.log = log;
	}

	public void setTargetDirectory(File targetDirectory) {
		this.targetDirectory = targetDirectory;
	}

	public void setUrl(URL url) {
		this.url = url;
	}






}
