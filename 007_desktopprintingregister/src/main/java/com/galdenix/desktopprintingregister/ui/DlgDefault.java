/*
 * A fixed-size modal message dialog with a message label and a grey strip holding one button. The
 * constructor builds the widgets, then creates the listeners, then attaches them, then sets the
 * window icon. Callers fill in the text, icon and button label through the public setters before
 * calling setVisible. Clicking the button, pressing Escape or pressing Enter all dispose the
 * dialog.
 */
package com.galdenix.desktopprintingregister.ui;

import com.galdenix.desktopprintingregister.util.IconUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DlgDefault extends JDialog {

    private JButton btnPiositive;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JLabel lblMessage;
    private ActionListener actionListener;
    private ChangeListener changeListener;

    /**
     * addListeners reads the listener fields, so initListeners must run before it.
     */
    public DlgDefault(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        initListeners();
        addListeners();
        setViews();
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        btnPiositive = new JButton();
        lblMessage = new JLabel();

        // Disposing on close ends a blocking modal setVisible call in the caller.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setMinimumSize(new Dimension(450, 190));
        setResizable(false);


        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setMaximumSize(new Dimension(450, 160));
        jPanel1.setMinimumSize(new Dimension(450, 160));
        jPanel1.setPreferredSize(new Dimension(450, 160));
        jPanel1.setLayout(new GridBagLayout());


        // A width of 0 leaves the width to the HORIZONTAL fill with weightx 1 below, which
        // stretches the strip across jPanel1; only the 50 pixel height is fixed.
        jPanel2.setBackground(new Color(238, 238, 238));
        jPanel2.setMaximumSize(new Dimension(0, 50));
        jPanel2.setMinimumSize(new Dimension(0, 50));
        jPanel2.setPreferredSize(new Dimension(0, 50));
        jPanel2.setLayout(new GridBagLayout());

        btnPiositive.setBackground(new Color(8, 176, 205));
        btnPiositive.setFont(new Font("Arial", Font.BOLD, 14));
        btnPiositive.setForeground(new Color(255, 255, 255));
        btnPiositive.setText("Positive");
        btnPiositive.setBorder(null);
        btnPiositive.setContentAreaFilled(false);
        btnPiositive.setFocusPainted(false);
        btnPiositive.setMaximumSize(new Dimension(80, 30));
        btnPiositive.setMinimumSize(new Dimension(80, 30));
        btnPiositive.setOpaque(true);
        btnPiositive.setPreferredSize(new Dimension(80, 30));
        // The button is the only child of jPanel2. EAST anchoring with weightx 1 pushes it to the
        // right edge, 10 pixels in from the border.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 0, 10, 10);
        jPanel2.add(btnPiositive, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jPanel2, gridBagConstraints);

        // As with jPanel2, width 0 plus fill BOTH lets the grid size the label's width. The 30
        // pixel side insets keep the text away from the dialog's edges.
        lblMessage.setFont(new Font("Arial", Font.PLAIN, 16));
        lblMessage.setText("jLabel1");
        lblMessage.setIconTextGap(10);
        lblMessage.setMaximumSize(new Dimension(0, 100));
        lblMessage.setMinimumSize(new Dimension(0, 100));
        lblMessage.setPreferredSize(new Dimension(0, 100));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 30, 0, 30);
        jPanel1.add(lblMessage, gridBagConstraints);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
    }


    /**
     * Stand-alone preview that shows the dialog with its placeholder texts. It uses Nimbus if that
     * look and feel is installed and logs any look-and-feel error. Closing the window with its
     * close control exits the JVM.
     */
    public static void main(String args[]) {
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(DlgDefault.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(DlgDefault.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(DlgDefault.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(DlgDefault.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                DlgDefault dialog = new DlgDefault(new JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * One action listener serves both the button and the root-pane keystrokes and tells them apart
     * by event source. Keystrokes arrive from the root pane with the DIALOG_COMMAND_POSITIVE
     * command. The change listener fires on every button model change, such as hover or press, and
     * recolours the button.
     */
    private void initListeners() {
        actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (e.getSource() == btnPiositive) {
                    dispose();
                } else if (e.getSource() == getRootPane()) {
                    if (e.getActionCommand().equals("DIALOG_COMMAND_POSITIVE")) {
                        dispose();
                    }
                }
            }
        };

        changeListener = new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (e.getSource() == btnPiositive) {
                    changeBtnColor(btnPiositive);
                }
            }
        };
    }

    private void addListeners() {
        btnPiositive.addActionListener(actionListener);
        btnPiositive.addChangeListener(changeListener);
        // Key code 27 is Escape and '\n' (10) is Enter. WHEN_IN_FOCUSED_WINDOW makes both work
        // whichever component has focus.
        getRootPane().registerKeyboardAction(actionListener, "DIALOG_COMMAND_POSITIVE", KeyStroke.getKeyStroke(27, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(actionListener, "DIALOG_COMMAND_POSITIVE", KeyStroke.getKeyStroke('\n', 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    }

    private void setViews() {
        setIconImage(IconUtil.getInstance().getIconFrame());
    }

    /**
     * Disabled buttons keep their colour. Pressed is applied after rollover, so it wins when both
     * hold: hovering and holding the mouse down gives (8, 152, 179). With neither set, the normal
     * colour is restored. Colours are defined only for btnPiositive.
     */
    private void changeBtnColor(JButton button) {
        if (button.isEnabled()) {
            Color colorNormal = null;
            Color colorPressed = null;
            Color colorRollOver = null;
            boolean isRollover = button.getModel().isRollover();
            boolean isPressed = button.getModel().isPressed();
            if (button == btnPiositive) {
                colorNormal = new Color(8, 176, 205);
                colorPressed = new Color(8, 152, 179);
                colorRollOver = new Color(8, 198, 255);
            }

            if (isRollover) {
                button.setBackground(colorRollOver);
            }
            if (isPressed) {
                button.setBackground(colorPressed);
            }
            if (!isRollover && !isPressed) {
                button.setBackground(colorNormal);
            }
        }
    }

    public void setMessageIcon(Icon icon) {
        lblMessage.setIcon(icon);
    }

    public void setMessageText(String text) {
        // The html wrapper lets the label wrap long text over several lines within its width. The
        // text is inserted as is, so any HTML tags in it are interpreted.
        lblMessage.setText("<html>" + text + "</html>");

    }

    public void setPositivetText(String text) {
        btnPiositive.setText(text);
    }

}
