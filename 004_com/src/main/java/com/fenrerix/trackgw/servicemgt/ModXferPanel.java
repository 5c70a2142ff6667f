/*
 * Modal dialog that turns the item of a module tree node into a compact text code. setModule
 * serializes the item to JSON, compresses the UTF-8 bytes with a Deflater and shows the Base64
 * text in a read-only editor pane. The constructors build every component through initComponents,
 * so setModule can only be called after construction. The two radio buttons are grouped so that
 * only one is selected, and setModule resets the selection to the first.
 */
package com.fenrerix.trackgw.servicemgt;

import com.fenrerix.jsonrpc.ClassMapper;
import com.fenrerix.jsonrpc.JsonRpcSerdes;
import com.fenrerix.neotrack.dto.TItem;
import com.fenrerix.trackgw.Base64;
import com.fenrerix.trackgw.arbo.ArboNodeModule;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;
import java.util.zip.Deflater;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public class ModXferPanel extends JDialog {
	private static final long serialVersionUID = 1L;

	public ModXferPanel(Frame owner) {
		super(owner);
		initComponents();
	}

	public ModXferPanel(Dialog owner) {
		super(owner);
		initComponents();
	}

	final void btCopyPasteActionPerformed() {
	}

	final void btOkActionPerformed() {
	}

	// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
	private void initComponents() {
	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	rbFrom = new JRadioButton();
	rbTo = new JRadioButton();
	scrollPane1 = new JScrollPane();
	epCode = new JEditorPane();
	btCopyPaste = new JButton();
	btOk = new JButton();

	//======== this ========
	setTitle(bundle.getString("ModXferPanel.this.title"));
	// Application-modal, so the rest of the application is blocked while the dialog is shown.
	setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	Container contentPane = getContentPane();
	contentPane.setLayout(new GridBagLayout());
	((GridBagLayout)contentPane.getLayout()).columnWidths = new int[] {0, 0, 0};
	((GridBagLayout)contentPane.getLayout()).rowHeights = new int[] {0, 0, 0, 0};
	((GridBagLayout)contentPane.getLayout()).columnWeights = new double[] {1.0, 1.0, 1.0E-4};
	((GridBagLayout)contentPane.getLayout()).rowWeights = new double[] {0.0, 1.0, 0.0, 1.0E-4};

	//---- rbFrom ----
	rbFrom.setText(bundle.getString("ModXferPanel.rbFrom.text"));
	rbFrom.setSelected(true);
	contentPane.add(rbFrom, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		new Insets(0, 0, 5, 5), 0, 0));

	//---- rbTo ----
	rbTo.setText(bundle.getString("ModXferPanel.rbTo.text"));
	contentPane.add(rbTo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		new Insets(0, 0, 5, 0), 0, 0));

	//======== scrollPane1 ========
	{

		//---- epCode ----
		epCode.setEditable(false);
		scrollPane1.setViewportView(epCode);
	}
	contentPane.add(scrollPane1, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		new Insets(0, 0, 5, 0), 0, 0));

	//---- btCopyPaste ----
	btCopyPaste.setText(bundle.getString("ModXferPanel.btCopyPaste.text"));
	btCopyPaste.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			btCopyPasteActionPerformed();
		}
	});
	contentPane.add(btCopyPaste, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		new Insets(0, 0, 0, 5), 0, 0));

	//---- btOk ----
	btOk.setText(bundle.getString("ModXferPanel.btOk.text"));
	btOk.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			btOkActionPerformed();
		}
	});
	contentPane.add(btOk, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
		GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		new Insets(0, 0, 0, 0), 0, 0));
	setSize(400, 300);
	// Size is fixed before centering, since setLocationRelativeTo uses the current size to compute
	// the position.
	setLocationRelativeTo(getOwner());

	//---- buttonGroup1 ----
	ButtonGroup buttonGroup1 = new ButtonGroup();
	buttonGroup1.add(rbFrom);
	buttonGroup1.add(rbTo);
	// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}
	/**
	 * A null node leaves the pane and the radios unchanged.
	 */
	public void setModule(ArboNodeModule nodeMod) {
		if (nodeMod != null) {
			rbFrom.setSelected(true);
			// The mapper is scoped to the dto package and SIMPLE mode is used for the
			// serialization of the item's runtime class.
			ClassMapper mapper = new ClassMapper(new String[] {"com.fenrerix.neotrack.dto"});
			TItem it = nodeMod.item;
			String code = JsonRpcSerdes.serializeObject(it, it.getClass(), mapper, ClassMapper.MapMode.SIMPLE).toJSONString();
			byte[] ctxtBytes;
			try {
				ctxtBytes = code.getBytes("UTF-8");
				Deflater dfl = new Deflater();
				dfl.setInput(ctxtBytes);
				// The input length is only an initial capacity; the stream grows if the output is
				// larger.
				ByteArrayOutputStream baos = new ByteArrayOutputStream(ctxtBytes.length);
				// finish must come before the loop: without it, deflate never reports finished and
				// the loop would not end.
				dfl.finish();
				byte[] buff = new byte[1024];
				while (!dfl.finished()) {
					// Each call writes at most 1024 bytes; the loop drains output chunk by chunk
					// until all input is compressed.
					int n = dfl.deflate(buff);
					baos.write(buff, 0, n);
				}
				// end releases the Deflater's native resources; the object cannot be used
				// afterwards.
				dfl.end();
				baos.close();
				byte[] compVal = baos.toByteArray();
				// Base64 turns the binary output into text that the editor pane can display.
				String enc = Base64.encode(compVal);
				epCode.setText(enc);
			} catch (UnsupportedEncodingException e) {
				// On an encoding or stream error, the trace is printed and the pane keeps its
				// previous text.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JRadioButton rbFrom;
	private JRadioButton rbTo;
	private JScrollPane scrollPane1;
	private JEditorPane epCode;
	private JButton btCopyPaste;
	private JButton btOk;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
