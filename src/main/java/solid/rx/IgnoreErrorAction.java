/*
 * Error handler that prints the stack trace and otherwise swallows the error.
 */
package solid.rx;

import rx.functions.Action1;

public class IgnoreErrorAction implements Action1<Throwable> {
    @Override
    public void call(Throwable throwable) {
        throwable.printStackTrace();
    }
}
