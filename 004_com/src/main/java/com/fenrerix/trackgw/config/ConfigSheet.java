/*
 * Defines one tab of the configuration panel. Config chooses tabs with isAllowed and isApplicable,
 * fills them with parseConfig, and checks them with validate before extractConfig collects their
 * values.
 */
package com.fenrerix.trackgw.config;

import com.fenrerix.common.ConfigDictionnary;
import com.fenrerix.neotrack.dto.TModule;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public interface ConfigSheet
{

    Icon getIcon();

    Icon getDisabledIcon();

    String getTitle();

    JComponent getComponent();

    boolean isAllowed(ConfigDictionnary meta);

    void parseConfig(ConfigDictionnary config, ConfigDictionnary meta, ConfigDictionnary state);

    void extractConfig(ConfigDictionnary config);

    JPanel getPanel();

    boolean isApplicable(TModule tModule, boolean advanced);

    /**
     * Config passes its alertOnCheckErrors flag as the first argument.
     */
    boolean validate(boolean printChk, TModule item);

}
