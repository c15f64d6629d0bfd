package net.brirodor.plugins.filehandler.tarviewer;

import net.brirodor.util.VersionInfoBase;

/**
 * Version information for this plugin.
 */
public final class VersionInfo extends VersionInfoBase {

    /** Singleton instance. */
    public static final VersionInfo INSTANCE = new VersionInfo();

    /**
     * Main method to display version information on the console.
     *
     * @param astrArgs Not used.
     */
    public static void main(final String[] astrArgs) {
        INSTANCE.doMain(astrArgs);
    }

    /** Inhibit object creation. */
    private VersionInfo() {
        super("Jane Sample (private), Sampleland", "0.19.784", "alpha");
    }
}
