package net.brirodor.plugins.filehandler.tarviewer;

////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * <code>Action</code> that expands the TAR file's contents directly into the file system folder
 * where the TAR file is.
 *
 */
public final class ExpandHereAction extends ExpandActionBase {
   
   private static final long serialVersionUID = -8564130426533284620L;
   
   public ExpandHereAction(TarViewer viewer) {
      super(viewer, false);
   }
   
}
