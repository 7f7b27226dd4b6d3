package solid.infrastructure;

/**
 * The type Abs singleton bean.
 */
public abstract class AbsSingletonBean extends AbsBean {

    /**
     * Static on the abstract base, so it is shared by every subclass: after any one subclass is
     * built, building any other throws.
     */
    private static volatile boolean sCreated = false;

    /**
     * Instantiates a new Abs singleton bean.
     */
    public AbsSingletonBean() {
        // Second construction fails fast; the flag is never reset, so a destroyed instance cannot
        // be recreated.
        if (sCreated) {
            throw new IllegalStateException("You must not call constructor of " + getClass() + ", it should be a singleton");
        }
        sCreated = true;
    }
}
