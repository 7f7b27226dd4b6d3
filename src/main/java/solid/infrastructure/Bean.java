package solid.infrastructure;

/**
 * The interface Bean.
 */
public interface Bean {

    /**
     * do some init operation
     */
    void onCreate();

    /**
     * release resource
     */
    void onDestroy();
}
