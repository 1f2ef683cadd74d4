/*
 * Stands in for the Eclipse workbench, which only runs inside the analysis host: called members only.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Shell;

/**
 * A window of the workbench.
 */
public interface IWorkbenchWindow {

   Shell getShell();

}
