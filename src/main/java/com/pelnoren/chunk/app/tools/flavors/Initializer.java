/*
 * Hook that receives the Application so a flavor can perform its own setup.
 */
package com.pelnoren.chunk.app.tools.flavors;

import android.app.Application;

public interface Initializer {
    void init(Application application);
}
