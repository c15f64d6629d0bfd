/* Stand-in for the maker's host class net.brirodor.gui.widget.DialogPropertyRegistry: dialog settings in a properties file. */
package net.brirodor.gui.widget;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import net.brirodor.util.Logger;

/**
 * Dialog settings, read from a properties file and written back to it.
 */
public final class DialogPropertyRegistry {

    /** Logger for this class. */
    private static final Logger LOG = Logger.getLogger(DialogPropertyRegistry.class);
    /** Properties file. */
    private final File mFile;
    /** Settings, key <code>class.name</code>, value <code>x,y</code>. */
    private final Properties mProperties = new Properties();

    /**
     * Creates the registry and reads the file when it exists.
     *
     * @param pFile Properties file.
     */
    public DialogPropertyRegistry(final File pFile) {
        mFile = pFile;
        if (pFile.isFile()) {
            try (InputStream in = new FileInputStream(pFile)) {
                mProperties.load(in);
            } catch (IOException e) {
                LOG.warn("could not read " + pFile + ": " + e, e);
            }
        }
    }

    /**
     * Returns a stored point.
     *
     * @param pClass Class the setting belongs to.
     * @param pName Name of the setting.
     * @param pDefault Point when nothing is stored.
     * @return Point.
     */
    public Point getPosition(final Class<?> pClass, final String pName, final Point pDefault) {
        String sValue = mProperties.getProperty(pClass.getName() + "." + pName);
        if (sValue == null) {
            return pDefault;
        }
        String[] values = sValue.split(",");
        return new Point(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()));
    }

    /**
     * Stores a point.
     *
     * @param pClass Class the setting belongs to.
     * @param pName Name of the setting.
     * @param pPoint Point.
     */
    public void setPosition(final Class<?> pClass, final String pName, final Point pPoint) {
        mProperties.setProperty(pClass.getName() + "." + pName, pPoint.x + "," + pPoint.y);
    }

    /**
     * Writes the settings to the file.
     */
    public void store() {
        mFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(mFile)) {
            mProperties.store(out, "dialog settings");
        } catch (IOException e) {
            LOG.warn("could not write " + mFile + ": " + e, e);
        }
    }
}
