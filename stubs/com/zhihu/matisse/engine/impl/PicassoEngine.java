// Stand-in for Matisse's Picasso thumbnail loader (see ../../Matisse.java); the stand-in draws nothing.
package com.zhihu.matisse.engine.impl;

public final class PicassoEngine {
}
