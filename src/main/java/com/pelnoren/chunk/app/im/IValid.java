/*
 * Contract for objects that report through isValid whether they hold usable data.
 */
package com.pelnoren.chunk.app.im;

public interface IValid {

    boolean isValid();

}
