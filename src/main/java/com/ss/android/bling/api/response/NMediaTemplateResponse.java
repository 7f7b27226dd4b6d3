package com.ss.android.bling.api.response;

import lorriren.model.api.response.NResponse;
import lorriren.model.data.Card;

/**
 * Answer of GET /media/template: the edits that apply one template to an uploaded photo.
 */
public class NMediaTemplateResponse extends NResponse {
    /**
     * The edits for one template; read from the answer's data field.
     */
    public Card.CoverSpec data;
}
