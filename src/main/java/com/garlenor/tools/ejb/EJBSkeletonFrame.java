/*
 * Builds a Swing window that generates skeleton source code for an EJB 1.0 or 1.1 session or
 * entity bean, and can then compile it, package it into a jar and write a small client. Pressing
 * Generate copies the text fields into instance fields and runs the generators in a fixed order:
 * home, bean class, remote interface, and the primary key class for entity beans. They write under
 * src/v1.0/ or src/v1.1/ followed by the base name. The bean generator reads the temporary field
 * and source files into shared lists, and the remote interface, primary key class and deployment
 * descriptors all read those lists, so it has to run first. If compiling is selected, javac runs
 * next, then the deployment descriptor and jar steps, then the client. Results are collected in a
 * progress dialog that is shown at the end.
 */
package com.garlenor.tools.ejb;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.ejb.deployment.ControlDescriptor;
import javax.ejb.deployment.DeploymentDescriptor;
import javax.ejb.deployment.EntityDescriptor;
import javax.ejb.deployment.SessionDescriptor;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The frame handles its own button and item events and gets the temporary file names from the
 * constants interface it implements. The constructor builds the window and makes it visible, so
 * creating an instance is enough to start the tool.
 */
class EJBSkeletonFrame extends JFrame implements ActionListener, ItemListener, EJBSkeletonConstants {

    JMenuBar mb = new JMenuBar();
    /**
     * Each ButtonGroup makes its pair of radio buttons mutually exclusive. The true/false
     * constructor arguments below set the default in each pair: 1.0, Session, Stateless and
     * Container Managed.
     */
    ButtonGroup ejbVersion = new ButtonGroup();
    ButtonGroup ejbType = new ButtonGroup();
    ButtonGroup sessionType = new ButtonGroup();
    ButtonGroup entityType = new ButtonGroup();
    JRadioButton versionOneZero = new JRadioButton("1.0", true);
    JRadioButton versionOneOne = new JRadioButton("1.1", false);
    JRadioButton session = new JRadioButton("Session", true);
    JRadioButton entity = new JRadioButton("Entity", false);
    /**
     * Stateless and stateful matter only for session beans, and the two persistence choices only
     * for entity beans. Both groups keep their selection whichever card is showing, and the
     * generators check the session or entity choice before reading them.
     */
    JRadioButton stateless = new JRadioButton("Stateless", true);
    JRadioButton stateful = new JRadioButton("Stateful", false);
    JRadioButton containerManaged = new JRadioButton("Container Managed", true);
    JRadioButton beanManaged = new JRadioButton("Bean Managed", false);
    /**
     * Compiling gates both later steps. The jar checkbox stays disabled until this box is ticked,
     * and the client is only generated inside the compile branch of the Generate job.
     */
    JCheckBox compile = new JCheckBox("Compile EJB Source Files");
    JCheckBox jar = new JCheckBox("Package Bean");
    JCheckBox client = new JCheckBox("Generate Client Source");
    JButton generate = new JButton("Generate");
    JButton source = new JButton("Add EJB Source Code...");
    JButton close = new JButton("Close");
    JButton about = new JButton("About...");
    JTextField pkg = new JTextField(20);
    JTextField base = new JTextField(20);
    JTextField root = new JTextField(20);
    JPanel northPanel = new JPanel();
    JPanel northPanelA = new JPanel();
    JPanel northPanelB = new JPanel();
    JPanel cardPanelA = new JPanel();
    JPanel cardPanelB = new JPanel();
    JPanel northPanelC = new JPanel();
    JPanel southPanel = new JPanel();
    JPanel centerPanel = new JPanel();
    JPanel eastPanel = new JPanel();
    CardLayout cl = new CardLayout();
    /**
     * The platform line separator is used both inside the generated source text and at the end of
     * progress messages.
     */
    String newLine = System.getProperty("line.separator");
    /**
     * These four strings are copied fresh at the start of each Generate run. Every generator reads
     * them instead of the text fields, so all files in one run use the same names.
     */
    String baseName;
    String pkgName;
    String rootName;
    String destPrefix;
    /**
     * The lines read from the temporary files are kept here between generator calls. generateEJB
     * fills them, and the remote interface, primary key class and both deployment descriptor
     * writers read them later in the same run.
     */
    ArrayList ejbSource;
    ArrayList cmpFieldSource;
    ArrayList variableFieldSource;
    ArrayList pkFieldSource;
    /**
     * A new progress dialog is created for each Generate run and collects the messages from every
     * step.
     */
    ProgressDialog pd;
    /**
     * Holds the most recently started external process, first javac and then jar.
     */
    Process p;

