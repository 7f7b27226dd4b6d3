package lorriren.model.api.response;

/**
 * Answer of GET /application/update.
 */
public class NUpdateResponse extends NResponse {
    /**
     * The check result sits under data; UpdateResponse says which of its fields apply.
     */
    public UpdateResponse data;
}
