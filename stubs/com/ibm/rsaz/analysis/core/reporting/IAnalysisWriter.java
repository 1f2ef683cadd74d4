/*
 * Stands in for the analysis host, which can't be had here: only the members the plug-in calls.
 */
package com.ibm.rsaz.analysis.core.reporting;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;

import java.io.BufferedWriter;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An exporter contributed to the extension point com.ibm.rsaz.analysis.core.analysisExport.
 */
public interface IAnalysisWriter {

   void setId(String id);

   void setLabel(String label);

   String getLabel();

   void setDescription(String description);

   String getDescription();

   /**
    * @return the extension of the files this exporter writes, without the dot
    */
   String getFileType();

   /**
    * Writes the results of the history; the provider is null when the export is not bound to one.
    */
   void export(IProgressMonitor monitor, BufferedWriter writer, AnalysisHistory history,
            AbstractAnalysisProvider provider, String label) throws IOException;

}
