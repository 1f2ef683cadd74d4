/*
 * Drives the Export... action and its dialog end to end under a real SWT display and checks which
 * exporters are offered and what file each export writes. Each test either runs the action or
 * opens the dialog without blocking through openForProvider and then calls export itself. When the
 * action runs, its dialog is answered by a timer that whenOpen schedules before the blocking call.
 * Such timers fire only while some event loop runs: a dialog's own loop or waitUntil. The display,
 * the extension registry and the active shell are set up once for the class, while each test gets
 * its own history and temporary folder.
 */
package com.ibm.rsar.analysis.codereview.rdz.exporters.core.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.rsar.analysis.codereview.rdz.exporters.core.ui.actions.ExportAction;
import com.ibm.rsar.analysis.codereview.rdz.exporters.core.ui.dialogs.ExportDialog;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.example.HistoryWindowExample;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the Export... action and its dialog, run as the host runs them, under a display.
 */
public class ExportJobsTest {

   /**
    * The accented characters make the expected output depend on read decoding the file as UTF-8.
    */
   private static final String SUMMARY = "Summary (résumé)"; //$NON-NLS-1$
   /** Held here so that the handler added to it outlives garbage collection. */
   private static final Logger HOST_LOG = Logger.getLogger("com.ibm.rsaz.analysis.core"); //$NON-NLS-1$
   /**
    * Shared by every test and created once in startHost, because each timer and helper below posts
    * to or searches this display.
    */
   private static Display display;

   /**
    * A fresh folder for each test, so the assertions can count or read its files without leftovers
    * from other tests.
    */
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   /**
    * A new history for each test, because JUnit builds a new instance per test method, so
    * properties stored by one export never reach the next.
    */
   private final AnalysisHistory history = new AnalysisHistory();

   @BeforeClass
   public static void startHost() throws Exception {
      // The registry guard makes repeated calls return at once, so only the first test class to
      // run reads plugin.xml.
      HistoryWindowExample.setUpRegistry();
      display = Display.getDefault();
      // This shell becomes the workbench window that the stubbed PlatformUI reports, and
      // closeDialogsLeftOpen spares it.
      PlatformUI.setActiveShell(new Shell(display));
   }

   @After
   public void closeDialogsLeftOpen() {
      // Disposes every other shell, so a dialog left open by a failed test can't be the first
      // shell whenOpen finds in the next test.
      for (Shell shell : display.getShells()) {
         if (shell != PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()) {
            shell.dispose();
         }
      }
   }

   // Export from the action

   @Test
   public void actionOffersVisibleUnboundExportersAndWritesThroughTheChosenOne() throws Exception {
      // Collects what the host logger writes, so the test can look for the message about the
      // "Broken" contribution.
      ByteArrayOutputStream log = new ByteArrayOutputStream();
      StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
      HOST_LOG.addHandler(handler);
      // A one-slot array, because the lambda can't assign a local variable.
      String[][] offered = new String[1][];
      String out = tmp.getRoot() + "/out"; //$NON-NLS-1$
      runAction(shell -> {
         offered[0] = list(shell).getItems();
         ok(shell, out);
      });
      // Expects the offered exporters in this order; the "Broken" contribution is expected to be
      // left out and reported in the host log.
      assertArrayEquals(new String[] { SUMMARY, "SonarQube" }, offered[0]); //$NON-NLS-1$
      // StreamHandler buffers its output, so without a flush the log stream may still be empty.
      handler.flush();
      assertTrue(log.toString().contains(NLS.bind(CoreMessages.invalid_analysis_exporter, "Broken"))); //$NON-NLS-1$
      // The chosen path "out" has no extension, so the file is expected at out.txt. The
      // exportdirectory line is the folder of the chosen path, stored in the history's properties
      // and written back by the summary exporter.
      assertEquals("label=" + SUMMARY + "\nchecked=true\nexportdirectory=" + tmp.getRoot() + "\n", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
               read(new File(out + ".txt"))); //$NON-NLS-1$
   }

   @Test
   public void cancelWritesNothingAndEnablesTheActionAgain() throws Exception {
      runAction(shell -> {
         fileText(shell).setText(tmp.getRoot() + "/out.txt"); //$NON-NLS-1$
         click(shell, IDialogConstants.CANCEL_LABEL);
      });
      // The temporary folder must still be empty. runAction returns only once the action is
      // enabled again, and otherwise fails after 10 seconds.
      assertEquals(0, tmp.getRoot().list().length);
   }

   // Export dialog for a provider

