/*
 * Response for saving a template; it adds nothing to NResponse.
 */
package com.ss.android.bling.api.response;

import lorriren.model.api.response.NResponse;

public class NSaveTemplateResponse extends NResponse {
}
