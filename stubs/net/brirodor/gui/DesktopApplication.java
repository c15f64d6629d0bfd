/*
 * Stand-in for the maker's host program (its main class net.brirodor.gui.DesktopApplication):
 * one window with a tab per opened file and a status bar; it is not the real file manager.
 */
package net.brirodor.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerExecutionContext;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileHandlerRegistry;
import net.brirodor.gui.widget.FileHandlerType;
import net.brirodor.gui.widget.FileHandlerViewFileInfo;
import net.brirodor.gui.widget.FileType;
import net.brirodor.plugins.filehandler.tarviewer.TarViewerHandler;
import net.brirodor.util.CompressedFileKind;
import net.brirodor.util.ReplacementMapper;

/**
 * The host window: opens files with their handlers, each in a tab.
 */
public final class DesktopApplication {

    /** The running instance. */
    private static DesktopApplication sInstance;
    /** Host window. */
    private final JFrame mFrame = new JFrame("Desktop");
    /** A tab per opened file. */
    private final JTabbedPane mTabs = new JTabbedPane();
    /** Status bar. */
    private final JLabel mStatusBar = new JLabel(" ");
    /** Dialog settings, kept in the user's home. */
    private final DialogPropertyRegistry mSettings = new DialogPropertyRegistry(
            new File(System.getProperty("user.home"), ".brirodor/dialogs.properties"));
    /** The host's variables. */
    private final ReplacementMapper mVariables = new ReplacementMapper();
    /** Handler registry. */
    private final FileHandlerRegistry mRegistry = new FileHandlerRegistry(
            FileHandlerViewFileInfo.getDefaultHandlerType());
    /** Open handlers. */
    private final List<FileHandlerBase> mHandlers = new ArrayList<FileHandlerBase>();
    /** Whether files are opened read-only. */
    private boolean mbReadOnly;

    /**
     * Creates the host with its registry and window.
     */
    private DesktopApplication() {
        mRegistry.register(new FileHandlerType("Tar viewer", UIManager.getIcon("FileView.hardDriveIcon"),
                TarViewerHandler.class), pName -> CompressedFileKind.fromFileName(pName) != CompressedFileKind.NONE);
        mFrame.add(mTabs, BorderLayout.CENTER);
        mFrame.add(mStatusBar, BorderLayout.SOUTH);
        mFrame.setSize(1000, 600);
    }

    /**
     * Returns the running instance, made on first use.
     *
     * @return Host.
     */
    public static synchronized DesktopApplication getDesktopInstance() {
        if (sInstance == null) {
            sInstance = new DesktopApplication();
        }
        return sInstance;
    }

    /**
     * Starts the host: <code>[-readonly] FILE...</code>.
     *
     * @param pArgs Arguments.
     */
    public static void main(final String[] pArgs) {
        EventQueue.invokeLater(() -> {
            final DesktopApplication app = getDesktopInstance();
            app.mFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            app.mFrame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(final WindowEvent pEvent) {
                    app.closeAll();
                    System.exit(0);
                }
            });
            app.mFrame.setVisible(true);
            for (String sArg : pArgs) {
                if ("-readonly".equals(sArg)) {
                    app.setReadOnly(true);
                } else {
                    app.openFile(new File(sArg));
                }
            }
        });
    }

    /**
     * Sets whether files are opened read-only from now on.
     *
     * @param pbReadOnly Read-only?
     */
    public void setReadOnly(final boolean pbReadOnly) {
        mbReadOnly = pbReadOnly;
    }

    /**
     * Opens a file with its default handler type.
     *
     * @param pFile File.
     * @return Handler, <code>null</code> when it could not open the file.
     */
    public FileHandlerBase openFile(final File pFile) {
        return openFile(pFile, mRegistry.getDefaultHandlerType(pFile.getName()));
    }

    /**
     * Opens a file with a new handler of a type in a new tab; an error shows in a dialog.
     *
     * @param pFile File.
     * @param pType Handler type.
     * @return Handler, <code>null</code> when it could not open the file.
     */
    public FileHandlerBase openFile(final File pFile, final FileHandlerType pType) {
        FileHandlerBase handler = pType.createHandler();
        FileHandlerExecutionContext context = new FileHandlerExecutionContext(this);
        context.setSettings(mSettings);
        context.setVariables(mVariables);
        context.setHandlerRegistry(mRegistry);
        context.setParent(mFrame);
        try {
            Component component = handler.open(context, pFile, new FileType(), mbReadOnly);
            mHandlers.add(handler);
            mTabs.addTab(pFile.getName(), pType.getIcon(), component, pFile.getPath());
            mTabs.setSelectedComponent(component);
            return handler;
        } catch (FileHandlerNotSupportedException e) {
            JOptionPane.showMessageDialog(mFrame, e.getMessage(), "Cannot open " + pFile.getName(),
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    /**
     * Saves the settings of the open handlers, closes them and writes the dialog settings file.
     */
    public void closeAll() {
        for (FileHandlerBase handler : mHandlers) {
            handler.saveSettings();
            handler.close();
        }
        mHandlers.clear();
        mTabs.removeAll();
        mSettings.store();
    }

    /**
     * Shows the short description of a button's action in the status bar while the mouse points at it.
     *
     * @param pContainer Container of the buttons.
     */
    public void displayHelpTextInStatusbarForActionItemsOf(final Container pContainer) {
        for (Component component : pContainer.getComponents()) {
            final Action action = component instanceof AbstractButton ? ((AbstractButton) component).getAction() : null;
            if (action != null) {
                component.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseEntered(final MouseEvent pEvent) {
                        mStatusBar.setText((String) action.getValue(Action.SHORT_DESCRIPTION));
                    }

                    @Override
                    public void mouseExited(final MouseEvent pEvent) {
                        mStatusBar.setText(" ");
                    }
                });
            }
        }
    }
}
