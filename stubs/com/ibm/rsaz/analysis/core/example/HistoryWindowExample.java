/*
 * Stands in for the analysis host, which can't be had here: it sets up the host's extension
 * registry and opens its history window, whose toolbar holds the plug-in's real Export... action.
 */
package com.ibm.rsaz.analysis.core.example;

import com.ibm.rsar.analysis.codereview.rdz.exporters.core.ui.actions.ExportAction;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The host's history window with one analysis history selected.
 */
public final class HistoryWindowExample {

   private static boolean registryReady;

   private HistoryWindowExample() {
   }

   /**
    * Reads the host's plugin.xml into the default extension registry, once.
    */
   public static synchronized void setUpRegistry() throws CoreException {
      if (registryReady) {
         return;
      }
      Object token = new Object();
      IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), token, token);
      registry.addContribution(HistoryWindowExample.class.getResourceAsStream("/plugin.xml"), //$NON-NLS-1$
               ContributorFactorySimple.createContributor("com.ibm.rsaz.analysis.core"), false, "plugin.xml", null, token); //$NON-NLS-1$ //$NON-NLS-2$
      RegistryFactory.setDefaultRegistryProvider(() -> registry);
      registryReady = true;
   }

   public static void main(String[] args) throws CoreException {
      setUpRegistry();
      Display display = Display.getDefault();
      Shell shell = new Shell(display);
      shell.setText("Analysis History"); //$NON-NLS-1$
      shell.setLayout(new GridLayout());

      ExportAction action = new ExportAction();
      ActionContributionItem item = new ActionContributionItem(action);
      item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
      ToolBarManager toolBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
      toolBar.add(item);
      toolBar.createControl(shell);

      List histories = new List(shell, SWT.SINGLE | SWT.BORDER);
      histories.add("Code review, " + new java.util.Date()); //$NON-NLS-1$
      histories.setLayoutData(new GridData(GridData.FILL_BOTH));
      histories.select(0);
      action.selectionChanged(new StructuredSelection(new AnalysisHistory()));

      PlatformUI.setActiveShell(shell);
      shell.setSize(480, 240);
      shell.open();
      while (!shell.isDisposed()) {
         if (!display.readAndDispatch()) {
            display.sleep();
         }
      }
      display.dispose();
   }

}
