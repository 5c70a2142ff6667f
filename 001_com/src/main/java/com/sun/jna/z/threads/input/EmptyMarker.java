package com.sun.jna.z.threads.input;

public class EmptyMarker
{
}
