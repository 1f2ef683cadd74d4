/*
 * Stands in for an exporter of the analysis host, which can't be had here: it writes a summary of
 * what it is handed.
 */
package com.ibm.rsaz.analysis.core.reporting;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes one "name=value" line for the label, the history's checked state, each of the history's
 * provider properties and, when there is one, the provider's id.
 */
public class SummaryAnalysisWriter implements IAnalysisWriter {

   private String label;
   private String description;

   @Override
   public void setId(String id) {
      // the summary is the same for every contribution
   }

   @Override
   public void setLabel(String label) {
      this.label = label;
   }

   @Override
   public String getLabel() {
      return label;
   }

   @Override
   public void setDescription(String description) {
      this.description = description;
   }

   @Override
   public String getDescription() {
      return description;
   }

   @Override
   public String getFileType() {
      return "txt"; //$NON-NLS-1$
   }

   @Override
   public void export(IProgressMonitor monitor, BufferedWriter writer, AnalysisHistory history,
            AbstractAnalysisProvider provider, String exportLabel) throws IOException {
      writer.write("label=" + exportLabel + '\n'); //$NON-NLS-1$
      writer.write("checked=" + history.isChecked() + '\n'); //$NON-NLS-1$
      for (Map.Entry<String, String> property : new TreeMap<String, String>(history.getProviderPropertyHash()).entrySet()) {
         writer.write(property.getKey() + '=' + property.getValue() + '\n');
      }
      if (provider != null) {
         writer.write("provider=" + provider.getId() + '\n'); //$NON-NLS-1$
      }
   }

}
