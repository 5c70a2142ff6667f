/*
 * Holds an index that selects one of two icons, loaded once for the whole class: 0 for add mark, 1
 * for remove mark. render adds a new icon-only JButton with no border or background to the given
 * panel.
 */
package com.fenrerix.trackgw.table;

import com.fenrerix.common.ImageLoader;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Managing Milestone Buttons rendering
 */
public class MilestoneButton {

    private int value;

    /**
     * The icons are shared by all instances and filled by the static block below. A button's value
     * is used directly as the index into this array.
     */
    private static ImageIcon[] icons = new ImageIcon[2];

    static {

        // Button values are indexes in this images order
        String[] imageNames = new String[] {
                "BtnAddMark",
                "BtnRemMark"
        };

        // The bound of 2 must match the sizes of both icons and imageNames. A null name leaves its
        // slot null, and the button then shows no icon.
        for (int i = 0; i < 2; i++) {
            String imageName = imageNames[i];
            if (imageName != null) {
                icons[i] = ImageLoader.createImageIcon(imageName + ".png");
            } else {
                icons[i] = null;
            }
        }
    }

    MilestoneButton(int value) {
        this.value = value;
    }

    public void render(JPanel panel) {

        // A value outside 0..1 throws ArrayIndexOutOfBoundsException here. Each call creates and
        // adds a new button.
        JButton btnMilestone = new JButton(icons[value]);
        // Zero margin, an empty border and no content fill leave only the icon visible.
        btnMilestone.setMargin(new Insets(0, 0, 0, 0));
        btnMilestone.setBorder(BorderFactory.createEmptyBorder());
        btnMilestone.setContentAreaFilled(false);
        panel.add(btnMilestone);
    }

    public int getValue() {
        return value;
    }

}
