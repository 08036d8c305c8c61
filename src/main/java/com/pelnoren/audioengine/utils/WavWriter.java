/*
 * Thin handle over native WAV writing; open, write and close keep no Java state.
 */
package com.pelnoren.audioengine.utils;

public class WavWriter {

    public native boolean open(String fileName);

    public native void write(byte[] data);

    public native void close();

}
