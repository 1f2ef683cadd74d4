/*
 * Stands in for the analysis host, which can't be had here: an action of its history view.
 */
package com.ibm.rsaz.analysis.core.ui.actions;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * An action on the histories selected in the host's history view.
 */
public abstract class AbstractHistoryAction extends Action {

   private ISelection selection = StructuredSelection.EMPTY;

   public ISelection getSelection() {
      return selection;
   }

   /**
    * Called by the history view with its new selection.
    */
   public void selectionChanged(IStructuredSelection newSelection) {
      selection = newSelection;
      enableForAnalysisHistory(newSelection.getFirstElement() instanceof AnalysisHistory);
   }

   /**
    * @param enabled whether an analysis history is selected
    */
   public abstract void enableForAnalysisHistory(boolean enabled);

}
