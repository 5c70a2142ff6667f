/*
 * Shows one image for a location and heading, fetched from the service as a counted resource, with
 * the remaining count beside it. A single shared instance is created at class load; activate shows
 * or hides it. updateLocation does nothing while the panel is hidden, so activate(true) must come
 * before updates have any effect. Each update first resets the content label, then replaces its
 * text or icon as the request gets further.
 */
package com.fenrerix.trackgw.map.tools;

import com.fenrerix.common.Base64;
import com.fenrerix.neotrack.dto.CountedResourcePayload;
import com.fenrerix.trackgw.TrackGW;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class StreetView extends JPanel {
	private static final long serialVersionUID = 1L;
	public static StreetView instance = new StreetView(); 
	ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
	private JLabel label1;
	private JLabel lbRemain;
	private JLabel content;

	public static JComponent getComponent() {
		return instance;
	}
	
	public StreetView() {
		initComponents();
		Border b;
		// The content label's minimum size is DIM plus the etched border's insets on each axis,
		// and the panel's maximum is capped at its own minimum size.
		Insets ins = (b = BorderFactory.createEtchedBorder(EtchedBorder.RAISED)).getBorderInsets(this);
		Dimension d = new Dimension(ins.left + ins.right + DIM,
				ins.top + ins.bottom + DIM);
		content.setMinimumSize(d);
		setMaximumSize(getMinimumSize());
		setVisible(false);
		setBorder(b);
	}

	private void initComponents() {
		ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
		label1 = new JLabel();
		lbRemain = new JLabel();
		content = new JLabel();

		// ======== this ========
		setLayout(new GridBagLayout());
		((GridBagLayout) getLayout()).columnWidths = new int[] { 0, 0, 0 };
		((GridBagLayout) getLayout()).rowHeights = new int[] { 0, 0, 0 };
		((GridBagLayout) getLayout()).columnWeights = new double[] { 0.0, 1.0, 1.0E-4 };
		((GridBagLayout) getLayout()).rowWeights = new double[] { 0.0, 1.0, 1.0E-4 };

		// ---- label1 ----
		label1.setText(bundle.getString("StreetView.label1.text"));
		add(label1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

		// ---- lbRemain ----
		lbRemain.setText(bundle.getString("StreetView.lbRemain.text"));
		add(lbRemain, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
		add(content, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	public static void activate(boolean activate) {
		if(activate) {
			instance.setVisible(true);
		} else {
			instance.setVisible(false);
		}
	}

	/**
	 * The request in updateLocation sends "384" as literal strings, so changing DIM does not
	 * change the requested image size.
	 */
	public static final int DIM = 384;
	
	public void updateLocation(String resourceName, double latitude, double longitude, double heading) {
		if(!isVisible()) return;
		content.setIcon(null);
		content.setText("Invalid location");
		// A position of exactly 0, 0 counts as no location and leaves "Invalid location" shown.
		if(latitude == 0 && longitude == 0) return;
		Map<String, String> map = new HashMap<String, String>();
		map.put("width", "384");
		map.put("height", "384");
		map.put("heading", String.valueOf(heading));
		map.put("latitude", String.valueOf(latitude));
		map.put("longitude", String.valueOf(longitude));
		content.setText("Image not available");
		// The request runs directly on the calling thread, so updateLocation returns only after
		// the service answers.
		CountedResourcePayload pl = TrackGW.Request.Service.getCountedResource(1, resourceName, map);
		// Statuses above 1 are shown from the bundle key "ResourceError.<status>", for example
		// "ResourceError.3"; without that key the text is "Error:3".
		if(pl.status > 1) {
			try {
				content.setText(bundle.getString("ResourceError." + pl.status));
			} catch (MissingResourceException x) {
				content.setText("Error:" + pl.status);
			}
		}
		if(pl.data != null && pl.data.content != null) {
			try {
				byte imgbuf[] = Base64.decode(pl.data.content);
				BufferedImage image = ImageIO.read(new ByteArrayInputStream(imgbuf));
				// ImageIO.read gives null when no reader accepts the bytes; the label then keeps
				// its earlier text and shows no icon.
				if(image != null) {
					ImageIcon icon = new ImageIcon(image);
					content.setIcon(icon);
					content.setText(null);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(pl.resource != null) {
			lbRemain.setText(String.valueOf(pl.resource.remainingCount));
		} else {
			// Without resource information the count shows "-".
			lbRemain.setText("-");
		}
		
	}
}
