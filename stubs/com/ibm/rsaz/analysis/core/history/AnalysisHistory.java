/*
 * Stands in for the analysis host, which can't be had here: only the members the plug-in calls.
 */
package com.ibm.rsaz.analysis.core.history;

import java.util.HashMap;
import java.util.Map;

/**
 * One run of an analysis, as the host's history view lists it.
 */
public class AnalysisHistory {

   private boolean checked;
   private final Map<String, String> providerProperties = new HashMap<String, String>();

   public boolean isChecked() {
      return checked;
   }

   public void setChecked(boolean checked) {
      this.checked = checked;
   }

   /**
    * @return the properties the providers keep for this history, by name
    */
   public Map<String, String> getProviderPropertyHash() {
      return providerProperties;
   }

}
