/*
 * Shows a modal login dialog that collects a server, user name and password, signs in through a
 * new TrackGWRequest, and on success publishes the session, language and permissions into
 * TrackGW's static fields. Saved login profiles are kept in the user Preferences node as a JSON
 * array encrypted with AES, with a plain JSON key as the fallback. The constructors must build the
 * widgets before localInit, because localInit reads and hides them. The load step then either
 * signs in straight away or leaves the fields filled in. Only when it returns false does the
 * dialog show itself, and since the dialog is modal that call blocks until it is disposed.
 */
package com.fenrerix.trackgw;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.Utilities;
import com.fenrerix.jsonrpc.JsonRpcSerdes;
import com.fenrerix.neotrack.dto.LoginResult;
import com.fenrerix.trackgw.setup.ProxySetupDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.json.simple.JSONAware;
import org.json.simple.parser.JSONParser;

public class LoginDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Language codes taken from the server's user record: a code in this list becomes TrackGW.Lang
     * and the default Locale, while any other code falls back to the JVM's own language.
     */
    private String Lang[] = new String[]{"fr", "en", "es", "pt", "de"};

    private String defaultServer = "www.trackserver.example";

    /**
     * Static, so automatic login happens at most once per class load; later dialogs show the form
     * even when AutoLogin is set.
     */
    static private boolean _allowAuto = true;

    /**
     * Used by doLoginExt for the error text; initComponents loads its own local copy of the same
     * bundle.
     */
    ResourceBundle b1 = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");

    /**
     * The order matters: initComponents creates the fields that localInit and load use. Because
     * the dialog is modal and localInit may call setVisible(true), the constructor returns only
     * after the dialog is closed or the login succeeds.
     */
    public LoginDialog(Frame owner, Properties serverCfg) {
        super(owner);
        initComponents();
        localInit(serverCfg);
    }

    /**
     * Hides the insecure checkbox, applies the reduced layout when MainApplet.ProfileBalgic() is
     * true, reads the server list, and then hands off to load. The server list comes after the
     * profile switch, so its first entry overrides either default server.
     */
    private void localInit(Properties serverCfg) {
        setIconImage(ImageLoader.createImageIcon("appicon.png").getImage());

        cbInsecure.setVisible(false);
        cbInsecure.setSelected(false);

        if (MainApplet.ProfileBalgic()) {
            // In the reduced profile the window is 50 pixels shorter and several controls are
            // hidden; they are also unticked so that their state cannot trigger saving or
            // auto-login.
            Dimension s = getSize();
            s.height -= 50;
            setSize(s);

            btFacebook.setVisible(false);
            cbAutoConn.setVisible(false);
            cbAutoConn.setSelected(false);

            cbSavePass.setVisible(false);
            cbSavePass.setSelected(false);

            btLog.setVisible(false);

            defaultServer = "portal.customer.example";
        }

        // "servers" is a comma separated list of host[:description] entries
        if (serverCfg != null && serverCfg.containsKey("servers")) {
            // Example: "a.example:Main, b.example" yields ServerInfo("a.example","Main") and
            // ServerInfo("b.example", null), and defaultServer becomes "a.example". Text after a
            // second colon is dropped.
            String serd[] = serverCfg.getProperty("servers").split(",");

            for (String s : serd) {
                String parts[] = s.split(":");
                String host = parts[0].trim();
                String desc = null;

                if (parts.length > 1)
                    desc = parts[1].trim();

                srvDescs.add(new ServerInfo(host, desc));
            }

            if (srvDescs.size() > 0)
                defaultServer = srvDescs.get(0).host;
        }

        MyLAF.updateSize(this);

        // load returns true only after a successful login, which has already disposed the dialog,
        // so it is shown only in the false case.
        if (!load(serverCfg))
            setVisible(true);
    }

    /**
     * Passes no configuration, so there is no server list and no direct user/password login; only
     * the saved profiles are used.
     */
    public LoginDialog(Dialog owner) {
        super(owner);
        initComponents();
        localInit(null);
    }

    /**
     * Enter in the server box moves focus to the login field, and Enter there moves it to the
     * password field, where Enter logs in.
     */
    final void fServerActionPerformed(ActionEvent e) {
        fLogin.requestFocusInWindow();
    }

    final void fLoginActionPerformed(ActionEvent e) {
        fPassword.requestFocusInWindow();
    }

    /**
     * Interactive path: after a successful login the credentials are stored, unless the server
     * asks otherwise.
     */
    final boolean doLogin() {
        return doLoginExt(false);
    }

    /**
     * A fresh TrackGWRequest replaces TrackGW.Request on every attempt. On failure it is reset to
     * null with empty permissions and the dialog stays open so the user can retry. trimCredentials
     * is true only for logins fed from properties, and it skips store entirely.
     */
    private boolean doLoginExt(boolean trimCredentials) {
        String serverName = getServer();
        String login = fLogin.getText();
        String password = new String(fPassword.getPassword());
        LoginResult lr;

        TrackGW.Request = new TrackGWRequest(serverName, cbInsecure.isSelected());

        if ((lr = TrackGW.Request.login(login, password)).failureCode != 0) {
            TrackGW.Action.Alert("Login", String.format(b1.getString("LoginDialog.errorMessage"), lr.failureReason));

            TrackGW.Request = null;
            TrackGW.Permissions = "";
            return false;
        } else {
            // The dialog is disposed before the session state is filled in; the modal setVisible
            // call of the caller returns at this point.
            dispose();

            if (Arrays.asList(Lang).contains(lr.user.lang)) {
                TrackGW.Lang = lr.user.lang;
                Locale.setDefault(new Locale(TrackGW.Lang));
            } else
                TrackGW.Lang = Locale.getDefault().getLanguage().toLowerCase();

            TrackGW.Permissions = lr.permissions;
            // The counters are hidden when the user attribute parses to a non-zero number; 0 is
            // the fallback passed for a missing value.
            TrackGW.hideCounters = Utilities.parseInt(lr.user.attributes.get("ua.user.nocounters"), 0) != 0;

            System.out.println("TrackGW.Lang:" + TrackGW.Lang);

            // The server's dontStoreCredentials setting ("false" when absent) is passed as
            // farewell, which makes store remove this server's profiles instead of saving them.
            if (!trimCredentials)
                store(Boolean.parseBoolean(TrackGW.Request.ServerInfo.getString("dontStoreCredentials", "false")));

            return true;
        }
    }

    /**
     * Brings the profile combo in line with the current login, then rewrites the whole list and
     * the CurrentProfile and AutoLogin keys. The selected profile is reused and changed in place
     * when its user and server both match; otherwise a new entry is created. The password is kept
     * only when "save password" is ticked, and auto-login needs both boxes ticked.
     */
    private void store(boolean farewell) {
        Preferences p = Preferences.userNodeForPackage(LoginDialog.class);
        String serverName = getServer();
        String login = fLogin.getText();
        LoginInfo ai = (LoginInfo) cbProfiles.getSelectedItem();

        boolean instaLogin = false;
        boolean changed = false;

        if (ai == null || !stringEquals(ai.user, login) || !stringEquals(ai.server, serverName)) {
            ai = new LoginInfo();
            ai.user = login;
            ai.server = serverName;
            changed = true;
        }

        if (cbSavePass.isSelected()) {
            ai.password = new String(fPassword.getPassword());
            instaLogin = cbAutoConn.isSelected();
        } else
            ai.password = "";

        // Farewell removes every profile for this server. Stepping i and l back after a removal
        // re-examines the item that shifted into slot i. The new or updated entry is not added, so
        // CurrentProfile ends up -1.
        if (farewell) {
            if (serverName != null) {
                for (int i = 0, l = cbProfiles.getItemCount(); i < l; i++) {
                    LoginInfo ai2 = cbProfiles.getItemAt(i);

                    if (serverName.equals(ai2.server)) {
                        cbProfiles.removeItemAt(i);
                        i--;
                        l--;
                    }
                }
            }
        } else {
            if (changed) {
                cbProfiles.addItem(ai);
            }
        }

        Vector<LoginInfo> v = new Vector<LoginInfo>();
        int sel = -1;

        // sel is found by reference identity with ai. Example: profiles [A, B] and a new login C
        // appended give [A, B, C] and CurrentProfile 2.
        for (int i = 0, l = cbProfiles.getItemCount(); i < l; i++) {
            LoginInfo aix = cbProfiles.getItemAt(i);
            v.add(aix);

            if (aix == ai)
                sel = i;
        }

        LoginInfo[] ala = v.toArray(new LoginInfo[v.size()]);
        saveProfiles(ala);

        p.putInt("CurrentProfile", sel);
        p.putBoolean("AutoLogin", instaLogin);
    }

    /**
     * The combo is editable, so the editor's item is either typed text or a chosen ServerInfo; the
     * selection is used only when the editor holds nothing. A ServerInfo is reduced to its host,
     * so the result is always a bare host string.
     */
    private String getServer() {
        Object server = fServer.getEditor().getItem();
        if (server == null)
            server = fServer.getSelectedItem();

        if (server instanceof ServerInfo)
            server = ((ServerInfo) server).host;

        return server.toString();
    }

    /**
     * Shared by saveProfiles and tryDecrypt, so data saved with one key can be read back with the
     * same key and IV; sk128 is the key used when the 256-bit key is rejected.
     */
    static IvParameterSpec iv = new IvParameterSpec(new byte[16]);
    static SecretKeySpec sk256 = new SecretKeySpec("PLACEHOLDER-AES-KEY-32-BYTES-000".getBytes(), "AES");
    static SecretKeySpec sk128 = new SecretKeySpec("PLACEHOLDER16KEY".getBytes(), "AES");

    /**
     * Copies only checkedItems into the stored current profile. It writes only when that entry's
     * user and server match ai's and all four values are non-null, and then saves the full list
     * again.
     */
    public static void updateCurrentProfile(LoginInfo ai) {
        Preferences p = Preferences.userNodeForPackage(LoginDialog.class);
        LoginInfo ala[];

        if ((ala = loadProfiles()) == null)
            return;

        int sel = p.getInt("CurrentProfile", -1);

        if (sel >= 0 && sel < ala.length) {
            LoginInfo ai2 = ala[sel];

            if (ai2.user != null && ai.user != null && ai2.server != null && ai.server != null) {
                if (!ai2.user.equals(ai.user))
                    return;

                if (!ai2.server.equals(ai.server))
                    return;

                ai2.checkedItems = ai.checkedItems;

                saveProfiles(ala);
            }
        }
    }

    /**
     * Returns null when CurrentProfile is missing or outside the stored list, for example -1 after
     * a farewell store or an index past the end.
     */
    public static LoginInfo getCurrentProfile() {
        Preferences p = Preferences.userNodeForPackage(LoginDialog.class);
        LoginInfo ala[];

        if ((ala = loadProfiles()) == null)
            return null;

        int sel = p.getInt("CurrentProfile", -1);

        if (sel >= 0 && sel < ala.length)
            return ala[sel];

        return null;
    }

    /**
     * Null-aware equality: two nulls count as equal, and one null never equals a string.
     */
    private boolean stringEquals(String s1, String s2) {
        if (s1 == null && s2 == null)
            return true;

        if (s1 == null || s2 == null)
            return false;

        return s1.equals(s2);
    }

    /**
     * Only closes the window; TrackGW.Request and the other shared fields are not touched here.
     */
    final void doCancel(ActionEvent e) {
        dispose();
    }

    /**
     * Opens a fixed web page in the desktop browser. Nothing happens when Desktop is unsupported,
     * and browse or URI errors are discarded.
     */
    final void btFacebookActionPerformed() {
        if (Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().browse(new java.net.URI("https://www.facebook.com/pages/Example-Vendor/0000000000"));
            } catch (IOException e) {
            } catch (URISyntaxException e) {
            }
        }
    }

    /**
     * The lock notice is visible exactly when the insecure option is off; localInit hides and
     * unticks that option, so the notice normally stays shown.
     */
    final void cbInsecureActionPerformed() {
        sslNotice.setVisible(!cbInsecure.isSelected());
    }

    /**
     * Also runs when load selects the stored index, because a selection change on a JComboBox
     * fires an action event; that is how the fields get filled on startup. A profile without a
     * server uses defaultServer. A stored password ticks "save password" and enables auto-connect;
     * otherwise focus moves to the first empty field.
     */
    final void cbProfilesActionPerformed() {
        LoginInfo ai = (LoginInfo) cbProfiles.getSelectedItem();

        if (ai != null) {
            setServerInt(ai.server == null ? defaultServer : ai.server);
            fLogin.setText(ai.user);

            String password = ai.password;
            fPassword.setText(password);

            boolean hasPass = password != null && password.length() > 0;
            cbAutoConn.setEnabled(hasPass);
            cbSavePass.setSelected(hasPass);

            if (!hasPass)
                focusPassword();
        }
    }

    /**
     * Rebuilds the combo from srvDescs each time. If several entries share the host, the last
     * match stays selected because the loop does not stop. A host that is not in the list becomes
     * the editable combo's selected item as plain text, and null selects the first entry when
     * there is one.
     */
    private void setServerInt(String server) {
        fServer.removeAllItems();

        for (ServerInfo si : srvDescs) {
            fServer.addItem(si);
        }

        fServer.setSelectedIndex(-1);

        if (server != null) {
            for (int i = 0, l = fServer.getItemCount(); i < l; i++) {
                if (fServer.getItemAt(i).host.equals(server))
                    fServer.setSelectedIndex(i);
            }

            if (fServer.getSelectedIndex() < 0) {
                fServer.setSelectedItem(server);
            }
        } else {
            if (fServer.getItemCount() > 0)
                fServer.setSelectedIndex(0);
        }
    }

    /**
     * Saves the remaining profiles straight away; the stored CurrentProfile index is left
     * unchanged here.
     */
    final void btDelprofileActionPerformed() {
        Object sel = cbProfiles.getSelectedItem();
        if (sel != null) {
            cbProfiles.removeItem(sel);

            Vector<LoginInfo> v = new Vector<LoginInfo>();

            for (int i = 0, l = cbProfiles.getItemCount(); i < l; i++) {
                v.add(cbProfiles.getItemAt(i));
            }

            LoginInfo[] ala = v.toArray(new LoginInfo[v.size()]);
            saveProfiles(ala);
        }
    }

    /**
     * Serializes with the generic type of LoginInfoHolder.lli as the type descriptor, encrypts
     * with AES/CBC/PKCS5Padding and stores the result in Base64 under "Profiles2". If encryption
     * fails with anything other than the rejected 256-bit key, the unencrypted JSON goes under
     * "Profiles" instead. Any earlier failure is printed and nothing is written.
     */
    public static void saveProfiles(LoginInfo[] ala) {
        try {
            Preferences p = Preferences.userNodeForPackage(LoginDialog.class);
            java.lang.reflect.Type alt = LoginInfoHolder.class.getField("lli").getGenericType();
            JSONAware json = (JSONAware) JsonRpcSerdes.serializeType(ala, alt, null, null);

            String ser = json.toJSONString();
            Cipher enc = Cipher.getInstance("AES/CBC/PKCS5Padding");

            try {
                // fall back to the 128 bit key when 256 bit AES is not available
                try {
                    enc.init(Cipher.ENCRYPT_MODE, sk256, iv);
                } catch (InvalidKeyException eik) {
                    enc.init(Cipher.ENCRYPT_MODE, sk128, iv);
                }

                byte[] ed = enc.doFinal(ser.getBytes());
                ser = Base64.encode(ed);
                p.put("Profiles2", ser);
            } catch (Exception e) {
                p.put("Profiles", ser);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null: every failure ends in an empty array. Order of attempts: decrypt
     * "Profiles2" with the 256-bit key, then with the 128-bit key, then read plain "Profiles". A
     * result counts only if it starts with "[", the opening of a JSON array.
     */
    public static LoginInfo[] loadProfiles() {
        LoginInfo[] ala = new LoginInfo[0];

        try {
            JSONParser jparser = new JSONParser();
            Preferences p = Preferences.userNodeForPackage(LoginDialog.class);
            String ser = "";

            try {
                ser = p.get("Profiles2", "-");
                byte[] enc = Base64.decode(ser);
                // tryDecrypt returns "" on any error, and "" fails the "[" test, so a value
                // written with the 128-bit key falls through to the second attempt.
                ser = tryDecrypt(sk256, enc);

                if (!ser.startsWith("["))
                    ser = tryDecrypt(sk128, enc);

                if (!ser.startsWith("["))
                    ser = p.get("Profiles", "[]");
            } catch (Exception e) {
                ser = p.get("Profiles", "[]");
            }

            // Reading uses the array-typed field ali, so the result can be cast directly to
            // LoginInfo[].
            java.lang.reflect.Type popt = LoginInfoHolder.class.getField("ali").getGenericType();

            ala = (LoginInfo[]) JsonRpcSerdes.deserializeType(popt, jparser.parse(ser), null);
        } catch (Exception e) {
            // ignore
        }

        if (ala == null)
            ala = new LoginInfo[0];

        return ala;
    }

    /**
     * Despite its parameter name, this takes either key. Any cipher or padding error is turned
     * into "" rather than thrown, so callers only check the prefix.
     */
    private static String tryDecrypt(SecretKeySpec sk256, byte[] enc) {
        try {
            Cipher dec = Cipher.getInstance("AES/CBC/PKCS5Padding");
            dec.init(Cipher.DECRYPT_MODE, sk256, iv);
            return new String(dec.doFinal(enc));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Auto-connect depends on saving the password: unticking "save password" disables auto-connect
     * and clears it.
     */
    final void cbSavePassActionPerformed() {
        cbAutoConn.setEnabled(cbSavePass.isSelected());

        if (!cbSavePass.isSelected())
            cbAutoConn.setSelected(false);
    }

    /**
     * Clears the stored AutoLogin flag at once, without waiting for a login, so the next start
     * shows the form. Ticking the box stores nothing until store runs.
     */
    final void cbAutoConnActionPerformed() {
        if (!cbAutoConn.isSelected()) {
            Preferences p = Preferences.userNodeForPackage(LoginDialog.class);
            p.putBoolean("AutoLogin", false);
        }
    }

    final void btLogActionPerformed() {
        TrackGW.Action.sendConsoleLogByMail();
    }

    final void btSetupActionPerformed() {
        ProxySetupDialog dlg = new ProxySetupDialog(MainApplet.frame);
        dlg.setVisible(true);
    }

    /**
     * Builds a single-column GridBagLayout form with widgets in rows 0 to 12 and a three-column
     * button bar. The last row weight of 1.0E-4 takes up spare height, so the form stays packed at
     * the top. The dialog is modal, fixed at 295 by 520 and centred on its owner.
     */
    private void initComponents() {
        ResourceBundle b1 = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
        JPanel dialogPane = new JPanel();
        JPanel contentPanel = new JPanel();
        label4 = new JLabel();
        cbProfiles = new JComboBox<LoginInfo>();
        btDelprofile = new JButton();
        label1 = new JLabel();
        fServer = new JComboBox<ServerInfo>();
        btSetup = new JButton();
        label2 = new JLabel();
        fLogin = new JTextField();
        label3 = new JLabel();
        fPassword = new JPasswordField();
        cbSavePass = new JCheckBox();
        cbAutoConn = new JCheckBox();
        cbInsecure = new JCheckBox();
        sslNotice = new JLabel();
        btFacebook = new JButton();
        JPanel buttonBar = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        btLog = new JButton();

        //======== this ========
        setTitle(b1.getString("LoginDialog.title"));
        setModal(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== dialogPane ========
        {
            dialogPane.setBorder(new EmptyBorder(12, 12, 12, 12));
            dialogPane.setLayout(new BorderLayout());

            //======== contentPanel ========
            {
                contentPanel.setLayout(new GridBagLayout());
                ((GridBagLayout)contentPanel.getLayout()).columnWidths = new int[3];
                ((GridBagLayout)contentPanel.getLayout()).rowHeights = new int[14];
                ((GridBagLayout)contentPanel.getLayout()).columnWeights = new double[] {1.0, 0.0, 1.0E-4};
                ((GridBagLayout)contentPanel.getLayout()).rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0E-4};

                //---- label4 ----
                label4.setText(b1.getString("LoginDialog.label4.text"));
                contentPanel.add(label4, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- cbProfiles ----
                cbProfiles.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        cbProfilesActionPerformed();
                    }
                });
                contentPanel.add(cbProfiles, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 5), 0, 0));

                //---- btDelprofile ----
                btDelprofile.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/rubish.png")));
                btDelprofile.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        btDelprofileActionPerformed();
                    }
                });
                contentPanel.add(btDelprofile, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- label1 ----
                label1.setText(b1.getString("LoginDialog.label1.text"));
                contentPanel.add(label1, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- fServer ----
                fServer.setEditable(true);
                fServer.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        fServerActionPerformed(e);
                    }
                });
                contentPanel.add(fServer, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 5), 0, 0));

                //---- btSetup ----
                btSetup.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/conf.png")));
                btSetup.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        btSetupActionPerformed();
                    }
                });
                contentPanel.add(btSetup, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- label2 ----
                label2.setText(b1.getString("LoginDialog.label2.text"));
                contentPanel.add(label2, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- fLogin ----
                fLogin.setEditable(true);
                fLogin.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        fLoginActionPerformed(e);
                    }
                });
                contentPanel.add(fLogin, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- label3 ----
                label3.setText(b1.getString("LoginDialog.label3.text"));
                contentPanel.add(label3, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- fPassword ----
                fPassword.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        doLogin();
                    }
                });
                contentPanel.add(fPassword, new GridBagConstraints(0, 7, 2, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- cbSavePass ----
                cbSavePass.setText(b1.getString("LoginDialog.cbSavePass.text"));
                cbSavePass.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        cbSavePassActionPerformed();
                    }
                });
                contentPanel.add(cbSavePass, new GridBagConstraints(0, 8, 2, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- cbAutoConn ----
                cbAutoConn.setText(b1.getString("LoginDialog.cbAutoConn.text"));
                // Starts disabled; it is enabled only once a stored password is loaded or "save
                // password" is ticked.
                cbAutoConn.setEnabled(false);
                cbAutoConn.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        cbAutoConnActionPerformed();
                    }
                });
                contentPanel.add(cbAutoConn, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 5), 0, 0));

                //---- cbInsecure ----
                cbInsecure.setText(b1.getString("LoginDialog.cbInsecure"));
                cbInsecure.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        cbInsecureActionPerformed();
                    }
                });
                contentPanel.add(cbInsecure, new GridBagConstraints(0, 10, 2, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- sslNotice ----
                sslNotice.setText(b1.getString("LoginDialog.sslNotice.text"));
                sslNotice.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/lock_closed.png")));
                contentPanel.add(sslNotice, new GridBagConstraints(0, 11, 2, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 5, 0), 0, 0));

                //---- btFacebook ----
                btFacebook.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/pc_logo.png")));
                btFacebook.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        btFacebookActionPerformed();
                    }
                });
                contentPanel.add(btFacebook, new GridBagConstraints(0, 12, 2, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            dialogPane.add(contentPanel, BorderLayout.CENTER);

            //======== buttonBar ========
            {
                buttonBar.setBorder(new EmptyBorder(12, 0, 0, 0));
                buttonBar.setLayout(new GridBagLayout());
                ((GridBagLayout)buttonBar.getLayout()).columnWidths = new int[] {85, 85, 0};

                //---- okButton ----
                okButton.setText("OK");
                okButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        doLogin();
                    }
                });
                buttonBar.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 5), 0, 0));

                //---- cancelButton ----
                cancelButton.setText(b1.getString("LoginDialog.cancelButton.text"));
                cancelButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        doCancel(e);
                    }
                });
                buttonBar.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 5), 0, 0));

                //---- btLog ----
                btLog.setIcon(new ImageIcon(getClass().getResource("/com/fenrerix/trackgw/images/bug.png")));
                btLog.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        btLogActionPerformed();
                    }
                });
                buttonBar.add(btLog, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
            }
            dialogPane.add(buttonBar, BorderLayout.SOUTH);
        }
        contentPane.add(dialogPane, BorderLayout.CENTER);
        setSize(295, 520);
        setLocationRelativeTo(getOwner());
    }

    /**
     * Deferred with invokeLater so that the focus request runs after the current event and any
     * pending layout. An empty login field gets focus first; otherwise the password field does.
     */
    private void focusPassword() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (fLogin.getText().length() == 0)
                    fLogin.requestFocus();
                else
                    fPassword.requestFocus();
            }
        });
    }

    //Component
    List<ServerInfo> srvDescs = new ArrayList<ServerInfo>();
    private JLabel label4;
    private JComboBox<LoginInfo> cbProfiles;
    private JButton btDelprofile;
    private JLabel label1;
    private JComboBox<ServerInfo> fServer;
    private JButton btSetup;
    private JLabel label2;
    JTextField fLogin;
    private JLabel label3;
    JPasswordField fPassword;
    private JCheckBox cbSavePass;
    private JCheckBox cbAutoConn;
    private JCheckBox cbInsecure;
    private JLabel sslNotice;
    private JButton btFacebook;
    private JButton okButton;
    private JButton cancelButton;
    private JButton btLog;

    /**
     * Properties with both "user" and "password" log in directly without storing credentials, and
     * the dialog is shown only if that fails. Otherwise the saved profiles are loaded and the
     * stored index is selected. Auto-login needs the AutoLogin flag, a visible auto-connect box
     * and the first use of _allowAuto.
     */
    private boolean load(Properties p) {
        if (p != null && p.containsKey("user") && p.containsKey("password")) {
            if (p.containsKey("server")) {
                setServerInt(p.getProperty("server"));
            }

            fLogin.setText(p.getProperty("user"));
            fPassword.setText(p.getProperty("password"));

            return doLoginExt(true);
        }

        Preferences pr = Preferences.userNodeForPackage(LoginDialog.class);
        LoginInfo ala[] = loadProfiles();

        cbProfiles.setModel(new DefaultComboBoxModel<LoginInfo>(ala));

        try {
            // With no profiles, the default index 0 throws IllegalArgumentException; the catch
            // skips auto-login and the legacy keys below are read instead.
            cbProfiles.setSelectedIndex(pr.getInt("CurrentProfile", 0));

            if (pr.getBoolean("AutoLogin", false) && cbAutoConn.isVisible()) {
                cbAutoConn.setSelected(true);

                if (_allowAuto) {
                    _allowAuto = false;

                    return doLogin();
                }
            }
        } catch (Exception e) {
        }

        // Fallback when no profiles exist: the single "Server", "Login" and "Password" keys fill
        // the form. The checkboxes stay off when they are hidden in the reduced profile.
        if (cbProfiles.getItemCount() == 0) {
            setServerInt(pr.get("Server", defaultServer));
            fLogin.setText(pr.get("Login", ""));
            String password = pr.get("Password", "");
            fPassword.setText(password);

            boolean hasPass = password.length() > 0;
            cbSavePass.setSelected(hasPass && cbSavePass.isVisible());
            cbAutoConn.setEnabled(hasPass && cbAutoConn.isVisible());

            if (!hasPass)
                focusPassword();
        }

        return false;
    }

    /**
     * Public entry for callers that set the server before the dialog is shown; focus then moves to
     * login or password.
     */
    public void setServer(String server) {
        setServerInt(server);
        focusPassword();
    }

    /**
     * Entry in the server combo. toString gives its label, e.g. host "a.example" with description
     * "Main" shows as "Main (a.example)", and a missing description shows the bare host.
     */
    static class ServerInfo {
        public ServerInfo(String host, String desc) {
            this.host = host;
            this.desc = desc;
        }

        @Override
        public String toString(){
            if (desc != null)
                return desc + " (" + host + ")";

            return host;
        }

        public String host;

        public String desc;

    }

    // fields only provide the generic types used for (de)serializing profiles
    static class LoginInfoHolder {
        /**
         * Its generic type, an array of LoginInfo, is used by loadProfiles when reading profiles.
         */
        public LoginInfo ali[];

        /**
         * Its generic type, a List of LoginInfo, is used by saveProfiles when writing profiles.
         */
        public List<LoginInfo> lli;
    }
}
