package solid.util;

/**
 * Three values held together; any of them may be null.
 */
public final class Tuple3<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    /**
     * The constructor is private; create() infers the type arguments. The fields are final, but
     * the objects they hold may still change.
     */
    private Tuple3(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> Tuple3<A, B, C> create(A first, B second, C third) {
        return new Tuple3<>(first, second, third);
    }
}
