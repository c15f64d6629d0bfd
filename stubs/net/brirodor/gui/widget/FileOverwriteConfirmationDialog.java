/* Stand-in for the maker's host class net.brirodor.gui.widget.FileOverwriteConfirmationDialog. */
package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks what to do with a file that exists already.
 */
public final class FileOverwriteConfirmationDialog extends ModalDialog {

    /** Generated serial version UID. */
    private static final long serialVersionUID = 3085069829924525373L;
    /** Whether several files are being written: the "all" answers are offered. */
    private final boolean mbSeveral;
    /** New name of the file. */
    private final JTextField mNameField = new JTextField(30);

    /**
     * Creates the dialog.
     *
     * @param pOwner Owner, may be <code>null</code>.
     * @param pbSeveral Whether several files are being written.
     */
    public FileOverwriteConfirmationDialog(final Window pOwner, final boolean pbSeveral) {
        super(pOwner, "File exists", 6);
        mbSeveral = pbSeveral;
    }

    /**
     * Shows both files and asks what to do; may be called from any thread.
     *
     * @param pArchive Archive the new file comes from.
     * @param pnSize Size of the new file.
     * @param pnTime Modification time of the new file.
     * @param pExisting Existing file.
     * @return 1 rename, 2 overwrite, 3 overwrite all, 4 skip, 5 skip all, 6 cancel.
     */
    public int confirmOverwrite(final String pArchive, final long pnSize, final long pnTime, final File pExisting) {
        JPanel panel = new JPanel(new GridLayout(0, 1, 5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        panel.add(new JLabel("The file " + pExisting.getAbsolutePath() + " exists:"));
        panel.add(new JLabel(describe(pExisting.length(), pExisting.lastModified())));
        panel.add(new JLabel("The entry from " + pArchive + ":"));
        panel.add(new JLabel(describe(pnSize, pnTime)));
        panel.add(new JLabel("New name:"));
        mNameField.setText(pExisting.getName());
        panel.add(mNameField);
        getContentPane().add(panel, BorderLayout.CENTER);
        addButton("Rename", 1);
        addButton("Overwrite", 2);
        if (mbSeveral) {
            addButton("Overwrite all", 3);
        }
        addButton("Skip", 4);
        if (mbSeveral) {
            addButton("Skip all", 5);
        }
        addButton("Cancel", 6);
        return showDialog();
    }

    /** @return The new name typed in. */
    public String getTargetFileName() {
        return mNameField.getText();
    }

    /**
     * Describes a file's size and date.
     *
     * @param pnSize Size.
     * @param pnTime Modification time.
     * @return Text.
     */
    private static String describe(final long pnSize, final long pnTime) {
        return "    " + pnSize + " bytes, modified " + DateFormat.getDateTimeInstance().format(new Date(pnTime));
    }
}
