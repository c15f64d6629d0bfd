/* Stand-in for the maker's host class net.brirodor.util.VersionInfoBase. */
package net.brirodor.util;

/**
 * Version information of a program part.
 */
public abstract class VersionInfoBase {

    /** Vendor. */
    private final String mVendor;
    /** Version. */
    private final String mVersion;
    /** Status such as alpha. */
    private final String mStatus;

    /**
     * Creates the version information.
     *
     * @param pVendor Vendor.
     * @param pVersion Version.
     * @param pStatus Status.
     */
    protected VersionInfoBase(final String pVendor, final String pVersion, final String pStatus) {
        mVendor = pVendor;
        mVersion = pVersion;
        mStatus = pStatus;
    }

    /**
     * Prints the version, status and vendor on the console.
     *
     * @param pArgs Not used.
     */
    public void doMain(final String[] pArgs) {
        System.out.println(getClass().getPackage().getName());
        System.out.println("Version: " + mVersion);
        System.out.println("Status:  " + mStatus);
        System.out.println("Vendor:  " + mVendor);
    }
}
