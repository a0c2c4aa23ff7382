package com.raltadex.distribution

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * ObjectBox's JNI library binds to one class loader per JVM, and the backend stand-in listens on one
 * port per JVM: both stay in the shared loader instead of one copy per Robolectric sandbox.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("io.objectbox")
            .doNotAcquirePackage("shopserver")
            .build()
}
