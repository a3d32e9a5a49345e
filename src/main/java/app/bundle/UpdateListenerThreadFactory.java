/*
 * A shared factory that names every thread it creates UpdateListenerExecutor; the private
 * constructor leaves INSTANCE as the only instance.
 */
package app.bundle;

import java.util.concurrent.ThreadFactory;

public final class UpdateListenerThreadFactory implements ThreadFactory {
    public static final UpdateListenerThreadFactory INSTANCE = new UpdateListenerThreadFactory();

    private UpdateListenerThreadFactory() {}

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "UpdateListenerExecutor");
    }
}
