/*
 * Pairs the URL to fetch with the loader that asked for it.
 */
package com.rensario.encchat.adapters;

class ImageRequest {
    final ImageLoader loader;
    public String url;
    public ImageRequest(ImageLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }
}
