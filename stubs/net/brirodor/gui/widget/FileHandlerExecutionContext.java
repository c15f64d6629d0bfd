/* Stand-in for the maker's host class net.brirodor.gui.widget.FileHandlerExecutionContext. */
package net.brirodor.gui.widget;

import java.awt.Component;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.util.ReplacementMapper;

/**
 * What a handler runs with: the host, its registry, settings, variables and the parent of its dialogs.
 */
public final class FileHandlerExecutionContext {

    /** Host. */
    private final DesktopApplication mApplication;
    /** Handler registry. */
    private FileHandlerRegistry mHandlerRegistry;
    /** Dialog settings. */
    private DialogPropertyRegistry mSettings;
    /** Variables. */
    private ReplacementMapper mVariables;
    /** Parent of dialogs. */
    private Component mParent;

    /**
     * Creates a context.
     *
     * @param pApplication Host.
     */
    public FileHandlerExecutionContext(final DesktopApplication pApplication) {
        mApplication = pApplication;
    }

    /** @return Host. */
    public DesktopApplication getApplication() {
        return mApplication;
    }

    /** @return Handler registry. */
    public FileHandlerRegistry getHandlerRegistry() {
        return mHandlerRegistry;
    }

    /** @param pHandlerRegistry Handler registry. */
    public void setHandlerRegistry(final FileHandlerRegistry pHandlerRegistry) {
        mHandlerRegistry = pHandlerRegistry;
    }

    /** @return Dialog settings. */
    public DialogPropertyRegistry getSettings() {
        return mSettings;
    }

    /** @param pSettings Dialog settings. */
    public void setSettings(final DialogPropertyRegistry pSettings) {
        mSettings = pSettings;
    }

    /** @return Variables. */
    public ReplacementMapper getVariables() {
        return mVariables;
    }

    /** @param pVariables Variables. */
    public void setVariables(final ReplacementMapper pVariables) {
        mVariables = pVariables;
    }

    /** @return Parent of dialogs. */
    public Component getParent() {
        return mParent;
    }

    /** @param pParent Parent of dialogs. */
    public void setParent(final Component pParent) {
        mParent = pParent;
    }
}
