/*
 * Supplies the date picker's 16x16 color bean icon from caltime.png and leaves other icon types to
 * the default.
 */
package com.fenrerix.common.beans;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

public class JDatePickerBeanInfo extends SimpleBeanInfo {
  public Image getIcon(int iconType) {
    if (iconType==BeanInfo.ICON_COLOR_16x16)
      return loadImage("caltime.png");
	  return super.getIcon(iconType);
  }  

}
