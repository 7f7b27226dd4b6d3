package lorriren.model.api.response;

/**
 * Result of a manual update check; the other fields matter only when needUpdate is true.
 */
public class UpdateResponse {
    /**
     * Read this first; the other fields here carry meaning only when it is true.
     */
    public boolean needUpdate;
    public String title;
    public String description;
    public String appLink;
}
