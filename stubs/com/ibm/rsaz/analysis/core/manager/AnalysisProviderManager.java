/*
 * Stands in for the analysis host, which can't be had here: finds a provider's exporters.
 */
package com.ibm.rsaz.analysis.core.manager;

import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.IAnalysisWriter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * Knows the analysis providers and what is contributed to them.
 */
public final class AnalysisProviderManager {

   private static final AnalysisProviderManager INSTANCE = new AnalysisProviderManager();

   private AnalysisProviderManager() {
   }

   public static AnalysisProviderManager getInstance() {
      return INSTANCE;
   }

   /**
    * @return the exporters contributed to com.ibm.rsaz.analysis.core.analysisExport whose provider
    *         attribute is the id of the given provider
    */
   public List<IAnalysisWriter> getExporters(AbstractAnalysisProvider provider) {
      List<IAnalysisWriter> exporters = new ArrayList<IAnalysisWriter>();
      for (IConfigurationElement element : Platform.getExtensionRegistry()
               .getConfigurationElementsFor("com.ibm.rsaz.analysis.core.analysisExport")) { //$NON-NLS-1$
         String label = element.getAttribute("label"); //$NON-NLS-1$
         if (provider.getId().equals(element.getAttribute("provider"))) { //$NON-NLS-1$
            try {
               IAnalysisWriter exporter = (IAnalysisWriter) element.createExecutableExtension("class"); //$NON-NLS-1$
               exporter.setId(element.getAttribute("id")); //$NON-NLS-1$
               exporter.setDescription(element.getAttribute("description")); //$NON-NLS-1$
               exporter.setLabel(label);
               exporters.add(exporter);
            } catch (CoreException e) {
               Log.severe(NLS.bind(CoreMessages.invalid_analysis_exporter, label), e);
            }
         }
      }
      return exporters;
   }

}
