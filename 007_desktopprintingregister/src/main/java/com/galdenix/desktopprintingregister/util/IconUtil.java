/*
 * A lazily created single instance supplies the dialog window image and two 50 pixel font icons.
 * Its first getInstance call registers the FontAwesome and Google Material icon fonts with
 * IconFontSwing, which the icon builders need. For that reason callers always go through
 * getInstance.
 */
package com.galdenix.desktopprintingregister.util;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.Icon;

import jiconfont.icons.FontAwesome;
import jiconfont.icons.GoogleMaterialDesignIcons;
import jiconfont.swing.IconFontSwing;

public class IconUtil {

    private static IconUtil iconUtils;

    /**
     * Synchronized so that concurrent first calls create one instance and register the fonts once.
     */
    public static synchronized IconUtil getInstance() {
        if (iconUtils == null) {
            iconUtils = new IconUtil();
            IconFontSwing.register(FontAwesome.getIconFont());
            IconFontSwing.register(GoogleMaterialDesignIcons.getIconFont());
        }
        return iconUtils;
    }

    public Image getIconFrame() {
        // The image is loaded from the classpath root.
        return Toolkit.getDefaultToolkit().getImage(getClass().getResource("/Logo_beecloud_48x48.png"));
    }

    public Icon getErrorIcon() {
        return IconFontSwing.buildIcon(FontAwesome.TIMES_CIRCLE_O, 50, Color.RED);
    }

    public Icon getSuccesIcon() {
        return IconFontSwing.buildIcon(GoogleMaterialDesignIcons.CHECK_CIRCLE, 50, Color.GREEN);
    }


}
