/*
 * Builds the client-side errors raised by the request helpers and parsers. The constructors are
 * private, so every instance comes from a factory. Each factory pairs a numeric code with a
 * message, and the parse and API cases also wrap the cause. The code checks that decide the
 * error's category are in EPError.
 */
package lorriren.model.error;

public final class EPClientError extends EPError {

    public static EPClientError operateMediaNotOwned() {
        return new EPClientError(15002, "Operating media not owned is forbidden");
    }

    /**
     * 网络故障，未连接网络
     */
    public static EPClientError noNetwork() {
        // Code 12001 is one of the two codes that EPError.isNetworkError treats as a network
        // failure. RetrofitHelper throws this whenever a call fails with an IOException.
        return new EPClientError(12001, "网络故障，请检查网络设置");
    }

    public static EPClientError noPreview() {
        return new EPClientError(16001, "No preview picture");
    }

    /**
     * 空的返回。成功返回时，服务器总应该有结果返回，否则就属于服务器返回了空。这种情况下也会抛出异常。
     */
    public static EPClientError emptyResponse() {
        return new EPClientError(12202, "empty response");
    }

    public static EPClientError parseResponse(Throwable e) {
        return new EPClientError(12201, "网络故障，请重试", e);
    }

    public static EPClientError api(Throwable e) {
        return new EPClientError(12401, "Unexpected request error", e);
    }

    public static EPClientError of(int code) {
        // The message is an empty string, not null, so getMessage returns "" for errors built this
        // way.
        return new EPClientError(code, "");
    }

    public static EPClientError of(int code, String msg) {
        return new EPClientError(code, msg);
    }

    public static EPClientError of(int code, String msg, Throwable e) {
        return new EPClientError(code, msg, e);
    }

    private EPClientError(int code, String msg) {
        super(code, msg);
    }

    private EPClientError(int code, String msg, Throwable e) {
        super(code, msg, e);
    }
}
