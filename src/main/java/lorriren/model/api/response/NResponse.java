package lorriren.model.api.response;

/**
 * Base of every server answer. A success usually carries neither field; an error body carries
 * both, in the form EPError reads them ({"code":N,"message":"..."}).
 */
public class NResponse {
    /**
     * Stays 0 when the answer carries no code, as a success usually does.
     */
    public int code;
    public String message;
}
