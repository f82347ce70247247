/*
 * Drives UpdateFacade from the command line: it points the facade at an installation and an update
 * list and refreshes it. Then it either runs the revert job, or checks the dependencies of the
 * updates that apply and runs the update job, printing each task name the jobs report.
 */
package org.telrivio.amSpacks.app.update;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.SortedSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.telrivio.amSpacks.model.Update;
import org.telrivio.amSpacks.model.UpdateInfo;

/**
 * Example of the Eclipse application's part: runs the update jobs on the console, as its progress
 * dialog would. Arguments: &lt;installation folder&gt; &lt;updates.xml URL&gt; [revert]
 */
public class UpdateConsole {

	public static void main(String[] args) throws Exception {
		UpdateFacade facade = new UpdateFacade();
		facade.setTargetDirectory(new File(args[0]));
		facade.setUrl(new URL(args[1]));
		facade.refresh();
		// Every monitor call but setTaskName does nothing, so progress shows only as printed task
		// names.
		IProgressMonitor monitor = new NullProgressMonitor() {
			@Override
			public void setTaskName(String name) {
				System.out.println(name);
			}
		};
		try {
			if (args.length > 2 && args[2].equals("revert")) {
				UpdateInfo info = facade.getRevertInfo();
				System.out.println("Reverting from version " + info.from + " to version " + info.to + ".");
				facade.getRevertJob().run(monitor);
				return;
			}
			SortedSet<Update> updates = facade.getUpdates();
			System.out.println("Updates: " + updates);
			if (updates.isEmpty()) {
				System.out.println("No update applies to version " + facade.getVersion() + ".");
				return;
			}
			// verifyDependencies takes a plain list and gives back a sorted set; a refusal arrives
			// as UpdateAppicationExcetion and is printed below.
			updates = facade.verifyDependencies(new ArrayList<Object>(updates));
			System.out.println(facade.getUpdateConfirmationMessage(updates));
			facade.getUpdateJob(updates).run(monitor);
		} catch (UpdateAppicationExcetion e) {
			System.out.println(e.getMessage());
		} catch (InvocationTargetException e) {
			System.out.println(e.getCause().getMessage());
		}
	}
}
