/*
 * Stands in for the Eclipse workbench, which only runs inside the analysis host: its active window
 * is the host's history window.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Shell;

/**
 * Access to the workbench.
 */
public final class PlatformUI {

   private static Shell activeShell;

   private PlatformUI() {
   }

   /**
    * Called by the host once its window is open.
    */
   public static void setActiveShell(Shell shell) {
      activeShell = shell;
   }

   public static IWorkbench getWorkbench() {
      // Never throws, unlike Eclipse when no workbench is running.
      return () -> () -> activeShell;
   }

}
