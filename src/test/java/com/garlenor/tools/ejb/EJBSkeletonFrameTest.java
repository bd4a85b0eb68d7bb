/*
 * Swing tests that start the program through EJBSkeleton.main, drive the main window and its
 * dialogs, and check the files that Generate writes in the working directory. Each test gets a
 * fresh window from start and has every window disposed by dispose. cleanWorkingDirectory wipes
 * the directory only once per class, so files written by one test stay for the later ones. Tests
 * write input temp files named TEMP_FILE_PREFIX + base name + suffix, set controls on the event
 * dispatch thread, then call generate to click Generate and read the progress dialog's text. shown
 * and dialog poll the open windows, because main and modal dialogs return before or after their
 * windows appear.
 */
package com.garlenor.tools.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.Predicate;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.ejb.deployment.EntityDescriptor;
import javax.ejb.deployment.SessionDescriptor;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the window that EJBSkeleton.main opens, in the working directory that the build sets
 * (target/work), where the program writes its temp files and its src/ tree.
 */
public class EJBSkeletonFrameTest implements EJBSkeletonConstants
{
    /**
     * Set by start before each test to the window that main opened.
     */
    EJBSkeletonFrame frame;

    @BeforeClass
    public static void cleanWorkingDirectory() throws Exception
    {
        // An empty path made absolute resolves against the JVM's current directory, the user.dir
        // property.
        File cwd = new File("").getAbsoluteFile();
        // The guard stops the recursive delete below from ever running outside the build's scratch
        // directory.
        assertTrue("tests run in target/work", cwd.getPath().endsWith("target" + File.separator + "work"));
        try (Stream<Path> paths = Files.walk(cwd.toPath()))
        {
            // Reverse order puts every child before its parent, so each directory is already empty
            // when its own delete runs. The root is kept, and File.delete failures return false
            // and are ignored.
            paths.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(cwd.toPath())).forEach(p -> p.toFile().delete());
        }
    }

    @Before
    public void start() throws Exception
    {
        // main can return before the frame is visible, so the frame is found by polling rather
        // than taken from main.
        EJBSkeleton.main(new String[0]);
        frame = (EJBSkeletonFrame) shown(w -> w instanceof EJBSkeletonFrame);
    }

    @After
    public void dispose() throws Exception
    {
        // Disposing every window also closes dialogs that a failed test left open, so the next
        // test's lookup by title cannot pick up a stale one.
        onEdt(() -> {for (Window w : Window.getWindows()) w.dispose();});
    }

    @Test
    public void windowOpensWithItsControls() throws Exception
    {
        assertEquals("EJBSkeleton", frame.getTitle());
        for (String label : new String[] {"Root Package Directory:", "Package Name:", "Base Name:"})
        {
            assertTrue(label, labelled(label));
        }
        // The defaults are version 1.0, a session bean, and stateless, which is why cardPanelA,
        // the session sub-type card, shows first.
        assertTrue(frame.versionOneZero.isSelected() && frame.session.isSelected() && frame.stateless.isSelected());
        assertTrue(frame.cardPanelA.isVisible());
        assertEquals("Generate", frame.generate.getText());
        assertEquals("Add EJB Source Code...", frame.source.getText());
        assertTrue(frame.close.isEnabled() && frame.about.isEnabled() && frame.compile.isEnabled() && frame.client.isEnabled());
        // Generate and source wait for both names (next test), and jar waits for compile to be
        // checked.
        assertFalse(frame.generate.isEnabled() || frame.source.isEnabled() || frame.jar.isEnabled());
    }

    @Test
    public void generateAndSourceEnableOnlyWhileBothNamesHoldText() throws Exception
    {
        // invokeAndWait returns only after setText has run on the event thread, so the button
        // states can be checked straight away.
        onEdt(() -> frame.base.setText("Acct"));
        assertFalse(frame.generate.isEnabled() || frame.source.isEnabled());
        onEdt(() -> frame.pkg.setText("com.acme.bank"));
        assertTrue(frame.generate.isEnabled() && frame.source.isEnabled());
        onEdt(() -> frame.pkg.setText(""));
        assertFalse(frame.generate.isEnabled() || frame.source.isEnabled());
        // Both changes run in one event-thread task, so the check sees only their combined result:
        // a package with an empty base name.
        onEdt(() -> {frame.pkg.setText("com.acme.bank"); frame.base.setText("");});
        assertFalse(frame.generate.isEnabled() || frame.source.isEnabled());
    }

    @Test
    public void subTypeCardFollowsEjbTypeAndCompileGovernsPackageBean() throws Exception
    {
        onEdt(() -> frame.entity.doClick());
        assertTrue(frame.cardPanelB.isVisible() && !frame.cardPanelA.isVisible());
        onEdt(() -> frame.session.doClick());
        assertTrue(frame.cardPanelA.isVisible() && !frame.cardPanelB.isVisible());

        // jar can only be clicked once compile is checked. Unchecking compile afterwards must both
        // disable jar and clear its selection.
        onEdt(() -> {frame.compile.doClick(); frame.jar.doClick();});
        assertTrue(frame.jar.isEnabled() && frame.jar.isSelected());
        onEdt(() -> frame.compile.doClick());
        assertFalse(frame.jar.isEnabled() || frame.jar.isSelected());
    }

    @Test
    public void sourceDialogSavesTheAreasOfAContainerManagedEntityAndShowsThemAgain() throws Exception
    {
        // A container-managed entity is the case that shows all four text areas: primary key, CMP
        // fields, other fields and source.
        onEdt(() -> {frame.pkg.setText("com.acme.bank"); frame.base.setText("Dlg"); frame.entity.doClick(); frame.containerManaged.doClick();});
        // The dialog is opened with invokeLater inside openSourceDialog, so the test thread is not
        // blocked if the dialog is modal.
        SourceCodeDialog dialog = openSourceDialog();
        assertEquals(4, dialog.center.getComponentCount());
        // save stays disabled while every area is empty.
        assertFalse(dialog.save.isEnabled());
        onEdt(() -> {
            dialog.primaryKeyTextArea.setText("public int id;");
            dialog.cmpTextArea.setText("public int balance;");
            dialog.variableTextArea.setText("private String owner;");
            dialog.sourceTextArea.setText("public int getBalance() { return balance; }");
        });
        assertTrue(dialog.save.isEnabled());
        // save closes the dialog and writes each area to the temp file for its suffix, as the
        // three reads below confirm.
        onEdt(() -> dialog.save.doClick());
        assertFalse(dialog.isShowing());
        assertEquals("public int id;", read(TEMP_FILE_PREFIX + "Dlg" + TEMP_PK_FIELDS_SUFFIX));
        assertEquals("public int balance;", read(TEMP_FILE_PREFIX + "Dlg" + TEMP_CMP_FIELDS_SUFFIX));
        assertEquals("private String owner;", read(TEMP_FILE_PREFIX + "Dlg" + TEMP_FIELDS_SUFFIX));

        // A second dialog for the same base name reloads the saved temp files into its areas.
        SourceCodeDialog again = openSourceDialog();
        assertEquals("public int id;", again.primaryKeyTextArea.getText());
        assertEquals("public int getBalance() { return balance; }", again.sourceTextArea.getText());
        onEdt(() -> {
            again.primaryKeyTextArea.setText("");
            again.cmpTextArea.setText("");
            again.variableTextArea.setText("");
            again.sourceTextArea.setText("");
        });
        // Clearing every area disables save again, the same rule as for a new dialog.
        assertFalse(again.save.isEnabled());
        onEdt(() -> again.cancel.doClick());
        assertFalse(again.isShowing());
        // cancel closes the dialog without writing, so the earlier primary-key text is still on
        // disk.
        assertEquals("public int id;", read(TEMP_FILE_PREFIX + "Dlg" + TEMP_PK_FIELDS_SUFFIX));
    }

    @Test
    public void aboutShowsItsMessageBox() throws Exception
    {
        // invokeLater keeps the test thread free while the message box is showing.
        SwingUtilities.invokeLater(() -> frame.about.doClick());
        assertNotNull(dialog("About EJBSkeleton"));
    }

    @Test
    public void closeDeletesTheTempFilesOnly() throws Exception
    {
        // One file for each of the four temp suffixes, all under the base name Gone.
        for (String suffix : new String[] {TEMP_SOURCE_SUFFIX, TEMP_FIELDS_SUFFIX, TEMP_PK_FIELDS_SUFFIX, TEMP_CMP_FIELDS_SUFFIX})
        {
            write(TEMP_FILE_PREFIX + "Gone" + suffix, "x");
        }
        // This name does not match TEMP_FILE_PREFIX + "Gone", so it checks that deleteTempFiles
        // does not remove other files.
        write("_tmpKeep.txt", "x");
        frame.deleteTempFiles();
        // The filter counts the files still starting with the Gone prefix; zero means all four
        // were removed.
        assertEquals(0, new File(".").list((dir, name) -> name.startsWith(TEMP_FILE_PREFIX + "Gone")).length);
        assertTrue(new File("_tmpKeep.txt").exists());
    }

    @Test
    public void generateWritesAStatefulSessionBean() throws Exception
    {
        write(TEMP_FILE_PREFIX + "Cart" + TEMP_FIELDS_SUFFIX, "private int count;");
        // The source file holds a comment, a public method and a private method. The asserts below
        // show that only the public one becomes a remote-interface signature, while the bean gets
        // every line indented by one space.
        write(TEMP_FILE_PREFIX + "Cart" + TEMP_SOURCE_SUFFIX, "// public methods\npublic int getCount() { return count; }\nprivate void reset() { count = 0; }");
        onEdt(() -> frame.stateful.doClick());
        assertTrue(generate("Cart").startsWith("Successfully created EJB source files!"));

        String remote = read("src/v1.0/Cart/Cart.java");
        assertTrue(remote.contains("public interface Cart extends EJBObject {"));
        assertTrue(remote.contains("EJBObject {\n public int getCount() throws RemoteException;\n}"));
        String bean = read("src/v1.0/Cart/CartBean.java");
        assertTrue(bean.contains("public class CartBean implements SessionBean {"));
        assertTrue(bean.contains(" private int count;"));
        assertTrue(bean.contains(" // public methods\n public int getCount() { return count; }\n private void reset() { count = 0; }\n}"));
        assertTrue(read("src/v1.0/Cart/CartHome.java").contains(" public Cart create() throws RemoteException, CreateException;"));
        // A session bean gets no primary-key class.
        assertFalse(new File("src/v1.0/Cart/CartPK.java").exists());
    }

    @Test
    public void generateWritesAContainerManagedEntityBeanAndItsPrimaryKey() throws Exception
    {
        // Four temp files are written and entity is selected; container-managed persistence is
        // left unselected here.
        entitySource("Acct", "public int balance;");
        assertTrue(generate("Acct").startsWith("Successfully created EJB source files!"));

        String bean = read("src/v1.0/Acct/AcctBean.java");
        assertTrue(bean.contains("public class AcctBean implements EntityBean {"));
        // The bean lists the other fields first, then the primary-key fields, then the CMP fields,
        // each indented by one space.
        assertTrue(bean.contains(" private String owner;\n public int acctId;\n public int balance;"));
        assertTrue(bean.contains(" public void ejbCreate() throws CreateException"));
        assertTrue(read("src/v1.0/Acct/AcctHome.java").contains("findByPrimaryKey(AcctPK pk)"));
        assertTrue(read("src/v1.0/Acct/Acct.java").contains(" public int getBalance() throws RemoteException;"));
        String pk = read("src/v1.0/Acct/AcctPK.java");
        assertTrue(pk.contains("public class AcctPK implements Serializable {\n public int acctId;\n"));
    }

    @Test
    public void compileWritesClassesUnderTheRootOrReportsJavacErrors() throws Exception
    {
        // With root set to out, the compiled classes land under out/ in the package's directory
        // path.
        write(TEMP_FILE_PREFIX + "Loan" + TEMP_SOURCE_SUFFIX, "public int rate() { return 1; }");
        onEdt(() -> {frame.root.setText("out"); frame.compile.doClick();});
        assertTrue(generate("Loan").contains("Successfully compiled EJB source files!"));
        assertTrue(new File("out/com/acme/bank/LoanBean.class").exists());
        assertTrue(new File("out/com/acme/bank/LoanHome.class").exists());

        // A method body with a syntax error, so javac fails on BadBean.java.
        write(TEMP_FILE_PREFIX + "Bad" + TEMP_SOURCE_SUFFIX, "public int rate() { return }");
        // root is cleared, and jar and client are checked. After a failed compile, neither the jar
        // directory nor the client directory may be created.
        onEdt(() -> {frame.root.setText(""); frame.jar.doClick(); frame.client.doClick();});
        String message = generate("Bad");
        assertTrue(message, message.contains("BadBean.java") && message.contains("error"));
        assertFalse(message.contains("Successfully compiled"));
        assertFalse(new File("src/v1.0/Bad/jar").exists());
        assertFalse(new File("src/v1.0/Bad/client").exists());
    }

    @Test
    public void packageBean10WritesTheSessionDescriptorManifestAndJar() throws Exception
    {
        // Version 1.0 is still the default, so the output goes under src/v1.0 and the descriptor
        // is serialized to a .ser file.
        onEdt(() -> {frame.compile.doClick(); frame.jar.doClick();});
        assertTrue(generate("Teller").endsWith("Successfully packaged EJB class files and deployment descriptor!\n"));

        // The .ser file sits under the package path relative to the working directory. Reading it
        // back needs the descriptor classes on the test classpath.
        assertTrue(readObject("com/acme/bank/TellerDD.ser") instanceof SessionDescriptor);
        // ISO-8859-1 maps every byte to one char, so the binary serialized data can be searched
        // for a class name as text.
        assertTrue(bytes("com/acme/bank/TellerDD.ser").contains("com.acme.bank.TellerBean"));
        assertTrue(read("src/v1.0/Teller/TellerManifest").contains("Name: com/acme/bank/TellerDD.ser"));
        try (JarFile jar = new JarFile("src/v1.0/Teller/jar/TellerBeanJar.jar"))
        {
            assertNotNull(jar.getEntry("com/acme/bank/TellerBean.class"));
            assertNotNull(jar.getEntry("com/acme/bank/TellerDD.ser"));
            // Enterprise-Bean is a per-entry attribute in the manifest, looked up under the
            // descriptor's entry name.
            assertEquals("True", jar.getManifest().getAttributes("com/acme/bank/TellerDD.ser").getValue("Enterprise-Bean"));
        }
    }

    @Test
    public void packageBean10LooksUpTheEntityCmpFieldsInTheBeanClass() throws Exception
    {
        entitySource("Vault", "public int balance;");
        // This overwrites the fields file that entitySource just wrote, so the bean declares a
        // field of its own home type.
        write(TEMP_FILE_PREFIX + "Vault" + TEMP_FIELDS_SUFFIX, "private VaultHome home;");
        onEdt(() -> {frame.compile.doClick(); frame.jar.doClick();});
        assertTrue(generate("Vault").contains("Successfully packaged EJB class files and deployment descriptor!"));
        assertTrue(readObject("com/acme/bank/VaultDD.ser") instanceof EntityDescriptor);
        String dd = bytes("com/acme/bank/VaultDD.ser");
        // The entity descriptor carries the primary-key class name and both CMP field names,
        // acctId from the key file and balance from the CMP file.
        assertTrue(dd.contains("com.acme.bank.VaultPK") && dd.contains("acctId") && dd.contains("balance"));
        try (JarFile jar = new JarFile("src/v1.0/Vault/jar/VaultBeanJar.jar"))
        {
            assertNotNull(jar.getEntry("com/acme/bank/VaultDD.ser"));
        }

        // With an initializer on the CMP line, packaging stops with the error below, and no
        // descriptor or jar is produced for Fund.
        entitySource("Fund", "public int balance = 0;");
        String message = generate("Fund");
        assertTrue(message, message.contains("Field not defined in bean class!"));
        assertFalse(new File("com/acme/bank/FundDD.ser").exists());
        assertFalse(new File("src/v1.0/Fund/jar").exists());
    }

    @Test
    public void packageBean11WritesEjbJarXmlIntoTheJar() throws Exception
    {
        entitySource("Ledger", "public int balance;");
        // Version 1.1 switches the output tree to src/v1.1 and writes ejb-jar.xml under META-INF
        // instead of a .ser descriptor.
        onEdt(() -> {frame.versionOneOne.doClick(); frame.compile.doClick(); frame.jar.doClick();});
        assertTrue(generate("Ledger").contains("Successfully packaged EJB class files and deployment descriptor!"));
        String xml = read("src/v1.1/Ledger/META-INF/ejb-jar.xml");
        assertTrue(xml.contains("<persistence-type>Container</persistence-type>"));
        assertTrue(xml.contains("<cmp-field><field-name>acctId</field-name></cmp-field>"));
        assertTrue(xml.contains("<cmp-field><field-name>balance</field-name></cmp-field>"));
        try (JarFile jar = new JarFile("src/v1.1/Ledger/jar/LedgerBeanJar.jar"))
        {
            assertNotNull(jar.getEntry("META-INF/ejb-jar.xml"));
            assertNotNull(jar.getEntry("com/acme/bank/LedgerBean.class"));
        }

        // compile and jar stay checked from above, so this packages a stateful session bean under
        // the same version.
        onEdt(() -> {frame.session.doClick(); frame.stateful.doClick();});
        assertTrue(generate("Basket").contains("Successfully packaged"));
        assertTrue(read("src/v1.1/Basket/META-INF/ejb-jar.xml").contains("<session-type>Stateful</session-type>"));
    }

    @Test
    public void clientSourceCastsFor10AndNarrowsFor11() throws Exception
    {
        // Version 1.0 gets a plain cast of the JNDI lookup; the check after the switch to 1.1
        // expects PortableRemoteObject.narrow.
        onEdt(() -> {frame.compile.doClick(); frame.client.doClick();});
        assertTrue(generate("Quote").endsWith("Successfully created client source file!"));
        assertTrue(read("src/v1.0/Quote/client/QuoteClient.java").contains("QuoteHome home = (QuoteHome) ctx.lookup(\"QuoteHome\");"));

        // compile and client stay checked, so only the version changes between the two runs.
        onEdt(() -> frame.versionOneOne.doClick());
        assertTrue(generate("Quote").endsWith("Successfully created client source file!"));
        assertTrue(read("src/v1.1/Quote/client/QuoteClient.java").contains("(QuoteHome) PortableRemoteObject.narrow(ctx.lookup(\"QuoteHome\"),QuoteHome.class);"));
    }

    /**
     * Writes the four temp files for a container-managed entity, with the CMP line chosen by the
     * caller.
     */
    private void entitySource(String base, String cmpLine) throws Exception
    {
        write(TEMP_FILE_PREFIX + base + TEMP_PK_FIELDS_SUFFIX, "public int acctId;");
        write(TEMP_FILE_PREFIX + base + TEMP_CMP_FIELDS_SUFFIX, cmpLine);
        write(TEMP_FILE_PREFIX + base + TEMP_FIELDS_SUFFIX, "private String owner;");
        write(TEMP_FILE_PREFIX + base + TEMP_SOURCE_SUFFIX, "public int getBalance() { return balance; }");
        // Clicks only when entity is not already selected, so later calls in the same test leave
        // the selection as it is.
        onEdt(() -> {if (!frame.entity.isSelected()) frame.entity.doClick();});
    }

    /**
     * Clicks Generate with the names filled in and returns the Generate dialog's text.
     */
    private String generate(String base) throws Exception
    {
        // Both names are set before the click so Generate is enabled, since it needs both names to
        // hold text.
        onEdt(() -> {frame.pkg.setText("com.acme.bank"); frame.base.setText(base); frame.generate.doClick();});
        // The progress dialog's title is Generate, and polling waits until it shows.
        ProgressDialog progress = (ProgressDialog) dialog("Generate");
        String text = progress.progressTextArea.getText();
        // The text is read before OK closes the dialog. Once it closes it no longer counts as
        // showing, so a later generate call cannot find it again.
        onEdt(() -> progress.ok.doClick());
        return text;
    }

    /**
     * Deserializes the first object in the file. It throws if the class is not on the classpath or
     * the file is not serialized data.
     */
    private static Object readObject(String path) throws Exception
    {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path)))
        {
            return in.readObject();
        }
    }

    private static String bytes(String path) throws Exception
    {
        return new String(Files.readAllBytes(Path.of(path)), StandardCharsets.ISO_8859_1);
    }

    /**
     * Only the direct children of northPanelA are searched, so a label nested deeper would not be
     * found.
     */
    private boolean labelled(String label)
    {
        return Stream.of(frame.northPanelA.getComponents()).anyMatch(c -> c instanceof JLabel && label.equals(((JLabel) c).getText()));
    }

    private SourceCodeDialog openSourceDialog() throws Exception
    {
        SwingUtilities.invokeLater(() -> frame.source.doClick());
        return (SourceCodeDialog) dialog("Add EJB Source Code");
    }

    /**
     * Matches a showing dialog by exact title, so the lookup fails when two dialogs share a title.
     */
    static Dialog dialog(String title) throws Exception
    {
        return (Dialog) shown(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle()));
    }

    /**
     * Polls up to 1200 times with 100 ms pauses, about 120 seconds, before failing with an
     * AssertionError.
     */
    static Window shown(Predicate<Window> which) throws Exception
    {
        for (int i = 0; i < 1200; i++)
        {
            for (Window w : Window.getWindows())
            {
                if (w.isShowing() && which.test(w)) return w;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("window not shown");
    }

    /**
     * invokeAndWait wraps an exception thrown by the task in InvocationTargetException, which is
     * passed on to fail the test.
     */
    static void onEdt(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Files.readString decodes as UTF-8 and throws on malformed bytes. It reads relative to the
     * working directory.
     */
    static String read(String path) throws Exception
    {
        return Files.readString(Path.of(path));
    }

    /**
     * Creates or truncates the file, but does not create missing parent directories.
     */
    static void write(String path, String text) throws Exception
    {
        Files.writeString(Path.of(path), text);
    }
}
