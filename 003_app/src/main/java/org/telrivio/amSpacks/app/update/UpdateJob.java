/*
 * Downloads and applies a sorted set of updates as one progress job. For each update starting at
 * the facade's current version, it downloads from the first address, runs Updater on the file, and
 * refreshes the facade so the version moves to that update's end and the next update matches.
 * Application errors cancel with their message; other failures are wrapped in
 * InvocationTargetException.
 */
package org.telrivio.amSpacks.app.update;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.SortedSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.telrivio.amSpacks.exception.AMSpacksException;
import org.telrivio.amSpacks.model.Address;
import org.telrivio.amSpacks.model.Update;
import org.telrivio.amSpacks.update.DownloadProcess;
import org.telrivio.amSpacks.update.IDownloadCallback;
import org.telrivio.amSpacks.update.Updater;

public class UpdateJob extends AbstractUpdateJob {

	private final SortedSet<Update> updateList;


	public UpdateJob(SortedSet<Update> sorted, File targetDirectory, UpdateFacade facade) {
		super(targetDirectory, facade);
		this.updateList = sorted;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

		final int UNIT = 1000;

		// Three units per update, so two updates give 6000: one unit for the download sub-monitor
		// and one explicit unit after refresh, with Updater log messages adding single ticks.
		final int totalWork = 3 * this.updateList.size() * UNIT;

		monitor.beginTask("Starting update", totalWork);

		try {
			for (Update up : this.updateList){

				if(monitor.isCanceled())
					throw new OperationCanceledException();

				// An update that doesn't start at the version refreshed after the previous step is
				// skipped silently.
				if (up.getFrom().equals(this.facade.getVersion())) {

					File f = downloadUpdate(new SubProgressMonitor(monitor, 1 * UNIT), up);

					doUpdate(monitor, f, up);

					refresh(monitor);

					monitor.worked(1 * UNIT);
				}
			}
		} catch (UpdateAppicationExcetion e) {
			throw new OperationCanceledException(e.getMessage());
		} catch (OperationCanceledException e) {
			// Rethrown unchanged so that the catch-all below doesn't wrap a cancellation.
			throw e;
		} catch (Throwable e) {
			throw new InvocationTargetException(e);
		} finally {
			monitor.done();
		}
	}



	private void doUpdate(IProgressMonitor monitor, File f, Update up) throws UpdateAppicationExcetion {
		try {
			monitor.setTaskName("Applying update: " + up);

			Updater updater = new Updater(this.targetDirectory, f);

			hookLogger(monitor);

			updater.run();

		} catch (AMSpacksException e) {
			throw new UpdateAppicationExcetion("Error applying update.", e);
		}

	}



	private File downloadUpdate(final IProgressMonitor monitor, Update up) throws UpdateAppicationExcetion {
		// Only the first listed address is used.
		Address addr = up.getAddresses().get(0);

		monitor.setTaskName("Downloading update: " + addr.url);

		try {
			DownloadProcess p = new DownloadProcess(addr);

			p.run(new IDownloadCallback() {

				@Override
				public void updateProgress(long l) {

					// Each progress callback adds one tick within the sub-monitor's unit and
					// aborts the download by throwing once the user cancels.
					monitor.worked(1);
					if (monitor.isCanceled()) {
						throw new OperationCanceledException();
					}

				}

			});

			File f = p.getResult();

			if (f == null)
				throw new UpdateAppicationExcetion("Unable to download update " + up);

			return f;

		} catch (AMSpacksException e) {
			throw new UpdateAppicationExcetion("Error downloading update: " + up, e);
		}

	}


}
