/*
 * Base for progress-monitored jobs that change the application directory. Subclasses implement
 * run, calling hookLogger so Updater log messages tick the monitor, and then refresh so the shared
 * UpdateFacade rereads the installed version and update list.
 */
package org.telrivio.amSpacks.app.update;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.telrivio.amSpacks.ILogger;
import org.telrivio.amSpacks.update.Updater;

public abstract class AbstractUpdateJob implements IRunnableWithProgress {

	protected final File targetDirectory;


	protected final UpdateFacade facade;

	/**
	 * Optional. It is read at each log message, so it may be set after hookLogger; when null,
	 * forwarding is skipped.
	 */
	protected ILogger logger;

	public AbstractUpdateJob(File targetDirectory, UpdateFacade facade) {
		super();
		this.targetDirectory = targetDirectory;
		this.facade = facade;
	}

	public void setLogger(ILogger logger) {
		this.logger = logger;
	}

	@Override
	public abstract void run(final IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException;

	protected void refresh(final IProgressMonitor monitor) {
		monitor.setTaskName("Refreshing application directory");
		facade.refresh();
	}




	// Each Updater log message advances the monitor and is passed on to the optional logger.
	protected void hookLogger(final IProgressMonitor monitor) {
		Updater.setLog(new ILogger(){

			@Override
			public void log(String message) {
				monitor.worked(1);

				if (logger != null) {
					logger.log(message);
				}
			}

		});

	}


}
