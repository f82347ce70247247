/*
 * Reverts the target directory through Updater as a progress job and then refreshes the facade. An
 * Updater error becomes a cancellation that carries its message.
 */
package org.telrivio.amSpacks.app.update;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.telrivio.amSpacks.exception.AMSpacksException;
import org.telrivio.amSpacks.update.Updater;

public class RevertJob extends AbstractUpdateJob {



	public RevertJob(File targetDirectory, UpdateFacade facade) {
		super(targetDirectory, facade);
	}

	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {

		final int UNIT=1000;

		// Budget of two units. Only one unit is reported explicitly after the revert and refresh;
		// each Updater log message adds a single tick.
		final int totalWork = 2 * UNIT;

		monitor.beginTask("Starting revert", totalWork);

		try {
			Updater u = new Updater(this.targetDirectory);

			hookLogger(monitor);

			u.revert();

			refresh(monitor);

			monitor.worked(1 * UNIT);

		} catch (AMSpacksException e) {
			throw new OperationCanceledException(e.getMessage());
		} finally {
			monitor.done();
		}


	}

}
