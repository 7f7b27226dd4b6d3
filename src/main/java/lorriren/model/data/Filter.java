package lorriren.model.data;

/**
 * The filter step of a pipeline. The server sends it as an empty object; nothing reads fields
 * from it.
 */
public class Filter {
}
