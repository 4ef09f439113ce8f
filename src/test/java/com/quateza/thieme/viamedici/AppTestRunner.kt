package com.quateza.thieme.viamedici

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox
import stubs.keystore.AndroidKeyStoreStub
import stubserver.StubServer
import java.lang.reflect.Method

/**
 * The host side of the app under Robolectric, as a device would have it: the stand-in server is
 * running (one for the whole run, outside Robolectric's sandbox), and the device's AndroidKeyStore
 * (the stand-in stubs.keystore.AndroidKeyStoreStub) is registered before MyApplication starts.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubserver")
            .doNotAcquireClass(AppTestRunner::class.java)
            .doNotAcquireClass(Companion::class.java)
            .build()

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        if (server == null) server = StubServer.start()
        sandbox.bootstrappedClass<Any>(AndroidKeyStoreStub::class.java).getMethod("install").invoke(null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    companion object {
        /** The running stand-in server; a test that stops it starts it again with [restartServer]. */
        @JvmStatic
        var server: StubServer? = null

        @JvmStatic
        fun restartServer(): StubServer {
            server?.stop()
            return StubServer.start().also { server = it }
        }
    }
}
