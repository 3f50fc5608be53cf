/*
 * Holds one request's status, body and exception, and can be reused through set and reset.
 */
package epic.mychart.android.library.customobjects;

/**
 * The outcome of a request: the body that came back, or what went wrong.
 */
public class LoadError {
    /**
     * -1 marks no status yet. It fails isSuccess like any value outside 200 to 299.
     */
    private int status = -1;
    private String body;
    private Throwable throwable;

    public LoadError() {
    }

    public LoadError(int status, String body, Throwable throwable) {
        this.status = status;
        this.body = body;
        this.throwable = throwable;
    }

    /** A 2xx answer with no error. */
    public boolean isSuccess() {
        // Both conditions must hold: a 204 with an exception is a failure, and so is a 302 without
        // one.
        return throwable == null && status >= 200 && status < 300;
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void set(int status, String body, Throwable throwable) {
        this.status = status;
        this.body = body;
        this.throwable = throwable;
    }

    public void reset() {
        set(-1, null, null);
    }
}
