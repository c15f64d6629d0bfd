package net.brirodor.plugins.filehandler.tarviewer;

import java.util.Comparator;

import net.brirodor.util.EqualTool;
import net.brirodor.util.FileTool;
import net.brirodor.util.HashTool;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * <code>Comparator</code> implementation
 *
 */
public final class TarEntryComparator implements Comparator<TarEntryTableRow> {
   
   /** Constant that identifies ordering by entry index. */
   public static final int BY_INDEX = 0;
   
   /** Constant that identifies ordering by entry file name (without path, for both files and directories). */
   public static final int BY_NAME = 1;
   
   /** Constant that identifies ordering by entry full path. */
   public static final int BY_PATH = 2;
   
   /** Constant that identifies ordering by entry file name extension (for files; empty for directories and files without extension). */
   public static final int BY_EXTENSION = 3;
   
   /** Constant that identifies ordering by entry type (before directory, after file). */
   public static final int BY_DIR_OR_FILE = 4;
   
   /** Constant that identifies ordering by entry size. */
   public static final int BY_SIZE = 5;
   
   /** Constant that identifies ordering by entry last modified date/time. */
   public static final int BY_LAST_MODIFIED = 6;
   
   /** Constant that identifies ordering by entry user name. */
   public static final int BY_USER_NAME = 7;
   
   /** Constant that identifies ordering by entry user id. */
   public static final int BY_USER_ID = 8;
   
   /** Constant that identifies ordering by entry group name. */
   public static final int BY_GROUP_NAME = 9;
   
   /** Constant that identifies ordering by entry group id. */
   public static final int BY_GROUP_ID = 10;
   
   /** Constant that identifies ordering by entry file mode. */
   public static final int BY_FILE_MODE = 11;
   
   /** Constant that identifies ordering by entry checksum OK flag. */
   public static final int BY_CHECKSUM_FLAG = 12;
   
   /** Constant that identifies ordering by entry link target. */
   public static final int BY_LINK_TARGET = 13;
   
   private int mode;
   private boolean descending;
   
   public TarEntryComparator() {
      this(BY_PATH);
   }
   
   public TarEntryComparator(int mode) {
      setMode(mode);
   }
   
   /**
    * @return mode used for comparing rows
    */
   public final int getMode() {
      return mode;
   }
   
   /**
    * Sets the mode to be used for comparing rows.
    * 
    * @param mode
    *    constant identifying the data to use for comparing rows
    */
   public final void setMode(int mode) {
      switch (mode) {
         case BY_INDEX:
         case BY_NAME:
         case BY_PATH:
         case BY_EXTENSION:
         case BY_DIR_OR_FILE:
         case BY_SIZE:
         case BY_LAST_MODIFIED:
         case BY_USER_NAME:
         case BY_USER_ID:
         case BY_GROUP_NAME:
         case BY_GROUP_ID:
         case BY_FILE_MODE:
         case BY_CHECKSUM_FLAG:
         case BY_LINK_TARGET:
            break;
         default:
            throw new IllegalArgumentException();
      }
      this.mode = mode;
   }
   
   /**
    * @return whether the ordering is being inverted
    */
   public final boolean isDescending() {
      return descending;
   }
   
   /**
    * Sets whether the ordering should be inverted.
    * 
    * @param descending
    *    <code>true</code> for <i>descending</i> order, <code>false</code> for <i>ascending</i> order
    */
   public final void setDescending(boolean descending) {
      this.descending = descending;
   }
   
   //--------------------------------------------------------------------------------------------- 
   // implementation of Comparator<TarEntryTableRow> -------------------------------------------------- 
   //--------------------------------------------------------------------------------------------- 
   
