package com.ibm.rsar.analysis.codereview.rdz.exporters.core.ui.dialogs;

import com.ibm.rsar.analysis.codereview.rdz.exporters.core.ui.UIMessages;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.IAnalysisWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

/**
 * Dialog for selecting an exporter and all of its bits and pieces
 */

public class ExportDialog extends TitleAreaDialog implements SelectionListener {

   private static final String BASE_FILE_FILTER = "*."; //$NON-NLS-1$
   private static final String CHARSET_NAME = "UTF-8"; //$NON-NLS-1$
   /**
    * Static so the last browsed folder carries over between dialog instances within the session.
    */
   private static String browsePath = System.getProperty("user.home"); //$NON-NLS-1$
   private AnalysisHistory history;
   private List exportList;
   private Text exporterDescription;
   private Text exportFile;
   private java.util.List<IAnalysisWriter> exporters;
   private Button browseButton;
   private IAnalysisWriter selectedExport;
   private String selectedFile;
   /**
    * Starts true and is only ever set false, so once an overwrite is refused this instance skips
    * every later export.
    */
   private boolean overwrite = true;
   private Button checkbox;
   private AbstractAnalysisProvider provider;
   /**
    * Read once at class load; UIMessages must be initialized first, which its own static block
    * ensures.
    */
   private static String CHECKBOX_TEXT = UIMessages.export_checkbox_text;
   private static String TOOLTIP = UIMessages.export_checkbox_tooltip;
   private static String SONARQUBE = UIMessages.export_sonarqube;

   /**
    * Creates the dialog for the exporters of the given provider.
    */

