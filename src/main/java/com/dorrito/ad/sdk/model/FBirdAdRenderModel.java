package com.dorrito.ad.sdk.model;

/**
 * 自渲染素材: what a bid's native assets hold, for views and for the host app.
 */
public class FBirdAdRenderModel {
    public String title;
    public String desc;
    public String imgUrl;
    public String iconUrl;
    public String logoUrl;
    public String source;
}
