package com.sun.jna.clickgui;

public class PlaceholderO
{
}