   public ExportDialog(Shell parentShell, AnalysisHistory history, AbstractAnalysisProvider analysisProvider) {

      super(parentShell);
      this.history = history;
      this.provider = analysisProvider;
      // Application modal so the history cannot change while an exporter is being chosen.
      super.setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE | getDefaultOrientation());

   }

   public ExportDialog(Shell parentShell, AnalysisHistory history, java.util.List<IAnalysisWriter> exportersList) {
      super(parentShell);
      this.history = history;
      // With a null provider, exporters are later called with no provider.
      this.provider = null; // This dialog assumes no Provider
      exporters = exportersList;
      super.setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE | getDefaultOrientation());
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.jface.dialogs.TitleAreaDialog#configureShell(org.eclipse.swt.widgets.Shell)
    */
   @Override
   public void configureShell(Shell shell) {

      super.configureShell(shell);
      shell.setText(UIMessages.export_dialog_title);

   }

   /*
    * (non-Javadoc)
    * 
    * @see
    * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
    */
   @Override
   protected Control createDialogArea(Composite parent) {

      setTitle(UIMessages.export_dialog_title_detail);

      setMessage(UIMessages.export_dialog_description);

      Composite comp = new Composite(parent, SWT.NONE);

      comp.setLayout(new GridLayout(1, false));

      comp.setLayoutData(new GridData(GridData.FILL_BOTH));

      // now, list of the exporters
      (new Label(comp, SWT.NONE)).setText(TextProcessor.process(UIMessages.export_select_exporter));

      exportList = new List(comp, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

      exportList.setLayoutData(new GridData(GridData.FILL_BOTH));

      // Only the provider constructor leaves exporters null; the list constructor's list is used
      // as given.
      if (exporters == null) {
         //list of exported results
         exporters = AnalysisProviderManager.getInstance().getExporters(provider);
      }

      // add the exporters to the list
      for (IAnalysisWriter exporter : exporters) {
         // List positions match exporters indices; selection handlers rely on that order.
         exportList.add(exporter.getLabel());
      }
      exportList.addSelectionListener(this);

      // description of the selected exporter
      (new Label(comp, SWT.NONE)).setText(UIMessages.export_show_description);
      exporterDescription = new Text(comp, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.heightHint = 75;
      exporterDescription.setLayoutData(gd);

      // the directory and file name to save to
      (new Label(comp, SWT.NONE)).setText(UIMessages.export_select_file);
      Composite buttonComp = new Composite(comp, SWT.NONE);
      buttonComp.setLayout(new GridLayout(2, false));
      buttonComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      exportFile = new Text(buttonComp, SWT.BORDER | SWT.SINGLE);
      exportFile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      browseButton = new Button(buttonComp, SWT.PUSH);
      browseButton.setText(UIMessages.export_browse_button);
      browseButton.addSelectionListener(this);
      browseButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
      
      checkbox = new Button(comp, SWT.CHECK);
      checkbox.setText(CHECKBOX_TEXT);
      checkbox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      checkbox.setToolTipText(TOOLTIP);
      // The checkbox starts checked; it only shows for the SonarQube label.
      checkbox.setSelection(true);     
      
      if (exportList.getItemCount() > 0) {
         exportList.select(0);
         // The first exporter is preselected so the description and browse button have a selection
         // to work from.
         IAnalysisWriter export = exporters.get(0);
         exporterDescription.setText(export.getDescription());
         checkbox.setVisible(export.getLabel().equalsIgnoreCase(SONARQUBE));
      }

      return comp;

   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.jface.dialogs.TitleAreaDialog#buttonPressed(int)
    */
   @Override
   protected void buttonPressed(int buttonId) {

    	   // OK only closes the dialog when an exporter is selected and a file name was typed;
    	   // otherwise the dialog stays open.
    	   if (buttonId==IDialogConstants.OK_ID) {
    		   
    		   // stash off the selected exporter
    		   int index = exportList.getSelectionIndex();
    		   if (index >= 0) {
    			   selectedExport = exporters.get(index);
    		   }

    		   // get the filename/path name the user entered
    		   selectedFile = exportFile.getText();
    		   // Stores the checkbox state even when it was hidden, so a non-SonarQube export
    		   // keeps the default true.
    		   history.setChecked(checkbox.getSelection());

    		   // preserve the export directory for the next run
    		   if (index >= 0 && selectedFile.length() > 0) {

    			   // parse out the directory path
    			   String folder = ""; //$NON-NLS-1$
    			   char backSlash = '\\'; 
    			   char forwardSlash = '/';
    			   int backSlashIndex = selectedFile.lastIndexOf(backSlash);
    			   int forwardSlashIndex = selectedFile.lastIndexOf(forwardSlash);
    			   // Accepts either separator, e.g. "C:\out/res.csv" gives index 6 and folder
    			   // "C:\out".
    			   int lastToken = (backSlashIndex > forwardSlashIndex) ? backSlashIndex : forwardSlashIndex;
    			   // A bare file name has no folder, so the previously saved export directory is
    			   // kept.
    			   if (lastToken != -1) {
    				   folder = selectedFile.substring(0, lastToken);

    				   // save the folder in the properties
    				   history.getProviderPropertyHash().put("exportdirectory", folder); //$NON-NLS-1$
    			   }
    			   okPressed();
    		   }
    	   } else if (buttonId==IDialogConstants.CANCEL_ID)
    		   cancelPressed();

   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
    */
   @Override
   public void widgetSelected(SelectionEvent e) {

      // have they changed the selection in the list?
      if (e.getSource().equals(exportList)) {

         // Assumes a single selection exists; an index of -1 would make get throw.
         int index = exportList.getSelectionIndex();

         IAnalysisWriter export = exporters.get(index);
         exporterDescription.setText(export.getDescription());
         
         String label = export.getLabel();
         // Matching is by label text against a localized message, ignoring case.
         if (label.equalsIgnoreCase(SONARQUBE)) {
        	 // This is the Sonarqube exporter, show the checkbox
        	 checkbox.setVisible(true);
         } else {
        	 checkbox.setVisible(false);
         }
      }
      // ahh, they want to pick the dir/file name to export to
      else if (e.getSource().equals(browseButton)) {
    	  
         // what file type are we saving?
         int index = exportList.getSelectionIndex();
         // Without a selected exporter there is no file type to browse for.
         if (index < 0) {
            return;
         }
         IAnalysisWriter export = exporters.get(index);
         String fileExtension = export.getFileType();
         
         // open a save dialog so the user can choose what file to save to
         FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
         // Builds a filter like "*.csv" from the exporter's file type.
         dialog.setFilterExtensions(new String[] { BASE_FILE_FILTER + fileExtension });
         dialog.setFilterPath(browsePath);
         String path = dialog.open();
         
         if (path != null) {
            // save the exact folder the user used
            browsePath = dialog.getFilterPath();

            // make sure the filename has a proper extension
            if (!path.endsWith(fileExtension)) {
               StringBuilder sb = new StringBuilder(path);
               sb.append('.').append(fileExtension);
               path = sb.toString();
            }
            exportFile.setText(path);
         }
      }

   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt
    * .events.SelectionEvent)
    */
   @Override
   public void widgetDefaultSelected(SelectionEvent e) {
      // not used, intentionally empty
   }

   /**
    * Returns the full pathname to save the export as.
    * 
    * @return String the full path and filename
    */

   public String getExportPath() {
      // Null until OK is pressed; export may change it by adding an extension or the export
      // folder.
      return selectedFile;
   }

   /**
    * Returns the full path of the folder the exported file is saved in.
    * 
    * @return String the full path of the file's folder
    */

   public String getExportFolder() {
      // Returns the last browsed folder, which may differ from the folder of a typed path.
      return browsePath;
   }

   /**
    * Helper method to perform the export. This method is intended to be called from a
    * Job.
    */

   public void export(IProgressMonitor monitor) {

      // do some sanity checks on the file extension
      String fileExtension = selectedExport.getFileType();
      // Repeats the browse check because a typed path may lack the extension.
      if (!selectedFile.endsWith(fileExtension)) {
         StringBuilder sb = new StringBuilder(selectedFile);
         sb.append('.').append(fileExtension);
         selectedFile = sb.toString();
      }

      // make sure we have a folder somewhere in the filename; File accepts "/" on every platform
      int index = new File(selectedFile).getPath().lastIndexOf(File.separator);
      // A bare name goes into the export folder, e.g. "out.csv" becomes "<export folder>/out.csv".
      if (index == -1) {
         StringBuilder sb = new StringBuilder();
         sb.append(browsePath).append(File.separator).append(selectedFile);
         selectedFile = sb.toString();
      }

      // if the file exists, prompt for overwrite
      File file = new File(selectedFile);
      if (file.exists()) {
         // Runs on the UI thread since this method is called from a background job.
         Display.getDefault().syncExec(new Runnable() {

            public void run() {
               String[] buttons = { IDialogConstants.YES_LABEL, IDialogConstants.CANCEL_LABEL };
               String question = NLS.bind(IDEWorkbenchMessages.SaveAsDialog_overwriteQuestion, selectedFile);
               MessageDialog dialog = new MessageDialog(Display.getCurrent().getActiveShell(),
                        IDEWorkbenchMessages.Question, null, question, MessageDialog.QUESTION, buttons, 0) {

                  @SuppressWarnings("synthetic-access")
                  @Override
                  protected int getShellStyle() {
                     // SHEET makes the prompt attach to its parent shell where the platform
                     // supports it.
                     return super.getShellStyle() | SWT.SHEET;
                  }
               };
               int overwriteAnswer = dialog.open();
               switch (overwriteAnswer) {
                  // Index 0 is the YES button in the buttons array.
                  case 0: // Overwrite
                     break;
                  default: // Cancelled or closed: do not overwrite
                     overwrite = false;

                }

            }
         });
         // Reading after syncExec is valid because syncExec blocks until the prompt returns.
         if (overwrite == false) {
            return;
         }

      }

      FileOutputStream fos = null;
      OutputStreamWriter osWriter = null;
      BufferedWriter bufferedWriter = null;

      try {
         // Notify user that export is starting:
         monitor.worked(1);

         // Set output to a new file 
         fos = new FileOutputStream(selectedFile);
         // Output is always UTF-8, independent of the platform default charset.
         osWriter = new OutputStreamWriter(fos, CHARSET_NAME);
         bufferedWriter = new BufferedWriter(osWriter);

         // Output file opened:
         monitor.worked(1);

         // hand the writer we've set up to the selected exporter
         selectedExport.export(monitor, bufferedWriter, history, provider, selectedExport.getLabel());

         // Export called:
         monitor.worked(1);

      }

      catch (final IOException e) {
         // Only IOException is handled; runtime exceptions from the exporter go to the job.
         Log.severe(e.getLocalizedMessage(), e);
         Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
               MessageDialog.open(MessageDialog.ERROR, Display.getCurrent().getActiveShell(),
                        IDEWorkbenchMessages.WizardExportPage_errorDialogTitle, e.getLocalizedMessage(),
                        SWT.SHEET);
            }
         });
      }

      finally {
         if (bufferedWriter != null) {
            try {
               // Closes outer to inner; the later closes of already closed streams are harmless.
               bufferedWriter.close();
            } catch (IOException e) {
               Log.severe(e.getLocalizedMessage(), e);
            }
         }
         if (osWriter != null) {
            try {
               osWriter.close();
            } catch (IOException e) {
               Log.severe(e.getLocalizedMessage(), e);
            }
         }
         if (fos != null) {
            try {
               fos.close();
            } catch (IOException e) {
               Log.severe(e.getLocalizedMessage(), e);
            }
         }
      }

   }

}