   @Test
   public void providerDialogOffersItsExportersAndHandsOnTheProvider() throws Exception {
      ExportDialog dialog = openForProvider(history);
      // Only the exporter bound to the provider id "com.ibm.rsaz.analysis.codereview" is offered
      // here.
      assertArrayEquals(new String[] { "Code review summary" }, list(dialog.getShell()).getItems()); //$NON-NLS-1$
      File out = new File(tmp.getRoot(), "review.txt"); //$NON-NLS-1$
      ok(dialog.getShell(), out.getPath());
      dialog.export(new NullProgressMonitor());
      assertTrue(read(out).endsWith("provider=com.ibm.rsaz.analysis.codereview\n")); //$NON-NLS-1$
   }

   // Choosing the output

   @Test
   public void okNeedsAFileAndKeepsTheFolderAfterTheLastSeparatorOfEitherKind() {
      ExportDialog dialog = openForProvider(history);
      // An empty path must leave the dialog open.
      ok(dialog.getShell(), ""); //$NON-NLS-1$
      assertFalse(dialog.getShell().isDisposed());
      // The last separator here is '/', so the stored folder is "C:\out" even though it contains a
      // backslash.
      ok(dialog.getShell(), "C:\\out/res.txt"); //$NON-NLS-1$
      assertEquals("C:\\out", history.getProviderPropertyHash().get("exportdirectory")); //$NON-NLS-1$ //$NON-NLS-2$
      // The first dialog closed on the valid OK above, so a second dialog is opened on the same
      // history.
      ok(openForProvider(history).getShell(), "out/sub\\res.txt"); //$NON-NLS-1$
      // Here the last separator is '\', so the folder is "out/sub".
      assertEquals("out/sub", history.getProviderPropertyHash().get("exportdirectory")); //$NON-NLS-1$ //$NON-NLS-2$
      AnalysisHistory bare = new AnalysisHistory();
      dialog = openForProvider(bare);
      ok(dialog.getShell(), "res.txt"); //$NON-NLS-1$
      // A bare name has no folder, so no exportdirectory property is stored.
      assertTrue(bare.getProviderPropertyHash().isEmpty());
      // a bare name is written into the export folder (the build points it at target/)
      File inFolder = new File(dialog.getExportFolder(), "res.txt"); //$NON-NLS-1$
      // Removes any file left by an earlier run, so the final delete can succeed only if this
      // export wrote the file.
      inFolder.delete();
      // If an error dialog opens during the export, its modal loop runs this poll and the test
      // fails.
      Runnable failOnError = whenOpen(IDEWorkbenchMessages.WizardExportPage_errorDialogTitle, shell -> fail());
      dialog.export(new NullProgressMonitor());
      // A negative delay cancels the pending poll, so it can't fire later inside another test's
      // event loop.
      display.timerExec(-1, failOnError);
      assertTrue(inFolder.delete());
   }

   // SonarQube option

   @Test
   public void checkboxShowsOnlyForSonarQubeAndItsStateReachesTheExporter() throws Exception {
      String out = tmp.getRoot() + "/sonar.txt"; //$NON-NLS-1$
      List<Boolean> shown = new ArrayList<Boolean>();
      runAction(shell -> {
         Button checkbox = find(shell, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0);
         shown.add(checkbox.getVisible());
         select(shell, 1);
         shown.add(checkbox.getVisible());
         // Unchecked while SonarQube is shown; the expected output shows that this state survives
         // switching to the summary and back.
         checkbox.setSelection(false);
         select(shell, 0);
         shown.add(checkbox.getVisible());
         select(shell, 1);
         ok(shell, out);
      });
      assertEquals(List.of(false, true, false), shown);
      // "sonar.txt" already has the exporter's extension, so the file is expected at exactly that
      // path with no second ".txt".
      assertTrue(read(new File(out)).startsWith("label=SonarQube\nchecked=false\n")); //$NON-NLS-1$
   }

   // Writing the file

