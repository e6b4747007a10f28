// Stand-in for the desugar runtime's ThrowableExtension (stubs/): prints the stack trace as the JVM does.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
