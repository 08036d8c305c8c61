/*
 * No-op initializer returned when the flavor-specific initializer class cannot be loaded.
 */
package com.pelnoren.chunk.app.tools.flavors;

import android.app.Application;

public class EmptyInitializer implements Initializer {
    @Override
    public void init(Application application) {

    }
}