   @Test
   public void existingFileIsReplacedOnYesAndKeptOnCancel() throws Exception {
      // Created in advance, so the export finds an existing file and asks whether to replace it.
      File out = tmp.newFile("kept.txt"); //$NON-NLS-1$
      Files.write(out.toPath(), "old".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
      exportAnswering(out.getPath(), IDialogConstants.CANCEL_LABEL);
      assertEquals("old", read(out)); //$NON-NLS-1$
      exportAnswering(out.getPath(), IDialogConstants.YES_LABEL);
      assertTrue(read(out).startsWith("label=Code review summary\n")); //$NON-NLS-1$
   }

   @Test
   public void fileThatCannotBeWrittenShowsTheErrorDialog() throws Exception {
      // The parent "file" is a regular file rather than a folder, so the export can't create
      // out.txt and has to show the error dialog.
      String out = tmp.newFile("file").getPath() + "/out.txt"; //$NON-NLS-1$ //$NON-NLS-2$
      List<Boolean> namesTheFile = new ArrayList<Boolean>();
      whenOpen(IDEWorkbenchMessages.WizardExportPage_errorDialogTitle, shell -> {
         namesTheFile.add(find(shell, Label.class, label -> label.getText().contains(out)) != null);
         click(shell, IDialogConstants.OK_LABEL);
      });
      ExportDialog dialog = openForProvider(history);
      ok(dialog.getShell(), out);
      dialog.export(new NullProgressMonitor());
      // A single true means the error dialog opened and one of its labels contains the path.
      assertEquals(List.of(true), namesTheFile);
   }

   private void exportAnswering(String file, String answer) {
      // Registered before the export, because the question dialog runs its own modal loop, which
      // is the loop that fires the poll.
      whenOpen(IDEWorkbenchMessages.Question, shell -> click(shell, answer));
      ExportDialog dialog = openForProvider(history);
      ok(dialog.getShell(), file);
      dialog.export(new NullProgressMonitor());
   }

   /** Runs the action with the history selected; drive answers the export dialog. */
   private void runAction(Consumer<Shell> drive) {
      ExportAction action = new ExportAction();
      // Selecting a history enables the action through the stubbed AbstractHistoryAction.
      action.selectionChanged(new StructuredSelection(history));
      // Must be scheduled before run, since run is expected to block in the dialog's loop until
      // drive closes the dialog.
      whenOpen(UIMessages.export_dialog_title, drive);
      action.run();
      // The test treats the action's re-enabling as the end of the export, and it then pumps
      // events until that happens or 10 seconds pass.
      waitUntil(action::isEnabled);
   }

   private static ExportDialog openForProvider(AnalysisHistory analysisHistory) {
      ExportDialog dialog = new ExportDialog(null, analysisHistory,
               new AbstractAnalysisProvider("com.ibm.rsaz.analysis.codereview") { //$NON-NLS-1$
               });
      // Without blocking, open returns at once, so the test can drive the dialog's widgets
      // directly.
      dialog.setBlockOnOpen(false);
      dialog.open();
      return dialog;
   }

   /** Hands the first shell titled so to drive, once it is open; returns the poll, to cancel. */
   private static Runnable whenOpen(String title, Consumer<Shell> drive) {
      Runnable poll = new Runnable() {
         @Override
         public void run() {
            for (Shell shell : display.getShells()) {
               // The isVisible check skips a shell that has its title but is not open yet.
               if (title.equals(shell.getText()) && shell.isVisible()) {
                  try {
                     drive.accept(shell);
                  } catch (RuntimeException | AssertionError e) {
                     shell.dispose(); // a failed drive ends the dialog's loop, so the test fails instead of hanging
                     throw e;
                  }
                  return;
               }
            }
            // No match yet, so it checks again in 20 ms; after a match it stops rescheduling, so
            // drive runs at most once.
            display.timerExec(20, this);
         }
      };
      display.timerExec(20, poll);
      return poll;
   }

   private static void waitUntil(BooleanSupplier done) {
      long end = System.currentTimeMillis() + 10000;
      while (!done.getAsBoolean()) {
         assertTrue("timed out", System.currentTimeMillis() < end); //$NON-NLS-1$
         if (!display.readAndDispatch()) {
            // A 10 ms no-op timer wakes sleep, so the condition is checked again even when nothing
            // else posts an event.
            display.timerExec(10, () -> { });
            display.sleep();
         }
      }
   }

   private static void ok(Shell shell, String file) {
      fileText(shell).setText(file);
      click(shell, IDialogConstants.OK_LABEL);
   }

   private static void select(Shell shell, int index) {
      list(shell).select(index);
      // Selecting a list item from code fires no Selection event in SWT, so the event is sent by
      // hand to let the dialog update the checkbox.
      list(shell).notifyListeners(SWT.Selection, new Event());
   }

   private static void click(Shell shell, String label) {
      // Sending the Selection event to the button runs its listeners, much as a user click would.
      find(shell, Button.class, b -> label.equals(b.getText())).notifyListeners(SWT.Selection, new Event());
   }

   private static org.eclipse.swt.widgets.List list(Shell shell) {
      return find(shell, org.eclipse.swt.widgets.List.class, l -> true);
   }

   private static Text fileText(Shell shell) {
      // Read-only texts are skipped, so the first editable text field, the path entry, is found.
      return find(shell, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
      for (Control child : parent.getChildren()) {
         if (type.isInstance(child) && test.test((T) child)) {
            return (T) child;
         }
         T found = child instanceof Composite ? find((Composite) child, type, test) : null;
         if (found != null) {
            return found;
         }
      }
      return null;
   }

   private static String read(File file) throws Exception {
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
   }

}
