package lorriren.model.error;

import org.json.JSONObject;

/**
 * Carries the server's code, the HTTP status and the raw JSON of the error body.
 */
public final class EPServerError extends EPError {
  /**
   * HTTP Status code in response header.
   */
  public final int statusCode;
  /**
   * 原始 Json
   */
  public final JSONObject data;

  EPServerError(int code, int statusCode, String msg, JSONObject data, Throwable e) {
    super(code, msg, e);
    this.statusCode = statusCode;
    this.data = data;
  }
}
