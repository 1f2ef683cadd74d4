/*
 * Holds the localized strings for the export action and dialog; NLS fills each public static field
 * from the messages bundle, matching keys to field names, when the class first loads.
 */
package com.ibm.rsar.analysis.codereview.rdz.exporters.core.ui;

import org.eclipse.osgi.util.NLS;

public class UIMessages extends NLS {

   /**
    * Base name of the properties bundle, so renaming it or moving the file breaks lookup for every
    * field.
    */
   private static final String BUNDLE_NAME = "com.ibm.rsar.analysis.codereview.rdz.exporters.core.ui.messages"; //$NON-NLS-1$
   public static String action_export;
   public static String action_export_tooltip;
   /**
    * ExportAction passes this value to AnalysisUIPlugin.getImageDescriptor as an image path, not
    * as display text.
    */
   public static String action_export_icon;
   public static String action_export_icon_disabled;
   public static String export_dialog_title;
   public static String export_dialog_title_detail;
   public static String export_dialog_description;
   public static String export_select_exporter;
   public static String export_select_file;
   public static String export_show_description;
   public static String export_browse_button;
   public static String export_job;
   public static String export_checkbox_text;
   public static String export_checkbox_tooltip;
   /**
    * ExportDialog compares this with each exporter label, ignoring case, to decide whether the
    * checkbox is shown.
    */
   public static String export_sonarqube;

   static {
      NLS.initializeMessages(BUNDLE_NAME, UIMessages.class);
   }

}
