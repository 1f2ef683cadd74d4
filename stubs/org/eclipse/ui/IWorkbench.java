/*
 * Stands in for the Eclipse workbench, which only runs inside the analysis host: called members only.
 */
package org.eclipse.ui;

/**
 * The workbench.
 */
public interface IWorkbench {

   IWorkbenchWindow getActiveWorkbenchWindow();

}
