/*
 * An unchecked error that carries an integer code along with its message. isNetworkError and
 * isServerError look only at the code, never at the subclass. fromResponse turns a failed HTTP
 * response into an EPServerError, or into a client parse error when the body cannot be read.
 */
package lorriren.model.error;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class EPError extends RuntimeException {

  public static EPError fromResponse(Response response) {
    EPError error;
    try {
      // Reads the error body as a JSON object. optInt and optString return 0 and "" when a field
      // is missing, and the HTTP status is kept separately as statusCode.
      final JSONObject json = new JSONObject(response.errorBody().string());
      final int code = json.optInt("code");
      final String msg = json.optString("message");

      error = new EPServerError(code, response.code(), msg, json, null);
    } catch (JSONException e) {
      e.printStackTrace();
      error = EPClientError.parseResponse(e);
    } catch (IOException e) {
      e.printStackTrace();
      error = EPClientError.parseResponse(e);
    }

    return error;
  }

  private final int code;

  public EPError(int code, String msg) {
    super(msg);
    this.code = code;
  }

  public EPError(int code, String msg, Throwable e) {
    super(msg, e);
    this.code = code;
  }

  public final int getCode() {
    return code;
  }

  public boolean isNetworkError() {
    return code == 12001 || code == 12101;
  }

  public boolean isServerError() {
    // A server error whose JSON code is below 20000 still returns false here, because only the
    // code is checked.
    return this.code >= 20000;
  }

  @Override
  public String toString() {
    return getCause() == null ? super.toString() : super.toString() + ", cause:" + getCause().toString();
  }
}
