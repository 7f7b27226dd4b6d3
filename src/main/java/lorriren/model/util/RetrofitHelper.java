/*
 * Runs Retrofit calls synchronously and turns every unsuccessful outcome into an EPError. On
 * success it returns the body, or a rebuilt success response.
 */
package lorriren.model.util;

import lorriren.model.error.EPClientError;
import lorriren.model.error.EPError;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public final class RetrofitHelper {

  public static <T> T execute(Call<T> call) {
    final Response<T> result;
    try {
      result = call.execute();
    } catch (IOException e) {
      // Any IOException during execution, including a timeout, becomes the network error code
      // 12001.
      throw EPClientError.noNetwork();
    }

    if (result.isSuccessful()) {
      return result.body();
    } else {
      if (result.code() >= 400 && result.code() < 500) {
        throw EPError.fromResponse(result);
      } else if (result.code() >= 500) {
        throw new EPError(20000, "服务器内部错误");
      }
    }

    // Reached only for unsuccessful codes below 400, such as a 3xx response, which become code
    // 10000.
    throw new EPError(10000, "Unknown client error");
  }

  public static <T> Response<T> executeWithResponse(Call<T> call) {
    final Response<T> result;
    try {
      result = call.execute();
    } catch (IOException e) {
      throw EPClientError.noNetwork();
    }

    if (result.isSuccessful()) {
      // Only the body and headers of the original response are carried into the new success
      // response.
      return Response.success(result.body(), result.headers());
    } else {
      if (result.code() >= 400 && result.code() < 500) {
        throw EPError.fromResponse(result);
      } else if (result.code() >= 500) {
        throw new EPError(20000, "服务器内部错误");
      }
    }

    throw new EPError(10000, "Unknown client error");
  }

  private RetrofitHelper() { /* no instance */ }
}
