/*
 * Contract for turning a song id plus an integer type into a generated name string.
 */
package com.pelnoren.chunk.app.grab;

public interface FileNameGenerator {

    String generate(int songId, int type);

}
