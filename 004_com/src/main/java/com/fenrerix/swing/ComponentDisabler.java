/*
 * Disables or re-enables a whole component tree and remembers which components were already
 * disabled, so re-enabling restores the earlier state instead of enabling everything.
 */
package com.fenrerix.swing;

import java.awt.Component;
import java.awt.Container;
import java.util.HashSet;
import java.util.Set;

public class ComponentDisabler {

	private static Set<Component> disabled = new HashSet<Component>();

	public static void setEnable(Component component, boolean enable) {
		try {
			if (enable) {
				component.setEnabled(!disabled.contains(component));
			} else {

				if (component.isEnabled())
					disabled.remove(component);
				else
					disabled.add(component);

				component.setEnabled(false);
			}

			// The cast throws for a component that is not a container, which ends the recursion at
			// leaves after their own state has been set.
			Container container = (Container) component;
			Component[] components = container.getComponents();

			for (int i = 0; i < components.length; i++)
				setEnable(components[i], enable);
		} catch (ClassCastException x) {
			// not a container
		}
	}
}
