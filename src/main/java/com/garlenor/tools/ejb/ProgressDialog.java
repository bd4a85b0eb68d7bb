/*
 * Modal progress window whose read-only text area collects messages passed to addMessage. The
 * constructor builds and centers the dialog but does not show it. Pressing OK posts a
 * WINDOW_CLOSING event, which the window listener handles by disposing the dialog, the same path
 * as closing the window directly.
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/*
    Progress Dialog Class
 */

class ProgressDialog extends JDialog implements ActionListener
{
    /**
     * Disabled in the constructor so the log cannot be edited; both scroll bars stay visible even
     * when the text fits.
     */
    JTextArea      progressTextArea = new JTextArea();
    JScrollPane    progressScrollPane = new JScrollPane(progressTextArea,ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    JButton        ok = new JButton("OK");
    JPanel         center = new JPanel();
    JPanel         south = new JPanel();

    public ProgressDialog(Frame parent)
    {
        super(parent, "Generate", true);

        Container contentPane = getContentPane();

        // Setup Event Handling
        ok.addActionListener(this);
        addWindowListener(new WindowAdapter()
                               {
                                   public void windowClosing(WindowEvent e)
                                   {
                                       dispose();
                                   }
                               });

        // Layout Main Panel
        progressTextArea.setEnabled(false);
        center.setLayout(new GridLayout(1,1));
        center.add(progressScrollPane);

        // Layout Command Buttons
        south.add(ok);

        // Set Window Layout
        contentPane.add("Center",center);
        contentPane.add("South",south);
        setSize(430, 170);

        // Center Window on Screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle frameSize  = getBounds();
        // Centering uses the bounds fixed by setSize above; on a 1280x1024 screen the dialog lands
        // at ((1280-430)/2, (1024-170)/2) = (425, 427).
        setLocation((screenSize.width - frameSize.width) / 2,(screenSize.height - frameSize.height) / 2);
    }

    public void actionPerformed(ActionEvent evt)
    {
        Object source = evt.getSource();

        if (source == ok)
        {
            // Process OK
            dispatchEvent(new WindowEvent(this,WindowEvent.WINDOW_CLOSING));
        }
    }

    /**
     * Appends the text exactly as given, with no line break added, so callers supply their own
     * newlines.
     */
    public void addMessage(String message) {progressTextArea.append(message);}
}

/* end of ProgressDialog.java */