   @Override
   public int compare(TarEntryTableRow a, TarEntryTableRow b) {
      int iResult = 0;
      if (a == b) {
         iResult = 0;
      } else if (a != null && b != null) {
         TarArchiveEntry entryA = a.getEntry();
         TarArchiveEntry entryB = b.getEntry();
         switch (mode) {
            case BY_INDEX: {
               iResult = Integer.compare(a.getEntryIndex(), b.getEntryIndex());
               break;
            }
            case BY_NAME: {
               iResult = a.getFileName().compareToIgnoreCase(b.getFileName());
               break;
            }
            case BY_PATH: {
               iResult = FileTool.comparePaths(entryA.getName(), entryB.getName(), '/', false);
               break;
            }
            case BY_EXTENSION: {
               iResult = a.getExtension().compareToIgnoreCase(b.getExtension());
               break;
            }
            case BY_DIR_OR_FILE: {
               if (entryA.isDirectory()) {
                  iResult = entryB.isDirectory() ? 0 : -1;
               } else {
                  iResult = entryB.isDirectory() ? 1 : 0;
               }
               break;
            }
            case BY_SIZE: {
               iResult = Long.compare(entryA.getSize(), entryB.getSize());
               break;
            }
            case BY_LAST_MODIFIED: {
               iResult = entryA.getModTime().compareTo(entryB.getModTime());
               break;
            }
            case BY_USER_NAME: {
               iResult = entryA.getUserName().compareTo(entryB.getUserName());
               break;
            }
            case BY_USER_ID: {
               iResult = Integer.compare(entryA.getUserId(), entryB.getUserId());
               break;
            }
            case BY_GROUP_NAME: {
               iResult = entryA.getGroupName().compareTo(entryB.getGroupName());
               break;
            }
            case BY_GROUP_ID: {
               iResult = Integer.compare(entryA.getGroupId(), entryB.getGroupId());
               break;
            }
            case BY_FILE_MODE: {
               iResult = a.getFileModeUI().compareTo(b.getFileModeUI());
               break;
            }
            case BY_CHECKSUM_FLAG: {
               iResult = Boolean.compare(entryA.isCheckSumOK(), entryB.isCheckSumOK());
               break;
            }
            case BY_LINK_TARGET: {
               iResult = entryA.getLinkName().compareTo(entryB.getLinkName());
               break;
            }
            default:
               throw new IllegalStateException("unsupported case: " + mode);
         }
      } else {
         iResult = (a == null) ? -1 : 1;
      }
      if (descending) {
         iResult = -iResult;
      }
      return iResult;
   }
   
   //--------------------------------------------------------------------------------------------- 
   // implementation of equals() and hashCode() ---------------------------------------------------- 
   //--------------------------------------------------------------------------------------------- 
   
   @Override
   public final boolean equals(Object obj) {
      boolean bResult = false;
      if (obj == this) {
         bResult = true;
      } else if (obj != null && getClass() == obj.getClass()) {
         bResult = isEqual(obj);
      }
      return bResult;
   }
   
   protected boolean isEqual(Object obj) {
      boolean bResult = false;
      TarEntryComparator other = (TarEntryComparator) obj;
      bResult =
         /* mode       */ EqualTool.equals(mode       , other.mode       ) &&
         /* descending */ EqualTool.equals(descending , other.descending );
      return bResult;
   }
   
   @Override
   public final int hashCode() {
      return HashTool.combine(getClass().hashCode(), computeHashCode());
   }
   
   protected int computeHashCode() {
      return HashTool.combine(HashTool.compute(mode), HashTool.compute(descending));
   }
   
   @Override
   public String toString() {
      String id;
      switch (mode) {
         case BY_INDEX:          id = "index";          break;
         case BY_NAME:           id = "name";           break;
         case BY_PATH:           id = "path";           break;
         case BY_EXTENSION:      id = "extension";      break;
         case BY_DIR_OR_FILE:    id = "dir-vs-file";    break;
         case BY_SIZE:           id = "size";           break;
         case BY_LAST_MODIFIED:  id = "modified";       break;
         case BY_USER_NAME:      id = "user-name";      break;
         case BY_USER_ID:        id = "user-id";        break;
         case BY_GROUP_NAME:     id = "group-name";     break;
         case BY_GROUP_ID:       id = "group-id";       break;
         case BY_FILE_MODE:      id = "file-mode";      break;
         case BY_CHECKSUM_FLAG:  id = "checksum-flag";  break;
         case BY_LINK_TARGET:    id = "link-target";    break;
         default:
            throw new IllegalStateException("unsupported case: " + mode);
      }
      return (descending ? "-" : "+") + id;
   }
   
}
