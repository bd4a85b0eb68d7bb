/*
 * Edits the hand-written parts of the bean being generated: the bean source plus, depending on the
 * owner frame's bean-type choices, instance variables, primary key fields and container-managed
 * fields. The constructor lays out only the panels that fit the current choice, loads each
 * matching temp file into its text area, then shows the modal dialog. Save writes the areas back
 * to their temp files and closes only when every write succeeds; Cancel closes without writing.
 * Each area's EnableSaveDocument enables Save when any area holds text and disables it when all
 * are empty.
 */
package com.garlenor.tools.ejb;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/*
    Source Code Dialog Class
 */

class SourceCodeDialog extends JDialog implements ActionListener, EJBSkeletonConstants
{
    /**
     * Holds the bean source; it is shown for every bean type and always read from and written to
     * its temp file.
     */
    JTextArea      sourceTextArea = new JTextArea();
    JScrollPane    sourceScrollPane = new JScrollPane(sourceTextArea,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    JTextArea      variableTextArea = new JTextArea();
    JScrollPane    variableScrollPane = new JScrollPane(variableTextArea,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    /**
     * The primary key and CMP areas are shown only for entity beans, the CMP one only when
     * container-managed is also selected.
     */
    JTextArea      primaryKeyTextArea = new JTextArea();
    JScrollPane    primaryKeyScrollPane = new JScrollPane(primaryKeyTextArea,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    JTextArea      cmpTextArea = new JTextArea();
    JScrollPane    cmpScrollPane = new JScrollPane(cmpTextArea,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    JButton        save = new JButton("Save");
    JButton        cancel = new JButton("Cancel");
    JPanel         center = new JPanel();
    JPanel         centerA = new JPanel();
    JPanel         centerB = new JPanel();
    JPanel         centerC = new JPanel();
    JPanel         centerD = new JPanel();
    JPanel         south = new JPanel();
    /**
     * Frame whose base name and bean-type selections decide both the layout and which temp files
     * are read or written.
     */
    EJBSkeletonFrame  owner;

    public SourceCodeDialog(Frame parent)
    {
        super(parent, "Add EJB Source Code", true);

        // The parent must be an EJBSkeletonFrame, otherwise this cast throws ClassCastException.
        owner = (EJBSkeletonFrame)parent;

        Container contentPane = getContentPane();

        // Setup Event Handling
        save.addActionListener(this);
        cancel.addActionListener(this);
        addWindowListener(new WindowAdapter()
                               {
                                   public void windowClosing(WindowEvent e)
                                   {
                                       dispose();
                                   }
                               });
        // The custom documents are installed before the temp files are loaded, so setText during
        // loading passes through insertString and enables Save when any loaded file had text.
        cmpTextArea.setDocument(new EnableSaveDocument(this));
        variableTextArea.setDocument(new EnableSaveDocument(this));
        primaryKeyTextArea.setDocument(new EnableSaveDocument(this));
        sourceTextArea.setDocument(new EnableSaveDocument(this));
        // Starts disabled and stays so unless loading puts text into some area.
        save.setEnabled(false);

        // Layout Main Panel
        if (this.owner.entity.isSelected())
        {
            // The row count matches the panels added below: entity with container-managed gives 4
            // (primary key, CMP, variables, source), entity alone 3, stateful 2 (variables,
            // source), anything else 1 (source only).
            if (this.owner.containerManaged.isSelected()) center.setLayout(new GridLayout(4,1));
            else center.setLayout(new GridLayout(3,1));
            centerA.setLayout(new GridLayout(1,1));
            centerA.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Primary Key Field(s) (must be public)"),BorderFactory.createEmptyBorder(10,10,10,10)));
            centerA.add(primaryKeyScrollPane);
            center.add(centerA);
            if (this.owner.containerManaged.isSelected())
            {
                centerB.setLayout(new GridLayout(1,1));
                centerB.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Container Managed Persistence Field(s) (must be public)"),BorderFactory.createEmptyBorder(10,10,10,10)));
                centerB.add(cmpScrollPane);
                center.add(centerB);
            }
            layoutVariablePanel();
        }
        else if (this.owner.stateful.isSelected())
        {
            center.setLayout(new GridLayout(2,1));
            layoutVariablePanel();
        }
        else center.setLayout(new GridLayout(1,1));
        centerD.setLayout(new GridLayout(1,1));
        centerD.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("EJB Source Code"),BorderFactory.createEmptyBorder(10,10,10,10)));
        centerD.add(sourceScrollPane);
        center.add(centerD);

        // Layout Command Buttons
        south.add(save);
        south.add(cancel);

        // Set Window Layout
        contentPane.add("Center",center);
        contentPane.add("South",south);
        // getBounds below reads this size, so centering must follow setSize; on a 1280x1024 screen
        // the dialog lands at ((1280-420)/2, (1024-480)/2) = (430, 272).
        setSize(420, 480);
        setResizable(false);

        // Center Window on Screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle frameSize  = getBounds();
        setLocation((screenSize.width - frameSize.width) / 2,(screenSize.height - frameSize.height) / 2);

        // Read and Display Temp Files
        accessTempFiles(true);

        // The dialog is modal, so this call blocks inside the constructor until Save, Cancel or
        // the close box closes it.
        setVisible(true);
    }

    /**
     * Called after the primary key and CMP panels and before the source panel, so the GridLayout
     * rows keep that top-to-bottom order.
     */
    private void layoutVariablePanel()
    {
        centerC.setLayout(new GridLayout(1,1));
        centerC.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Instance/Class Variable(s) (usually private)"),BorderFactory.createEmptyBorder(10,10,10,10)));
        centerC.add(variableScrollPane);
        center.add(centerC);
    }

    /**
     * Both buttons close by posting WINDOW_CLOSING, which reaches the listener set in the
     * constructor and disposes the dialog; Save does so only when writing succeeds, leaving the
     * dialog open after an error.
     */
    public void actionPerformed(ActionEvent evt)
    {
        Object source = evt.getSource();

        if (source == save)
        {
            // Process Save
            if (accessTempFiles(false)) dispatchEvent(new WindowEvent(this,WindowEvent.WINDOW_CLOSING));
        }
        else if (source == cancel)
        {
            // Process Cancel
            dispatchEvent(new WindowEvent(this,WindowEvent.WINDOW_CLOSING));
        }
    }

    /**
     * Reads (isRead true) or writes the temp files in a fixed order: source, variables, primary
     * key, CMP, each named prefix + base text + suffix. Variables are handled for stateful session
     * or entity beans, primary key for entity beans, CMP for container-managed entity beans.
     * Returns false only when a write fails; read errors are ignored.
     */
    private boolean accessTempFiles(boolean isRead)
    {
        boolean           result = true;
        RandomAccessFile  file = null;
        RandomAccessFile  file2 = null;
        RandomAccessFile  file3 = null;
        RandomAccessFile  file4 = null;
        String            failedFilename = null;

        try
        {
            // Set before each open so an error message names the file that was being handled.
            failedFilename = "EJB source";
            // Mode "r" throws FileNotFoundException for a missing file, so a bean with no saved
            // text opens with empty areas; "rw" creates the file.
            file = new RandomAccessFile(TEMP_FILE_PREFIX + this.owner.base.getText() + TEMP_SOURCE_SUFFIX,isRead ? "r":"rw");
            if (isRead)
            {
                // The whole file is read into an array of its length and decoded with the platform
                // default charset, the same one getBytes uses when writing.
                byte fileData[] = new byte[(int)file.length()];
                file.read(fileData);
                sourceTextArea.setText(new String(fileData));
            }
            else
            {
                // Truncating first keeps a shorter new text from leaving old trailing bytes in the
                // file.
                file.setLength(0L);
                file.write(sourceTextArea.getText().getBytes());
            }
            if ((this.owner.session.isSelected() && this.owner.stateful.isSelected()) || this.owner.entity.isSelected())
            {
                failedFilename = "EJB instance/class variable(s)";
                file2 = new RandomAccessFile(TEMP_FILE_PREFIX + this.owner.base.getText() + TEMP_FIELDS_SUFFIX,isRead ? "r":"rw");
                if (isRead)
                {
                    byte fileData2[] = new byte[(int)file2.length()];
                    file2.read(fileData2);
                    variableTextArea.setText(new String(fileData2));
                }
                else
                {
                    file2.setLength(0L);
                    file2.write(variableTextArea.getText().getBytes());
                }
            }
            if (this.owner.entity.isSelected())
            {
                failedFilename = "EJB primary key field(s)";
                file3 = new RandomAccessFile(TEMP_FILE_PREFIX + this.owner.base.getText() + TEMP_PK_FIELDS_SUFFIX,isRead ? "r":"rw");
                if (isRead)
                {
                    byte fileData3[] = new byte[(int)file3.length()];
                    file3.read(fileData3);
                    primaryKeyTextArea.setText(new String(fileData3));
                }
                else
                {
                    file3.setLength(0L);
                    file3.write(primaryKeyTextArea.getText().getBytes());
                }
                if (this.owner.containerManaged.isSelected())
                {
                    failedFilename = "EJB container-managed persistence field(s)";
                    file4 = new RandomAccessFile(TEMP_FILE_PREFIX + this.owner.base.getText() + TEMP_CMP_FIELDS_SUFFIX,isRead ? "r":"rw");
                    if (isRead)
                    {
                        byte fileData4[] = new byte[(int)file4.length()];
                        file4.read(fileData4);
                        cmpTextArea.setText(new String(fileData4));
                    }
                    else
                    {
                        file4.setLength(0L);
                        file4.write(cmpTextArea.getText().getBytes());
                    }
                }
            }
        }
        catch (FileNotFoundException fnfe)
        {
            // One try spans all files, so the first failure ends the pass and later files are
            // neither read nor written; on read the error is silent and result stays true.
            if (!isRead)
            {
                result = false;
                JOptionPane.showMessageDialog(this,"Could not create temp " + failedFilename + " file!","Error",JOptionPane.ERROR_MESSAGE);
            }
        }
        catch (IOException ioe)
        {
            if (!isRead)
            {
                result = false;
                JOptionPane.showMessageDialog(this,"Could not write to temp " + failedFilename + " file!","Error",JOptionPane.ERROR_MESSAGE);
            }
        }
        finally
        {
            // Each close has its own try so a failure closing one file does not skip the rest;
            // files never opened are still null and are passed over.
            try
            {
                if (file != null) file.close();
            }
            catch (IOException ioe2)
            {
            }
            try
            {
                if (file2 != null) file2.close();
            }
            catch (IOException ioe2)
            {
            }
            try
            {
                if (file3 != null) file3.close();
            }
            catch (IOException ioe2)
            {
            }
            try
            {
                if (file4 != null) file4.close();
            }
            catch (IOException ioe2)
            {
            }
        }

        return (result);
    }

    /**
     * Static nested document that calls back into its dialog to toggle Save after every insert or
     * removal.
     */
    static class EnableSaveDocument extends PlainDocument
    {
        private final SourceCodeDialog dialog;

        EnableSaveDocument(SourceCodeDialog dialog)
        {
            this.dialog = dialog;
        }

        /**
         * The super call runs first so the lengths read in updateSaveButton already include this
         * change.
         */
        public void insertString(int offset,String str,AttributeSet a) throws BadLocationException
        {
            super.insertString(offset,str,a);
            updateSaveButton();
        }

        public void remove(int offset,int length) throws BadLocationException
        {
            super.remove(offset,length);
            updateSaveButton();
        }

        /**
         * Sums the lengths of all four areas, hidden ones included, and flips Save only on a
         * transition: typing one character into an all-empty dialog gives 1 and enables it,
         * deleting that character gives 0 and disables it.
         */
        public void updateSaveButton() {
            int dataLen = this.dialog.variableTextArea.getText().length() + this.dialog.cmpTextArea.getText().length() + this.dialog.primaryKeyTextArea.getText().length() + this.dialog.sourceTextArea.getText().length();
            if ((dataLen > 0) && (!this.dialog.save.isEnabled())) this.dialog.save.setEnabled(true);
            else if ((dataLen == 0) && (dialog.save.isEnabled())) dialog.save.setEnabled(false);
        }
    }
}

/* end of SourceCodeDialog.java */
