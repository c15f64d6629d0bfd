package net.brirodor.plugins.filehandler.tarviewer;

////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * <code>Action</code> that expands the TAR file's contents into a user-chosen file system folder.
 *
 */
public final class ExpandToAction extends ExpandActionBase {
   
   private static final long serialVersionUID = -4018617025359833432L;
   
   public ExpandToAction(TarViewer viewer) {
      super(viewer, true);
   }
   
}
