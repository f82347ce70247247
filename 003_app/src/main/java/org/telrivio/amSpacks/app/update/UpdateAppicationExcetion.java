/*
 * Checked exception carrying the message for a failed update step, such as a broken version chain,
 * a download, an apply or a revert.
 */
package org.telrivio.amSpacks.app.update;

public class UpdateAppicationExcetion extends Exception {



	private static final long serialVersionUID = -3732052935474998263L;

	public UpdateAppicationExcetion() {
		super();
	}

	public UpdateAppicationExcetion(String message, Throwable cause) {
		super(message, cause);
	}

	public UpdateAppicationExcetion(String message) {
		super(message);
	}

	public UpdateAppicationExcetion(Throwable cause) {
		super(cause);
	}


}
