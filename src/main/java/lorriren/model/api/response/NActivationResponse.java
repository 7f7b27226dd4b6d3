package lorriren.model.api.response;

/**
 * Answer of POST /application/activation: the ids the server gave this device and install.
 */
public class NActivationResponse extends NResponse {
    /**
     * The ids sit under a nested data object, not at the top level.
     */
    public ActivationData data;

    public static class ActivationData {
        public String deviceId;
        public String installId;
    }
}
