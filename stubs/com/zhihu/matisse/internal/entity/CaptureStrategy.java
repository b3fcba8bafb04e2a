// Stand-in for Matisse's camera capture settings (see ../../Matisse.java); the stand-in takes no photos.
package com.zhihu.matisse.internal.entity;

public final class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority, String directory) {
    }
}
