/*
 * Each invocation constructs a new SharkModelModule with its no-argument constructor.
 */
package com.pelnoren.chunk.game.sharkbite.module

private object SharkModelModuleInitializer : () -> SharkModelModule {
    override fun invoke(): SharkModelModule {
        return SharkModelModule()
    }
}
