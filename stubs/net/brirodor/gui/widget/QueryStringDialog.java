/* Stand-in for the maker's host class net.brirodor.gui.widget.QueryStringDialog. */
package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for a text.
 */
public final class QueryStringDialog extends ModalDialog {

    /** Generated serial version UID. */
    private static final long serialVersionUID = -5611018936512183011L;
    /** Text field. */
    private final JTextField mField = new JTextField(30);
    /** Text proposed. */
    private String mOldName = "";

    /**
     * Creates the dialog.
     *
     * @param pOwner Owner, may be <code>null</code>.
     * @param pQuery Question.
     * @param pTitle Title.
     */
    public QueryStringDialog(final Frame pOwner, final String pQuery, final String pTitle) {
        super(pOwner, pTitle, 0);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        panel.add(new JLabel(pQuery), BorderLayout.NORTH);
        panel.add(mField, BorderLayout.CENTER);
        getContentPane().add(panel, BorderLayout.CENTER);
        getRootPane().setDefaultButton(addButton("OK", 1));
        addButton("Cancel", 0);
        pack();
        setLocationRelativeTo(pOwner);
    }

    /**
     * Proposes a text.
     *
     * @param pOldName Text.
     */
    public void setOldName(final String pOldName) {
        mOldName = pOldName;
        mField.setText(pOldName);
    }

    /** @return The text on OK, <code>null</code> on cancel or close. */
    public String getNewName() {
        return getResult() == 1 ? mField.getText() : null;
    }

    /** @return Whether the text differs from the proposed one. */
    public boolean isChanged() {
        return !mField.getText().equals(mOldName);
    }
}
