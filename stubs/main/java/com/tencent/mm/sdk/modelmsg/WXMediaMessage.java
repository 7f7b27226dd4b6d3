// Stand-in for the WeChat SDK's media message (the SDK is not served by any registry); only what
// WeixinKit uses.
package com.tencent.mm.sdk.modelmsg;

/**
 * A message to share: its content object and a small JPEG thumbnail.
 */
public class WXMediaMessage {
    public IMediaObject mediaObject;
    public byte[] thumbData;

    public interface IMediaObject {
    }
}
