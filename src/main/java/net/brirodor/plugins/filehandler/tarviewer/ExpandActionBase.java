/*
 * Expands the archive shown by a TarViewer into the file system as a Swing action. performAction
 * first picks a target directory: the archive's own folder, or a folder under it named through a
 * dialog. It then runs a progress dialog whose worker reads entries in order from a fresh tar
 * stream. The worker creates directories, writes regular files and asks, for each file that
 * already exists, whether to rename, overwrite, skip or cancel. The action stays disabled while
 * the worker runs and is re-enabled afterwards even when the run fails.
 */
package net.brirodor.plugins.filehandler.tarviewer;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.SwingUtilities;

import net.brirodor.gui.DesktopAction;
import net.brirodor.gui.widget.FileOverwriteConfirmationDialog;
import net.brirodor.gui.widget.JProgressDialog;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.gui.widget.QueryStringDialog;
import net.brirodor.util.FileTool;
import net.brirodor.util.StreamTool;
import net.brirodor.util.lang.Message;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Base class for actions that expand the contents of a TAR archive into the file system.
 *
 */
public abstract class ExpandActionBase extends DesktopAction {
   
   private static final long serialVersionUID = 1413042725098372927L;
   
   private final TarViewer mViewer;
   /**
    * When true, the user is asked for a target folder below the archive's folder; when false,
    * entries go straight into the archive's folder.
    */
   private final boolean mbQueryTargetDir;
   
   protected ExpandActionBase(TarViewer viewer, boolean bQueryTargetDir) {
      super(bQueryTargetDir);
      mViewer = viewer;
      mbQueryTargetDir = bQueryTargetDir;
   }
   
