package lorriren.model.api.response;

/**
 * Sticker list answer; carries no fields beyond those of NResponse.
 */
public class NStickerResponse extends NResponse {
}
