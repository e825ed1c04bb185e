/*
 * Runnable that drops a profile path from the loader's cache and then deletes both the resized and
 * original image files for it; failed deletes are ignored.
 */
package com.rensario.ec.encchat.util.img;

/**
* Runnable that deletes all cached image files for a profile.
*/
class DeleteCachedFilesRunnable implements Runnable {
    final String path;

    final AvatarImageLoader loader;

    DeleteCachedFilesRunnable(AvatarImageLoader avatarLoader, String profilePath) {
        loader = avatarLoader;
        path = profilePath;
    }

    @Override
    public void run() {
        loader.deleteCachedImage(path);
        AvatarImageLoader.getImageFile(path).delete();
        AvatarImageLoader.getOriginalImageFile(path).delete();
    }
}
