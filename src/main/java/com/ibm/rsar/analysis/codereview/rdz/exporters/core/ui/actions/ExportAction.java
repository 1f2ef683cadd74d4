package com.ibm.rsar.analysis.codereview.rdz.exporters.core.ui.actions;

import com.ibm.icu.text.Collator;
import com.ibm.rsar.analysis.codereview.rdz.exporters.core.ui.UIMessages;
import com.ibm.rsar.analysis.codereview.rdz.exporters.core.ui.dialogs.ExportDialog;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.reporting.IAnalysisWriter;
import com.ibm.rsaz.analysis.core.ui.AnalysisUIPlugin;
import com.ibm.rsaz.analysis.core.ui.actions.AbstractHistoryAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;

/**
 * The "Export..." contribution item
 */
public class ExportAction extends AbstractHistoryAction {

   /**
    * Default constructor
    */

   public ExportAction() {

      super.setText(UIMessages.action_export);

      super.setToolTipText(UIMessages.action_export_tooltip);

      super.setImageDescriptor(AnalysisUIPlugin.getImageDescriptor(UIMessages.action_export_icon));
   }

   @Override
   public void enableForAnalysisHistory(boolean enabled) {
      // Ignores the flag: the action stays enabled regardless of the history state passed in.
      setEnabled(true);
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.jface.action.Action#run()
    */
   @Override
   public void run() {

      // Assumes the selection is structured and its first element is an AnalysisHistory; any other
      // element type fails the cast.
      IStructuredSelection selection = (IStructuredSelection) getSelection();
      final AnalysisHistory history = (AnalysisHistory) selection.getFirstElement();

      if (null != history) {
         // disable the action while the export is in process
         setEnabled(false);

         // need to get the list of exporters and give it to ExportDialog so that it doesn't
         // search for them again

         final List<IAnalysisWriter> exportersList = new ArrayList<IAnalysisWriter>();

         // collect the exporters contributed to the analysis export extension point
         IExtensionRegistry registry = Platform.getExtensionRegistry();

         // A missing extension point gives null here, which the next line would dereference.
         IExtensionPoint point = registry.getExtensionPoint("com.ibm.rsaz.analysis.core.analysisExport"); //$NON-NLS-1$
         IExtension[] extensions = point.getExtensions();

         for (IExtension ext : extensions) {
            for (IConfigurationElement element : ext.getConfigurationElements()) {
               // look for <exporter>'s. We know that if this attribute exists, it's a <provider>
               String providerId = element.getAttribute("provider"); //$NON-NLS-1$
               // Elements carrying a provider attribute belong to a provider and are skipped; only
               // unbound exporters are listed.
               if ((providerId == null) || (providerId.length() == 0)) {
                  // also make sure it's visible
                  boolean isVisible = true;
                  String visible = element.getAttribute("visible"); //$NON-NLS-1$
                  if (visible != null) {
                     // The locale collator compares by collation strength, so a visible value that
                     // differs from "false" only in case or accents may still hide the exporter.
                     if (Collator.getInstance().equals("false", visible)) { //$NON-NLS-1$
                        isVisible = false;
                     }
                  }
                  if (isVisible) {
                     String label = element.getAttribute("label"); //$NON-NLS-1$
                     // create an instance of the exporter and add it to the list
                     try {
                        // A failed instantiation drops just this exporter; the others are still
                        // offered.
                        IAnalysisWriter export = (IAnalysisWriter) element.createExecutableExtension("class"); //$NON-NLS-1$
                        export.setId(element.getAttribute("id")); //$NON-NLS-1$
                        export.setDescription(element.getAttribute("description")); //$NON-NLS-1$
                        export.setLabel(label);
                        exportersList.add(export);
                     } catch (CoreException e) {
                        Log.severe(NLS.bind(CoreMessages.invalid_analysis_exporter, label), e);
                        // If we can't create the contributed exporter, log it and
                        // leave it out of the list
                     }
                  }
               }
            }
         }

         // Passing the prebuilt list stops the dialog from looking up exporters through a
         // provider, which is null in this constructor.
         final ExportDialog dialog = new ExportDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                  history, exportersList);

         // The action stays disabled until the job finishes or the dialog is cancelled, preventing
         // a second concurrent export.
         if (dialog.open() == Window.OK) {
            // export the file

            Job export = new Job("") { //$NON-NLS-1$

               // (non-Javadoc)
               // @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
               // Uses the user selections on the ExportDialog to export the results.
               @SuppressWarnings("synthetic-access")
               @Override
               protected IStatus run(IProgressMonitor monitor) {
                  // Returns normally even when the export was cancelled or failed, so the action
                  // is always re-enabled and OK is always reported.
                  dialog.export(monitor);

                  // The dialog reports 3 units of work; these 7 make 10 in total for the progress
                  // display.
                  monitor.worked(7);
                  monitor.done();

                  // re-enable export
                  ExportAction.this.setEnabled(true);
                  return Status.OK_STATUS;
               }

            };

            export.setPriority(Job.SHORT);
            // User job, so the platform shows progress for it in the UI.
            export.setUser(true);
            export.schedule();

         }
         else {
            // Cancelling the dialog must re-enable the action, since no job will do it.
            setEnabled(true);
         }
      }

   }

}