   @Override
   protected final void performAction(ActionEvent ev) throws Exception {
      final File file = mViewer.getFile();
      final File parentFile = file.getParentFile();
      File targetDir = null;
      if (mbQueryTargetDir) {
         // The suggested folder name is derived from the archive's file name.
         String oldDirName = FileTool.getBaseName(file.getName());
         QueryStringDialog dlg = new QueryStringDialog(
                        ModalDialog.getParentFrameOf(mViewer),
                        new Message(ExpandActionBase.class, "target_dir_query").format(),
                        new Message(ExpandActionBase.class, "target_dir_title").format());
         dlg.setOldName(oldDirName);
         dlg.setVisible(true);
         String newDirName = dlg.getNewName();
         // A null name means the dialog was dismissed, so nothing is expanded.
         if (newDirName == null) {
            return;
         }
         if (dlg.isChanged()) {
            newDirName = newDirName.trim();
            // Canonicalizing and keeping only getName() reduces a typed path to its last
            // component, e.g. "sub/dir" becomes "dir" and "../x" becomes "x", always placed under
            // the archive's folder. An empty or "." name expands into the archive's folder itself.
            if (newDirName.length() != 0 && !".".equals(newDirName)) {
               File checkFile = new File(parentFile, newDirName).getCanonicalFile();
               targetDir = new File(parentFile, checkFile.getName());
            } else {
               targetDir = parentFile;
            }
         } else {
            // An unchanged suggestion is used as-is, without trimming.
            targetDir = new File(parentFile, oldDirName);
         }
      } else {
         targetDir = parentFile;
      }
      // Counts bytes plus one unit per entry, matching the loop below, which adds each regular
      // file's length and then 1 for every entry. For example, three entries holding two 100-byte
      // files give 203. A zero total means there are no entries, and nothing is done.
      long totalWork = mViewer.getCombinedEntryFileSize() + mViewer.getTotalNumberOfEntries();
      if (totalWork > 0) {
         final File finalTargetDir = targetDir;
         // Disabled while the worker runs; the finally block below re-enables it.
         setEnabled(false);
         JProgressDialog progressDialog = JProgressDialog.create(mViewer);
         progressDialog.run(new Runnable() {
            @Override
            public void run() {
               try {
                  long progressCounter = 0;
                  final String containerFileName = mViewer.getFile().getAbsolutePath();
                  TarArchiveInputStream tarStream = mViewer.openTarInputStream();
                  try {
                     boolean bCancelled = false;
                     // These flags persist across entries once the user picks "skip all" or
                     // "overwrite all".
                     boolean bSkipAll = false;
                     boolean bOverwriteAll = false;
                     TarArchiveEntry entry = tarStream.getNextTarEntry();
                     while (entry != null && !bCancelled) {
                        
                        // resolve the target file of the entry ----------------------------------------- 
                        long entryModTimestamp = entry.getModTime().getTime();
                        // The entry name is passed through TarViewer.getSafeFileName before being
                        // joined with the target folder.
                        String entryName = TarViewer.getSafeFileName(entry.getName());
                        File entryFile = new File(finalTargetDir, entryName);
                        File entryParentDir = entryFile.getParentFile();
                        
                        if (entry.isDirectory()) {
                           
                           // directory 'file' ------------------------------------------------------------- 
                           entryFile.mkdirs();
                        } else if (entry.isFile()) {
                           
                           // regular file ----------------------------------------------------------------- 
                           
                           entryParentDir.mkdirs();
                           
                           boolean bExpand = true;
                           // The dialog appears only for an existing target while "overwrite all"
                           // is off; "skip all" suppresses it.
                           if (entryFile.exists() && !bOverwriteAll) {
                              if (bSkipAll) {
                                 bExpand = false;
                              } else {
                                 FileOverwriteConfirmationDialog dlg = new FileOverwriteConfirmationDialog(progressDialog, true); 
                                 int result = dlg.confirmOverwrite(containerFileName, entry.getSize(), entryModTimestamp, entryFile);
                                 // The dialog's result codes 1 to 6 map to the labelled choices;
                                 // any other value aborts the run with an exception.
                                 switch (result) {
                                    case 1: // rename
                                       // A renamed file stays in the same parent folder as the
                                       // original target.
                                       entryFile = new File(entryParentDir, dlg.getTargetFileName());
                                       break;
                                    case 2: // overwrite
                                       break;
                                    case 3: // overwrite all
                                       bOverwriteAll = true;
                                       break;
                                    case 4: // skip
                                       bExpand = false;
                                       break;
                                    case 5: // skip all
                                       bExpand = false;
                                       bSkipAll = true;
                                       break;
                                    case 6: // cancel
                                       bCancelled = true;
                                       bExpand = false;
                                       break;
                                    default:
                                       throw new IllegalStateException("unsupported case: " + result);
                                 }
                              }
                           }
                           if (bExpand) {
                              // Writes the remaining bytes of the current entry from the shared
                              // tar stream.
                              OutputStream outStream = new BufferedOutputStream(new FileOutputStream(entryFile));
                              try {
                                 StreamTool.copy(tarStream, outStream, false, true);
                              } finally {
                                 outStream.close();
                              }
                              // The timestamp is set after the stream is closed, so the final
                              // write cannot change it. Zero or negative times are ignored.
                              if (entryModTimestamp > 0) {
                                 entryFile.setLastModified(entryModTimestamp);
                              }
                           }
                           // Uses the length on disk. A skipped file still advances progress by
                           // the existing file's length, and a renamed file counts the new file.
                           progressCounter += entryFile.length();
                        } else {
                           // other (special) type of file ------------------------------------------------- 
                           entryParentDir.mkdirs();
                        }
                        
                        // Every entry type adds one unit, directories and special files included.
                        progressCounter++;
                        
                        // Continuing the example above, a counter of 101 gives 101 * 100 / 203 =
                        // 49 percent.
                        int progressPercentage = (int) (progressCounter * 100 / totalWork);
                        progressDialog.getProgress().setValue(progressPercentage);
                        
                        // Moving to the next entry skips any unread data of a skipped entry.
                        entry = tarStream.getNextTarEntry();
                     }
                  } finally {
                     tarStream.close();
                  }
               } catch (IOException e) {
                  // An I/O error ends the whole run; entries already written remain on disk.
                  handleException("error while expanding ZIP contents", e);
               } finally {
                  // Posted to the Swing event thread so the button and focus changes happen there,
                  // whichever thread runs the worker.
                  SwingUtilities.invokeLater(new Runnable() {
                     @Override 
                     public void run() {
                        setEnabled(true);
                        mViewer.requestFocusInWindow();
                     }
                  });
               }
            }
         });
      }
   }
   
}