    EJBSkeletonFrame() {

        super("EJBSkeleton");

        // Get parent container

        final Container contentPane = this.getContentPane();

        // Init radio button groups

        ejbVersion.add(versionOneZero);
        ejbVersion.add(versionOneOne);
        ejbType.add(session);
        ejbType.add(entity);
        sessionType.add(stateless);
        sessionType.add(stateful);
        entityType.add(containerManaged);
        entityType.add(beanManaged);

        // Create north panel

        northPanel.setLayout(new BorderLayout());

        // Text Input Panel

        northPanelA.setLayout(new GridLayout(3, 2));
        northPanelA.add(new JLabel("Root Package Directory:"));
        northPanelA.add(root);
        northPanelA.add(new JLabel("Package Name:"));
        northPanelA.add(pkg);
        northPanelA.add(new JLabel("Base Name:"));
        northPanelA.add(base);

        // EJB Type panel

        northPanelB.setLayout(new GridLayout(2, 3));
        northPanelB.add(new JLabel("EJB Version:"));
        northPanelB.add(versionOneZero);
        northPanelB.add(versionOneOne);
        northPanelB.add(new JLabel("EJB Type:"));
        northPanelB.add(session);
        northPanelB.add(entity);

        // EJB Sub-Type panel

        northPanelC.setLayout(cl);
        northPanelC.add(cardPanelA, "cardA");
        northPanelC.add(cardPanelB, "cardB");

        // Card A panel

        cardPanelA.setLayout(new GridLayout(1, 3));
        cardPanelB.setLayout(new GridLayout(1, 3));
        cardPanelA.add(new JLabel("EJB Sub-type:"));
        cardPanelA.add(stateless);
        cardPanelA.add(stateful);

        // Card B panel

        cardPanelB.add(new JLabel("EJB Sub-type:"));
        cardPanelB.add(beanManaged);
        cardPanelB.add(containerManaged);

        // Add panels to North Panel

        northPanel.add("North", northPanelA);
        northPanel.add("Center", northPanelB);
        northPanel.add("South", northPanelC);

        // Add Buttons

        southPanel.add(generate);
        southPanel.add(source);

        // Center panel

        centerPanel.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder("Miscellaneous Options"),
            BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        centerPanel.add(client);
        centerPanel.add(compile);
        centerPanel.add(jar);

        // Add remaining buttons

        southPanel.add(close);
        southPanel.add(about);

        // Add panels to content pane

        contentPane.add("North", northPanel);
        contentPane.add("Center", centerPanel);
        contentPane.add("South", southPanel);

        // Add listeners for user interface components

        base.setDocument(new EnableGenerateDocument(this));
        pkg.setDocument(new EnableGenerateDocument(this));
        session.addItemListener(this);
        entity.addItemListener(this);
        compile.addItemListener(this);
        generate.addActionListener(this);
        source.addActionListener(this);
        close.addActionListener(this);
        about.addActionListener(this);

        // Add window listener

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                EJBSkeletonFrame.this.dispose();
                EJBSkeletonFrame.this.deleteTempFiles();
                System.exit(0);
            }
        });

        // Disable generate, source and jar controls

        generate.setEnabled(false);
        source.setEnabled(false);
        jar.setEnabled(false);

        // Display frame at center of screen

        pack();
        setResizable(false);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle rectangle = this.getBounds();
        this.setLocation((screenSize.width - rectangle.width) / 2,
            (screenSize.height - rectangle.height) / 2);
        this.setVisible(true);
    }

    /*****************************************************************************
     * Inner class:
     * 
     * EnableGenerateDocument
     *
     * This inner class is used to listen for changes to the base and package
     * name text fields of the EJBSkeletonFrame user interface. It is used to turn
     * on/off the generate and source code buttons.
     *
     ****************************************************************************/

    static class EnableGenerateDocument extends PlainDocument {

        /**
         * The owning frame, used to read both text fields and to toggle its two buttons.
         */
        private final EJBSkeletonFrame frame;

        EnableGenerateDocument(EJBSkeletonFrame frame) {
            this.frame = frame;
        }

        /**
         * The super call comes first so that getText() inside updateGenerateButton already sees
         * the inserted text.
         */
        @Override
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

            // Insert string

            super.insertString(offs, str, a);

            // Update generate button

            updateGenerateButton();
        }

        /**
         * Same order as insertString: the removal is applied before the buttons are re-evaluated.
         */
        @Override
        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
            updateGenerateButton();
        }

        /**
         * Enables Generate and Add Source together only when both base and package hold text and
         * Generate is currently off. The second branch turns both off when the base is empty, or
         * when the package is empty while Generate is on. For example, typing "A" into base with
         * "com.x" in package enables them, and clearing the package later disables them again.
         */
        public void updateGenerateButton() {

            int baseNameLength = frame.base.getText().length();
            int pkgNameLength = frame.pkg.getText().length();

            if (baseNameLength > 0 && pkgNameLength > 0 && !frame.generate.isEnabled()) {
                frame.generate.setEnabled(true);
                frame.source.setEnabled(true);
            } else if ((baseNameLength == 0) || ((pkgNameLength == 0) && frame.generate.isEnabled())) {
                frame.generate.setEnabled(false);
                frame.source.setEnabled(false);
            }
        }
    }

    /*****************************************************************************
     * actionPerformed method
     *
     * This method is used to wait for and handle button events
     *
     ****************************************************************************/

    @Override
    public void actionPerformed(ActionEvent e) {

        // This local variable hides the button field of the same name, which is why the Add Source
        // branch below compares against this.source.
        Object source = e.getSource();

        if (source == generate) {
            // The whole generate job is queued to run later on the event dispatch thread. Every
            // step, including waiting for the external javac and jar processes, finishes before
            // the progress dialog is shown at the end of run().
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {

                    // Set cursor

                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // Create progress dialog

                    pd = new ProgressDialog(EJBSkeletonFrame.this);

                    // Get bean, root and package name

                    baseName = base.getText();
                    pkgName = pkg.getText();
                    rootName = root.getText();

                    // Set package path

                    destPrefix = "src/" + (versionOneZero.isSelected() ? "v1.0/" : "v1.1/");

                    // Create all EJB source files

                    if (generateEJBHome() & generateEJB() & generateEJBRemote() &
                        (entity.isSelected() ? generatePrimaryKeyClass() : true)) {

                        // *******************************************
                        // Display status messages to progress dialog
                        // *******************************************

                        pd.addMessage("Successfully created EJB source files!" + newLine);

                        // *****************************************************
                        // Compile source code if checkbox in ui is checked
                        // *****************************************************

                        if (compile.isSelected()) {

                            // Readers for the javac and jar error streams

                            BufferedReader stderr = null;
                            BufferedReader jarStderr = null;

                            // Set process error output string

                            String errString = "";

                            try {

                                // ******************************
                                // Compile EJB sources with javac
                                // ******************************            

                                // Runtime.exec expands no wildcard, so the <Base>*.java files
                                // are listed here

                                String sourceFiles = "";
                                // Lists the output directory and keeps only files whose names
                                // start with the base name and end in .java. For base "Account"
                                // that could give "src/v1.0/Account/Account.java
                                // src/v1.0/Account/AccountBean.java ..." with a trailing space
                                // after each entry.
                                for (String name : new File(destPrefix + baseName).list()) {
                                    if (name.startsWith(baseName) && name.endsWith(".java")) {
                                        sourceFiles += destPrefix + baseName + "/" + name + " ";
                                    }
                                }

                                // The output goes to the root package directory given with -d, or
                                // to "." when the root is empty. The deployment descriptor step
                                // later looks for the compiled bean class under that same root.
                                p = Runtime.getRuntime().exec("javac " +
                                    (rootName.length() != 0 ? "-d " + rootName + " " : "-d . ") +
                                    sourceFiles);

                                // Get javac error stream

                                stderr = new BufferedReader(new InputStreamReader(
                                    p.getErrorStream()));

                                String errLine;
                                // Reads javac's error stream to its end. Any text at all, warnings
                                // included, is treated as a failed compile and blocks the jar and
                                // client steps.
                                while ((errLine = stderr.readLine()) != null) {
                                    errString += errLine + newLine;
                                }

                                // Set compilation status

                                if (errString.length() == 0) {
                                    pd.addMessage("Successfully compiled EJB source files!" + newLine);
                                } else {
                                    pd.addMessage(errString);
                                }

                                // *********************************************************
                                // Package class files into a jar file if checkbox in ui is
                                // checked
                                // *********************************************************

                                if (jar.isSelected()) {

                                    // Make sure compilation was successful

                                    if (errString.length() == 0) {

                                        // Create deployment descriptor

                                        boolean dd = (versionOneZero.isSelected()) ?
                                            generateEJB10DeploymentDescriptor() &&
                                            generateEJB10DeploymentDescriptorManifest() :
                                            generateEJB11DeploymentDescriptor();

                                        if (dd) {

                                            // ************************************************
                                            // Build Jar File
                                            // ************************************************

                                            String tmpRootName = (rootName.length() != 0 ? rootName.replace('\\', '/') : ".");
                                            String tmpPkgName = pkgName.replace('.', '/');
                                            String jarDestPrefix = destPrefix + baseName + "/jar/";
                                            File jarDestPrefixFile = null;

                                            // Create jar command

                                            String jarCommand = null;

                                            // Set file object for dest prefix

                                            jarDestPrefixFile = new File(jarDestPrefix);

                                            // Inform the user that the deployment descriptor was
                                            // successfully
                                            // generated

                                            pd.addMessage("Successfully created EJB deployment descriptor!" + newLine);

                                            // Create prefix directory if the it doesn't already exist

                                            if (!jarDestPrefixFile.exists()) {
                                                jarDestPrefixFile.mkdirs();
                                            }
                                            // With package "com.x", base "Account" and an empty
                                            // root, version 1.0 gives "jar -cmf
                                            // src/v1.0/Account/AccountManifest
                                            // src/v1.0/Account/jar/AccountBeanJar.jar -C . com/x".
                                            // Version 1.1 gives "jar -cf
                                            // src/v1.1/Account/jar/AccountBeanJar.jar -C . com/x
                                            // -C src/v1.1/Account META-INF".
                                            if (versionOneZero.isSelected()) {
                                                jarCommand = (new StringBuffer(100)).append("jar -cmf ").append(destPrefix).append(baseName).append("/").append(baseName).append("Manifest ").append(jarDestPrefix).append(baseName).append("BeanJar.jar -C ").append(tmpRootName).append(" ").append(tmpPkgName).toString();
                                            } else {
                                                jarCommand = (new StringBuffer(100)).append("jar -cf ").append(jarDestPrefix).append(baseName).append("BeanJar.jar -C ").append(tmpRootName).append(" ").append(tmpPkgName).append(" -C ").append(destPrefix).append(baseName).append(" META-INF").toString();
                                            }
                                            p = Runtime.getRuntime().exec(jarCommand);

                                            // Get jar error stream

                                            jarStderr = new BufferedReader(new InputStreamReader(
                                                p.getErrorStream()));

                                            String jarLine;
                                            // errString is still empty at this point because a
                                            // clean compile was required to get here, so the jar
                                            // status depends only on jar's own error output.
                                            while ((jarLine = jarStderr.readLine()) != null) {
                                                errString += jarLine + newLine;
                                            }

                                            // Set jar status

                                            if (errString.length() == 0) {
                                                pd.addMessage("Successfully packaged EJB class files and deployment descriptor!" + newLine);
                                            } else {
                                                pd.addMessage(errString);
                                            }
                                        } // end if(dd)
                                    } // end if(errString.length() == 0)
                                } // end if(jar.isSelected())

                                // ****************************************************
                                // Generate client source if client checkbox is checked
                                // ****************************************************

                                if (client.isSelected() && errString.length() == 0) {

                                    if (generateClientSource()) {
                                        pd.addMessage("Successfully created client source file!");
                                    }
                                }
                            } // end try
                            catch (IOException ioe) {
                                pd.addMessage(ioe.getMessage());
                            } finally {

                                // Force process streams closed

                                try {
                                    if (stderr != null) {
                                        stderr.close();
                                    }
                                    if (jarStderr != null) {
                                        jarStderr.close();
                                    }
                                } catch (IOException ioe) {
                                }
                            }
                        } // end if(compile.isSelected())
                    } // end if(generateEJBHome() & generateEJB() &
                    // generateEJBRemote() &
                    // (entity.isSelected() ? generatePrimaryKeyClass() :
                    // true))

                    // Set cursor

                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

                    // display progress dialog

                    pd.setVisible(true);
                }
            });
        } else if (source == close) {
            // Posting WINDOW_CLOSING makes the Close button follow the same path as the window's
            // close box: dispose, delete temporary files, exit.
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        } else if (source == about) {
            JOptionPane.showMessageDialog(this,
                "<html><center>EJBSkeleton - An EJB Skeleton Code Generator" +
                    "<p>Jane Doe, Acme Tools Inc.</center></html>",
                "About EJBSkeleton", JOptionPane.INFORMATION_MESSAGE);
        } else if (source == this.source) {
            // Opens the source code dialog with this frame as owner. The instance is not kept in a
            // field.
            new SourceCodeDialog(this);
        }
    }

    /*****************************************************************************
     * deleteTempFiles method
     *
     * This method is used to delete the temporary field and source files in the
     * current directory.
     *
     ****************************************************************************/

    final void deleteTempFiles() {
        // Lists the working directory and keeps names that start with TEMP_FILE_PREFIX and end in
        // "Fields._tmp" or "Source._tmp". Any other temporary names are left alone.
        File tmpFileList[] = (new File(".")).listFiles(
            new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    return (name.startsWith(TEMP_FILE_PREFIX) &&
                        (name.endsWith("Fields._tmp") || name.endsWith("Source._tmp")));
                }
            });
        // The result of delete() is ignored, so a file that cannot be removed stays without any
        // message.
        for (int i = 0; i < tmpFileList.length; i++) {
            tmpFileList[i].delete();
        }
    }

    /*****************************************************************************
     * itemStateChanged method
     *
     * This method is used to wait for and handle radio button events
     *
     ****************************************************************************/

    @Override
    public void itemStateChanged(ItemEvent e) {

        Object source = e.getSource();

        // Both selection and deselection events arrive here. The card shown is chosen only by
        // which button sent the event.
        if (source == session) {
            cl.show(northPanelC, "cardA");
        } else if (source == entity) {
            cl.show(northPanelC, "cardB");
        } else if (source == compile) {
            // Unchecking Compile also clears Jar before disabling it, so Jar can never stay
            // selected without Compile.
            if (compile.isSelected()) {
                jar.setEnabled(true);
            } else {
                if (jar.isSelected()) {
                    jar.setSelected(false);
                }
                jar.setEnabled(false);
            }
        }
    }

    /*****************************************************************************
     * generateEJBHome method
     *
     * This method generates the EJB Home Interface
     *
     ****************************************************************************/

    private boolean generateEJBHome() {

        // Create the dest prefix directories if they don't already exist

        File destPrefixFile = new File(destPrefix + baseName);
        boolean success = true;
        PrintWriter pw = null;

        try {

            if (!destPrefixFile.exists()) {
                destPrefixFile.mkdirs();
            }

            pw = new PrintWriter(new FileWriter(destPrefix + baseName + "/" + baseName + "Home.java"));

            // Write out the package statement

            this.writePackageStatement(pw);

            // Write out user defined imports

            pw.println("import " + pkgName + ".*;");

            // Write out the imports

            this.writeImportStatements(pw, false);

            // Write out the class declaration

            pw.println("public interface " + baseName + "Home extends EJBHome {");
            // The home interface always gets a no-argument create(). Entity beans also get
            // findByPrimaryKey, which takes the <Base>PK class written by generatePrimaryKeyClass.
            pw.println(" public " + baseName + " create() throws RemoteException, CreateException;");
            if (entity.isSelected()) {
                pw.println(" public " + baseName + " findByPrimaryKey(" + baseName + "PK pk) throws RemoteException, FinderException;");
            }

            // Close class delcaration

            pw.println("}");
        } // end try
        catch (IOException ioe) {
            // On an I/O failure this returns false and posts a message. Because of the
            // non-short-circuit & in the caller, the other generators still run.
            success = false;
            pd.addMessage("Could not create EJB home interface source file!" + newLine);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }

        return success;
    }

    /*****************************************************************************
     * generateEJBRemote method
     *
     * This method generates the EJB Remote Interface
     *
     ****************************************************************************/

    private boolean generateEJBRemote() {

        PrintWriter pw = null;
        boolean success = true;

        try {

            // The remote interface file takes the bare base name, for example
            // src/v1.0/Account/Account.java.
            pw = new PrintWriter(new FileWriter(destPrefix + baseName + "/" + baseName + ".java"));

            // Write out the package statement

            this.writePackageStatement(pw);

            // Write out import statements

            this.writeImportStatements(pw, false);

            // Write out the class declaration

            pw.println("public interface " + baseName + " extends EJBObject {");

            // Generate public methods using signatures from bean source

            this.generateEJBRemoteMethodDeclarations(pw);

            // Close class delcaration

            pw.println("}");
        } // end try
        catch (IOException ioe) {
            success = false;
            pd.addMessage("Could not create EJB remote interface source file!");
        } finally {
            if (pw != null) {
                pw.close();
            }
        }

        return success;
    }

    /*****************************************************************************
     * generateEJB method
     *
     * This method generates the EJB bean implementation class
     *
     ****************************************************************************/

    private boolean generateEJB() {

        PrintWriter pw = null;
        boolean success = true;
        // Entity versus session decides the implemented interface, the context type, which
        // temporary files are read and which lifecycle methods are written.
        boolean entityBean = entity.isSelected();

        try {

            pw = new PrintWriter(new FileWriter(destPrefix + baseName + "/" + baseName + "Bean.java"));

            // Write out the package statement

            this.writePackageStatement(pw);

            // Import the bean's own package where the primary key class is needed

            if (entity.isSelected()) {
                // The condition amounts to: entity bean and (version 1.1 or bean-managed). These
                // are exactly the cases where ejbCreate below returns the <Base>PK type.
                if (versionOneOne.isSelected() ||
                    (versionOneZero.isSelected() && beanManaged.isSelected())) {
                    pw.println("import " + pkgName + ".*;");
                }
            }

            // Write out import statements

            this.writeImportStatements(pw, true);

            // Write out the class declaration

            pw.println("public class " + baseName + "Bean implements " + (entityBean ? "EntityBean" : "SessionBean") + " {");

            // Write context variable and fields

            if (entityBean) {
                // Entity field order: the context, then the variable fields, then, for
                // container-managed beans only, the primary key fields followed by the CMP fields.
                pw.println(" private EntityContext ctx;");

                // variable fields

                variableFieldSource = readTempFile(TEMP_FILE_PREFIX + baseName + TEMP_FIELDS_SUFFIX);
                writeContents(variableFieldSource, pw);

                // pk fields

                pkFieldSource = readTempFile(TEMP_FILE_PREFIX + baseName + TEMP_PK_FIELDS_SUFFIX);
                if (containerManaged.isSelected()) {
                    writeContents(pkFieldSource, pw);

                    // cmp fields

                    cmpFieldSource = readTempFile(TEMP_FILE_PREFIX + baseName + TEMP_CMP_FIELDS_SUFFIX);
                    writeContents(cmpFieldSource, pw);
                }

                // write linefeed
                pw.println();

            } // if entity
            else {
                pw.println(" private SessionContext ctx;" + newLine);
                // Only stateful session beans get the variable fields. A stateless bean holds just
                // its context.
                if (stateful.isSelected()) {
                    variableFieldSource = readTempFile(TEMP_FILE_PREFIX + baseName + TEMP_FIELDS_SUFFIX);
                    writeContents(variableFieldSource, pw);
                }
            }

            // Create method

            pw.println(" public " + ((entityBean && (beanManaged.isSelected() || (versionOneOne.isSelected() && containerManaged.isSelected()))) ?
                baseName + "PK" : "void") + " ejbCreate() throws CreateException" + newLine + " {" +
                    ((entityBean && beanManaged.isSelected()) ? newLine +
                        "  return new " + baseName + "PK();" : ((entityBean && containerManaged.isSelected()) && versionOneOne.isSelected() ?
                            newLine + "  return null;" : "")) + newLine + " }" + newLine);

            // Remove method

            pw.println(" public void ejbRemove()" + newLine + " {" + newLine + " }" + newLine);

            // Passivate method

            pw.println(" public void ejbPassivate()" + newLine + " {" + newLine + " }" + newLine);

            // Activate method

            pw.println(" public void ejbActivate()" + newLine + " {" + newLine + " }" + newLine);

            // Entity only methods

            if (entityBean) {

                // Find method

                if (beanManaged.isSelected()) {
                    // Only bean-managed entities get a finder written into the bean. It returns a
                    // fresh key object.
                    pw.println(" public " + baseName + "PK ejbFindByPrimaryKey(" + baseName + "PK pk)" + newLine + " {" + newLine + "  return new " +
                        baseName + "PK();" + newLine + " }" + newLine);
                }

                // Post create method

                pw.println(" public void ejbPostCreate()" + newLine + " {" + newLine + " }" + newLine);

                // Store method

                pw.println(" public void ejbStore()" + newLine + " {" + newLine + " }" + newLine);

                // Load method

                pw.println(" public void ejbLoad()" + newLine + " {" + newLine + " }" + newLine);

                // setEntityContext method

                pw.println(" public void setEntityContext(EntityContext ctx)" + newLine + " {" + newLine + "  this.ctx = ctx;" + newLine + " }" + newLine);

                // unsetEntityContext method

                pw.println(" public void unsetEntityContext()" + newLine + " {" + newLine + "  ctx = null;" + newLine + " }" + newLine);

            } else {

                // set session context

                pw.println(" public void setSessionContext(SessionContext ctx)" + newLine + " {" + newLine + "  this.ctx = ctx;" + newLine + " }" + newLine);
            }

            // Insert business methods

            ejbSource = readTempFile(TEMP_FILE_PREFIX + baseName + TEMP_SOURCE_SUFFIX);
            writeContents(ejbSource, pw);

            // Close class delcaration

            pw.println("}");

        } // end try
        catch (IOException ioe) {
         success = false;
         pd.addMessage("Could not create EJB class source file!" + newLine);
         } finally {
            if (pw != null) {
                pw.close();
            }
        }

        return success;
    }

    /*****************************************************************************
     * generateEJBRemoteMethodDeclarations method
     *
     * This method iterates through the bean class source file and parses out 
     * public methods.
     *
     ****************************************************************************/

    private void generateEJBRemoteMethodDeclarations(PrintWriter pw) {

        String lineIn;
        int lineCount = ejbSource.size(), k, j;

        for (int i = 0; i < lineCount; i++) {

            lineIn = (String) ejbSource.get(i);

            // Check for public declaration

            if ((j = lineIn.indexOf("public")) != -1 && (k = lineIn.indexOf(')', j)) != -1) {

                // Get method signature from line

                // Takes the text from "public" through the first ')' after it, so a declaration
                // must fit on one line. For " public int getX() {" this gives "public int getX()";
                // a line with no ')' after "public", such as a public field, is skipped.
                lineIn = lineIn.substring(j, k + 1).trim();
                // Cutting at the first ')' drops any throws clause the source had. Each
                // declaration instead ends with "throws RemoteException;", which the java.rmi
                // import covers.
                pw.println(" " + lineIn + " throws RemoteException;");
            }
        }
    }

    /*****************************************************************************
     * generatePrimaryKeyClass method
     *
     * This method generates a primary key class
     *
     ****************************************************************************/

    private boolean generatePrimaryKeyClass() {

        PrintWriter pw = null;
        boolean success = true;

        try {

            // Written only for entity beans. It uses the primary key fields read by generateEJB
            // earlier in the same run.
            pw = new PrintWriter(new FileWriter(destPrefix + baseName + "/" + baseName + "PK.java"));

            // Write out the package statement

            this.writePackageStatement(pw);

            // Write out imports that we always need

            pw.println("import java.io.*;" + newLine);

            // Write out the class declaration

            pw.println("public class " + baseName + "PK implements Serializable {");

            // Write out pk fields from SourceCodeDialog

            this.writeContents(pkFieldSource, pw);

            // linefeed
            pw.println();

            // hashCode method

            pw.println(" public int hashCode()" + newLine + " {" + newLine + "  return 0;" + newLine + " }" + newLine);

            // equals method

            pw.println(" public boolean equals(Object obj)" + newLine + " {" + newLine + "  return false;" + newLine + " }");

            // Close class delcaration

            pw.println("}");

        } // end try
        catch (IOException ioe) {
            success = false;
            // Unlike the other generators, this one also shows a modal error box in addition to
            // the progress message.
            JOptionPane.showMessageDialog(this,
                "Could not create EJB primary key class source file!",
                "Error", JOptionPane.ERROR_MESSAGE);
            pd.addMessage("Could not create EJB primary key class source file!" + newLine);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }

        return success;
    }

    /*****************************************************************************
     * generateEJBDeployment descriptor method
     *
     * This method generates an EJB Deployment Descriptor for EJB 1.0
     *
     ****************************************************************************/

    private boolean generateEJB10DeploymentDescriptor() {

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        boolean entityBean = entity.isSelected();
        boolean success = true;
        // For example, package "com.x" with base "Account" gives "com.x.Account". The Bean, Home
        // and PK class names are formed by adding suffixes.
        String fullClassName = pkgName + "." + baseName;
        // Builds the path of the compiled class files. Root "C:\classes" becomes
        // "C:/classes/com/x/Account", and an empty root gives "com/x/Account", relative to the
        // current directory.
        String classFilePrefix = (rootName.length() != 0 ? rootName.replace('\\', '/') + "/" : rootName) +
            pkgName.replace('.', '/') + "/" + baseName;
        DeploymentDescriptor dd;

        // Create deployment descriptor object and set common fields

        dd = entityBean ? new EntityDescriptor() : new SessionDescriptor();
        dd.setEnterpriseBeanClassName(fullClassName + "Bean");
        dd.setHomeInterfaceClassName(fullClassName + "Home");
        dd.setRemoteInterfaceClassName(fullClassName);

        // Set the remaining fields for entity and session beans

        if (entityBean) {
            ((EntityDescriptor) dd).setPrimaryKeyClassName(fullClassName + "PK");

            // Mark the bean as not reentrant

            ((EntityDescriptor) dd).setReentrant(false);

            // Set container managed fields if they exist

            if (containerManaged.isSelected()) {
                try {
                    FileClassLoader fcl = new FileClassLoader();
                    // Loads the compiled bean class from under the root, so the javac step must
                    // already have written it there. Its fields are then looked up by reflection.
                    Class beanClass = fcl.loadClassBytes(new File(classFilePrefix + "Bean.class"));
                    // The primary key fields fill the first slots and the CMP fields follow. For
                    // example, 1 key field and 2 CMP fields give an array of 3, with the key at
                    // index 0 and the CMP fields at 1 and 2.
                    Field cmpFields[] = new Field[pkFieldSource.size() + cmpFieldSource.size()];
                    int i, j, k, l, cmpFieldCount;
                    String line;

                    // Create fields

                    for (k = 0, cmpFieldCount = pkFieldSource.size(); k < cmpFieldCount; k++) {
                        line = (String) pkFieldSource.get(k);

                        // The field name is the text after the last space with the final character
                        // dropped. "private int id;" gives "id". A line with no space is skipped.
                        if ((l = line.lastIndexOf(' ')) != -1) {
                            cmpFields[k] = beanClass.getDeclaredField(line.substring(l + 1, line.length() - 1));
                        }
                    }
                    // i starts at k, where the primary key loop stopped, so the CMP fields come
                    // right after the key fields.
                    for (i = k, j = 0, cmpFieldCount = cmpFieldSource.size(); j < cmpFieldCount; j++, i++) {
                        line = (String) cmpFieldSource.get(j);
                        if ((l = line.lastIndexOf(' ')) != -1) {
                            cmpFields[i] = beanClass.getDeclaredField(line.substring(l + 1, line.length() - 1));
                        }
                    }
                    ((EntityDescriptor) dd).setContainerManagedFields(cmpFields);
                } // end try
                catch (ClassNotFoundException cnfe) {
                    success = false;
                    pd.addMessage(
                        "Bean class not found! Check that your CLASSPATH " +
                        "includes the root package directory!" + newLine);
                } catch (NoSuchFieldException nsfe) {
                    success = false;
                    pd.addMessage("Field not defined in bean class!" + newLine);
                }
            } // if containerManaged
        } // if entityBean
        else {

            // Set session descritor fields

            ((SessionDescriptor) dd).setSessionTimeout(0);
            ((SessionDescriptor) dd).setStateManagementType(stateless.isSelected() ?
                SessionDescriptor.STATELESS_SESSION : SessionDescriptor.STATEFUL_SESSION);
        }

        // Set control descriptor fields (transaction attribute 2: required)

        ControlDescriptor controlDescriptor = new ControlDescriptor();
        controlDescriptor.setMethod(null);
        controlDescriptor.setTransactionAttribute(2);
        dd.setControlDescriptors(new ControlDescriptor[] { controlDescriptor });

        try {

            // The .ser file is written only if the reflection step above did not fail.
            if (success) {

                // *******************************************
                // Write Out Deployment Descriptor
                // *******************************************

                fos = new FileOutputStream(classFilePrefix + "DD.ser");
                oos = new ObjectOutputStream(fos);
                oos.writeObject(dd);
            }
        } // end try
        catch (IOException ioe) {
            success = false;
            pd.addMessage("Could not create EJB 1.0 deployment descriptor!" + newLine);
        } finally {
            // Each stream is closed in its own try so that a failure closing the object stream
            // does not skip closing the file stream.
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException ioe) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
            }
        }

        return success;
    }

    /*****************************************************************************
     * generateEJB10DeploymentDescriptorManifest method
     *
     * This method generates the manifest for an EJB 1.0 deployment descriptor
     *
     ****************************************************************************/

    private boolean generateEJB10DeploymentDescriptorManifest() {

        PrintWriter pw = null;
        boolean success = true;

        try {

            // This file is the one passed to "jar -cmf" as the manifest for the 1.0 jar.
            pw = new PrintWriter(new FileWriter(destPrefix + baseName + "/" + baseName + "Manifest"));
            // The manifest entry path is relative to the jar root, matching the package directory
            // added with -C. The blank line ends the main section, so that jar keeps the lines
            // below as the entry's own section.
            pw.println();
            pw.println("Name: " + pkgName.replace('.', '/') + "/" + baseName + "DD.ser");
            pw.println("Enterprise-Bean: True");

        } // end try
        catch (IOException ioe) {
            success = false;
            pd.addMessage("Could not create EJB 1.0 deployment descriptor manifest!" +
                newLine);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }

        return success;
    }

    /*****************************************************************************
     * generateEJB11DeploymentDescriptor method
     *
     * This method generates an EJB Deployment Descriptor for EJB 1.1
     *
     ****************************************************************************/

    private boolean generateEJB11DeploymentDescriptor() {

        PrintWriter pw = null;
        boolean entityBean = entity.isSelected();
        boolean success = true;
        String fullClassName = pkgName + "." + baseName;

        try {

            // *******************************************************
            // Generate deployment descriptor
            // *******************************************************

            // Create META-INF directory if necessary

            File f = new File(destPrefix + baseName + "/META-INF");
            if (!f.exists()) {
                f.mkdirs();
            }

            // Create writer

            pw = new PrintWriter(new FileWriter(destPrefix + baseName + "/META-INF/ejb-jar.xml"));
            pw.println("<?xml version=\"1.0\" encoding=\"Cp1252\"?>");
            pw.println();
            pw.println("<!DOCTYPE ejb-jar PUBLIC '-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN' 'http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd'>");
            pw.println();
            pw.println("<ejb-jar>");
            // The jar display name uses the <Base>BeanJar form that the jar command also uses for
            // its file name, and the bean is named <Base>Bean.
            pw.println(" <display-name>" + baseName + "BeanJar</display-name>");
            pw.println(" <enterprise-beans>");
            pw.println(entityBean ? "  <entity>" : "  <session>");
            pw.println("   <display-name>" + baseName + "Bean</display-name>");
            pw.println("   <ejb-name>" + baseName + "Bean</ejb-name>");
            pw.println("   <home>" + fullClassName + "Home</home>");
            pw.println("   <remote>" + fullClassName + "</remote>");
            pw.println("   <ejb-class>" + fullClassName + "Bean</ejb-class>");

            // Write entity or session descriptor info

            if (entityBean) {
                // Entity beans declare their persistence type, primary key class and
                // non-reentrance. Container-managed beans also list their fields.
                pw.println("   <persistence-type>" + (containerManaged.isSelected() ? "Container" : "Bean") + "</persistence-type>");
                pw.println("   <prim-key-class>" + fullClassName + "PK" + "</prim-key-class>");
                pw.println("   <reentrant>False</reentrant>");
                if (containerManaged.isSelected()) {
                    // The primary key fields are listed first, then the CMP fields, each name
                    // taken as in add11CmpFields.
                    add11CmpFields(pkFieldSource, pw);
                    add11CmpFields(cmpFieldSource, pw);
                }
            } else {
                // Session beans get the chosen session type and container-managed transactions.
                pw.println("   <session-type>" + (stateless.isSelected() ? "Stateless" : "Stateful") + "</session-type>");
                pw.println("   <transaction-type>Container</transaction-type>");
            }

            // Close class descriptor
            pw.println(entityBean ? "  </entity>" : "  </session>");
            pw.println(" </enterprise-beans>");

            // Begin assembly descriptor

            pw.println(" <assembly-descriptor>");

            // default container descriptor

            pw.println("  <container-transaction>");
            pw.println("   <method>");
            pw.println("    <ejb-name>" + baseName + "Bean</ejb-name>");
            pw.println("    <method-intf>Remote</method-intf>");
            pw.println("    <method-name>*</method-name>");
            pw.println("   </method>");
            pw.println("   <trans-attribute>Required</trans-attribute>");
            pw.println("  </container-transaction>");

            // Entity beans add a second Required entry for the home methods create(),
            // findByPrimaryKey(PK), remove(Object) and remove(Handle).
            if (entityBean) {

                // create descriptor

                pw.println("  <container-transaction>");
                pw.println("   <method>");
                pw.println("    <ejb-name>" + baseName + "Bean</ejb-name>");
                pw.println("    <method-intf>Home</method-intf>");
                pw.println("    <method-name>create</method-name>");
                pw.println("    <method-params />");
                pw.println("   </method>");

                // findByPrimaryKey descriptor

                pw.println("   <method>");
                pw.println("    <ejb-name>" + baseName + "Bean</ejb-name>");
                pw.println("    <method-intf>Home</method-intf>");
                pw.println("    <method-name>findByPrimaryKey</method-name>");
                pw.println("    <method-params>");
                pw.println("     <method-param>" + fullClassName + "PK" + "</method-param>");
                pw.println("    </method-params>");
                pw.println("   </method>");

                // Home handle remove

                pw.println("   <method>");
                pw.println("    <ejb-name>" + baseName + "Bean</ejb-name>");
                pw.println("    <method-intf>Home</method-intf>");
                pw.println("    <method-name>remove</method-name>");
                pw.println("    <method-params>");
                pw.println("     <method-param>java.lang.Object</method-param>");
                pw.println("    </method-params>");
                pw.println("   </method>");

                // Remote handle remove

                pw.println("   <method>");
                pw.println("    <ejb-name>" + baseName + "Bean</ejb-name>");
                pw.println("    <method-intf>Home</method-intf>");
                pw.println("    <method-name>remove</method-name>");
                pw.println("    <method-params>");
                pw.println("     <method-param>javax.ejb.Handle</method-param>");
                pw.println("    </method-params>");
                pw.println("   </method>");

                // Require transaction

                pw.println("   <trans-attribute>Required</trans-attribute>");
                pw.println("  </container-transaction>");
            } // end if entityBean

            // End assembly descriptor, end deployment descriptor

            pw.println(" </assembly-descriptor>");
            pw.println("</ejb-jar>");
        } // end try
        catch (IOException ioe) {
            success = false;
            pd.addMessage("Could not create EJB 1.1 deployment descriptor!" + newLine);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }

        return success;
    }

    /*****************************************************************************
     * generateClientSource method
     *
     * This method generates EJB client source
     *
     ****************************************************************************/

    private boolean generateClientSource() {

        // The client goes into its own subdirectory, so the compile step's listing of the bean
        // directory does not pick it up.
        File f = new File(destPrefix + baseName + "/client");
        boolean success = true;
        PrintWriter pw = null;

        try {

            // Create client directory if necessary
            if (!f.exists()) {
                f.mkdirs();
            }

            pw = new PrintWriter(new FileWriter(destPrefix + baseName + "/client/" + baseName + "Client.java"));
            // The client imports the bean package so that it can refer to the home and remote
            // interfaces.
            pw.println("import javax.rmi.*;");
            pw.println("import javax.naming.*;");
            pw.println("import " + pkgName + ".*;");
            pw.println();
            pw.println("public class " + baseName + "Client {");
            pw.println(" public static void main(String args[]) throws Throwable {");
            pw.println("  Context ctx = new InitialContext();");
            // For 1.1 with base "Account" this writes: AccountHome home = (AccountHome)
            // PortableRemoteObject.narrow(ctx.lookup("AccountHome"),AccountHome.class); while 1.0
            // writes a plain cast of ctx.lookup("AccountHome").
            pw.println("  " + baseName + "Home home = (" + baseName + "Home) " + (versionOneOne.isSelected() ? "PortableRemoteObject.narrow(" : "") + "ctx.lookup(\"" + baseName + "Home\")" + (versionOneOne.isSelected() ? "," + baseName + "Home.class);" : ";"));
            pw.println("  " + baseName + " remote = home.create();");
            pw.println(" }");
            pw.println("}");
        } // end try
        catch (IOException ioe) {
            success = false;
            pd.addMessage("Could not create client source file!" + newLine);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }

        return success;
    }

    /*****************************************************************************
     * writeContents method
     *
     * Write out contents of array list
     *
     ****************************************************************************/

    private void writeContents(ArrayList al, PrintWriter pw) {

        // Each line is written with a single leading space. An empty list, such as one from a
        // missing temporary file, writes nothing.
        int lineCount = al.size();

        for (int i = 0; i < lineCount; i++) {
            pw.println(" " + al.get(i));
        }
    }

    /*****************************************************************************
     * readTempFile method
     *
     * Reads the lines of a temporary file into a list; a missing or unreadable
     * file yields the lines read so far.
     *
     ****************************************************************************/

    private ArrayList readTempFile(String filename) {

        BufferedReader bf = null;
        // The list is returned even after an exception, holding whatever lines were read before
        // it.
        ArrayList al = new ArrayList();

        try {

            // A missing file is caught below and gives an empty list, so optional inputs such as
            // field files simply add nothing.
            bf = new BufferedReader(new FileReader(filename));
            String lineIn = null;

            while ((lineIn = bf.readLine()) != null) {
                al.add(lineIn);
            }
        } // end try
        catch (FileNotFoundException fnfe) {
        } catch (IOException ioe) {
        } finally {
            try {
                if (bf != null) {
                    bf.close();
                }
            } catch (IOException ioe) {
            }
        }

        return al;
    }

    /*****************************************************************************
     * add11CmpFields method
     *
     * This method adds container managed persistence fields to the deployment
     * descriptor
     *
     ****************************************************************************/

    private void add11CmpFields(ArrayList fieldSource, PrintWriter pw) {

        int j, k, lineCount = fieldSource.size();
        String line;

        for (j = 0; j < lineCount; j++) {
            line = (String) fieldSource.get(j);

            // As in the version 1.0 descriptor, "protected String name;" yields "name". Lines
            // without a space produce no entry.
            if ((k = line.lastIndexOf(' ')) != -1) {
                pw.println("   <cmp-field><field-name>" + line.substring(k + 1,
                    line.length() - 1) + "</field-name></cmp-field>");
            }
        }
    }

    /*****************************************************************************
     * writePackageStatement method
     *
     * This method writes out a package statement
     *
     ****************************************************************************/

    private void writePackageStatement(PrintWriter pw) {
        // Writes the package statement followed by an empty line.
        pw.println("package " + pkgName + ";" + newLine);
    }

    /*****************************************************************************
     * writeImportStatements method
     *
     * This method writes out the import statements
     *
     ****************************************************************************/

    private void writeImportStatements(PrintWriter pw, boolean beanClass) {

        // The home and remote interfaces need java.rmi for RemoteException. The bean class only
        // imports javax.ejb.
        if (!beanClass) {
            pw.println("import java.rmi.*;");
        }
        pw.println("import javax.ejb.*;" + newLine);
    }
}
